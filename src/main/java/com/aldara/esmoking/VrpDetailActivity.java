/*
 * Shows voltage, resistance and power readings as three tabs, each with a current value, a
 * weighted average and a list. onCreate binds the views, then initData creates the handler and the
 * loader, picks the starting tab from the "divMark" intent extra, fills in the values read from
 * preferences, and calls the loader. When a message with what 10 reaches the handler, its
 * List<VrpInfo> is stored in list and given to all three list adapters. Clicking a tab title
 * switches which area is visible, using the same styling that initViewByMark applies.
 */
package com.aldara.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldara.asyn.AsynSmokeVrpLoader;
import com.aldara.bean.VrpInfo;
import com.aldara.esmoking.adapter.VrpPowerAdapter;
import com.aldara.esmoking.adapter.VrpResistanceAdapter;
import com.aldara.esmoking.adapter.VrpVoltageAdapter;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

import java.util.List;

/**
 * The anonymous Handler built in initData is an inner class that keeps a reference to this
 * activity, and this annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class VrpDetailActivity extends Activity{
	
	//parent view
	private TextView top_back_text;
	private TextView vrp_voltage_title;
	private TextView vrp_resistance_title;
	private TextView vrp_power_title;
	
	//child view
	private LinearLayout vrp_voltage_area;
	private TextView vrp_voltage_current_value;
	private TextView vrp_voltage_average_value;
	private ListView vrp_voltage_listview;
	
	private LinearLayout vrp_resistance_area;
	private TextView vrp_resistance_current_value;
	private TextView vrp_resistance_average_value;
	private ListView vrp_resistance_listview;
	
	private LinearLayout vrp_power_area;
	private TextView vrp_power_current_value;
	private TextView vrp_power_average_value;
	private ListView vrp_power_listview;
	
	
	//other
	private Context context;
	/**
	 * Created in onCreate on the main thread, so handleMessage and the adapter setup it triggers
	 * run on the UI thread.
	 */
	private Handler handler;
	/**
	 * Built with this activity's handler, which is where it is expected to post its results.
	 */
	private AsynSmokeVrpLoader asynSmokeVrpLoader;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vrp_detail);
		
		// Must run before initData, because initViewByMark and setValueShow write into these
		// views.
		findViewsById();
		
		initData();
		
		setListener();
	}

	private void findViewsById() {
		top_back_text = (TextView)this.findViewById(R.id.top_back_text);
		vrp_voltage_title = (TextView)this.findViewById(R.id.vrp_voltage_title);
		vrp_resistance_title = (TextView)this.findViewById(R.id.vrp_resistance_title);
		vrp_power_title = (TextView)this.findViewById(R.id.vrp_power_title);
		
		vrp_voltage_area = (LinearLayout)this.findViewById(R.id.vrp_voltage_area);
		vrp_voltage_current_value = (TextView)this.findViewById(R.id.vrp_voltage_current_value);
		vrp_voltage_average_value = (TextView)this.findViewById(R.id.vrp_voltage_average_value);
		vrp_voltage_listview = (ListView) this.findViewById(R.id.vrp_voltage_listview);
		
		vrp_resistance_area = (LinearLayout)this.findViewById(R.id.vrp_resistance_area);
		vrp_resistance_current_value = (TextView)this.findViewById(R.id.vrp_resistance_current_value);
		vrp_resistance_average_value = (TextView)this.findViewById(R.id.vrp_resistance_average_value);
		vrp_resistance_listview = (ListView) this.findViewById(R.id.vrp_resistance_listview);
		
		vrp_power_area = (LinearLayout)this.findViewById(R.id.vrp_power_area);
		vrp_power_current_value = (TextView)this.findViewById(R.id.vrp_power_current_value);
		vrp_power_average_value = (TextView)this.findViewById(R.id.vrp_power_average_value);
		vrp_power_listview = (ListView) this.findViewById(R.id.vrp_power_listview);
	}

	private void initData() {
		// Assigned first because the loader and every PreferenceHelper call in setValueShow use
		// it.
		context = this;
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 10:
					// Unchecked cast: a message with what 10 must carry a List<VrpInfo> in obj, or
					// this throws ClassCastException. Messages with other what values are ignored.
					list = (List<VrpInfo>) msg.obj;
					solveVrpData();
					break;
				}
			};
		};
		
		// The handler must exist before this line, because the loader receives it here.
		asynSmokeVrpLoader = new AsynSmokeVrpLoader(context,handler);
		
		initViewByMark();
		
		setValueShow();
		
		// Comes after setValueShow, so the stored values appear at once and the lists fill in
		// later, when the handler gets its message.
		asynSmokeVrpLoader.getVrpNewHundredData();
	}

	private void initViewByMark() {
		Intent intent = getIntent();
		// If the extra is missing or matches none of the three strings, no branch runs and the
		// titles and areas keep the state set in the layout.
		String divMark = intent.getStringExtra("divMark");
		
		if("voltage".equals(divMark)){
			//selected voltage,then voltage will show
			vrp_voltage_title.setBackgroundResource(R.drawable.bg_a_plan_selected);
			vrp_voltage_title.setTextColor(getResources().getColor(R.color.common_green));
			vrp_resistance_title.setBackgroundResource(R.drawable.bg_b_plan_default);
			vrp_resistance_title.setTextColor(getResources().getColor(R.color.default_white));
			vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_default);
			vrp_power_title.setTextColor(getResources().getColor(R.color.default_white));
			
			vrp_voltage_area.setVisibility(View.VISIBLE);
			vrp_resistance_area.setVisibility(View.GONE);
			vrp_power_area.setVisibility(View.GONE);
		}
		else if("resistance".equals(divMark)){
			//selected resistance,then resistance will show
			vrp_voltage_title.setBackgroundResource(R.drawable.bg_a_plan_default);
			vrp_voltage_title.setTextColor(getResources().getColor(R.color.default_white));
			vrp_resistance_title.setBackgroundResource(R.drawable.bg_b_plan_selected);
			vrp_resistance_title.setTextColor(getResources().getColor(R.color.common_green));
			vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_default);
			vrp_power_title.setTextColor(getResources().getColor(R.color.default_white));
			
			vrp_voltage_area.setVisibility(View.GONE);
			vrp_resistance_area.setVisibility(View.VISIBLE);
			vrp_power_area.setVisibility(View.GONE);
		}
		else if("power".equals(divMark)){
			//selected power,then power will show
			vrp_voltage_title.setBackgroundResource(R.drawable.bg_a_plan_default);
			vrp_voltage_title.setTextColor(getResources().getColor(R.color.default_white));
			vrp_resistance_title.setBackgroundResource(R.drawable.bg_b_plan_default);
			vrp_resistance_title.setTextColor(getResources().getColor(R.color.default_white));
			vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_selected);
			vrp_power_title.setTextColor(getResources().getColor(R.color.common_green));
			
			vrp_voltage_area.setVisibility(View.GONE);
			vrp_resistance_area.setVisibility(View.GONE);
			vrp_power_area.setVisibility(View.VISIBLE);
		}
	}

	private void setValueShow() {
		// Each stored average is weighted by its count below, so these counts decide how much the
		// server value and the local value each add to the shown figure.
		int vrpServerNum = PreferenceHelper.getInt(context, Constants.VRP_SERVER_NUM);
		int vrpLocalNum = PreferenceHelper.getInt(context, Constants.VRP_LOCAL_NUM);
		
		String curVoltage = PreferenceHelper.get(context, Constants.ESMOKING_VOLTAGE_VALUE);
		float vrpServerVoltageValue = PreferenceHelper.getFloat(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE);
		float vrpLocalVoltageAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
		// Weighted mean rounded to one decimal. For example, 3 server readings averaging 3.6 and 1
		// local reading averaging 4.0 give (10.8+4.0)/4 = 3.7; times 10 is 37, Math.round gives
		// 37, and 37/10.0 gives 3.7. The arithmetic is in float, so if both counts are 0 the
		// division gives NaN, Math.round turns NaN into 0, and "0.0V" is shown.
		float voltageAverageValue = (float) ((Math.round(((vrpServerNum*vrpServerVoltageValue + vrpLocalNum*vrpLocalVoltageAverageValue)/(vrpServerNum+vrpLocalNum))*10f))/10.0);
		
		vrp_voltage_current_value.setText(curVoltage+"V");
		vrp_voltage_average_value.setText(voltageAverageValue+"V");
		
		String curResistance = PreferenceHelper.get(context, Constants.ESMOKING_RESISTANCE_VALUE);
		float vrpServerResistanceValue = PreferenceHelper.getFloat(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE);
		float vrpLocalResistanceAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
		// Same weighting and one-decimal rounding as the voltage average, using the resistance
		// values.
		float resistanceAverageValue = (float) ((Math.round(((vrpServerNum*vrpServerResistanceValue + vrpLocalNum*vrpLocalResistanceAverageValue)/(vrpServerNum+vrpLocalNum))*10f))/10.0);
		
		vrp_resistance_current_value.setText(curResistance+"Ω");
		vrp_resistance_average_value.setText(resistanceAverageValue+"Ω");
		
		String curPower = PreferenceHelper.get(context, Constants.ESMOKING_POWER_VALUE);
		float vrpServerPowerValue = PreferenceHelper.getFloat(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE);
		float vrpLocalPowerAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
		// Same weighting and one-decimal rounding as the voltage average, using the power values.
		float powerAverageValue = (float)((Math.round(((vrpServerNum*vrpServerPowerValue + vrpLocalNum*vrpLocalPowerAverageValue)/(vrpServerNum+vrpLocalNum))*10f))/10.0);
		
		
		vrp_power_current_value.setText(curPower+"W");
		vrp_power_average_value.setText(powerAverageValue+"W");
	}

	private void setListener() {
		top_back_text.setOnClickListener(backListener);
		
		// All three titles share one listener, which tells them apart by view id.
		vrp_voltage_title.setOnClickListener(selectClickListener);
		vrp_resistance_title.setOnClickListener(selectClickListener);
		vrp_power_title.setOnClickListener(selectClickListener);
	}
	
	
	
	
	
	private OnClickListener backListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			VrpDetailActivity.this.finish();
		}
		
	};
	
	/**
	 * Null until the handler receives its first message with what 10. Each later such message
	 * replaces it.
	 */
	private List<VrpInfo> list;
	private VrpVoltageAdapter voltageAdapter;
	private VrpResistanceAdapter resistanceAdapter;
	private VrpPowerAdapter powerAdapter;
	
	/**
	 * All three adapters are handed the same list reference. Each call builds new adapters rather
	 * than refreshing the old ones.
	 */
	private void solveVrpData() {
		voltageAdapter = new VrpVoltageAdapter(context,list);
		vrp_voltage_listview.setAdapter(voltageAdapter);
		
		resistanceAdapter = new VrpResistanceAdapter(context,list);
		vrp_resistance_listview.setAdapter(resistanceAdapter);
		
		powerAdapter = new VrpPowerAdapter(context,list);
		vrp_power_listview.setAdapter(powerAdapter);
	}

	private OnClickListener selectClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Each case repeats the styling and visibility of the matching branch in
			// initViewByMark, so a change to one place must be made in the other too, or the tabs
			// will look different on open than after a click.
			switch (v.getId()) {
			case R.id.vrp_voltage_title:
				vrp_voltage_title.setBackgroundResource(R.drawable.bg_a_plan_selected);
				vrp_voltage_title.setTextColor(getResources().getColor(R.color.common_green));
				vrp_resistance_title.setBackgroundResource(R.drawable.bg_b_plan_default);
				vrp_resistance_title.setTextColor(getResources().getColor(R.color.default_white));
				vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_default);
				vrp_power_title.setTextColor(getResources().getColor(R.color.default_white));
				
				vrp_voltage_area.setVisibility(View.VISIBLE);
				vrp_resistance_area.setVisibility(View.GONE);
				vrp_power_area.setVisibility(View.GONE);
				break;
				
			case R.id.vrp_resistance_title:
				vrp_voltage_title.setBackgroundResource(R.drawable.bg_a_plan_default);
				vrp_voltage_title.setTextColor(getResources().getColor(R.color.default_white));
				vrp_resistance_title.setBackgroundResource(R.drawable.bg_b_plan_selected);
				vrp_resistance_title.setTextColor(getResources().getColor(R.color.common_green));
				vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_default);
				vrp_power_title.setTextColor(getResources().getColor(R.color.default_white));
				
				vrp_voltage_area.setVisibility(View.GONE);
				vrp_resistance_area.setVisibility(View.VISIBLE);
				vrp_power_area.setVisibility(View.GONE);
				break;
				
			case R.id.vrp_power_title:
				vrp_voltage_title.setBackgroundResource(R.drawable.bg_a_plan_default);
				vrp_voltage_title.setTextColor(getResources().getColor(R.color.default_white));
				vrp_resistance_title.setBackgroundResource(R.drawable.bg_b_plan_default);
				vrp_resistance_title.setTextColor(getResources().getColor(R.color.default_white));
				vrp_power_title.setBackgroundResource(R.drawable.bg_c_plan_selected);
				vrp_power_title.setTextColor(getResources().getColor(R.color.common_green));
				
				vrp_voltage_area.setVisibility(View.GONE);
				vrp_resistance_area.setVisibility(View.GONE);
				vrp_power_area.setVisibility(View.VISIBLE);
				break;
			}
		}
		
	};

}
