/*
 * Checks DataHelper against a Robolectric database that is opened before each test for the user id
 * kept in preferences. Rows written for one user vanish from queries after user() switches that
 * preference. packet builds a 17-byte device packet and turns it into a DayData through
 * DayDataHelper.byteToObject, while plan builds a row that holds only a plan. Tests mix the two
 * for the same day to check how the insertOrUpdate methods merge hourly counts and plans.
 */
package com.aldara.db;

import static org.junit.Assert.assertEquals;

import com.aldara.bean.DayData;
import com.aldara.bean.DayDataHelper;
import com.aldara.bean.VrpInfo;
import com.melvolin.Constants;
import com.melvolin.DateUtil;
import com.melvolin.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	/**
	 * Today as a yyyymmdd int, computed once when the class loads.
	 */
	private static final int TODAY = Integer.valueOf(DateUtil.getToday());
	private DataHelper data;

	@Before
	public void open() {
		user("IE100000123");
		data = new DataHelper(RuntimeEnvironment.getApplication());
		data.open();
	}

	/**
	 * Queries follow this preference: switching it hides rows written under the previous id.
	 */
	private static void user(String id) {
		PreferenceHelper.setParam(RuntimeEnvironment.getApplication(), Constants.ESMOKING_USER_ID, id);
	}

	/** A 0x85 packet of the day's half, hour i of the half holding first + i puffs. */
	private static DayData packet(int date, int half, int first) {
		// Byte 0 is the packet type, bytes 1 to 3 hold the day, the month and the year less 2000,
		// byte 4 the half, and bytes 5 to 16 twelve hourly counts; first = 1 yields counts 1 to
		// 12.
		byte[] bytes = new byte[17];
		bytes[0] = (byte) 0x85;
		bytes[1] = (byte) (date % 100);
		bytes[2] = (byte) (date / 100 % 100);
		bytes[3] = (byte) (date / 10000 - 2000);
		bytes[4] = (byte) half;
		for (int i = 0; i < 12; i++) {
			bytes[5 + i] = (byte) (first + i);
		}
		return DayDataHelper.byteToObject(bytes);
	}

	private static DayData plan(int date, int plan) {
		DayData day = new DayData();
		day.setDate(date);
		day.setNum_plan(plan);
		return day;
	}

	@Test
	public void packetsFillTheirHalfOfTheDay() {
		// Half 0 fills hours 0 to 11 with counts 1 to 12, and hour 12 stays 0.
		DayData morning = packet(20140212, 0, 1);
		assertEquals(20140212, morning.getDate());
		assertEquals(1, morning.getNum(0));
		assertEquals(12, morning.getNum(11));
		assertEquals(0, morning.getNum(12));
		// Half 1 fills hours 12 to 23: first = 200 puts 200 at hour 12 and 211 at hour 23, leaving
		// hour 11 at 0.
		DayData afternoon = packet(20140212, 1, 200);
		assertEquals(1, afternoon.getHalf_date());
		assertEquals(0, afternoon.getNum(11));
		assertEquals(211, afternoon.getNum(23));
	}

	@Test
	public void halvesAddUpIntoOneRowAndKeepItsPlan() {
		// A plan-only row comes first, then three packets for the same day, the last one a second
		// morning packet.
		data.insertOrUpdatePlanValue(plan(20140212, 40));
		data.insertOrUpdateDayData(packet(20140212, 0, 1));
		data.insertOrUpdateDayData(packet(20140212, 1, 2));
		data.insertOrUpdateDayData(packet(20140212, 0, 0));
		List<DayData> days = data.getDataByDateRange(20140212, 20140212);
		assertEquals(1, days.size());
		// The later morning packet replaces the earlier one: morning 0 to 11 sums to 66 and
		// afternoon 2 to 13 to 90, giving 156, while the first morning's 78 is gone; the plan of
		// 40 survives.
		assertEquals(66 + 90, days.get(0).getNum_actual());
		assertEquals(40, days.get(0).getNum_plan());

		// Changing the plan keeps the puff total of 156.
		data.insertOrUpdatePlanValue(plan(20140212, 35));
		assertEquals(35, data.getDataByOneDate(20140212).getNum_plan());
		assertEquals(156, data.getDataByOneDate(20140212).getNum_actual());
	}

	@Test
	public void aDayWithoutARowHasNoPlanAndNoPuffs() {
		// A day without a row still comes back carrying its date, a plan of -1 and no puffs.
		DayData none = data.getDataByOneDate(20140212);
		assertEquals(20140212, none.getDate());
		assertEquals(-1, none.getNum_plan());
		assertEquals(0, none.getNum_actual());
	}

	@Test
	public void thePlanStartsTodayAndRowsBelongToTheirUser() {
		// getPlanData keeps only today onward: yesterday's plan drops out, and a puff-only row two
		// days ahead is no plan row, leaving today and then tomorrow in date order.
		data.insertOrUpdatePlanValue(plan(Integer.valueOf(DateUtil.getSpecifyDay(-1)), 10));
		data.insertOrUpdatePlanValue(plan(Integer.valueOf(DateUtil.getSpecifyDay(1)), 12));
		data.insertOrUpdatePlanValue(plan(TODAY, 11));
		data.insertOrUpdateDayData(packet(Integer.valueOf(DateUtil.getSpecifyDay(2)), 0, 1));
		List<DayData> planned = data.getPlanData();
		assertEquals(2, planned.size());
		assertEquals(TODAY, planned.get(0).getDate());
		assertEquals(12, planned.get(1).getNum_plan());

		// Under another user id the same rows are not returned.
		user("IE000000001");
		assertEquals(0, data.getPlanData().size());
		assertEquals(-1, data.getDataByOneDate(TODAY).getNum_plan());
	}

	@Test
	public void syncResumesAtTheLastDayWithPuffsAndTheEarliestDayIsTodayWhenEmpty() {
		// On an empty table getMaxDateNoActual gives 0 and getMinDate falls back to today.
		assertEquals(0, data.getMaxDateNoActual());
		assertEquals(TODAY, data.getMinDate());
		data.insertOrUpdatePlanValue(plan(20140220, 30));
		data.insertOrUpdateDayData(packet(20140212, 1, 1));
		data.insertOrUpdateDayData(packet(20140210, 0, 1));
		// The max skips the later plan-only day and stops at the latest day with puffs, while the
		// min takes the earliest row.
		assertEquals(20140212, data.getMaxDateNoActual());
		assertEquals(20140210, data.getMinDate());
	}

	@Test
	public void onlyTheNewestHundredReadingsAreKept() {
		// Voltages 0.1 to 10.5 with times t1 to t105 are inserted oldest first.
		for (int i = 1; i <= 105; i++) {
			VrpInfo reading = new VrpInfo();
			reading.setVoltage(i / 10.0);
			reading.setTime("t" + i);
			data.insertVrpdata(reading);
		}
		data.deleteVrpOldData();
		// Readings belong to their user as well.
		user("IE000000001");
		assertEquals(0, data.getVrpNewHundredData().size());
		user("IE100000123");
		List<VrpInfo> kept = data.getVrpNewHundredData();
		assertEquals(100, kept.size());
		// Newest first: t105 heads the list and t6 ends it, so pruning removed t1 to t5.
		assertEquals("t105", kept.get(0).getTime());
		assertEquals(10.5, kept.get(0).getVoltage(), 0.001);
		assertEquals("t6", kept.get(99).getTime());
	}
}
