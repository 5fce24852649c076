package com.aldara.esmoking;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.sample.DrawViewTwo;

/**
 * smoking data
 */
public class GraphActivity extends Activity{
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
		
		//random data
		int[] data = new int[8760];
		for(int i=0;i<8760;i++){
			data[i] = (int) (Math.random() * 300);
		}

		drawView.setAvaiLength(data.length);
		drawView.setData(data);
		
	}
	
	

}
