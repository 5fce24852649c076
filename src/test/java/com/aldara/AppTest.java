/*
 * Gives end-to-end tests a driver for the whole app under Robolectric: each test starts with
 * cleared static state and a fresh device and host, then launches, logs in or opens the tabs, and
 * pumps the host while the app works. Every activity started is recorded, so helpers can find an
 * activity's controller to move it through its lifecycle, and all of them are torn down after the
 * test.
 */
package com.aldara;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.aldara.ble.BLeService;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.esmoking.R;
import com.aldara.esmoking.TabActivity;
import com.aldara.stub.EcigDevice;
import com.aldara.stub.Host;
import com.melvolin.Constants;
import com.melvolin.DateUtil;
import com.melvolin.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app as a user runs it: started from the launcher, with the device and host stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The id the device stand-in answers, as the app names it. */
	protected static final String USER_ID = "IE100000123";
	/**
	 * Read once when the class loads, so a run that crosses midnight compares against the earlier
	 * day.
	 */
	protected static final int TODAY = Integer.valueOf(DateUtil.getToday());

	protected EcigDevice device;
	protected Host host;
	/**
	 * Controllers in start order; closeActivities walks the list backwards.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void resetApp() {
		// These statics outlive a test, so they are reset before each one; otherwise the server
		// instance, the found devices and the tab state of the previous test would carry over.
		BluetoothLeServer.setNullForBluetoothLeServer();
		BLeService.deviceMap.clear();
		BLeService.deviceList.clear();
		TabActivity.myDataSource = null;
		TabActivity.myTabLayoutActivity = null;
		// Its id 0x0100007B is what getDeviceIdStr renders as USER_ID, so a login through this
		// device lands on that user.
		device = new EcigDevice("00:11:22:33:44:55", "#E-Cig", 0x0100007B);
		host = new Host(device);
	}

	@After
	public void closeActivities() {
		// Newest first, the reverse of start order; an activity already destroyed throws, and that
		// is ignored.
		for (int i = started.size() - 1; i >= 0; i--) {
			try {
				started.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
	}

	protected Activity launch() throws Exception {
		return keep(host.launch());
	}

	private <T extends Activity> T keep(ActivityController<T> controller) {
		started.add(controller);
		return controller.get();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Searches and taps the found device's connect image. */
	protected void searchAndConnect(Activity login) {
		click(login, R.id.login_search_device_img);
		host.pump(5);
		ListView list = (ListView) login.findViewById(R.id.login_device_listview);
		// Builds row 0 afresh, so its click listener targets the first found address, then taps it
		// as a user would.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.login_item_connect_img).performClick();
		host.pump(10);
	}

	/** Logs in to a device without password and waits for the Home tab's sync. */
	protected TabActivity login() throws Exception {
		Activity login = launch();
		searchAndConnect(login);
		TabActivity tabs = next(login, TabActivity.class);
		settle();
		return tabs;
	}

	/** The activity that the app started last, created and shown; a finished one is destroyed. */
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		// A finishing activity is driven to destroyed first, so it no longer reacts while the next
		// one starts.
		if (from.isFinishing()) {
			controllerOf(from).pause().stop().destroy();
		}
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when the app started a different screen.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return keep(Robolectric.buildActivity(type, intent).setup());
	}

	/** Starts the activity with the intent, as another screen of the app does. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setClass points the intent at type, so a caller passes only the extras.
		return keep(Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup());
	}

	/** Opens the tabs directly for the stored user, as after an earlier login. */
	protected TabActivity openTabs() {
		// Writes the user id and today as a login would, so TabActivity opens for USER_ID without
		// a device search.
		PreferenceHelper.setParam(RuntimeEnvironment.getApplication(), Constants.ESMOKING_USER_ID, USER_ID);
		PreferenceHelper.setParam(RuntimeEnvironment.getApplication(), Constants.ESMOKING_TODAY, DateUtil.getToday());
		TabActivity tabs = keep(Robolectric.buildActivity(TabActivity.class).setup());
		host.pump(5);
		return tabs;
	}

	/** The user comes back to the activity from one that it started. */
	protected void comeBack(Activity activity) {
		controllerOf(activity).pause().resume();
		settle();
	}

	/** The user leaves the activity for a moment, as for the home screen, and comes back to it. */
	protected void leaveAndReturn(Activity activity) {
		controllerOf(activity).pause().stop().restart().start().resume();
		host.pump(5);
	}

	private ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		throw new AssertionError("not started here: " + activity);
	}

	/** The device goes out of range: the link is lost. */
	protected void linkLost() {
		shadowOf(BluetoothLeServer.getInstance(RuntimeEnvironment.getApplication()).getBluetoothGatt())
				.notifyDisconnection(device.address);
		host.pump(2);
	}

	/**
	 * Lets the app work until, for three rounds, none of its loaders (but the 5 s server check)
	 * runs and no message waits on the main looper.
	 */
	protected void settle() {
		long end = System.nanoTime() + 20_000_000_000L;
		// quiet counts consecutive rounds with no loader thread alive and an idle main looper; any
		// busy round sets it back to 0, so three calm rounds in a row are needed, within twenty
		// seconds.
		for (int quiet = 0; quiet < 3; quiet = busy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1) {
			org.junit.Assert.assertTrue("still busy", System.nanoTime() < end);
			host.pump(1);
		}
	}

	private static boolean busy() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String name = thread.getClass().getName();
			// Matched by class name, so any live thread whose class lies in the com.aldara.asyn
			// package counts as busy, except the CheckServerDataThread one.
			if (name.startsWith("com.aldara.asyn") && !name.endsWith("CheckServerDataThread") && thread.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Lets the app work until the condition holds, at most the given seconds. */
	protected void waitFor(java.util.function.BooleanSupplier condition, int seconds) {
		// Tests the condition before each single pumped round, so a condition that already holds
		// returns at once.
		for (long end = System.nanoTime() + seconds * 1_000_000_000L; !condition.getAsBoolean();) {
			org.junit.Assert.assertTrue("timed out", System.nanoTime() < end);
			host.pump(1);
		}
	}

	/** A call to the server stand-in, as another phone of the user makes it. */
	protected static org.json.JSONObject call(String url, String... pairs) throws Exception {
		List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
		// pairs holds names and values alternately; an odd count throws on the missing value.
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new org.apache.http.message.BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return new org.json.JSONObject(com.melvolin.HttpUtils.httpPostData(url, params));
	}

	/** The text of the view with the id under root. */
	protected static String shown(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	protected static String shown(Activity activity, int id) {
		return shown(activity.getWindow().getDecorView(), id);
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(int resId) {
		return RuntimeEnvironment.getApplication().getString(resId);
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pumps so that the work the button starts can run before the test checks its result.
		host.pump(3);
	}
}
