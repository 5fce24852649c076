/*
 * Logs in, opens the about screen from its line on the tab screen, and checks that it shows the
 * device type string and the firmware version text.
 */
package com.aldara.esmoking;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.aldara.AppTest;

import org.junit.Test;

public class AboutActivityTest extends AppTest {

	@Test
	public void showsTheDeviceTypeAndTheFirmwareVersion() throws Exception {
		TabActivity tabs = login();
		click(tabs, R.id.more_about_line);
		AboutActivity about = next(tabs, AboutActivity.class);
		assertEquals(text(R.string.about_type), ((TextView) about.findViewById(R.id.about_device_id_text)).getText().toString());
		assertEquals("Device Firmware Version: 3.5",
				((TextView) about.findViewById(R.id.about_firmware_vision_text)).getText().toString());
	}
}
