/*
 * Shows and edits the user's profile and cigarette details in three collapsible sections. On each
 * start it fills the fields from a '#'-joined cache in preferences when that cache belongs to the
 * stored user. If an access value is stored and the cache did not match, it asks the async loader
 * for the data, and the handler fills the fields and saves the price when the answer comes back.
 * The top-right button switches between edit and finish. Finishing writes the cache and price back
 * and, when the text changed, uploads it or marks it as not yet uploaded.
 */
package com.aldara.esmoking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldara.asyn.AsynSmokeUserInfoLoader;
import com.aldara.bean.UserInfo;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;
import com.melvolin.Util;

public class SettingActivity extends Activity {
	/**
	 * Set in initData, not onCreate. The toasts and the sex dialog use it, so it stays null until
	 * initData has run once.
	 */
	private Context context;
	private TextView top_back_text;
	private TextView top_right_text;
	
	private RelativeLayout more_personal_title_area;
	private RelativeLayout more_setting_title_area;
	private RelativeLayout more_cigarette_title_area;
	
	private LinearLayout more_personal_area;
	private LinearLayout more_setting_area;
	private LinearLayout more_cigarette_area;
	
	private EditText more_personal_name_edit;
	private EditText more_personal_sex_edit;
	private EditText more_personal_age_edit;
	private EditText more_setting_taste_edit;
	private EditText more_personal_nicotine_edit;
	private EditText more_cigarette_brand_edit;
	private EditText more_cigarette_price_edit;
	
	/**
	 * Cleared when the cache matches the current user, which makes invokeForUserInfo skip the
	 * request; no code in this class sets it back to true.
	 */
	private boolean isNeedUserInfo = true;
	// 0: 无显示的区域，1: more个人信息，2: more设置，3: more香烟信息
	private int showAreaMark = 0;
	/**
	 * Built again in each initData call with this activity's handler, so its replies arrive in
	 * handleMessage.
	 */
	private AsynSmokeUserInfoLoader asynSmokeUserInfoLoader;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only code 10 is handled, and for it msg.obj must be a UserInfo; other codes are
			// ignored.
			switch (msg.what) {
			case 10://用户信息
				UserInfo userinfo = (UserInfo) msg.obj;
				more_personal_name_edit.setText(userinfo.getName());
				// Gender "0" shows the man label and "1" the woman label; any other value leaves
				// the sex field's current text.
				if("0".equals(userinfo.getGender())){
					more_personal_sex_edit.setText(getResources().getString(R.string.more_select_man));
				}else if("1".equals(userinfo.getGender())){
					more_personal_sex_edit.setText(getResources().getString(R.string.more_select_woman));
				}
				more_personal_age_edit.setText(userinfo.getAge());
				more_setting_taste_edit.setText(userinfo.getFlavor());
				more_personal_nicotine_edit.setText(userinfo.getNicotine());
				more_cigarette_brand_edit.setText(userinfo.getBrand());
				more_cigarette_price_edit.setText(userinfo.getPrice());
				
				// The price is kept under its own key as well as inside the cache, the same way
				// the finish branch of topRightBtnListener saves it.
				PreferenceHelper.setParam(context, Constants.ESMOKING_CIGARETTE_PRICE, userinfo.getPrice());

				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		
		findViewsById();
	}
	
    private void findViewsById(){
		top_back_text = (TextView) findViewById(R.id.top_back_text);
		top_right_text = (TextView) findViewById(R.id.top_right_text);

		more_personal_title_area = (RelativeLayout) findViewById(R.id.more_personal_title_area);
		more_setting_title_area = (RelativeLayout) findViewById(R.id.more_setting_title_area);
		more_cigarette_title_area = (RelativeLayout) findViewById(R.id.more_cigarette_title_area);
		
		more_personal_area = (LinearLayout) findViewById(R.id.more_personal_area);
		more_setting_area = (LinearLayout) findViewById(R.id.more_setting_area);
		more_cigarette_area = (LinearLayout) findViewById(R.id.more_cigarette_area);
		
		more_personal_name_edit = (EditText) findViewById(R.id.more_personal_name_edit);
		more_personal_sex_edit = (EditText) findViewById(R.id.more_personal_sex_edit);
		more_personal_age_edit = (EditText) findViewById(R.id.more_personal_age_edit);
		more_setting_taste_edit = (EditText) findViewById(R.id.more_setting_taste_edit);
		more_personal_nicotine_edit = (EditText) findViewById(R.id.more_personal_nicotine_edit);
		more_cigarette_brand_edit = (EditText) findViewById(R.id.more_cigarette_brand_edit);
		more_cigarette_price_edit = (EditText) findViewById(R.id.more_cigarette_price_edit);
	}
    
	@Override
	public void onStart() {
		super.onStart();
		
		// onStart runs every time the screen becomes visible again, so the cache is re-read, the
		// loader is rebuilt and the listeners are set again each time, except in edit mode, where
		// the user's unsaved text stays.
		if(!getResources().getString(R.string.more_info_finish).equals(top_right_text.getText().toString())){
			initData();
		}
		setListener();
	}
	
