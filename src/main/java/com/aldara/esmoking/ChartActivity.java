/*
 * Shows the user's hourly puff counts as one chart: on each resume it asks a loader for the stored
 * days, then, on message 40, lays them out hour by hour from the start date carried in arg1
 * through today and hands the array to the chart view.
 */
package com.aldara.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.aldara.asyn.AsynSmokeDataLoader;
import com.aldara.bean.DayData;
import com.melvolin.Util;
import com.sample.DrawViewTwo;

import java.util.List;

/**
 * smoking data
 */
public class ChartActivity extends Activity{
	/**
	 * Static and shared across instances; it is filled in onCreate before the view receives it.
	 */
	public final static DisplayMetrics outMetrics = new DisplayMetrics();
	DrawViewTwo drawView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_draw);
		
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		Log.e("graph",outMetrics.density + "/" + outMetrics.densityDpi);
		
		drawView = (DrawViewTwo) findViewById(R.id.info_draw_view);
		drawView.getEventors().add(drawView);
		drawView.setOutMetrics(outMetrics);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// the stored days come back as message 40
		new AsynSmokeDataLoader(this, handler).getAllDataFromSqlite();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 40) {
				// every hour from 1 January of last year through today; a day without a row is zeros
				@SuppressWarnings("unchecked")
				List<DayData> days = (List<DayData>) msg.obj;
				// The start date arrives as an int in msg.arg1; the list holds each yyyyMMdd day
				// from there through today.
				List<String> range = Util.getMaxDateToToday(String.valueOf(msg.arg1));
				int[] data = new int[range.size() * 24];
				// Walks the range and the loaded days together: next advances only on a match, so
				// the days must come in ascending date order for each to land, and a range day
				// with no match stays at 0. With three range days, the second day's hours fill
				// slots 24 to 47.
				for (int d = 0, next = 0; d < range.size(); d++) {
					if (next < days.size() && days.get(next).getDate() == Integer.valueOf(range.get(d))) {
						DayData day = days.get(next++);
						for (int hour = 0; hour < 24; hour++) {
							data[d * 24 + hour] = day.getNum(hour);
						}
					}
				}

				drawView.setAvaiLength(data.length);
				drawView.setData(data);
				// The layout keeps the chart gone until its data is in, so that the view sizes
				// itself (onSizeChanged) for these data.
				drawView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	

}
