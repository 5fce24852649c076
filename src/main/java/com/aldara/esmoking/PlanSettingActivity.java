/*
 * Collects a seven-day smoking plan starting at the date passed in the "startDate" intent extra,
 * and saves it through AsynSmokeDataLoader. onCreate finds the views and builds one DayData per
 * day. It binds those days to the plan C list and then wires the listeners. The user picks plan A
 * (one value for every day), B (a start value lowered by a fixed step each day) or C (a value per
 * day). Confirming checks the Bluetooth state, fills num_plan on the shared settingList and starts
 * the insert. The handler receives today's count as message 10 and the end of the insert as
 * message 30, which closes the screen.
 */
package com.aldara.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldara.asyn.AsynSmokeDataLoader;
import com.aldara.bean.DayData;
import com.aldara.ble.BluetoothLeServer;
import com.melvolin.Constants;
import com.melvolin.DateUtil;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;
import com.melvolin.Util;

import java.util.ArrayList;
import java.util.List;

public class PlanSettingActivity extends Activity {

	private TextView top_back_text;
	private Button top_confirm_btn;
	private TextView plan_setting_a_title; 
	private TextView plan_setting_b_title; 
	private TextView plan_setting_c_title; 
	private TextView plan_setting_start_date; 
	private TextView plan_setting_end_date; 
	private ImageView plan_setting_hlep_img;
	
	private LinearLayout plan_setting_a_area;
	private EditText plan_setting_a_edit;
	
	private LinearLayout plan_setting_b_area;
	private EditText plan_setting_b_edit_one;
	private EditText plan_setting_b_edit_two;
	
	private LinearLayout plan_setting_c_area;
	private ListView plan_setting_c_listview;
	
	/**
	 * Tells setPlanValues which plan to read. Only the title click listener changes it, so plan A
	 * is used until another title is tapped.
	 */
	private String selectedPlan = "a";
	/**
	 * Holds the seven days in date order, with index 0 being startDate. The adapter renders this
	 * same list, and setPlanValues fills its num_plan values before passing it to insertPlanValue.
	 */
	private List<DayData> settingList;
	private PlanSettingAdapter adapter;
	private AsynSmokeDataLoader asynSmokeDataLoader;
	private ProgressDialog progressDialog;
	private Context context;
	private String startDate;
	private String endDate;
	/**
	 * Today's actual count from the database. It stays 0 until message 10 arrives, so a confirm
	 * before then lets any positive first-day value pass the today check.
	 */
	private int todayActualNum;
	/**
	 * True only when the plan starts today; only then may the first day's planned value not fall
	 * below todayActualNum.
	 */
	private boolean todayNumStatus = false;
	