	//数据初始化操作
		private void initData() {
			// context must be set before the loader and the preference reads below, which take it
			// as an argument.
			context = SettingActivity.this;
			
			asynSmokeUserInfoLoader = new AsynSmokeUserInfoLoader(context, handler);
			
			String moreInfo = PreferenceHelper.get(context, Constants.ESMOKING_MORE_INFO);
			if(StringUtils.isNotEmpty(moreInfo)){
				// The layout is userid#name#sex#age#taste#nicotine#brand#price, eight parts as
				// written by topRightBtnListener. For example, "u1#N#1#30#mint#6#B#15" fills N,
				// the woman label, 30, mint, 6, B and 15.
				String[] moreInfoArray = moreInfo.split("#");
				String userid = PreferenceHelper.get(context, Constants.ESMOKING_USER_ID);
				// A cache saved under another user ID is ignored, so the fields keep their text
				// and isNeedUserInfo stays true.
				if(moreInfoArray[0].equals(userid)){	
					more_personal_name_edit.setText(moreInfoArray[1]);
					if("0".equals(moreInfoArray[2])){
						more_personal_sex_edit.setText(getResources().getString(R.string.more_select_man));
					}else if("1".equals(moreInfoArray[2])){
						more_personal_sex_edit.setText(getResources().getString(R.string.more_select_woman));
					}
					more_personal_age_edit.setText(moreInfoArray[3]);
					more_setting_taste_edit.setText(moreInfoArray[4]);
					more_personal_nicotine_edit.setText(moreInfoArray[5]);
					more_cigarette_brand_edit.setText(moreInfoArray[6]);
					more_cigarette_price_edit.setText(moreInfoArray[7]);
					
					isNeedUserInfo = false;
				}
			}
			
			// Without a stored access value no request is made, and the fields keep whatever the
			// cache or layout gave them.
			String access = PreferenceHelper.get(context, Constants.ESMOKING_USER_ACCESS);
			if(StringUtils.isNotEmpty(access)){
				invokeForUserInfo();
			}
		}
	
	//监听器设置
	private void setListener() {
		//返回按钮的点击事件
		top_back_text.setOnClickListener(backListener);
		//编辑按钮的点击事件
		top_right_text.setOnClickListener(topRightBtnListener);
		//more个人信息的点击事件
		more_personal_title_area.setOnClickListener(areaShowClickListener);
		//more设置的点击事件
		more_setting_title_area.setOnClickListener(areaShowClickListener);
		//more香烟信息的点击事件
		more_cigarette_title_area.setOnClickListener(areaShowClickListener);
		
		//sex的触发事件
		more_personal_sex_edit.setOnClickListener(sexClickListener);
	}
    
