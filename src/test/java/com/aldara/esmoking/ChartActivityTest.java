package com.aldara.esmoking;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.aldara.AppTest;
import com.aldara.bean.DayData;
import com.melvolin.DateUtil;
import com.sample.DrawViewTwo;

import org.junit.Test;

public class ChartActivityTest extends AppTest {

	@Test
	public void theStoredDaysHourlyPuffsReachTheChart() throws Exception {
		TabActivity tabs = openTabs();
		for (int back = 1; back <= 2; back++) {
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
		assertEquals(48, drawView.getAvaiLength());
		assertEquals(48, drawView.getLength());
	}
}
