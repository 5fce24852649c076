/*
 * Seeds server and local VRP figures in preferences and three readings in the local table, then
 * opens the detail screen from the power image. It checks the weighted average, the newest-first
 * order of the three lists and the switching between sections.
 */
package com.aldara.esmoking;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.aldara.AppTest;
import com.aldara.bean.VrpInfo;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

import org.junit.Test;

public class VrpDetailActivityTest extends AppTest {

	@Test
	public void averagesWeighServerAndLocalFiguresAndTheListsShowTheNewestReadings() throws Exception {
		TabActivity tabs = openTabs();
		// Server side: 3 readings averaging 3.7 V; local side: 1 reading at 4.1 V, which is also
		// the current voltage.
		PreferenceHelper.setIntParam(tabs, Constants.VRP_SERVER_NUM, 3);
		PreferenceHelper.setFloatParam(tabs, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE, 3.7f);
		PreferenceHelper.setIntParam(tabs, Constants.VRP_LOCAL_NUM, 1);
		PreferenceHelper.setFloatParam(tabs, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE, 4.1f);
		PreferenceHelper.setParam(tabs, Constants.ESMOKING_VOLTAGE_VALUE, "4.1");
		// For i from 1 to 3 the readings get 3.1, 3.2 and 3.3 V, 1.5 ohm, i W and minute i in the
		// time, so i = 3 is the newest.
		for (int i = 1; i <= 3; i++) {
			VrpInfo reading = new VrpInfo();
			reading.setVoltage(3 + i / 10.0);
			reading.setResistance(1.5);
			reading.setPower(i);
			reading.setTime("12/16/2026 10:0" + i + ":00");
			TabActivity.myDataSource.insertVrpdata(reading);
		}

		click(tabs, R.id.main_power_img);
		VrpDetailActivity detail = next(tabs, VrpDetailActivity.class);
		host.pump(3);
		// Opening from the power image shows only the power section.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.vrp_power_area).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.vrp_voltage_area).getVisibility());
		assertEquals("4.1V", shown(detail, R.id.vrp_voltage_current_value));
		// The average weighs both counts: (3.7 * 3 + 4.1 * 1) / 4 = 15.2 / 4 = 3.8.
		assertEquals("3.8V", shown(detail, R.id.vrp_voltage_average_value));

		ListView powers = (ListView) detail.findViewById(R.id.vrp_power_listview);
		assertEquals(3, powers.getAdapter().getCount());
		// Row 0 holds the newest reading, whose power of 3 is shown as 3.0W; row 0 of the voltage
		// list shows its 3.3V.
		View newest = powers.getAdapter().getView(0, null, powers);
		assertEquals("12/16/2026 10:03:00", shown(newest, R.id.vrp_item_time_text));
		assertEquals("3.0W", shown(newest, R.id.vrp_item_value_text));
		ListView voltages = (ListView) detail.findViewById(R.id.vrp_voltage_listview);
		assertEquals("3.3V", shown(voltages.getAdapter().getView(0, null, voltages), R.id.vrp_item_value_text));
		ListView resistances = (ListView) detail.findViewById(R.id.vrp_resistance_listview);
		assertEquals("1.5Ω", shown(resistances.getAdapter().getView(2, null, resistances), R.id.vrp_item_value_text));

		// Tapping another title swaps which section is visible.
		click(detail, R.id.vrp_resistance_title);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.vrp_resistance_area).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.vrp_power_area).getVisibility());
	}
}
