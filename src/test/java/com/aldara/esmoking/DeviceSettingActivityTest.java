/*
 * Drives the device setting screen, reached from the logged-in tab screen, and checks what reaches
 * the device object inherited from AppTest, the preferences and the UI. A saved name and password
 * go to both the device and the preferences. Confirming the dialog that follows clears the stored
 * user id and opens the login screen. An empty name, or a save after the link is lost, is refused
 * with a toast and leaves the device untouched.
 */
package com.aldara.esmoking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.aldara.AppTest;
import com.aldara.login.LoginActivity;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

import org.junit.Test;

public class DeviceSettingActivityTest extends AppTest {

	private DeviceSettingActivity open() throws Exception {
		TabActivity tabs = login();
		click(tabs, R.id.more_device_setting_line);
		return next(tabs, DeviceSettingActivity.class);
	}

	@Test
	public void newNameAndPasswordAreWrittenSavedAndLeadBackToLogin() throws Exception {
		DeviceSettingActivity setting = open();
		assertEquals("E-Cig", ((EditText) setting.findViewById(R.id.device_name_text)).getText().toString());
		((EditText) setting.findViewById(R.id.device_name_text)).setText("Bob");
		((EditText) setting.findViewById(R.id.device_psd_text)).setText("4321");
		click(setting, R.id.top_confirm_btn);
		host.pump(3);
		// The device advertises the new name with a leading #, while the preference keeps it bare.
		assertEquals("#Bob", device.advertisedName);
		assertEquals("4321", device.password);
		assertEquals("Bob", PreferenceHelper.get(setting, Constants.ESMOKING_USER_NAME));
		assertEquals("4321", PreferenceHelper.get(setting, Constants.ESMOKING_USER_PASSWORD));

		AlertDialog saved = latestAlert();
		assertEquals(text(R.string.show_message_34), shadowOf(saved).getTitle().toString());
		confirm(saved);
		// Confirming clears the user id, so the app has to log in again.
		assertEquals("", PreferenceHelper.get(setting, Constants.ESMOKING_USER_ID));
		next(setting, LoginActivity.class);
	}

	@Test
	public void anEmptyNameOrALostLinkIsRefused() throws Exception {
		DeviceSettingActivity setting = open();
		((EditText) setting.findViewById(R.id.device_name_text)).setText("");
		click(setting, R.id.top_confirm_btn);
		assertEquals(text(R.string.show_message_32), latestToast());
		linkLost();
		((EditText) setting.findViewById(R.id.device_name_text)).setText("Bob");
		click(setting, R.id.top_confirm_btn);
		assertEquals(text(R.string.show_message_31), latestToast());
		// The advertised name is still the one read on opening, so the refused save wrote nothing
		// to the device.
		assertEquals("#E-Cig", device.advertisedName);
	}
}