	/**
	 * Bound to the looper of the thread that constructs the activity. It receives the results
	 * posted by asynSmokeDataLoader, which is given this handler in initData.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message 10 carries today's DayData; only its actual count is kept.
				case 10:
					DayData todayData = (DayData) msg.obj;
					todayActualNum = todayData.getNum_actual();
					break;
				// Message 30 ends the insert started in setPlanValues. It closes the progress
				// dialog shown there, stores the plan setting flag as "1" and closes the screen.
				case 30:
					progressDialog.dismiss();
					PreferenceHelper.setParam(context, Constants.ESMOKING_SETTING_PLAN, "1");
					finish();
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_setting);
		
		// Views must be found before initData writes the date labels and sets the list adapter,
		// and before setListener attaches listeners to them.
		findViewsById();
		initData();
		setListener();
	}
	
	private void findViewsById(){
		top_back_text = (TextView) findViewById(R.id.top_back_text);
		top_confirm_btn = (Button) findViewById(R.id.top_confirm_btn);
		plan_setting_a_title = (TextView) findViewById(R.id.plan_setting_a_title);
		plan_setting_b_title = (TextView) findViewById(R.id.plan_setting_b_title);
		plan_setting_c_title = (TextView) findViewById(R.id.plan_setting_c_title);
		plan_setting_start_date = (TextView) findViewById(R.id.plan_setting_start_date);
		plan_setting_end_date = (TextView) findViewById(R.id.plan_setting_end_date);
		plan_setting_hlep_img = (ImageView) findViewById(R.id.plan_setting_hlep_img);
		
		plan_setting_a_area = (LinearLayout) findViewById(R.id.plan_setting_a_area);
		plan_setting_a_edit = (EditText) findViewById(R.id.plan_setting_a_edit);
		
		plan_setting_b_area = (LinearLayout) findViewById(R.id.plan_setting_b_area);
		plan_setting_b_edit_one = (EditText) findViewById(R.id.plan_setting_b_edit_one);
		plan_setting_b_edit_two = (EditText) findViewById(R.id.plan_setting_b_edit_two);
		
		plan_setting_c_area = (LinearLayout) findViewById(R.id.plan_setting_c_area);
		plan_setting_c_listview = (ListView) findViewById(R.id.plan_setting_c_listview);
	}
	
	private void initData(){
		context = this;
		asynSmokeDataLoader = new AsynSmokeDataLoader(context, handler);
		progressDialog = new ProgressDialog(context);
		startDate = getIntent().getStringExtra("startDate");
		// An offset of 6 gives the last of seven days, so start and end bound the same range that
		// the loop below builds.
		endDate = Util.getDifferDate(startDate, 6);
		String todayStr = DateUtil.getToday();
		PreferenceHelper.setParam(context, Constants.ESMOKING_TODAY, todayStr);
		// This is a plain string comparison, so the extra must be in the same format as
		// DateUtil.getToday to match.
		if(todayStr.equals(startDate)){
			todayNumStatus = true;
		}
		// Starts the asynchronous read of today's data; the result arrives later as message 10.
		asynSmokeDataLoader.getTodayDataFromDB();
	
		plan_setting_start_date.setText(Util.formatDateWest(startDate));
		plan_setting_end_date.setText(Util.formatDateWest(endDate));
		settingList= new ArrayList<DayData>();
		
		// Offsets 0 to 6 give seven consecutive dates, each parsed to an int. The adapter later
		// reads the month from digits 4–5 and the day from digits 6–7 of that int.
		for(int i=0; i<7; i++){
			String dateStr = Util.getDifferDate(startDate, i);
			DayData dayData = new DayData();
			dayData.setDate(Integer.valueOf(dateStr));
			settingList.add(dayData);
		}
		
		// The adapter holds the same list object, so num_plan values set later belong to the list
		// it renders.
		adapter = new PlanSettingAdapter(context, plan_setting_c_listview, settingList);
		plan_setting_c_listview.setAdapter(adapter);
	}
	
	private void setListener(){
		top_back_text.setOnClickListener(backListener);
		top_confirm_btn.setOnClickListener(confirmListener);
		plan_setting_a_title.setOnClickListener(planTitleClickListener);
		plan_setting_b_title.setOnClickListener(planTitleClickListener);
		plan_setting_c_title.setOnClickListener(planTitleClickListener);
		plan_setting_hlep_img.setOnClickListener(helpListener);
	}
	
	//back
	private OnClickListener backListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
		
	//plan title click
	private OnClickListener planTitleClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each case highlights the tapped title, resets the other two and shows only the
			// matching input area. This keeps selectedPlan, the highlighted title and the visible
			// area in step.
			switch (v.getId()) {
			case R.id.plan_setting_a_title:
				selectedPlan = "a";
				plan_setting_a_title.setBackgroundResource(R.drawable.bg_a_plan_selected);
				plan_setting_a_title.setTextColor(getResources().getColor(R.color.common_green));
				plan_setting_b_title.setBackgroundResource(R.drawable.bg_b_plan_default);
				plan_setting_b_title.setTextColor(getResources().getColor(R.color.default_white));
				plan_setting_c_title.setBackgroundResource(R.drawable.bg_c_plan_default);
				plan_setting_c_title.setTextColor(getResources().getColor(R.color.default_white));
				
				plan_setting_a_area.setVisibility(View.VISIBLE);
				plan_setting_b_area.setVisibility(View.GONE);
				plan_setting_c_area.setVisibility(View.GONE);
				
				break;
			case R.id.plan_setting_b_title:
				selectedPlan = "b";
				plan_setting_a_title.setBackgroundResource(R.drawable.bg_a_plan_default);
				plan_setting_a_title.setTextColor(getResources().getColor(R.color.default_white));
				plan_setting_b_title.setBackgroundResource(R.drawable.bg_b_plan_selected);
				plan_setting_b_title.setTextColor(getResources().getColor(R.color.common_green));
				plan_setting_c_title.setBackgroundResource(R.drawable.bg_c_plan_default);
				plan_setting_c_title.setTextColor(getResources().getColor(R.color.default_white));
				
				plan_setting_a_area.setVisibility(View.GONE);
				plan_setting_b_area.setVisibility(View.VISIBLE);
				plan_setting_c_area.setVisibility(View.GONE);
				
				break;
			case R.id.plan_setting_c_title:
				selectedPlan = "c";
				plan_setting_a_title.setBackgroundResource(R.drawable.bg_a_plan_default);
				plan_setting_a_title.setTextColor(getResources().getColor(R.color.default_white));
				plan_setting_b_title.setBackgroundResource(R.drawable.bg_b_plan_default);
				plan_setting_b_title.setTextColor(getResources().getColor(R.color.default_white));
				plan_setting_c_title.setBackgroundResource(R.drawable.bg_c_plan_selected);
				plan_setting_c_title.setTextColor(getResources().getColor(R.color.common_green));
				
				plan_setting_a_area.setVisibility(View.GONE);
				plan_setting_b_area.setVisibility(View.GONE);
				plan_setting_c_area.setVisibility(View.VISIBLE);
			
				break;

			default:
				break;
			}
		}
	};
	
	//top confirmBtn
	private OnClickListener confirmListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Asks for confirmation first. Only the positive button goes on to the Bluetooth check
			// and setPlanValues; cancel just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.show_message_19));
			builder.setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The plan is saved only when the connection state is STATE_BLE_ENABLE_WRITE.
					// Any other state shows a toast and saves nothing.
					if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE!=BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){
						Toast.makeText(context, R.string.show_message_31, Toast.LENGTH_SHORT).show();
					} else {
						try {
							setPlanValues();
						} catch (NumberFormatException e) {
							// A number beyond the int range is no valid plan.
							Toast.makeText(context, R.string.show_message_27, Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.common_cancel), null);
			AlertDialog alert = builder.create();
			alert.show(); 
		}
	};
	
	//planA, planB, planC setValues
	private void setPlanValues(){
		// Validates the input of the selected plan and writes num_plan on every entry of
		// settingList. Any failed check shows a toast and returns before the insert, so nothing is
		// saved. Text that Integer.valueOf cannot parse throws NumberFormatException up to the
		// confirm dialog, which catches it.
		int aPlanValueOne = 0;
		int bPlanValueOne = 0;
		int bPlanValueTwo = 0;
		int cPlanValue = 0;
		
		//a
		if("a".equals(selectedPlan)){
			// Plan A takes one positive value and copies it to all seven days.
			String aPlanValueOneStr = plan_setting_a_edit.getText().toString();
			if(StringUtils.isEmpty(aPlanValueOneStr)){
				Toast.makeText(this, R.string.show_message_11, Toast.LENGTH_SHORT).show();
				return;
			}
			if(Integer.valueOf(aPlanValueOneStr) <= 0){
				Toast.makeText(this, R.string.show_message_27, Toast.LENGTH_SHORT).show();
				return;
			}
			// Checked only when the plan starts today, since only then is day 0 today.
			if(todayNumStatus && (Integer.valueOf(aPlanValueOneStr) < todayActualNum)){
				Toast.makeText(this, R.string.show_message_25, Toast.LENGTH_SHORT).show();
				return;
			}
			aPlanValueOne = Integer.valueOf(aPlanValueOneStr);
			if(aPlanValueOne < 0){
				aPlanValueOne = 0;
			}
			for(int i=0 ;i<settingList.size(); i++){
				settingList.get(i).setNum_plan(aPlanValueOne);
			}

		//b
		}else if("b".equals(selectedPlan)){
			// Plan B takes a start value and a daily step; day i gets the start minus i times the
			// step.
			String bPlanValueOneStr = plan_setting_b_edit_one.getText().toString();
			String bPlanValueTwoStr = plan_setting_b_edit_two.getText().toString();
			if(StringUtils.isEmpty(bPlanValueOneStr) || StringUtils.isEmpty(bPlanValueTwoStr)){
				Toast.makeText(this, R.string.show_message_11, Toast.LENGTH_SHORT).show();
				return;
			}
			bPlanValueOne = Integer.valueOf(bPlanValueOneStr);
			if(bPlanValueOne <= 0){
				Toast.makeText(this, R.string.show_message_27, Toast.LENGTH_SHORT).show();
				return;
			}
			// A step of 0 passes this check and gives the same value every day.
			bPlanValueTwo = Integer.valueOf(bPlanValueTwoStr);
			if(bPlanValueTwo < 0){
				Toast.makeText(this, R.string.show_message_27, Toast.LENGTH_SHORT).show();
				return;
			}
			// The last day must stay positive. With seven days, start 20 and step 3 give 20 - 6*3
			// = 2, so the days are 20, 17, 14, 11, 8, 5, 2. Step 4 gives 20 - 24 = -4 and is
			// rejected.
			if((bPlanValueOne-(settingList.size()-1)*bPlanValueTwo) <= 0){
				Toast.makeText(this, R.string.show_message_27, Toast.LENGTH_SHORT).show();
				return;
			}
			// Day 0 gets the start value unchanged, so the start is the value that must not be
			// below today's count.
			if(todayNumStatus && (Integer.valueOf(bPlanValueOneStr) < todayActualNum)){
				Toast.makeText(this, R.string.show_message_25, Toast.LENGTH_SHORT).show();
				return;
			}
			int temp = 0;
			for(int i=0; i<settingList.size(); i++){
				temp = bPlanValueOne - i*bPlanValueTwo;
				if(temp < 0){
					temp = 0;
				}
				settingList.get(i).setNum_plan(temp);
			}
			
		//c	
		}else if("c".equals(selectedPlan)){		
			// Plan C reads each day's own field in list order. The first empty or non-positive
			// value stops the save before any later day is checked.
			for(int i=0; i<settingList.size(); i++){
				// The field is looked up in the whole list by its tag, the Integer date set by the
				// adapter (findViewWithTag compares by equals). A day whose row is scrolled out of
				// the list has no field and counts as not entered.
				EditText plan_setting_item_value_text = (EditText) plan_setting_c_listview.findViewWithTag(settingList.get(i).getDate());
				String planValueStr = plan_setting_item_value_text == null ? "" : plan_setting_item_value_text.getText().toString();			
				if(StringUtils.isEmpty(planValueStr)){
					Toast.makeText(this, R.string.show_message_11, Toast.LENGTH_SHORT).show();
					return;
				}
				if(Integer.valueOf(planValueStr) <= 0){
					Toast.makeText(this, R.string.show_message_27, Toast.LENGTH_SHORT).show();
					return;
				}
				// Only index 0 is today when todayNumStatus is set, so later days skip the today
				// check.
				if(todayNumStatus && (i==0)){
					if(Integer.valueOf(planValueStr) < todayActualNum){
						Toast.makeText(this, R.string.show_message_25, Toast.LENGTH_SHORT).show();
						return;
					}
				}
				cPlanValue = Integer.valueOf(planValueStr);
				if(cPlanValue < 0){
					cPlanValue = 0;
				}
				settingList.get(i).setNum_plan(cPlanValue);
			}
		}
		// Reached only when every value has passed. The progress dialog stays up until message 30
		// closes it.
		progressDialog.show();
		asynSmokeDataLoader.insertPlanValue(settingList);
	}
	
	//plan_help
	private OnClickListener helpListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Shows the help text as the dialog title, with a single button that only closes the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.show_message_18));
			builder.setNegativeButton(getResources().getString(R.string.show_message_16), null);
			AlertDialog alert = builder.create();
			alert.show(); 
		}
	};
}
