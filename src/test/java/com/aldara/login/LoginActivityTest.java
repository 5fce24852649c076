/*
 * Exercises the login screen and the BLeService behind it against the EcigDevice `device`.
 * Searching shows a progress dialog and lists the advertising device. Connecting opens
 * TabActivity, after the password when the device keeps one. The service's connect command stops a
 * running scan and closes a link to another address. host.pump lets scans, delayed notifications
 * and service work run before each assertion.
 */
package com.aldara.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aldara.AppTest;
import com.aldara.ble.BLeService;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.esmoking.R;
import com.aldara.esmoking.TabActivity;
import com.aldara.stub.EcigDevice;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

	@Test
	public void bluetoothIsSwitchedOnThenTheFoundDeviceOpensTheTabs() throws Exception {
		Activity login = launch();
		assertTrue(login instanceof LoginActivity);

		// The search shows the show_message_26 progress dialog first; the one device appears in
		// the list only after pump(5).
		click(login, R.id.login_search_device_img);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(text(R.string.show_message_26), shadowOf(progress).getMessage().toString());

		host.pump(5);
		ListView list = (ListView) login.findViewById(R.id.login_device_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("E-Cig", ((android.widget.TextView) row.findViewById(R.id.login_item_device_name_text)).getText().toString());

		// Connecting without a device password goes straight to the tabs. It saves USER_ID and the
		// device's address as the marked MAC.
		row.findViewById(R.id.login_item_connect_img).performClick();
		host.pump(10);
		next(login, TabActivity.class);
		assertEquals(USER_ID, PreferenceHelper.get(login, Constants.ESMOKING_USER_ID));
		assertEquals("00:11:22:33:44:55", PreferenceHelper.get(login, Constants.ESMOKING_MARK_BLUETOOTH_MAC));
	}

	@Test
	public void onlyTheDevicePasswordOpensTheTabs() throws Exception {
		// The device answers the 0x3f read with these four characters, padded to six with 0xFF.
		device.password = "1234";
		Activity login = launch();
		searchAndConnect(login);
		// After connecting, the password layout replaces the device list.
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_connected_layout).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.login_list_layout).getVisibility());

		EditText password = (EditText) login.findViewById(R.id.login_password_text);
		// An empty field gives show_message_2, checked among all toasts shown. A wrong password
		// gives show_message_4 and starts nothing.
		click(login, R.id.login_tomain_btn);
		assertTrue(ShadowToast.showedToast(text(R.string.show_message_2)));
		password.setText("12");
		click(login, R.id.login_tomain_btn);
		assertEquals(text(R.string.show_message_4), latestToast());
		assertNull(shadowOf(login).getNextStartedActivity());

		password.setText("1234");
		click(login, R.id.login_tomain_btn);
		next(login, TabActivity.class);
		assertEquals("1234", PreferenceHelper.get(login, Constants.ESMOKING_USER_PASSWORD));
	}

	@Test
	public void aDeviceThatNeverAnswersTimesOut() throws Exception {
		Activity login = launch();
		click(login, R.id.login_search_device_img);
		host.pump(5);
		// Clearing EcigDevice.current leaves the connect with no device to answer it.
		EcigDevice.current = null;
		ListView list = (ListView) login.findViewById(R.id.login_device_listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.login_item_connect_img).performClick();
		// Pumps for 10.5 seconds of real time, measured with System.nanoTime, so a timeout counted
		// by the clock can run out before show_message_29 is expected.
		for (long end = System.nanoTime() + 10_500_000_000L; System.nanoTime() < end;) {
			host.pump(1);
		}
		assertEquals(text(R.string.show_message_29), latestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void aConnectEndsTheHomeScanAndClosesTheLinkToAnotherDevice() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With Bluetooth on, search_connect starts exactly one LE scan; the connect command that
		// follows must end it.
		host.setBluetooth(true);
		app.startService(new Intent(app, BLeService.class).putExtra("serviceMark", "search_connect"));
		host.pump(1);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());

		app.startService(new Intent(app, BLeService.class).putExtra("serviceMark", "connect")
				.putExtra("address", "00:11:22:33:44:66"));
		host.pump(1);
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BluetoothLeServer server = BluetoothLeServer.getInstance(app);
		waitFor(() -> server.getBluetoothGatt() != null, 5);
		// A connect to a second address replaces the GATT link, and the link to 00:11:22:33:44:66
		// must be closed rather than left open.
		BluetoothGatt other = server.getBluetoothGatt();
		app.startService(new Intent(app, BLeService.class).putExtra("serviceMark", "connect")
				.putExtra("address", device.address));
		waitFor(() -> server.getBluetoothGatt() != other, 5);
		assertTrue(shadowOf(other).isClosed());
	}

	@Test
	public void logoResetsTheDeviceSearchAgainClearsTheListAndBackStopsTheService() throws Exception {
		device.password = "1234";
		Activity login = launch();
		searchAndConnect(login);

		// After the logo tap, the device's password is empty; the toast text is compared exactly
		// as the app shows it.
		click(login, R.id.login_logo_img);
		host.pump(2);
		assertEquals("", device.password);
		assertEquals("清空数据成功", latestToast());

		// Search again shows the list and the searching image. After pump(3), the list holds one
		// row, not the earlier result plus a new one.
		click(login, R.id.login_search_again_img);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_list_layout).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_searching_img).getVisibility());
		host.pump(3);
		assertEquals(1, ((ListView) login.findViewById(R.id.login_device_listview)).getAdapter().getCount());

		assertTrue(host.serviceRunning());
		// Back on the login screen stops the service that the search started.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.pump(1);
		assertFalse(host.serviceRunning());
	}
}
