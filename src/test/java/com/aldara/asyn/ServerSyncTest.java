/*
 * Runs the app's sync against a StubServer started before and stopped after each test. Each test
 * seeds server state through call(...) requests, stores the returned access token in preferences
 * so the app acts as that user, then opens the tab screen. It then polls with waitFor until the
 * app's background work shows up on the server or in preferences. access() is shared by every test
 * that needs a token. The VRP test stops the server partway through and starts a new one at its
 * end, so the @After stop still has a running instance to stop.
 */
package com.aldara.asyn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aldara.AppTest;
import com.aldara.bean.DayData;
import com.aldara.bean.DayDataHelper;
import com.aldara.esmoking.TabActivity;
import com.aldara.stub.StubServer;
import com.melvolin.Constants;
import com.melvolin.DateUtil;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServerSyncTest extends AppTest {

	/**
	 * Reassigned in the VRP test after it stops the server, so stopServer stops whichever instance
	 * is current.
	 */
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.startForApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static String access() throws Exception {
		// Returns the access field of the no-auth login reply for the shared USER_ID; tests call
		// it before the app runs so the server already knows the user.
		return call(Constants.ESMOKING_URL_NO_AUTH_LOGIN, "deviceid", USER_ID).getString("access");
	}

	@Test
	public void thePlanTabGetsAnAccessToken() throws Exception {
		final TabActivity tabs = openTabs();
		// The tab screen obtains its token in the background, so the test polls the preference
		// with a limit of 5 instead of reading it at once.
		waitFor(() -> StringUtils.isNotEmpty(PreferenceHelper.get(tabs, Constants.ESMOKING_USER_ACCESS)), 5);
		String access = PreferenceHelper.get(tabs, Constants.ESMOKING_USER_ACCESS);
		// A code of "0" on the max-date request shows the server accepts the token the app stored.
		assertEquals("0", call(Constants.ESMOKING_URL_MAX_DATE, "access", access).getString("code"));
	}

	@Test
	public void homeStartDownloadsOlderDaysAndUploadsTheDaysAfterTheServersLast() throws Exception {
		String access = access();
		// older packs a yyyymmdd value: (year - 1) * 10000 + 601 gives month 06, day 01 of the
		// previous year, so it lies before the two local days seeded below.
		int year = Integer.valueOf(DateUtil.getToday().substring(0, 4));
		int older = (year - 1) * 10000 + 601;
		DayData old = new DayData();
		old.setDate(older);
		// Hour 8 of this server-only day holds 12 puffs; after the sync the local row must show
		// the same count.
		old.setNum(8, 12);
		old.setNum_actual(12);
		call(Constants.ESMOKING_URL_UPDATE_DATA, "access", access, "data",
				DayDataHelper.formatListToJsonArray(Arrays.asList(old)).toString());
		// Storing the token makes the app sync as this user when the tabs open.
		PreferenceHelper.setParam(RuntimeEnvironment.getApplication(), Constants.ESMOKING_USER_ACCESS, access);

		final TabActivity tabs = openTabs();
		// back takes 3 then 2, giving days three and two back with back puffs at hour 10; they are
		// written only to the local table, so they must travel up.
		for (int back = 3; back >= 2; back--) {
			DayData day = new DayData();
			day.setDate(Integer.valueOf(DateUtil.getSpecifyDay(-back)));
			day.setNum(10, back);
			day.setNum_actual(back);
			TabActivity.myDataSource.insertOneDaydata(day);
		}
		final String yesterday = DateUtil.getSpecifyDay(-1);
		// The upload is finished once the server's latest date equals two days back, the newer of
		// the two local days; request errors count as not finished yet.
		waitFor(() -> {
			try {
				return call(Constants.ESMOKING_URL_MAX_DATE, "access", access).getString("maxdate")
						.equals(DateUtil.getSpecifyDay(-2));
			} catch (Exception e) {
				return false;
			}
		}, 10);
		// The older server day was downloaded into the local table with its hour-8 count.
		assertEquals(12, TabActivity.myDataSource.getDataByOneDate(older).getNum(8));
		// Between older and yesterday the server holds three days: the seeded old day plus the two
		// uploaded local days.
		assertEquals(3, call(Constants.ESMOKING_URL_GET_DATA, "access", access, "fromdate", String.valueOf(older),
				"todate", yesterday).getJSONArray("data").length());
	}

	/**
	 * Seeds local VRP figures that await upload: 2 readings averaging 4.0 V, 1.5 ohm and 10.7 W.
	 */
	private static void localVrp() {
		PreferenceHelper.setIntParam(RuntimeEnvironment.getApplication(), Constants.VRP_LOCAL_NUM, 2);
		PreferenceHelper.setFloatParam(RuntimeEnvironment.getApplication(), Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE, 4.0f);
		PreferenceHelper.setFloatParam(RuntimeEnvironment.getApplication(), Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE, 1.5f);
		PreferenceHelper.setFloatParam(RuntimeEnvironment.getApplication(), Constants.VRP_LOCAL_POWER_AVERAGE_VALUE, 10.7f);
	}

	@Test
	public void vrpAveragesMergeWithTheServersAndLocalFiguresClearOnlyOnSuccess() throws Exception {
		final String access = access();
		// The server starts with 10 readings averaging 3.7 V.
		call(Constants.ESMOKING_URL_UPDATE_VRP_DATA, "access", access, "voltage", "3.7", "resistance", "1.5",
				"power", "9.1", "num", "10");
		PreferenceHelper.setParam(RuntimeEnvironment.getApplication(), Constants.ESMOKING_USER_ACCESS, access);
		localVrp();
		final TabActivity tabs = openTabs();
		// The local count returns to 0 only once the app's upload has succeeded.
		waitFor(() -> PreferenceHelper.getInt(tabs, Constants.VRP_LOCAL_NUM) == 0, 5);
		JSONObject merged = call(Constants.ESMOKING_URL_GET_VRP_DATA, "access", access);
		// The merged voltage weighs both sides by count: (3.7 * 10 + 4.0 * 2) / 12 = 45 / 12 =
		// 3.75, reported as 3.8, and the count is 10 + 2 = 12.
		assertEquals("3.8", merged.getString("voltage"));
		assertEquals("12", merged.getString("num"));
		assertEquals(12, PreferenceHelper.getInt(tabs, Constants.VRP_SERVER_NUM));

		// With the server down the upload fails, so the freshly seeded local count of 2 must
		// survive.
		server.stop();
		localVrp();
		openTabs();
		host.pump(10);
		assertEquals(2, PreferenceHelper.getInt(tabs, Constants.VRP_LOCAL_NUM));
		// A new instance is needed because stopServer in @After stops the field's server.
		server = StubServer.startForApp();
	}

	@Test
	public void loginAndPasswordUpdateAnswerTheirCodes() throws Exception {
		final List<Integer> answers = new ArrayList<Integer>();
		// Records each message's what code in arrival order; the loader posts its answers to this
		// main-looper handler.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answers.add(msg.what);
			}
		};
		AsynSmokeUserLoader loader = new AsynSmokeUserLoader(RuntimeEnvironment.getApplication(), handler);
		// Makes the server know USER_ID before the loader sends its requests.
		access();
		loader.userLogin(USER_ID, "1234");
		// Each wait expects exactly one more answer, so every call is answered before the next
		// starts and the order of codes matches the order of calls.
		waitFor(() -> answers.size() == 1, 5);
		loader.userUpdatePassword(USER_ID, "", "1234");
		waitFor(() -> answers.size() == 2, 5);
		loader.userUpdatePassword(USER_ID, "0000", "5678");
		waitFor(() -> answers.size() == 3, 5);
		loader.userLogin(USER_ID, "0000");
		waitFor(() -> answers.size() == 4, 5);
		// Removing the stored token makes the last login run without one; the final check shows a
		// token is stored again afterwards.
		PreferenceHelper.removePreference(RuntimeEnvironment.getApplication(), Constants.ESMOKING_USER_ACCESS);
		loader.userLogin(USER_ID, "1234");
		waitFor(() -> answers.size() == 5, 5);
		// Traced codes: login with 1234 gives 11, a password set from an empty old one gives 10,
		// the change with old 0000 gives 12, login with 0000 gives 12, and login with 1234 after
		// the token is removed gives 10.
		assertEquals(Arrays.asList(11, 10, 12, 12, 10), answers);
		assertTrue(StringUtils.isNotEmpty(PreferenceHelper.get(RuntimeEnvironment.getApplication(),
				Constants.ESMOKING_USER_ACCESS)));
	}
}
