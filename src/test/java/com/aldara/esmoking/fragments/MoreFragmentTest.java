/*
 * Checks the more tab. Each row opens its own screen. A confirmed logout clears the stored login
 * and device values, stops the service, finishes the tabs and starts the login screen.
 */
package com.aldara.esmoking.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aldara.AppTest;
import com.aldara.esmoking.AboutActivity;
import com.aldara.esmoking.DeviceSettingActivity;
import com.aldara.esmoking.R;
import com.aldara.esmoking.SettingActivity;
import com.aldara.esmoking.TabActivity;
import com.aldara.login.LoginActivity;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

import org.junit.Test;

public class MoreFragmentTest extends AppTest {

	@Test
	public void linksOpenTheirScreensAndLogoutClearsTheLogin() throws Exception {
		TabActivity tabs = login();
		click(tabs, R.id.more_device_setting_line);
		next(tabs, DeviceSettingActivity.class);
		click(tabs, R.id.more_info_setting_line);
		next(tabs, SettingActivity.class);
		click(tabs, R.id.more_about_line);
		next(tabs, AboutActivity.class);

		// Logout first asks show_message_23. Only after confirm are the user id, MAC and voltage
		// emptied and the VRP count set to 0.
		click(tabs, R.id.more_exit_btn);
		assertEquals(text(R.string.show_message_23), shadowOf(latestAlert()).getTitle().toString());
		confirm(latestAlert());
		assertEquals("", PreferenceHelper.get(tabs, Constants.ESMOKING_USER_ID));
		assertEquals("", PreferenceHelper.get(tabs, Constants.ESMOKING_BLUETOOTH_MAC));
		assertEquals("", PreferenceHelper.get(tabs, Constants.ESMOKING_VOLTAGE_VALUE));
		assertEquals(0, PreferenceHelper.getInt(tabs, Constants.VRP_LOCAL_NUM));
		assertFalse(host.serviceRunning());
		assertTrue(tabs.isFinishing());
		next(tabs, LoginActivity.class);
	}

	@Test
	public void deviceSettingsNeedFirmware20() throws Exception {
		// The device reports firmware 15 in its 0x31 reply, where its default is 25. The click
		// then shows show_message_30 and starts no screen.
		device.firmware = 15;
		TabActivity tabs = login();
		click(tabs, R.id.more_device_setting_line);
		assertEquals(text(R.string.show_message_30), latestToast());
		assertNull(shadowOf(tabs).getNextStartedActivity());
	}
}
