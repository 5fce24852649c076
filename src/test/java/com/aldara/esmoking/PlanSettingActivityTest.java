/*
 * Works through the three plan modes of the plan setting screen. open() logs in, taps the setting
 * image, confirms the dialog that follows and waits for the plan screen. save() taps confirm,
 * checks the title of the confirm dialog and accepts it, so every save passes that dialog even
 * when a toast then refuses the plan. Accepted plans are read back from the local table through
 * getPlanData and from the per-day values on the device object inherited from AppTest. Refused
 * plans leave the table empty.
 */
package com.aldara.esmoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldara.AppTest;
import com.aldara.bean.DayData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class PlanSettingActivityTest extends AppTest {

	/**
	 * Kept so a test can resume the tab screen after the plan screen finishes.
	 */
	private TabActivity tabs;

	private PlanSettingActivity open() throws Exception {
		tabs = login();
		click(tabs, R.id.top_setting_img);
		confirm(latestAlert());
		PlanSettingActivity setting = next(tabs, PlanSettingActivity.class);
		host.pump(2);
		return setting;
	}

	private void save(PlanSettingActivity setting) {
		click(setting, R.id.top_confirm_btn);
		assertEquals(text(R.string.show_message_19), shadowOf(latestAlert()).getTitle().toString());
		confirm(latestAlert());
	}

	private static void type(PlanSettingActivity setting, int id, String value) {
		((EditText) setting.findViewById(id)).setText(value);
	}

	@Test
	public void planAIsSavedAndPushedBackOnThePlanTab() throws Exception {
		PlanSettingActivity setting = open();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.plan_setting_a_area).getVisibility());
		type(setting, R.id.plan_setting_a_edit, "40");
		save(setting);
		assertTrue(setting.isFinishing());
		// The device's seven daily values are checked only after the tab screen resumes.
		comeBack(tabs);
		List<DayData> plan = TabActivity.myDataSource.getPlanData();
		// Plan A writes one row per day for seven days, starting today, each holding 40.
		assertEquals(7, plan.size());
		assertEquals(TODAY, plan.get(0).getDate());
		for (int i = 0; i < 7; i++) {
			assertEquals(40, device.getPlan(i));
		}
	}

	@Test
	public void planBFallsByTheStep() throws Exception {
		PlanSettingActivity setting = open();
		click(setting, R.id.plan_setting_b_title);
		assertEquals(View.GONE, setting.findViewById(R.id.plan_setting_a_area).getVisibility());
		// Plan B starts at 30 and falls by 4 a day: 30, 26, 22, 18, 14, 10, 6, so the seventh day
		// holds 6.
		type(setting, R.id.plan_setting_b_edit_one, "30");
		type(setting, R.id.plan_setting_b_edit_two, "4");
		save(setting);
		List<DayData> plan = TabActivity.myDataSource.getPlanData();
		assertEquals(30, plan.get(0).getNum_plan());
		assertEquals(6, plan.get(6).getNum_plan());
	}

	@Test
	public void planCTakesAValuePerDayAndMarksTheFocusedDay() throws Exception {
		PlanSettingActivity setting = open();
		click(setting, R.id.plan_setting_c_title);
		host.pump(1);
		ListView days = (ListView) setting.findViewById(R.id.plan_setting_c_listview);
		// In portrait all seven day rows are laid out, so each has its own editor to type into.
		assertEquals(7, days.getChildCount());
		for (int i = 0; i < 7; i++) {
			((EditText) days.getChildAt(i).findViewById(R.id.plan_setting_item_value_text)).setText(String.valueOf(20 + i));
		}
		EditText second = (EditText) days.getChildAt(1).findViewById(R.id.plan_setting_item_value_text);
		// The focus listener is called directly; it marks the second row, giving its marker the
		// selected image and its editor the hint background.
		second.getOnFocusChangeListener().onFocusChange(second, true);
		ImageView mark = (ImageView) days.getChildAt(1).findViewById(R.id.plan_setting_item_img);
		assertEquals(R.drawable.plan_setting_item_img_selected, shadowOf(mark.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.edit_plan_c_bg_hint, shadowOf(second.getBackground()).getCreatedFromResId());

		save(setting);
		assertTrue(setting.isFinishing());
		comeBack(tabs);
		ListView listed = (ListView) tabs.findViewById(R.id.plan_show_list);
		// The tab screen's plan list shows all seven days.
		assertEquals(7, listed.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			assertEquals(20 + i, device.getPlan(i));
		}
	}

	@Test
	public void planCDaysOutOfTheShortLandscapeListCountAsNotEntered() throws Exception {
		// In landscape the list lays out fewer than seven rows, so days without a view are never
		// typed into, and the save is refused with the same toast as an empty plan, writing
		// nothing.
		RuntimeEnvironment.setQualifiers("+land");
		PlanSettingActivity setting = open();
		click(setting, R.id.plan_setting_c_title);
		host.pump(1);
		ListView days = (ListView) setting.findViewById(R.id.plan_setting_c_listview);
		assertTrue(days.getChildCount() < 7);
		for (int i = 0; i < days.getChildCount(); i++) {
			((EditText) days.getChildAt(i).findViewById(R.id.plan_setting_item_value_text)).setText("20");
		}
		save(setting);
		assertEquals(text(R.string.show_message_11), latestToast());
		assertEquals(0, TabActivity.myDataSource.getPlanData().size());
	}

	@Test
	public void theSevenDaysStepAcrossMonthAndYearEnds() throws Exception {
		openTabs();
		// Starts the screen directly with a yyyymmdd startDate extra to test how the seven days
		// are stepped.
		PlanSettingActivity yearEnd = start(PlanSettingActivity.class, new Intent().putExtra("startDate", "20131229"));
		assertEquals("12/29/2013", shown(yearEnd, R.id.plan_setting_start_date));
		// The end date is six days after the start, so a start late in December ends in January of
		// the next year, and the fourth row already shows day 01 of January.
		assertEquals("01/04/2014", shown(yearEnd, R.id.plan_setting_end_date));
		ListView days = (ListView) yearEnd.findViewById(R.id.plan_setting_c_listview);
		View fourth = days.getAdapter().getView(3, null, days);
		assertEquals("01", shown(fourth, R.id.plan_setting_item_day_text));
		assertEquals("Jan", shown(fourth, R.id.plan_setting_item_month_text));

		PlanSettingActivity leapYear = start(PlanSettingActivity.class, new Intent().putExtra("startDate", "20160226"));
		// This start falls in a leap-year February, so the six-day step passes the 29th: 26, 27,
		// 28, 29, then the 1st to the 3rd of March.
		assertEquals("03/03/2016", shown(leapYear, R.id.plan_setting_end_date));
	}

	@Test
	public void emptyZeroTooLowOrDisconnectedPlansAreRefused() throws Exception {
		// Gives the device puffs for today before the plan screen opens, which makes the plan of
		// 20 below too low.
		device.setPuffs(TODAY, 1, 30);
		PlanSettingActivity setting = open();
		// Plan A is tried empty, then at 0, then at 20, and each attempt is refused with its own
		// toast.
		save(setting);
		assertEquals(text(R.string.show_message_11), latestToast());
		type(setting, R.id.plan_setting_a_edit, "0");
		save(setting);
		assertEquals(text(R.string.show_message_27), latestToast());
		type(setting, R.id.plan_setting_a_edit, "20");
		save(setting);
		assertEquals(text(R.string.show_message_25), latestToast());

		click(setting, R.id.plan_setting_b_title);
		type(setting, R.id.plan_setting_b_edit_one, "18");
		// Plan B with a start but no step counts as not entered; with a step of 3 the seventh day
		// is 18 - 6 * 3 = 0, refused with the zero-plan toast.
		save(setting);
		assertEquals(text(R.string.show_message_11), latestToast());
		type(setting, R.id.plan_setting_b_edit_two, "3");
		save(setting);
		assertEquals(text(R.string.show_message_27), latestToast());

		// With the link lost, even 40 falling by 3, which ends at 22, is refused and nothing is
		// stored.
		linkLost();
		type(setting, R.id.plan_setting_b_edit_one, "40");
		save(setting);
		assertEquals(text(R.string.show_message_31), latestToast());
		assertEquals(0, TabActivity.myDataSource.getPlanData().size());

		// The help image opens a dialog with its own title.
		click(setting, R.id.plan_setting_hlep_img);
		assertEquals(text(R.string.show_message_18), shadowOf(latestAlert()).getTitle().toString());
	}
}
