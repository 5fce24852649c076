/*
 * Drives the main tab through login() against the EcigDevice `device` and checks three things:
 * what the fragment shows, what it saves in preferences and in TabActivity.myDataSource, and what
 * it writes back to the device. Each test first sets up the device fields and any stored DayData
 * rows, then calls login(). It then triggers changes with broadcasts, taps or device puffs. The
 * device answers as notifications posted a moment later, so host.pump runs the main looper before
 * each assertion.
 */
package com.aldara.esmoking.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.aldara.AppTest;
import com.aldara.asyn.LoaderDeviceDataThread;
import com.aldara.bean.DayData;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.db.DataHelper;
import com.aldara.esmoking.ChartActivity;
import com.aldara.esmoking.R;
import com.aldara.esmoking.TabActivity;
import com.aldara.esmoking.VrpDetailActivity;
import com.aldara.stub.EcigDevice;
import com.melvolin.Constants;
import com.melvolin.DateUtil;
import com.melvolin.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class MainFragmentTest extends AppTest {

	/**
	 * The day before today as an int, in the same form as TODAY and the date keys the device's
	 * puffs use.
	 */
	private static final int YESTERDAY = Integer.valueOf(DateUtil.getSpecifyDay(-1));

	/** Stores days as an earlier session of this user left them. */
	private static void stored(DayData... days) {
		// Sets the same USER_ID that login() later runs with before the DataHelper opens; the rows
		// are closed off with close() after the last insert.
		PreferenceHelper.setParam(RuntimeEnvironment.getApplication(), Constants.ESMOKING_USER_ID, USER_ID);
		DataHelper data = new DataHelper(RuntimeEnvironment.getApplication());
		data.open();
		for (DayData day : days) {
			data.insertOneDaydata(day);
		}
		data.close();
	}

	/**
	 * A row with only a date and a planned count; every other field keeps the default of a new
	 * DayData.
	 */
	private static DayData day(int date, int plan) {
		DayData day = new DayData();
		day.setDate(date);
		day.setNum_plan(plan);
		return day;
	}

	private void reconnected() {
		// The tests use this broadcast to make the fragment ask the device again. pump(10) lets
		// the delayed replies arrive, so the readings asserted afterwards reflect the device
		// fields as they were just changed.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_GATT_WRITE));
		host.pump(10);
	}

	@Test
	public void readingsAreShownSavedAndAddedToTheHistory() throws Exception {
		// With the device's default state, battery 390 shows 75%. Smog 50 gives the voltage byte
		// 30 + 50 * 12 / 100 = 36, shown as 3.6V, and the expected 8.6W equals 3.6² / 1.5 = 8.64
		// rounded. The reading also becomes one row of the VRP history, and VRP_LOCAL_NUM becomes
		// 1.
		TabActivity tabs = login();
		assertEquals("75%", shown(tabs, R.id.main_battery_percent_text));
		assertEquals("Voltage 3.6V", shown(tabs, R.id.main_voltage_value_text));
		assertEquals("Resistance 1.5Ω", shown(tabs, R.id.main_resistance_value_text));
		assertEquals("Power 8.6W", shown(tabs, R.id.main_power_value_text));
		assertEquals("3.6", PreferenceHelper.get(tabs, Constants.ESMOKING_VOLTAGE_VALUE));
		assertEquals(1, TabActivity.myDataSource.getVrpNewHundredData().size());
		assertEquals(1, PreferenceHelper.getInt(tabs, Constants.VRP_LOCAL_NUM));
		assertEquals("connected", tabs.findViewById(R.id.main_bluetooth_status_img).getTag());

		// The 12 charges come from the device's 0x3c reply of chargeCount.
		click(tabs, R.id.main_battery_capacity_img);
		assertEquals("The battery was charged 12 times", shadowOf(latestAlert()).getTitle().toString());
	}

	@Test
	public void ie0ScalesTheVoltageAndALowBatteryWarnsOnce() throws Exception {
		// With this device id, the same 36 voltage byte is expected as 4.0V and the power as 10.7W
		// (4.0² / 1.5 = 10.67). Battery 300 shows 0% and raises the show_message_15 alert.
		device.deviceId = 0x0000007B;
		device.battery = 300;
		TabActivity tabs = login();
		assertEquals("Voltage 4.0V", shown(tabs, R.id.main_voltage_value_text));
		assertEquals("Power 10.7W", shown(tabs, R.id.main_power_value_text));
		assertEquals("0%", shown(tabs, R.id.main_battery_percent_text));
		AlertDialog warning = latestAlert();
		assertEquals(text(R.string.show_message_15), shadowOf(warning).getTitle().toString());

		// A second low reading must not open another alert: the latest dialog stays the same
		// instance.
		reconnected();
		assertEquals(warning, latestAlert());
	}

	@Test
	public void batteryKeepsSmallRisesAndTakesDrops() throws Exception {
		// Starting from 75% at 390, a rise to 400 still shows 75% and a rise to 409 shows 99%. A
		// drop to 370 is taken at once as 50%.
		TabActivity tabs = login();
		device.battery = 400;
		reconnected();
		assertEquals("75%", shown(tabs, R.id.main_battery_percent_text));
		device.battery = 409;
		reconnected();
		assertEquals("99%", shown(tabs, R.id.main_battery_percent_text));
		device.battery = 370;
		reconnected();
		assertEquals("50%", shown(tabs, R.id.main_battery_percent_text));
	}

	@Test
	public void historySyncsFromTheLastSyncedDayAndLivePuffsCountAtOnce() throws Exception {
		// A day two days back is stored already. Yesterday's 20 puffs and today's 30 must then be
		// read from the device, and 30 puffs are shown as 2 cigarettes. Today has no plan row, so
		// the no-plan text shows.
		DayData before = day(Integer.valueOf(DateUtil.getSpecifyDay(-2)), -1);
		before.setNum(1, 5);
		before.setNum_actual(5);
		stored(before);
		device.setPuffs(YESTERDAY, 9, 20);
		device.setPuffs(TODAY, 1, 30);

		TabActivity tabs = login();
		assertEquals("30", shown(tabs, R.id.main_today_actual_num_text));
		assertEquals("= 2 cigarettes", shown(tabs, R.id.main_today_actual_cigarette_text));
		assertEquals("Yesterday: 20 puffs", shown(tabs, R.id.main_yesterday_actual_num_text));
		assertEquals(text(R.string.main_today_no_plan), shown(tabs, R.id.main_today_plan_num_text));

		// A single puff, notified as 0x88, raises both the label and today's stored total without
		// a new sync.
		device.puff();
		host.pump(5);
		assertEquals("31", shown(tabs, R.id.main_today_actual_num_text));
		assertEquals(31, TabActivity.myDataSource.getDataByOneDate(TODAY).getNum_actual());

		DayData morning = new DayData();
		morning.setDate(YESTERDAY);
		// The loader for yesterday's morning runs to its end, and join() makes sure of that before
		// load() is called on the finished thread with the evening half (half_date 1). waitFor
		// then polls, with a limit of 5, until hour 14's count of 7 is in the data source.
		LoaderDeviceDataThread loader = new LoaderDeviceDataThread(new Handler(Looper.getMainLooper()), morning, false);
		loader.start();
		loader.join();
		DayData evening = new DayData();
		evening.setDate(YESTERDAY);
		evening.setHalf_date(1);
		evening.setNum(14, 7);
		loader.load(evening);
		waitFor(() -> TabActivity.myDataSource.getDataByOneDate(YESTERDAY).getNum(14) == 7, 5);
	}

	@Test
	public void theLocalPlanIsPushedToTheDevice() throws Exception {
		// Plan rows for the seven days from today, 100 to 106. Login must write all seven to the
		// device in this order.
		DayData[] days = new DayData[7];
		for (int i = 0; i < 7; i++) {
			days[i] = day(Integer.valueOf(DateUtil.getSpecifyDay(i)), 100 + i);
		}
		stored(days);
		TabActivity tabs = login();
		for (int i = 0; i < 7; i++) {
			assertEquals(100 + i, device.getPlan(i));
		}
		// Today's plan of 100 puffs is shown as 7 cigarettes.
		assertEquals("100", shown(tabs, R.id.main_today_plan_num_text));
		assertEquals("= 7 cigarettes", shown(tabs, R.id.main_today_plan_cigarette_text));
	}

	@Test
	public void withoutALocalPlanTheDevicePlanIsStored() throws Exception {
		// The device's plan starts on its own today. With no local rows, login stores it as seven
		// rows, the first dated TODAY and the last holding 44.
		device.storePlan(50, 49, 48, 47, 46, 45, 44);
		TabActivity tabs = login();
		List<DayData> plan = TabActivity.myDataSource.getPlanData();
		assertEquals(7, plan.size());
		assertEquals(TODAY, plan.get(0).getDate());
		assertEquals(44, plan.get(6).getNum_plan());
		assertEquals("50", shown(tabs, R.id.main_today_plan_num_text));
	}

	@Test
	public void reachingThePlanLocksItAndTheLockTapUnlocksTheDevice() throws Exception {
		// Today's plan equals today's 30 puffs, which is enough for the lock to show and for the
		// show_message_22 alert to appear at login.
		stored(day(TODAY, 30));
		device.setPuffs(TODAY, 1, 30);
		TabActivity tabs = login();
		View lock = tabs.findViewById(R.id.main_plan_lock_img);
		assertEquals(View.VISIBLE, lock.getVisibility());
		assertEquals("lock", lock.getTag());
		AlertDialog reached = latestAlert();
		assertEquals(text(R.string.show_message_22), shadowOf(reached).getTitle().toString());

		// Confirming the show_message_17 dialog must write command 0x39. In EcigDevice, only 0x39
		// sets planUnlocked. Afterwards the tag turns to unlock.
		lock.performClick();
		assertEquals(text(R.string.show_message_17), shadowOf(latestAlert()).getTitle().toString());
		confirm(latestAlert());
		assertTrue(device.planUnlocked);
		assertEquals("unlock", lock.getTag());
	}

	@Test
	public void controlsWriteTheSmogReconnectAndOpenTheChartAndDetails() throws Exception {
		TabActivity tabs = login();
		SeekBar smog = (SeekBar) tabs.findViewById(R.id.main_smog_quantity_bar);
		// The value is written only when tracking stops. Smog 80 gives the voltage byte 30 + 80 *
		// 12 / 100 = 39, shown as 3.9V.
		smog.setProgress(80);
		shadowOf(smog).getOnSeekBarChangeListener().onStopTrackingTouch(smog);
		host.pump(2);
		assertEquals(80, device.smog);
		assertEquals("Voltage 3.9V", shown(tabs, R.id.main_voltage_value_text));

		BluetoothLeServer server = BluetoothLeServer.getInstance(tabs.getApplicationContext());
		// After the link drops, a new smog value is not written: device.smog stays 80.
		shadowOf(server.getBluetoothGatt()).notifyDisconnection(device.address);
		host.pump(2);
		View status = tabs.findViewById(R.id.main_bluetooth_status_img);
		assertEquals("disconnect", status.getTag());
		smog.setProgress(20);
		shadowOf(smog).getOnSeekBarChangeListener().onStopTrackingTouch(smog);
		assertEquals(80, device.smog);

		// Tapping the status icon while disconnected reconnects, passing through the connecting
		// tag before connected.
		status.performClick();
		assertEquals("connecting", status.getTag());
		host.pump(10);
		assertEquals("connected", status.getTag());
		assertNotSame(null, EcigDevice.current);

		click(tabs, R.id.main_curve_img);
		assertEquals(ChartActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		// The detail screen is started with divMark set to resistance.
		click(tabs, R.id.main_resistance_img);
		Intent detail = shadowOf(tabs).getNextStartedActivity();
		assertEquals(VrpDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("resistance", detail.getStringExtra("divMark"));
	}
}
