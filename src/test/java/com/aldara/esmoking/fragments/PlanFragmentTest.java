/*
 * Checks the plan tab's list of planned days and its edit dialog. planned() writes plan rows
 * straight into TabActivity.myDataSource and calls comeBack so the fragment lists them. edit()
 * taps a row, checks that the dialog shows that row's date, enters a value and confirms. The tests
 * then look at the toast, the stored row and the plan the device holds.
 */
package com.aldara.esmoking.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldara.AppTest;
import com.aldara.bean.DayData;
import com.aldara.esmoking.PlanSettingActivity;
import com.aldara.esmoking.R;
import com.aldara.esmoking.TabActivity;
import com.melvolin.DateUtil;
import com.melvolin.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class PlanFragmentTest extends AppTest {

	/**
	 * Set by each test's login() before planned() or edit() use it.
	 */
	private TabActivity tabs;

	private void planned(int days) {
		List<DayData> plan = new ArrayList<DayData>();
		for (int i = 0; i < days; i++) {
			DayData day = new DayData();
			day.setDate(Integer.valueOf(DateUtil.getSpecifyDay(i)));
			// Day i from today gets plan 100 + i, so each row can be told apart by its value.
			day.setNum_plan(100 + i);
			plan.add(day);
		}
		for (DayData day : plan) {
			TabActivity.myDataSource.insertOrUpdatePlanValue(day);
		}
		comeBack(tabs);
	}

	/** Taps the row and enters the value in the dialog. */
	private void edit(int row, String value) {
		ListView list = (ListView) tabs.findViewById(R.id.plan_show_list);
		View view = list.getAdapter().getView(row, null, list);
		list.performItemClick(view, row, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(((TextView) view.findViewById(R.id.plan_item_date_text)).getText().toString(),
				((TextView) dialog.findViewById(R.id.plan_dialog_date_text)).getText().toString());
		((EditText) dialog.findViewById(R.id.plan_dialog_value_text)).setText(value);
		dialog.findViewById(R.id.plan_dialog_confirm_btn).performClick();
		// pump(5) gives the write and the device's reply time to arrive before the caller asserts.
		host.pump(5);
	}

	@Test
	public void plannedDaysAreListedAndAnEditedDayIsStoredAndPushed() throws Exception {
		tabs = login();
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.plan_show_no_plan_text).getVisibility());
		planned(8);
		ListView list = (ListView) tabs.findViewById(R.id.plan_show_list);
		assertEquals(View.GONE, tabs.findViewById(R.id.plan_show_no_plan_text).getVisibility());
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(Util.formatDateWest(DateUtil.getToday()), ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.plan_item_date_text)).getText().toString());

		// Changing only day 1 still sends the seven-day plan. The device then holds 100 for day 0,
		// 90 for day 1 and 106 for day 6, and the stored row for day 1 becomes 90.
		edit(1, "90");
		assertEquals(90, TabActivity.myDataSource.getDataByOneDate(Integer.valueOf(DateUtil.getSpecifyDay(1)))
				.getNum_plan());
		assertEquals(100, device.getPlan(0));
		assertEquals(90, device.getPlan(1));
		assertEquals(106, device.getPlan(6));
	}

	@Test
	public void editsBelowOneBelowTodaysPuffsOrWhileDisconnectedAreRefused() throws Exception {
		device.setPuffs(TODAY, 1, 30);
		tabs = login();
		planned(3);
		// A value of 0 is below one, and 99999999999 is beyond an int; both give show_message_27.
		// Today's 20 is below today's 30 puffs and gives show_message_25, while tomorrow's 20 is
		// accepted and pushed.
		edit(1, "0");
		assertEquals(text(R.string.show_message_27), latestToast());
		edit(1, "99999999999");
		assertEquals(text(R.string.show_message_27), latestToast());
		edit(0, "20");
		assertEquals(text(R.string.show_message_25), latestToast());
		edit(1, "20");
		assertEquals(20, device.getPlan(1));
		// Once the link is lost, an edit is refused with show_message_31, and the stored row keeps
		// its 102.
		linkLost();
		edit(2, "50");
		assertEquals(text(R.string.show_message_31), latestToast());
		assertEquals(102, TabActivity.myDataSource.getDataByOneDate(Integer.valueOf(DateUtil.getSpecifyDay(2)))
				.getNum_plan());
	}

	@Test
	public void theSettingsIconOpensThePlanSettingAfterTheLastPlannedDay() throws Exception {
		tabs = login();
		planned(3);
		// With days 0 to 2 planned, the show_message_14 dialog is confirmed. The setting screen
		// then gets startDate set to the day after the last planned one, getSpecifyDay(3).
		click(tabs, R.id.top_setting_img);
		assertEquals(text(R.string.show_message_14), org.robolectric.Shadows.shadowOf(latestAlert()).getTitle().toString());
		confirm(latestAlert());
		PlanSettingActivity setting = next(tabs, PlanSettingActivity.class);
		assertEquals(DateUtil.getSpecifyDay(3), setting.getIntent().getStringExtra("startDate"));
	}
}
