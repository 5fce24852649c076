/*
 * Hosts the main screen as three tabs and keeps a static database helper and a static handle to
 * itself, both set in onCreate. The helper is opened there and closed in onDestroy. Every tab
 * indicator is inflated from one layout, and on each tab change the selected label is coloured
 * green and the others white. Back must be pressed twice within two seconds to leave, and leaving
 * that way also stops the BLE service.
 */
package com.aldara.esmoking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.aldara.ble.BLeService;
import com.aldara.db.DataHelper;

public class TabActivity extends FragmentActivity {
	public static DataHelper myDataSource;
	public static TabActivity myTabLayoutActivity = null;// 主界面tab句柄
	private TabHost tabHost;
	/**
	 * Starts at -2001 so the first press can never fall inside the 2000 ms window; at time 5000,
	 * for example, the gap is 7001.
	 */
	private long firstBackTime = -2001;
	private LayoutInflater inflater = null;

	/**
	 * Leaves through the default back handling, skipping the double-press check and the service
	 * stop in onBackPressed.
	 */
	public void finishActivity() {
		super.onBackPressed();
	}
	
	/**
	 * 按下Back键后的处理
	 */
	@Override
	public void onBackPressed() {
		long temp = System.currentTimeMillis();
		// A second press within 2000 ms of the last stored one stops the service and finishes.
		// Otherwise this press time is stored and the toast asks for another press.
		if (temp - firstBackTime <= 2000) {
			Intent intent = new Intent(this, BLeService.class);
			stopService(intent);
		
			Log.i("harry", "tabactivity---finish");
			super.onBackPressed();
		} else {
			firstBackTime = temp;
			Toast.makeText(this, getResources().getString(R.string.show_message_12), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initData();
		setFragment();
	}

	private void initData() {
		myTabLayoutActivity = this;
		// The helper is static and opened once here, and it stays open until onDestroy closes it.
		myDataSource = new DataHelper(this);
		myDataSource.open();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDataSource.close();
	}

	/**
	 * 设置TAB
	 */
	private void setFragment() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		/* HOME tab设置 */
		View v = setTab(R.layout.tab, R.string.tab_main, R.drawable.tab_main);
		tabHost.addTab(tabHost.newTabSpec("main_frame").setIndicator(v)
				.setContent(R.id.frag_main));
		/* PLAN tab设置 */
		v = setTab(R.layout.tab, R.string.tab_plan, R.drawable.tab_plan);
		tabHost.addTab(tabHost.newTabSpec("plan_frame").setIndicator(v)
				.setContent(R.id.frag_plan));
		/* More tab设置 */
		v = setTab(R.layout.tab, R.string.tab_more, R.drawable.tab_about);
		tabHost.addTab(tabHost.newTabSpec("more_frame").setIndicator(v)
				.setContent(R.id.frag_more));

		// 默认为HOME
		tabHost.setCurrentTab(0);
		TextView tv = (TextView) tabHost.getCurrentTabView().findViewById(
				R.id.tab_text);
		tv.setTextColor(getResources().getColor(R.color.common_selected_green));
		// 定制tab变换监听器
		tabHost.setOnTabChangedListener(tabChangeListener);
	}

	/**
	 * 为tab设置指定图标
	 * 
	 * @return 返回View控件
	 */
	private View setTab(int resLayoutId, int resStringId, int resIcId) {
		// Inflated with no parent; the TabHost attaches the view when the spec given to
		// setIndicator is added.
		View v = inflater.inflate(resLayoutId, null);
		TextView tv = (TextView) v.findViewById(R.id.tab_text);
		ImageView iv = (ImageView) v.findViewById(R.id.tab_img);
		tv.setText(resStringId);
		iv.setBackgroundResource(resIcId);
		v.setBackgroundResource(R.color.common_green);
		return v;
	}

	/**
	 * 定制tab变换监听器
	 */
	private TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			updateTab();
		}
	};

	/**
	 * 状态设置
	 */
	private void updateTab() {
		// Each child of the tab widget is one indicator in addTab order, so index i matches the
		// value getCurrentTab returns.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
					.findViewById(R.id.tab_text);
			if (tabHost.getCurrentTab() == i) {
				tv.setTextColor(getResources().getColor(
						R.color.common_selected_green));
			} else {
				tv.setTextColor(getResources().getColor(R.color.default_white));
			}
		}
	}
}
