/*
 * Tests the profile screen against a StubServer. Before each test the shared USER_ID gets a token,
 * which is stored in preferences so the app talks to the server as that user. The profile is
 * cached as a '#'-separated preference string that starts with the user id. When that id matches,
 * the screen uses the cache; otherwise it loads the profile from the server. Finishing an edit
 * saves it locally and uploads it when online. When offline, an upload mark stays set until the
 * next tab screen start uploads the profile and clears the mark.
 */
package com.aldara.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.aldara.AppTest;
import com.aldara.stub.StubServer;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


public class SettingActivityTest extends AppTest {

	private StubServer server;
	private String access;

	@Before
	public void startServer() throws Exception {
		server = StubServer.startForApp();
		access = call(Constants.ESMOKING_URL_NO_AUTH_LOGIN, "deviceid", USER_ID).getString("access");
		PreferenceHelper.setParam(RuntimeEnvironment.getApplication(), Constants.ESMOKING_USER_ACCESS, access);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Reads the name the server holds for this token, to see whether an upload has arrived.
	 */
	private String serverName() throws Exception {
		return call(Constants.ESMOKING_URL_GET_USER_INFO, "access", access).getString("name");
	}

	/**
	 * Polls because the upload runs in the background; a failing request counts as not yet.
	 */
	private void waitForServerName(String name) {
		waitFor(() -> {
			try {
				return name.equals(serverName());
			} catch (Exception e) {
				return false;
			}
		}, 5);
	}

	private SettingActivity open(TabActivity tabs) {
		click(tabs, R.id.more_info_setting_line);
		SettingActivity setting = next(tabs, SettingActivity.class);
		host.pump(5);
		return setting;
	}

	@Test
	public void theProfileIsFetchedForANewUserAndCachedForTheSame() throws Exception {
		// Seeds the server profile; gender 1 is shown as woman, and the cached gender 0 below as
		// man.
		call(Constants.ESMOKING_URL_UPDATE_USER_INFO, "access", access, "name", "Ann", "gender", "1", "age", "30",
				"flavor", "mint", "nicotine", "6", "brand", "Leaf", "price", "5");
		TabActivity tabs = openTabs();
		SettingActivity setting = open(tabs);
		waitFor(() -> "Ann".equals(shown(setting, R.id.more_personal_name_edit)), 5);
		assertEquals(text(R.string.more_select_woman), shown(setting, R.id.more_personal_sex_edit));
		assertEquals("Leaf", shown(setting, R.id.more_cigarette_brand_edit));
		// The price also goes to its own preference, not only to the field.
		assertEquals("5", PreferenceHelper.get(tabs, Constants.ESMOKING_CIGARETTE_PRICE));

		// The string holds the user id, name and gender, then further fields with price last; its
		// leading id equals USER_ID, so this cache is shown instead of the server's Ann.
		PreferenceHelper.setParam(tabs, Constants.ESMOKING_MORE_INFO, USER_ID + "#Bob#0#40#cherry#3#Oak#7");
		SettingActivity cached = open(tabs);
		host.pump(10);
		assertEquals("Bob", shown(cached, R.id.more_personal_name_edit));
		assertEquals(text(R.string.more_select_man), shown(cached, R.id.more_personal_sex_edit));
		assertEquals("7", shown(cached, R.id.more_cigarette_price_edit));
	}

	@Test
	public void finishUploadsWhenOnlineElseTheNextHomeStartDoes() throws Exception {
		TabActivity tabs = openTabs();
		SettingActivity setting = open(tabs);
		EditText name = (EditText) setting.findViewById(R.id.more_personal_name_edit);
		// Fields start read-only, and the gender picker opens no dialog until edit mode is on.
		assertEquals(false, name.isEnabled());
		click(setting, R.id.more_personal_sex_edit);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// The top right text toggles edit mode: the first tap enables the fields with one toast,
		// and the next tap saves with another.
		click(setting, R.id.top_right_text);
		assertEquals(text(R.string.show_message_21), latestToast());
		assertTrue(name.isEnabled());
		// The two title areas behave as an accordion: opening one section closes the other, and
		// tapping an open one closes it.
		click(setting, R.id.more_personal_title_area);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.more_personal_area).getVisibility());
		click(setting, R.id.more_cigarette_title_area);
		assertEquals(View.GONE, setting.findViewById(R.id.more_personal_area).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.more_cigarette_area).getVisibility());
		click(setting, R.id.more_cigarette_title_area);
		assertEquals(View.GONE, setting.findViewById(R.id.more_cigarette_area).getVisibility());

		click(setting, R.id.more_personal_sex_edit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(text(R.string.more_select_woman), shown(setting, R.id.more_personal_sex_edit));
		name.setText("Cy");
		click(setting, R.id.top_right_text);
		assertEquals(text(R.string.show_message_20), latestToast());
		// Empty fields are saved as a single space, so this string keeps all eight '#'-separated
		// fields.
		assertEquals(USER_ID + "#Cy#1# # # # # ", PreferenceHelper.get(setting, Constants.ESMOKING_MORE_INFO));
		waitForServerName("Cy");

		ConnectivityManager network = (ConnectivityManager) setting.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = network.getActiveNetworkInfo();
		// Without an active network the next save skips the upload.
		shadowOf(network).setActiveNetworkInfo(null);
		// Enters edit mode again; the name typed next must survive leaving the screen and
		// returning to it.
		click(setting, R.id.top_right_text);
		name.setText("Di");
		leaveAndReturn(setting);
		assertEquals("Di", name.getText().toString());
		click(setting, R.id.top_right_text);
		// The mark set to 1 records a pending upload, while the server still holds the old name.
		assertEquals(1, PreferenceHelper.getInt(setting, Constants.ESMOKING_USERINFO_UPLOAD_MARK));
		host.pump(5);
		assertEquals("Cy", serverName());

		// Once the network is back, a new tab screen start uploads the pending profile and clears
		// the mark to 0.
		shadowOf(network).setActiveNetworkInfo(online);
		openTabs();
		waitForServerName("Di");
		assertEquals(0, PreferenceHelper.getInt(setting, Constants.ESMOKING_USERINFO_UPLOAD_MARK));
	}
}