    private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener topRightBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String rightText = top_right_text.getText().toString();
			// The button's own text is the mode flag. The edit label means view mode, so this
			// branch enters edit mode; the finish label means edit mode, so the next branch saves.
			// The sex field is not enabled here, because it changes only through the dialog in
			// sexClickListener.
			if(getResources().getString(R.string.more_info_edit).equals(rightText)){
				Toast.makeText(context, R.string.show_message_21, Toast.LENGTH_SHORT).show();
				
				top_right_text.setText(getResources().getString(R.string.more_info_finish));
				more_personal_name_edit.setEnabled(true);
				more_personal_age_edit.setEnabled(true);
				more_setting_taste_edit.setEnabled(true);
				more_personal_nicotine_edit.setEnabled(true);
				more_cigarette_brand_edit.setEnabled(true);
				more_cigarette_price_edit.setEnabled(true);
			}else if(getResources().getString(R.string.more_info_finish).equals(rightText)){
				Toast.makeText(context, R.string.show_message_20, Toast.LENGTH_SHORT).show();
				
				top_right_text.setText(getResources().getString(R.string.more_info_edit));
				more_personal_name_edit.setEnabled(false);
				more_personal_age_edit.setEnabled(false);
				more_setting_taste_edit.setEnabled(false);
				more_personal_nicotine_edit.setEnabled(false);
				more_cigarette_brand_edit.setEnabled(false);
				more_cigarette_price_edit.setEnabled(false);
				
				String personalName = more_personal_name_edit.getText().toString();
				// Each empty field becomes a single space because String.split drops trailing
				// empty strings. With "" instead, a blank price would leave initData's split with
				// seven parts, and moreInfoArray[7] would throw.
				if(StringUtils.isEmpty(personalName)){
					personalName = " ";
				}
				
				String personalSex = more_personal_sex_edit.getText().toString();
				if(StringUtils.isEmpty(personalSex)){
					personalSex = " ";
				}
				
				// The shown label is turned back into "0" or "1"; a blank sex field stays " " and
				// is saved as it is.
				if(getResources().getString(R.string.more_select_man).equals(personalSex)){
					personalSex = "0";
				}else if(getResources().getString(R.string.more_select_woman).equals(personalSex)){
					personalSex = "1";
				}
				
				String personalAge = more_personal_age_edit.getText().toString();
				if(StringUtils.isEmpty(personalAge)){
					personalAge = " ";
				}
				
				String settingTaste = more_setting_taste_edit.getText().toString();
				if(StringUtils.isEmpty(settingTaste)){
					settingTaste = " ";
				}
				
				String personalNicotine = more_personal_nicotine_edit.getText().toString();
				if(StringUtils.isEmpty(personalNicotine)){
					personalNicotine = " ";
				}
				
				String cigaretteBrand = more_cigarette_brand_edit.getText().toString();
				if(StringUtils.isEmpty(cigaretteBrand)){
					cigaretteBrand = " ";
				}
				
				String cigarettePrice = more_cigarette_price_edit.getText().toString();
				if(StringUtils.isEmpty(cigarettePrice)){
					cigarettePrice = " ";
				}
				
				String userid = PreferenceHelper.get(context, Constants.ESMOKING_USER_ID);
				
				String oldInfo = PreferenceHelper.get(context, Constants.ESMOKING_MORE_INFO);
				
				String moreInfo = userid + "#" + personalName
						+ "#" + personalSex
						+ "#" + personalAge
						+ "#" + settingTaste
						+ "#" + personalNicotine
						+ "#" + cigaretteBrand
						+ "#" + cigarettePrice;
				
				PreferenceHelper.setParam(context, Constants.ESMOKING_MORE_INFO, moreInfo);
				PreferenceHelper.setParam(context, Constants.ESMOKING_CIGARETTE_PRICE, cigarettePrice);
				
				// The upload runs only when the new string differs from the stored one, so saving
				// without changes sends nothing and leaves the old upload mark in place.
				if(!oldInfo.equals(moreInfo)){
					// Mark 0 is written as soon as the update starts, before its result is known;
					// without a network the mark is set to 1.
					if(Util.isAvailableNetwork(context)){//有网络
						asynSmokeUserInfoLoader.updateUserInfo();	
						// 0: 已上传
						PreferenceHelper.setIntParam(context, Constants.ESMOKING_USERINFO_UPLOAD_MARK, 0);
					}else{
						// 1: 未上传
						PreferenceHelper.setIntParam(context, Constants.ESMOKING_USERINFO_UPLOAD_MARK, 1);
					}
				}
			}
		}
	};
    
    /**
     * Works as an accordion: at most one section is open, and showAreaMark records which one (1, 2
     * or 3, or 0 for none). Tapping the open section's title closes it, and tapping another title
     * opens that one and hides the rest. For example, with mark 1, a cigarette tap hides the
     * personal section, shows the cigarette section and sets mark 3.
     */
    private View.OnClickListener areaShowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.more_personal_title_area://显示more个人信息的区域
				if(showAreaMark == 1){//隐藏
					more_personal_area.setVisibility(View.GONE);
					
					showAreaMark = 0;
				}else{//显示
					more_personal_area.setVisibility(View.VISIBLE);
					more_setting_area.setVisibility(View.GONE);
					more_cigarette_area.setVisibility(View.GONE);
					
					showAreaMark = 1;
				}
				break;
			case R.id.more_setting_title_area://显示more设置的区域
				if(showAreaMark == 2){//隐藏
					more_setting_area.setVisibility(View.GONE);
					
					showAreaMark = 0;
				}else{//显示
					more_personal_area.setVisibility(View.GONE);
					more_setting_area.setVisibility(View.VISIBLE);
					more_cigarette_area.setVisibility(View.GONE);
					
					showAreaMark = 2;
				}
				break;
			case R.id.more_cigarette_title_area://显示more香烟信息的区域
				if(showAreaMark == 3){//隐藏
					more_cigarette_area.setVisibility(View.GONE);
					
					showAreaMark = 0;
				}else{//显示
					more_personal_area.setVisibility(View.GONE);
					more_setting_area.setVisibility(View.GONE);
					more_cigarette_area.setVisibility(View.VISIBLE);
					
					showAreaMark = 3;
				}
				break;
			}
		}
	};
	
	private View.OnClickListener sexClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String rightText = top_right_text.getText().toString();
			// The dialog opens only when the button does not show the edit label, that is, while
			// editing; in view mode the tap does nothing.
			if(!getResources().getString(R.string.more_info_edit).equals(rightText)){
			
			CharSequence[] items = {getResources().getString(R.string.more_select_man),
					getResources().getString(R.string.more_select_woman) };
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.more_select_sex));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Index 0 is the man label and 1 the woman label, in the order of the items
					// array.
					switch (item) {
					case 0:
						more_personal_sex_edit.setText(getResources().getString(R.string.more_select_man));
						break;
					case 1:
						more_personal_sex_edit.setText(getResources().getString(R.string.more_select_woman));
						break;
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			
			}
		}
	};
	
	/**
	 * 获取用户信息	 
	 */
	public void invokeForUserInfo() {
		// Skipped when initData found a cache for the current user; otherwise the loader is asked
		// for the data, and the handler fills the fields when a code-10 message arrives.
		if(isNeedUserInfo){
			asynSmokeUserInfoLoader.getUserInfo();	
		}
	}
}
