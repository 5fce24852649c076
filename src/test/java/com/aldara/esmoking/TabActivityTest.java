/*
 * Checks the logged-in tab screen. The tab labels take the selected colour as the current tab
 * changes, and a second back press exits only within two seconds of the first. Switching Bluetooth
 * off replaces the BluetoothLeServer instance, and switching it back on sends the login screen
 * back to searching.
 */
package com.aldara.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.aldara.AppTest;
import com.aldara.ble.BluetoothLeServer;

import org.junit.Test;

public class TabActivityTest extends AppTest {

	/**
	 * Text colour of tab i's label, used to tell the selected tab from the plain ones.
	 */
	private static int tabColor(TabHost tabHost, int i) {
		return ((TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_text)).getCurrentTextColor();
	}

	@Test
	public void tabsRecolourAndBackTwiceWithinTwoSecondsExits() throws Exception {
		TabActivity tabs = login();
		TabHost tabHost = (TabHost) tabs.findViewById(R.id.tabhost);
		int selected = tabs.getResources().getColor(R.color.common_selected_green);
		int plain = tabs.getResources().getColor(R.color.default_white);
		assertEquals(3, tabHost.getTabWidget().getChildCount());
		assertEquals(selected, tabColor(tabHost, 0));
		tabHost.setCurrentTab(2);
		assertEquals(plain, tabColor(tabHost, 0));
		assertEquals(selected, tabColor(tabHost, 2));

		tabs.onBackPressed();
		assertEquals(text(R.string.show_message_12), latestToast());
		// Waiting past two seconds makes the next press count as a first press again, so it only
		// warns; the third press falls inside the window, finishes the screen and stops the
		// service.
		Thread.sleep(2100);
		tabs.onBackPressed();
		assertFalse(tabs.isFinishing());
		tabs.onBackPressed();
		host.pump(1);
		assertTrue(tabs.isFinishing());
		assertFalse(host.serviceRunning());
	}

	@Test
	public void bluetoothOffDropsTheLinkAndOnResumesTheLoginSearch() throws Exception {
		TabActivity tabs = login();
		BluetoothLeServer before = BluetoothLeServer.getInstance(tabs.getApplicationContext());
		host.setBluetooth(false);
		// getInstance hands out a different object after Bluetooth goes off, showing that the old
		// link was dropped.
		assertNotSame(before, BluetoothLeServer.getInstance(tabs.getApplicationContext()));

		Activity login = launch();
		host.setBluetooth(true);
		host.pump(1);
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_searching_img).getVisibility());
		// Exactly one LE scan callback is registered, so the search was started once.
		assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
	}
}
