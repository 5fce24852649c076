/*
 * Seeds two past days into the local table, opens the chart from the tab screen and reads
 * DrawViewTwo's hourly array through reflection, because the view exposes only its lengths. This
 * checks that each stored hour lands in the right slot.
 */
package com.aldara.esmoking;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.aldara.AppTest;
import com.aldara.bean.DayData;
import com.melvolin.DateUtil;
import com.sample.DrawViewTwo;

import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class ChartActivityTest extends AppTest {

	@Test
	public void everyHourFromFirstJanuaryOfLastYearReachesTheChart() throws Exception {
		TabActivity tabs = openTabs();
		// back takes 1 and 3, so yesterday gets 7 puffs at hour 1, three days back gets 7 at hour
		// 3, and the day between stays empty.
		for (int back = 1; back <= 3; back += 2) {
			DayData day = new DayData();
			day.setDate(Integer.valueOf(DateUtil.getSpecifyDay(-back)));
			day.setNum(back, 7);
			TabActivity.myDataSource.insertOneDaydata(day);
		}
		click(tabs, R.id.main_curve_img);
		ChartActivity chart = next(tabs, ChartActivity.class);
		DrawViewTwo drawView = (DrawViewTwo) chart.findViewById(R.id.info_draw_view);
		host.pump(3);
		assertEquals(View.VISIBLE, drawView.getVisibility());
		LocalDate today = LocalDate.now();
		// One slot per hour from the first of January of last year through today inclusive, which
		// is why 1 is added to the day difference.
		int days = (int) ChronoUnit.DAYS.between(LocalDate.of(today.getYear() - 1, 1, 1), today) + 1;
		assertEquals(days * 24, drawView.getAvaiLength());
		assertEquals(days * 24, drawView.getLength());

		java.lang.reflect.Field field = DrawViewTwo.class.getDeclaredField("data");
		field.setAccessible(true);
		int[] data = (int[]) field.get(drawView);
		// Today fills the last 24 slots from (days - 1) * 24, so yesterday's hour 0 is at (days -
		// 2) * 24, three days back starts 48 slots earlier, and the empty day lies in the 24 slots
		// just before yesterday.
		int yesterday = (days - 2) * 24;
		assertEquals(7, data[yesterday + 1]);
		assertEquals(7, data[yesterday - 2 * 24 + 3]);
		for (int hour = 0; hour < 24; hour++) {
			assertEquals(0, data[yesterday - 24 + hour]);
		}
	}
}
