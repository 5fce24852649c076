/*
 * Screen showing a fixed device-type string and a firmware version derived from an integer saved
 * in preferences, plus a back control that closes the screen. onCreate binds views first, then
 * fills them, then attaches the listener; the order matters because initData writes to the views
 * found in findViewsById.
 */
package com.aldara.esmoking;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

/**
 * About
 */
public class AboutActivity extends Activity{

	private TextView top_back_text, about_device_id_text, about_firmware_vision_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		findViewsById();
		initData();
		setListener();
	}
	
	private void findViewsById(){
		top_back_text = (TextView) findViewById(R.id.top_back_text);
		about_device_id_text = (TextView) findViewById(R.id.about_device_id_text);
		about_firmware_vision_text = (TextView) findViewById(R.id.about_firmware_vision_text);
	}
	
	private void initData(){
		String deviceIdText = getResources().getString(R.string.about_type);
		about_device_id_text.setText(deviceIdText);
		
		int firmwareVersion = PreferenceHelper.getInt(this, Constants.ESMOKING_FIRMWARE_VERSION);
		
		// Dividing by 10.0 forces floating-point division; a stored 5 gives 5 / 10.0 + 1 = 1.5 and
		// a stored 0 gives 1.0.
		double version = firmwareVersion / 10.0 + 1; 
		about_firmware_vision_text.setText("Device Firmware Version: "+ version);
	}	
	
	private void setListener(){
		top_back_text.setOnClickListener(backListener);
	}
	
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Closing returns to whichever activity started this one.
			AboutActivity.this.finish();
			
		}
	};
}
