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
				// the hourly puffs of the stored days, in date order
				@SuppressWarnings("unchecked")
				List<DayData> days = (List<DayData>) msg.obj;
				int[] data = new int[days.size() * 24];
				for (int i = 0; i < data.length; i++) {
					data[i] = days.get(i / 24).getNum(i % 24);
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
