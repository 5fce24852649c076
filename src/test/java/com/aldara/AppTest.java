package com.aldara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aldara.ble.BLeService;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.esmoking.R;
import com.aldara.esmoking.TabActivity;
import com.aldara.stub.EcigDevice;
import com.aldara.stub.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as a user starts it: the launcher, the device stand-in and the host's missing parts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected EcigDevice device;
	protected Host host;

	@Before
	public void resetApp() {
		BluetoothLeServer.setNullForBluetoothLeServer();
		BLeService.deviceMap.clear();
		BLeService.deviceList.clear();
		TabActivity.myDataSource = null;
		TabActivity.myTabLayoutActivity = null;
		device = new EcigDevice("00:11:22:33:44:55", "#E-Cig", 0x0100007B);
		host = new Host(device);
	}

	protected ActivityController<Activity> launch() throws Exception {
		return host.launch();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Searches and taps the found device's connect image. */
	protected void searchAndConnect(Activity login) {
		click(login, R.id.login_search_device_img);
		host.pump(5);
		ListView list = (ListView) login.findViewById(R.id.login_device_listview);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.login_item_connect_img).performClick();
		host.pump(10);
	}

	/** The activity that the app started last, created and resumed. */
	protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup();
	}
}
