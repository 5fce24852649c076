/*
 * Runs the main screen for a paired Bluetooth LE device. It shows today's and yesterday's counts,
 * a plan lock icon, battery level, and voltage, resistance and power readings. Device packets come
 * in through a BroadcastReceiver and are parsed by analysisData. The results are stored through
 * PreferenceHelper, shown on the views, or passed to LoaderDeviceDataThread and the loader
 * objects. Those loaders get the fragment's handler and report back through numbered messages (10,
 * 11, 12, 20, 30), which update the views or chain further loads. Tag strings on the Bluetooth and
 * plan-lock images act as the shared state that the click listeners and the receiver check before
 * writing commands to the device.
 */
package com.aldara.esmoking.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aldara.asyn.AsynSmokeDataLoader;
import com.aldara.asyn.AsynSmokeUserInfoLoader;
import com.aldara.asyn.AsynSmokeVrpLoader;
import com.aldara.asyn.LoaderDeviceDataThread;
import com.aldara.bean.DayData;
import com.aldara.bean.DayDataHelper;
import com.aldara.bean.VrpInfo;
import com.aldara.ble.BLeService;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.esmoking.ChartActivity;
import com.aldara.esmoking.R;
import com.aldara.esmoking.VrpDetailActivity;
import com.melvolin.Constants;
import com.melvolin.Dat;
import com.melvolin.DateUtil;
import com.melvolin.MathExtend;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;
import com.melvolin.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Almost every member touches the view fields, so it relies on onCreateView having bound them. The
 * context field is set only in initData, which runs from onActivityCreated.
 */
public class MainFragment extends Fragment {

	/**
	 * Log tag used by the lifecycle log lines of this class.
	 */
	private static final String TAG = "MainFragment";
	
	private static final boolean D = true;
	// The Context
	private Context context = null;
	
	// 蓝牙状态
	private ImageView main_bluetooth_status_img = null;
	// 蓝牙ID
	private TextView main_bluetooth_divece_id = null;
	// PLAN限制锁
	private ImageView main_plan_lock_img = null;
	// 计划值
	private TextView main_today_plan_num_text = null;
	// 曲线在按钮
	private ImageView main_curve_img = null;
	// 日期
	public static Map<String, Integer> actualDateMap = null;
	// 今日抽烟支数
	public static int todayActualNum = 0;
	// 实际值
	private TextView main_today_actual_num_text = null;
	// 计划值代表支数
	private TextView main_today_plan_cigarette_text = null;
	// 实际值代表支数
	private TextView main_today_actual_cigarette_text = null;
	// 昨日实际值
	private TextView main_yesterday_actual_num_text = null;
	// 电池容量图形百分比
	private ImageView main_battery_capacity_img = null;
	// 电池百分比条
	private ProgressBar main_battery_percent_bar = null;
	// 电池百分比文字
	private TextView main_battery_percent_text = null;
	// 烟雾量按钮
	private SeekBar main_smog_quantity_bar = null;
	// 电压
	private TextView main_voltage_value_text = null;
	// 阻抗
	private TextView main_resistance_value_text = null;
	// 功率
	private TextView main_power_value_text = null;
	// 电压图形
	private ImageView main_voltage_img = null;
	// 阻抗图形
	private ImageView main_resistance_img = null;
	// 功率图形
	private ImageView main_power_img = null;
	
	// 蓝牙搜索图形
    private AnimationDrawable bluetoothConnectingAnim = null;
    
    /**
     * Built in initData around the fragment's handler. Its today-data runnable is also the one
     * removed from that handler in onPause and onDestroyView.
     */
    private AsynSmokeDataLoader asynSmokeDataLoader = null;
    
    /**
     * Built in initData. Used here to fetch server VRP data on start and to insert a VrpInfo row
     * when solveVrpByte sees a new voltage.
     */
    private AsynSmokeVrpLoader asynSmokeVrpLoader = null;
    
    /**
     * Built in initData and used only when the user-info upload flag is set.
     */
    private AsynSmokeUserInfoLoader asynSmokeUserInfoLoader = null;
    
    /**
     * Public and static, so it can be reached without an instance. initData replaces it with a new
     * empty list on every call, and no other method in this class uses it.
     */
    public static List<DayData> DeviceDataList;
    
    /**
     * Makes the low-battery dialog in analysisData appear at most once per fragment instance. No
     * method in this class sets it back to false.
     */
    private boolean alreadyNotifyLowPower = false;
    
    /**
     * Set when the plan-reached dialog is shown. judgeActualReachPlan clears it only when the
     * actual count falls below a positive plan, so the dialog can appear again after that.
     */
    private boolean hasReachPlanAlert = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Log.i(TAG, "1onCreate");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	Log.i(TAG, "2onCreateView");
    	// attachToRoot is false because the fragment machinery adds the returned view to the
    	// container itself.
    	View v = inflater.inflate(R.layout.frame_main, container, false); 
    	
    	// Every view bound here is used without a null check by initData, setListener and the
    	// handlers, so every id must exist in frame_main.
    	this.main_bluetooth_status_img = (ImageView) v.findViewById(R.id.main_bluetooth_status_img);
    	this.main_bluetooth_divece_id = (TextView) v.findViewById(R.id.main_bluetooth_divece_id);
    	this.main_plan_lock_img = (ImageView) v.findViewById(R.id.main_plan_lock_img);
    	this.main_today_plan_num_text = (TextView) v.findViewById(R.id.main_today_plan_num_text);
    	this.main_curve_img = (ImageView) v.findViewById(R.id.main_curve_img);
    	this.main_today_actual_num_text = (TextView) v.findViewById(R.id.main_today_actual_num_text);
    	this.main_today_plan_cigarette_text = (TextView) v.findViewById(R.id.main_today_plan_cigarette_text);
    	this.main_today_actual_cigarette_text = (TextView) v.findViewById(R.id.main_today_actual_cigarette_text);
    	this.main_yesterday_actual_num_text = (TextView) v.findViewById(R.id.main_yesterday_actual_num_text);
    	this.main_battery_capacity_img = (ImageView) v.findViewById(R.id.main_battery_capacity_img);
    	this.main_battery_percent_bar = (ProgressBar) v.findViewById(R.id.main_battery_percent_bar);
    	this.main_battery_percent_text = (TextView) v.findViewById(R.id.main_battery_percent_text);
    	this.main_smog_quantity_bar = (SeekBar) v.findViewById(R.id.main_smog_quantity_bar);
    	this.main_voltage_value_text = (TextView) v.findViewById(R.id.main_voltage_value_text);
    	this.main_resistance_value_text = (TextView) v.findViewById(R.id.main_resistance_value_text);
    	this.main_power_value_text = (TextView) v.findViewById(R.id.main_power_value_text);
    	this.main_voltage_img = (ImageView) v.findViewById(R.id.main_voltage_img);
    	this.main_resistance_img = (ImageView) v.findViewById(R.id.main_resistance_img);
    	this.main_power_img = (ImageView) v.findViewById(R.id.main_power_img);
    	
		return v; 
    } 

	@Override 
	public void onActivityCreated(Bundle savedInstanceState) { 
		super.onActivityCreated(savedInstanceState); 
		Log.i(TAG, "onActivityCreated----" + this.context);
		// initData creates the loaders that onResume, onPause and the receiver use, so it must run
		// before registerBroadcast and before any broadcast can arrive.
		this.initData();
		this.registerBroadcast();
		this.setListener();
	} 
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "8onDestroy" + this.context);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "7onDestroyView" + this.context);
		// Pairs with registerBroadcast in onActivityCreated, so each created view registers and
		// unregisters the receiver exactly once.
		getActivity().unregisterReceiver(this.receiver);
		// Removes any queued posts of the loader's runnables from this handler. removeCallbacks
		// does nothing for a runnable that is not queued, so calling all four is harmless.
		this.handler.removeCallbacks(this.asynSmokeDataLoader.getTodayDataFromDBThread());
		this.handler.removeCallbacks(this.asynSmokeDataLoader.getYesterdayDataFromDBThread());
		this.handler.removeCallbacks(this.asynSmokeDataLoader.getPlanDataFromSqliteThread());
		this.handler.removeCallbacks(this.asynSmokeDataLoader.getInsertPlanValueThread());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "5onPause" + this.context);
		// Only the today-data runnable is cancelled here, because onResume requests today's data
		// again.
		this.handler.removeCallbacks(this.asynSmokeDataLoader.getTodayDataFromDBThread());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "4onResume" + this.context);
		// The connection may have changed while the fragment was paused, so the icon and tag are
		// re-derived from the live state before today's data reloads.
		this.setBluetoothState();
		this.asynSmokeDataLoader.getTodayDataFromDB();
	}
	
	@Override 
	public void onStart() { 
		super.onStart();
		Log.i(TAG, "3onStart----" +  this.context);
	}
	
	@Override 
	public void onStop() { 
		super.onStop(); 
		Log.i(TAG, "6onStop" + this.context);
	}
	
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The host activity becomes the context. Before this line context is null, which is why
		// the earlier lifecycle logs print null.
		this.context = getActivity();
		// Both shared static collections are replaced, not cleared, so any earlier reference held
		// elsewhere keeps the old instance.
		actualDateMap = new HashMap<String, Integer>();
		DeviceDataList = new ArrayList<DayData>();
		this.asynSmokeDataLoader = new AsynSmokeDataLoader(this.context, handler);
		this.asynSmokeVrpLoader = new AsynSmokeVrpLoader(this.context, handler);
		this.asynSmokeUserInfoLoader = new AsynSmokeUserInfoLoader(this.context, handler);
		// A maximum of 100 lets battery percentages map one to one onto progress. It also keeps
		// the smog progress at or below 100, so the later byte cast never wraps.
		this.main_battery_percent_bar.setMax(100);
		this.main_smog_quantity_bar.setMax(100);
		// This must run before afterConnectBluetoothDevice. setDeviceSmogQuantity reads the bar's
		// progress, which is restored here from preferences (or set to 50).
		this.showInitValue();
		this.afterConnectBluetoothDevice();
		// Server sync is skipped entirely without a network. It is not retried later by any code
		// in this class.
		if(Util.isAvailableNetwork(this.context)) {
			this.asynSmokeDataLoader.checkServerData();
			this.asynSmokeVrpLoader.getServerVrpData();
			// The upload flag is cleared right after updateUserInfo is called, without waiting for
			// any result from the loader.
			if(PreferenceHelper.getInt(this.context, Constants.ESMOKING_USERINFO_UPLOAD_MARK) == 1) {
				this.asynSmokeUserInfoLoader.updateUserInfo();
				PreferenceHelper.setIntParam(this.context, Constants.ESMOKING_USERINFO_UPLOAD_MARK, 0);
			}
		}
	}
	
	
	/**
	 * 显示初始值
	 */
	private void showInitValue() {
		//  初始化电池容量
		String batteryCapacity = PreferenceHelper.get(this.context, Constants.ESMOKING_BATTERY_CAPACITY);
		// With no stored value, the bar and text start at 0%.
		if(StringUtils.isEmpty(batteryCapacity)) {
			this.main_battery_percent_bar.setProgress(0);
			this.main_battery_percent_text.setText("0" + "%");
		}else {
			// Integer.valueOf throws on a non-integer string. analysisData stores this key only as
			// String.valueOf of an int, so values written by this class parse cleanly.
			this.main_battery_percent_bar.setProgress(Integer.valueOf(batteryCapacity));
			this.main_battery_percent_text.setText(batteryCapacity +"%");
		}
		//  初始化烟雾量
		String smogQuantity = PreferenceHelper.get(this.context, Constants.ESMOKING_SMOG_QUANTITY);
		if(StringUtils.isEmpty(smogQuantity)) {
			// A missing stored smog value starts the bar at its midpoint, 50 out of 100.
			this.main_smog_quantity_bar.setProgress(50);
		}else {
			this.main_smog_quantity_bar.setProgress(Integer.valueOf(smogQuantity));
		}
		
		//  初始化电压数值
		String voltageValue = PreferenceHelper.get(this.context, Constants.ESMOKING_VOLTAGE_VALUE);
		String voltageContent = "";
		// The stored reading is shown as stored, for example "3.7", with the unit appended. A
		// missing value shows 0.
		if(StringUtils.isEmpty(voltageValue)) {
			voltageContent = this.getResources().getString(R.string.main_voltage) + " " + "0"  + "V";
		}else {
			voltageContent = this.getResources().getString(R.string.main_voltage) + " " + voltageValue  + "V";
		}
		this.main_voltage_value_text.setText(voltageContent);
		//  初始化阻抗数值
		String resistanceValue = PreferenceHelper.get(this.context, Constants.ESMOKING_RESISTANCE_VALUE);
		String resistanceContent = "";
		if(StringUtils.isEmpty(resistanceValue)) {
			resistanceContent = this.getResources().getString(R.string.main_resistance) + " " + "0" + "Ω";
		}else {
			resistanceContent = this.getResources().getString(R.string.main_resistance) + " " + resistanceValue +"Ω";
		}
		this.main_resistance_value_text.setText(resistanceContent);
		//  初始化功率数值
		String powerValue = PreferenceHelper.get(this.context, Constants.ESMOKING_POWER_VALUE);
		String powerContent = "";
		if(StringUtils.isEmpty(powerValue)) {
			powerContent = this.getResources().getString(R.string.main_power) + " " + "0" + "W";
		}else {
			powerContent = this.getResources().getString(R.string.main_power) + " " + powerValue +"W";
		}
		this.main_power_value_text.setText(powerContent);
	}
	
	
	/**
	 *  添加监听事件 
	 */
	private void setListener() {
		// Each listener checks the image's tag string rather than the connection state, so the
		// tags set elsewhere decide what a tap does.
		this.main_bluetooth_status_img.setOnClickListener(this.disconnectStatusImgListener);
		this.main_plan_lock_img.setOnClickListener(this.planLockImgClickListener);
		this.main_curve_img.setOnClickListener(this.curveImgClickListener);
		this.main_smog_quantity_bar.setOnSeekBarChangeListener(this.smogQuantityBarChangeListener);
		this.main_voltage_img.setOnClickListener(this.vrpClickListener);
		this.main_resistance_img.setOnClickListener(this.vrpClickListener);
		this.main_power_img.setOnClickListener(this.vrpClickListener);
		this.main_battery_capacity_img.setOnClickListener(this.batteryCapacityImgClickListener);
	} 
	
    /**
     * 注册接收器
     */
    private void registerBroadcast() {
    	// One filter covers the connection, data, refresh and finish events. onReceive matches
    	// against these same five actions.
    	IntentFilter intentFilter =  new IntentFilter();
    	intentFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
    	intentFilter.addAction(Constants.ACTION_GATT_WRITE);
    	intentFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
    	intentFilter.addAction(Constants.ACTION_REFRESH_TODAY_DATA);
    	intentFilter.addAction(Constants.ACTION_FINISH_ACTIVITY);
		getActivity().registerReceiver(this.receiver, intentFilter);
    } 
    
    /**
     * 设置当前蓝牙状态
     * 连接状态 51 为已连接，48、49、50 显示为未连接
     */
    private void setBluetoothState() {
    	// A state outside these four leaves the icon and tag unchanged.
    	if(BluetoothLeServer.STATE_BLE_DISCONNECTED == BluetoothLeServer.getInstance(this.context.getApplicationContext()).getConnectionState()) {
    		this.main_bluetooth_status_img.setBackgroundResource(R.drawable.bluetooth_disconnect);
    		this.main_bluetooth_status_img.setTag("disconnect");
			this.main_bluetooth_divece_id.setText("");
    	}else if((BluetoothLeServer.STATE_BLE_CONNECTING == BluetoothLeServer.getInstance(this.context.getApplicationContext()).getConnectionState()) ||
				(BluetoothLeServer.STATE_BLE_CONNECTED == BluetoothLeServer.getInstance(this.context.getApplicationContext()).getConnectionState())) {
			this.main_bluetooth_status_img.setBackgroundResource(R.drawable.bluetooth_disconnect);
			this.main_bluetooth_status_img.setTag("disconnect");
			this.main_bluetooth_divece_id.setText("");
		}else if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE == BluetoothLeServer.getInstance(this.context.getApplicationContext()).getConnectionState()) {
    		// In the writable state the text next to the icon shows the stored user name, not
    		// anything read from the device.
    		this.main_bluetooth_status_img.setBackgroundResource(R.drawable.bluetooth_connected);
    		this.main_bluetooth_status_img.setTag("connected");
			this.main_bluetooth_divece_id.setText(PreferenceHelper.get(this.context, Constants.ESMOKING_USER_NAME));
    	}
    }
	
    
    /**
     * 连接蓝牙后操作
     */
    private void afterConnectBluetoothDevice() {
    	// All of these writes go out only when the state is STATE_BLE_ENABLE_WRITE (connected).
    	// The seven-day plan arrives later in the handler as message 20.
    	if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE == BluetoothLeServer.getInstance(this.context.getApplicationContext()).getConnectionState()) {
    		// The clock is set only while this stored counter is 0. No code in this class changes
    		// the counter.
    		if(PreferenceHelper.getInt(this.context, Constants.ESMOKING_DEVICE_SET_TIME_NUM) == 0) {
    			this.setDeviceTime();
    		}
        	this.getDeviceBattery();
        	this.getChargeNum();
        	this.setDeviceSmogQuantity();
        	this.setSevenDayPlan();
        	this.asynSmokeDataLoader.getDataFromDevice();
    	}
    }
    
    
    /**
     * 设置设备时间
     */
    private void setDeviceTime(){
		// Builds a seven-byte packet from the phone's local clock: the leading command byte, then
		// second, minute, hour, day, month and two-digit year.
		Calendar thisCalendar = Calendar.getInstance();
		int thisYear = thisCalendar.get(Calendar.YEAR);
		// Takes characters 2–3 of the four-digit year, so 2014 becomes "14" and then 14.
		int year = Integer.valueOf(String.valueOf(thisYear).substring(2, 4));
		// Calendar.MONTH is zero-based, so 1 is added to send March as 3.
		int thisMonth = thisCalendar.get(Calendar.MONTH) + 1;
		int thisDay = thisCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = thisCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = thisCalendar.get(Calendar.MINUTE);
		int second = thisCalendar.get(Calendar.SECOND);
		// For example, 2014-03-05 09:07:30 gives {49, 30, 7, 9, 5, 3, 14}. Each field is at most
		// 59, so each fits a signed byte unchanged.
		byte[] setTimeBytes = {49, (byte) second, (byte) minute ,(byte) hour ,(byte) thisDay, (byte) thisMonth, (byte) year};
		BluetoothLeServer.getInstance(this.context.getApplicationContext()).write(setTimeBytes);
	}
	
    
    /**
     * 获取设备电池电量
     */
    private void getDeviceBattery() {
    	// Writes a one-byte command and returns at once. This method reads nothing back.
    	byte[] queryBatteryBytes = {51};
    	BluetoothLeServer.getInstance(this.context.getApplicationContext()).write(queryBatteryBytes);
    }
    
    
    /**
     * 获取设备充电次数
     */
    private void getChargeNum() {
    	byte[] queryChargeNumBytes = {60};
    	BluetoothLeServer.getInstance(this.context.getApplicationContext()).write(queryChargeNumBytes);
    }
    
    
    /**
     * 设置设备当前烟雾量
     */
    private void setDeviceSmogQuantity() {
    	// Progress is 0–100 because of setMax in initData, so the (byte) cast keeps the value
    	// exactly.
    	int smogQuantityInt = this.main_smog_quantity_bar.getProgress();
    	byte[] setsmogQuantityBytes = {50, (byte) smogQuantityInt}; 
    	BluetoothLeServer.getInstance(this.context.getApplicationContext()).write(setsmogQuantityBytes);
    }

	/**
	 * 获取7日计划
	 */
	private void setSevenDayPlan(){
		this.asynSmokeDataLoader.getPlanData();
	}
	
	
	/**
	 * 计划数据处理
	 * @param list
	 */
	private void solvePlanData(List<DayData> list) {
		// Returns without writing when there is no plan or the first entry is -1. The handler's
		// case 20 sends those cases to getPlanDataFromDevice instead.
		if(list.size() == 0 || list.get(0).getNum_plan() == -1) {
			return;
		}
		
		List<DayData> sevenList = new ArrayList<DayData>();
		
		int i = 0;
		
		// Copies at most the first seven entries, in list order. A shorter list leaves fewer
		// pairs.
		while( i < list.size() && i <= 6) {
			sevenList.add(list.get(i));
			i++;
		}
		
		// 15 bytes hold one command byte plus seven two-byte plan values.
		byte[] planValuebytes = new byte[15];
		
		planValuebytes[0] = 54;
		int num = 1;
		for(i = 0; i < sevenList.size(); i++) {
			// Each plan value becomes the two bytes Dat.toByte returns and fills the next two
			// slots, in that order.
			byte[] valueBytes = Dat.toByte(sevenList.get(i).getNum_plan(), 2);
			planValuebytes[num] = valueBytes[0];
			num++;
			planValuebytes[num] = valueBytes[1];
			num++;
		}
		
		
		// Slots not filled by plan pairs are padded with -1 (0xFF). With three entries, num is 7
		// after the loop, so bytes 7–14 become -1.
		for(i=num; i<15; i++ ) {
			planValuebytes[i] = -1;
		}
		BluetoothLeServer.getInstance(this.context.getApplicationContext()).write(planValuebytes);
	}
	
	/**
	 * 从设备获取计划数据
	 */
	private void getPlanDataFromDevice() {
		// One-byte request, written the same way as the other fire-and-forget commands.
		byte[] getPlanDataBytes = {58};
		BluetoothLeServer.getInstance(this.context.getApplicationContext()).write(getPlanDataBytes);
	}
	
	
    /**
     * 数据解析
     * @param bytes
     */
    private void analysisData(byte[] bytes) {
    	// A null or empty packet is ignored. This covers an ACTION_DATA_AVAILABLE intent without
    	// the extra.
    	if(bytes != null && bytes.length > 0) {
    		
    		// Masking turns the signed byte into 0–255, so values such as 131 can match the cases.
    		// A raw negative byte never would.
    		int typeInt = bytes[0] & 0xFF;
    		int batteryCapacity = 0;
    		int capacityPercent = 0;
    		int savedBatteryCapacity = 0;
    		String deviceType = "";
    		int chargeNum = 0;
    		int firmwareVersion = 0;
    		
    		// Only the seven listed types are handled. Any other first byte falls through the
    		// switch with no effect.
    		switch (typeInt) {
    		case 131:
    			//  获取电量
    			batteryCapacity = (bytes[1] & 0xFF) * 256 + (bytes[2] & 0xFF );
    			savedBatteryCapacity = PreferenceHelper.getInt(context, Constants.ESMOKING_DEVICE_BATTERY_CAPACITY);
    			
    			// Small rises are ignored. With 360 saved, a reading of 364 rises by only 4, so
    			// 360 is kept. A reading of 375 (rise 15) or 355 (any drop) replaces it.
    			if((batteryCapacity - savedBatteryCapacity) > 10 || (batteryCapacity < savedBatteryCapacity)) {
    				PreferenceHelper.setIntParam(this.context, Constants.ESMOKING_DEVICE_BATTERY_CAPACITY, batteryCapacity);
    			}else {
    				batteryCapacity = savedBatteryCapacity;
    			}

				if(!StringUtils.isEmpty(PreferenceHelper.get(this.context, Constants.ESMOKING_USER_ID))) {
					// The first three characters of the stored user id pick the mapping. For any
					// other prefix capacityPercent stays 0, and 0% is shown and saved.
					deviceType = PreferenceHelper.get(this.context, Constants.ESMOKING_USER_ID).substring(0, 3);
					Log.i("devlog","20140102-----batteryCapacity:" + batteryCapacity );
					if("IE1".equals(deviceType)) {
						// Under 330 shows 0%, and the dialog appears only while
						// alreadyNotifyLowPower is false. From 330 to 409 the mapping is linear.
						// 410 or more shows 100%.
						if(batteryCapacity < 330) {
							capacityPercent = 0;
							if(!alreadyNotifyLowPower) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		    					builder.setTitle(this.getResources().getString(R.string.show_message_15));
		    					builder.setNegativeButton(this.getResources().getString(R.string.show_message_16), null);
		    					AlertDialog alert = builder.create();
		    					alert.show();
		    					alreadyNotifyLowPower = true;
							}
						}else if(batteryCapacity < 410) {
							// For example, 360 gives (360 − 330) × 1.25 = 37.5, which Math.round
							// makes 38. The top of this range, 409, gives 98.75, which rounds to
							// 99.
							capacityPercent = (int)Math.round((batteryCapacity - 330) * 1.25);
						}else {
							capacityPercent = 100;
						}
					}else if("IE0".equals(deviceType)) {
						if(batteryCapacity < 330) {
							capacityPercent = 0;
							if(!alreadyNotifyLowPower) {
								AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		    					builder.setTitle(this.getResources().getString(R.string.show_message_15));
		    					builder.setNegativeButton(this.getResources().getString(R.string.show_message_16), null);
		    					AlertDialog alert = builder.create();
		    					alert.show();
		    					alreadyNotifyLowPower = true;
							}
						}else if(batteryCapacity < 410) {
							capacityPercent = (int)Math.round((batteryCapacity - 330) * 1.25);
						}else {
							capacityPercent = 100;
						}
					}
					
					// The percentage is saved as a string so that showInitValue can restore it on
					// the next start.
					this.main_battery_percent_bar.setProgress(capacityPercent);
					this.main_battery_percent_text.setText(capacityPercent + "%");
					PreferenceHelper.setParam(this.context, Constants.ESMOKING_BATTERY_CAPACITY, String.valueOf(capacityPercent));
				}
    			
    			break;
    			
    		case 130:
    			//  电压、电阻、功率数据解析
    			this.solveVrpByte(bytes);
    			break;
    			
    		case 133:
    			// 实时获取抽烟数据(上传/下载历史数据)
    			DayData dayData = DayDataHelper.byteToObject(bytes);
    			// Each type-133 packet starts its own thread, which gets the handler to report
    			// back on.
    			LoaderDeviceDataThread thread = new LoaderDeviceDataThread(handler, dayData);
    			thread.start();
    			break;
    			
    		case 129:
    			// 获取设备固件版本
    			firmwareVersion = (bytes[1] & 0xFF) * 256 * 256 + (bytes[2] & 0xFF) * 256 + (bytes[3] & 0xFF);
    			PreferenceHelper.setIntParam(this.context, Constants.ESMOKING_FIRMWARE_VERSION, firmwareVersion);
    			break;
    			
    		case 136:
    			//  实时获取抽烟数据
    			DayData currentDayData = DayDataHelper.byteToObject(bytes);
    			// Same parsing as type 133, but the thread is built with the extra false argument.
    			LoaderDeviceDataThread threadTwo = new LoaderDeviceDataThread(handler, currentDayData,false);
    			threadTwo.start();
    			break;
    			
    		case 140:
    			// 获取设备充电次数
    			chargeNum = (bytes[1] & 0xFF) * 256 + (bytes[2] & 0xFF);
    			PreferenceHelper.setIntParam(this.context, Constants.ESMOKING_DEVICE_CHARGE_NUM, chargeNum);
    			break;
    			
    		case 138://获取7日计划数据
    			// The packet goes to solveDevicePlanData, which stores the plan values through the
    			// data loader.
    			this.solveDevicePlanData(bytes);
    			break;
    		}
    	}
    }
	
    
    /**
     * 判断实际值是否达到计划值
     * @param dayData
     */
    private void judgeActualReachPlan(DayData dayData) {
    	// 计划值大于0
    	if(dayData.getNum_plan() > 0) {
    		// 计划值等于实际值,锁计划
    		if(dayData.getNum_plan() == dayData.getNum_actual()) {
    			// Nothing here runs when the plan is 0 or negative, so the lock icon keeps
    			// whatever state it had. For example, plan 40 and actual 40 shows the lock.
    			this.main_plan_lock_img.setVisibility(View.VISIBLE);
    			this.main_plan_lock_img.setBackgroundResource(R.drawable.plan_status_lock_img);
    			this.main_plan_lock_img.setTag("lock");
    			// 是否弹出提醒
    			if(!hasReachPlanAlert) {
    				// 设置标记，在不取消计划前不再提示达到计划
    				hasReachPlanAlert = true;
    				AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
					builder.setTitle(this.getResources().getString(R.string.show_message_22));
					builder.setNegativeButton(this.getResources().getString(R.string.show_message_16), null);
					AlertDialog alert = builder.create();
					alert.show(); 
    			}
    		}else if(dayData.getNum_plan() < dayData.getNum_actual()) {
    			// 计划值小于实际值，解锁计划
    			this.main_plan_lock_img.setVisibility(View.VISIBLE);
    			// Over plan, for example plan 40 and actual 45, shows the open lock. Tapping it
    			// does nothing, because planLockImgClickListener acts only on "lock".
    			this.main_plan_lock_img.setBackgroundResource(R.drawable.plan_status_unlock_img);
    			this.main_plan_lock_img.setTag("unlock");
    		}else {
    			// 隐藏按钮
    			this.main_plan_lock_img.setVisibility(View.GONE);
    			// Under plan the icon is hidden and the flag cleared, so reaching the plan again
    			// shows the dialog again.
    			hasReachPlanAlert = false;
    		}
    	}
    }
    
    
    /**
     * 解析电压、阻抗、功率数据
     * @param bytes
     */
    private void solveVrpByte(byte[] bytes) {
    	String oldVoltageValueStr = PreferenceHelper.get(this.context, Constants.ESMOKING_VOLTAGE_VALUE);
    	
		// Each reading is one unsigned byte. Resistance and voltage are in tenths, so r = 15 means
		// 1.5 Ω and v = 37 means 3.7 V.
		double d = bytes[1] & 0xFF;
		double r = bytes[2] & 0xFF;
		double v = bytes[3] & 0xFF;
		double resistanceValue = r / 10;
		double voltageValue = v /10;
		String deviceType = "";
		double powerValue = 0;
		String userid = PreferenceHelper.get(this.context, Constants.ESMOKING_USER_ID);
		
		if(StringUtils.isNotEmpty(userid) && userid.length() >= 3) {
			deviceType = userid.substring(0, 3);
		}
		
		// For the IE0 prefix the voltage is scaled by 1.1 before power is derived, so power uses
		// the scaled value.
		if("IE0".equals(deviceType)) {
			voltageValue = MathExtend.round(MathExtend.multiply(voltageValue, 1.1), 1);
		}
		
		// The zero check avoids dividing by zero resistance. Otherwise, 3.7 V at 1.5 Ω gives 13.69
		// / 1.5 ≈ 9.13 before MathExtend.round is applied.
		if(resistanceValue == 0) {
			powerValue = 0;
		}else {
			powerValue = MathExtend.round(voltageValue * voltageValue / resistanceValue, 1);
		}
		
		// A resistance byte of 99 or more (9.9 Ω or more) shows resistance and power as 0. That
		// zero also stops the VrpInfo insert below.
		if(resistanceValue >= 9.9) {
			resistanceValue = 0;
			powerValue = 0;
		}
		
		String voltageContent = this.getResources().getString(R.string.main_voltage) + " " + voltageValue  + "V";
		this.main_voltage_value_text.setText(voltageContent);
		String resistanceContent = this.getResources().getString(R.string.main_resistance) + " " + resistanceValue + "Ω";
		this.main_resistance_value_text.setText(resistanceContent);
		String powerContent = this.getResources().getString(R.string.main_power) + " " + powerValue + "W";
		this.main_power_value_text.setText(powerContent);
		// The smog bar's current progress is saved here, on each reading. The seek bar listener
		// itself saves nothing.
		PreferenceHelper.setParam(this.context, Constants.ESMOKING_SMOG_QUANTITY, String.valueOf(this.main_smog_quantity_bar.getProgress()));
		PreferenceHelper.setParam(this.context, Constants.ESMOKING_VOLTAGE_VALUE, String.valueOf(voltageValue));
		PreferenceHelper.setParam(this.context, Constants.ESMOKING_RESISTANCE_VALUE, String.valueOf(resistanceValue));
		PreferenceHelper.setParam(this.context, Constants.ESMOKING_POWER_VALUE, String.valueOf(powerValue));
		
		// A row is recorded only when the voltage text differs from the stored one and resistance
		// is nonzero. Repeated identical readings add nothing.
		if(!String.valueOf(voltageValue).equals(oldVoltageValueStr) && resistanceValue != 0) {
			 VrpInfo vrpInfo = new VrpInfo();
			 vrpInfo.setVoltage(voltageValue);
			 vrpInfo.setResistance(resistanceValue);
			 vrpInfo.setPower(powerValue);
			 vrpInfo.setTime(DateUtil.getNowTimeWest());
			 this.asynSmokeVrpLoader.insertVrpData(vrpInfo);
		}
    }
    
    
    /**
     * 从设备存储的7天计划数据
     * @param bytes
     */
    private void solveDevicePlanData(byte[] bytes) {
    	// Bytes 1–3 are day, month and two-digit year of the first plan day. Day 5, month 3, year
    	// 14 gives "20140305".
    	int day = bytes[1] & 0xFF;
    	int month = bytes[2] & 0xFF;
    	int year = bytes[3] & 0xFF;
    	String strYear = "20" + year;
		String strMonth = ""+ month;
		String strDay = ""+ day;
		if(strMonth.length() == 1) strMonth = "0" + strMonth;
		if(strDay.length() == 1) strDay = "0" + strDay;
		String startDate = strYear + strMonth + strDay;
		
		ArrayList<DayData> planList = new ArrayList<DayData>();
		
		// Reads seven pairs from bytes 4–17, so a packet shorter than 18 bytes throws
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < 7; i++) {
			 // A 0xFF 0xFF pair is the same padding that solvePlanData writes. That day is
			 // skipped, so planList can hold fewer than seven entries.
			 if((bytes[i*2 + 4] & 0xFF) == 255 && (bytes[i*2 + 5] & 0xFF) == 255) {
		     	    continue;
		      }
			// Big-endian plan value: 0x01, 0x2C gives 300. The date comes from startDate and
			// offset i through Util.getDifferDate.
			int planValue = (bytes[i*2 + 4] & 0xFF) * 256 + (bytes[i*2 + 5] & 0xFF);
			String dateStr = Util.getDifferDate(startDate, i);
			DayData dayData = new DayData();
			dayData.setDate(Integer.valueOf(dateStr));
			dayData.setNum_plan(planValue);
			planList.add(dayData);
		}
		this.asynSmokeDataLoader.insertPlanValue(planList);
    }
    
    
    private View.OnClickListener disconnectStatusImgListener = new View.OnClickListener() {
    	 @Override
         public void onClick(View v) {
    		 // Only the "disconnect" tag starts a search. Setting "connecting" makes later taps do
    		 // nothing until the 15-second refresh rewrites the tag.
    		 if("disconnect".equals(main_bluetooth_status_img.getTag())) {
        		 main_bluetooth_status_img.setBackgroundResource(R.drawable.loading_anim);
        		 main_bluetooth_status_img.setTag("connecting");
                 //  搜索蓝牙设备
        		 bluetoothConnectingAnim = (AnimationDrawable) main_bluetooth_status_img.getBackground();
        		 bluetoothConnectingAnim.start();
        		 main_bluetooth_divece_id.setText("");
        		 // The search itself runs in BLeService. The "serviceMark" extra is the only input
        		 // this class passes to it.
        		 Intent intent = new Intent(context, BLeService.class);
       			 intent.putExtra("serviceMark", "search_connect");
       			 getActivity().startService(intent);  
        		
        		 // The TimerTask runs on a timer thread, so the refresh goes through a main-thread
        		 // Handler that is allowed to touch the views. Its one task ends the timer's thread.
        		 final Timer timer = new Timer();
                 // A new Timer is created for each search tap, and it fires only once.
                 timer.schedule(new TimerTask() {  
                 	     @Override
                         public void run() {  
                	    	Message msg = updateConnectStatusHandler.obtainMessage();
                	    	updateConnectStatusHandler.sendMessage(msg);
                	    	timer.cancel();
              
                         }  
                 }, 15000); //  15秒后刷新连接状态
    		 }
    	 }
    };
    
    
    private View.OnClickListener curveImgClickListener = new View.OnClickListener() {
   	 @Override
        public void onClick(View v) {
           // Opens the chart screen without extras.
           Intent intent = new Intent(context, ChartActivity.class);
           getActivity().startActivity(intent);
   	 }
    };
    
    private SeekBar.OnSeekBarChangeListener smogQuantityBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
	   		// Only writes while the icon tag is "connected". Changes made while disconnected reach
	   		// the device later through setDeviceSmogQuantity after a reconnect.
	   		if("connected".equals(main_bluetooth_status_img.getTag())) {
	       	 	//设置烟雾量
	          	byte[] setsmogQuantityBytes = {50, (byte) seekBar.getProgress()}; 
	          	BluetoothLeServer.getInstance(context.getApplicationContext()).write(setsmogQuantityBytes);
	   		}
       	} 	
    };
    
    private View.OnClickListener planLockImgClickListener = new View.OnClickListener() {
    	 @Override
         public void onClick(View v) {
    		 // Only the "lock" tag opens the dialog. Cancel leaves the device and icon untouched.
    		 if("lock".equals(main_plan_lock_img.getTag())) {
    			 // 弹出解锁提示对话框
    			 AlertDialog.Builder builder = new AlertDialog.Builder(context);
    			 builder.setTitle(getResources().getString(R.string.show_message_17));
    			 builder.setPositiveButton(getResources().getString(R.string.common_confirm),
    					 new android.content.DialogInterface.OnClickListener() {
    				        @Override
							public void onClick(DialogInterface dialog, int which) {
    				        	// On confirm, a one-byte command is written. The icon is then
    				        	// flipped to unlocked locally without waiting for any device
    				        	// reply.
    				        	byte[] unlockPlanLimitBytes = new byte[1];
    				        	unlockPlanLimitBytes[0] = 57;
    				        	BluetoothLeServer.getInstance(context.getApplicationContext()).write(unlockPlanLimitBytes);
    				        	main_plan_lock_img.setBackgroundResource(R.drawable.plan_status_unlock_img);
    				        	main_plan_lock_img.setTag("unlock");
							}
    			 });
    			 builder.setNegativeButton(getResources().getString(R.string.common_cancel), null);
    			 AlertDialog alert = builder.create();
    			 alert.show(); 
    		 }
    		 
    	 }
     };
    
    private View.OnClickListener vrpClickListener = new View.OnClickListener() {
    	@Override
        public void onClick(View v) {
    		String divMark = "";
    		// This listener is registered only on these three images, so divMark is always one of
    		// the three strings.
    		switch(v.getId()) {
    		case R.id.main_voltage_img:
    			divMark = "voltage";
    			break;
    			
    		case R.id.main_resistance_img:
    			divMark = "resistance";
    			break;
    			
    		case R.id.main_power_img:
    			divMark = "power";
    			break;
    		}
    		Intent intent = new Intent(context, VrpDetailActivity.class);
			intent.putExtra("divMark", divMark);
		    getActivity().startActivity(intent);
    	}
    };
    
    private View.OnClickListener batteryCapacityImgClickListener = new View.OnClickListener() {
   	 @Override
        public void onClick(View v) {
    	   // Shows the charge count saved by analysisData type 140. If none was saved, it shows
    	   // whatever PreferenceHelper.getInt returns for a missing key.
    	   String content = getResources().getString(R.string.main_text_info_5) + " "
    			            + PreferenceHelper.getInt(context, Constants.ESMOKING_DEVICE_CHARGE_NUM)
    			            + " " + getResources().getString(R.string.main_text_info_6);
    	   AlertDialog.Builder builder = new AlertDialog.Builder(context);
		   builder.setTitle(content);
		   builder.setNegativeButton(getResources().getString(R.string.common_confirm), null);
		   AlertDialog alert = builder.create();
		   alert.show();
   	 }
    };
    
	private BroadcastReceiver receiver = new BroadcastReceiver() { 
		@Override 
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("devlog", "action:" + action);
			// The BLE connection is closed before the icon is refreshed, so the state read
			// afterwards reflects the closed connection.
			if(Constants.ACTION_GATT_DISCONNECTED.equals(action)) {
				BluetoothLeServer.getInstance(context.getApplicationContext()).close();
				setBluetoothState();
			}else if(Constants.ACTION_GATT_WRITE.equals(action)) {
				setBluetoothState();
				// When this broadcast arrives, the icon is refreshed first and then the
				// post-connect commands are sent. Those commands run only if the state is
				// STATE_BLE_ENABLE_WRITE.
				afterConnectBluetoothDevice();
			}else if(Constants.ACTION_DATA_AVAILABLE.equals(action)) {
        		// The raw bytes go to analysisData, which ignores a missing or empty extra.
        		byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);
        	    analysisData(data);
			}else if(Constants.ACTION_REFRESH_TODAY_DATA.equals(action)) {
				//  刷新今日数据，并通知主界面刷新
				asynSmokeDataLoader.getTodayDataFromDB();
			}else if(Constants.ACTION_FINISH_ACTIVITY.equals(action)) {
				//  关闭当前页面
				getActivity().finish();
			}
		}
	}; 
	
	
    @SuppressLint("HandlerLeak")
	private Handler updateConnectStatusHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 // Maps the connection state to icon, tag and text the same way setBluetoothState
			 // does. A state outside the four checked leaves the "connecting" tag and animation in
			 // place.
			 if(BluetoothLeServer.STATE_BLE_DISCONNECTED == 
   					BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()) {
				 main_bluetooth_status_img.setBackgroundResource(R.drawable.bluetooth_disconnect);
				 main_bluetooth_status_img.setTag("disconnect");
				 main_bluetooth_divece_id.setText("");
			 }else if((BluetoothLeServer.STATE_BLE_CONNECTING == 
					BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()) ||
							(BluetoothLeServer.STATE_BLE_CONNECTED == 
								BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState())) {
					main_bluetooth_status_img.setBackgroundResource(R.drawable.bluetooth_disconnect);
					main_bluetooth_status_img.setTag("disconnect");
					main_bluetooth_divece_id.setText("");
			 }else if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE == 
					BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()) {
			     main_bluetooth_status_img.setBackgroundResource(R.drawable.bluetooth_connected);
				 main_bluetooth_status_img.setTag("connected");
				 main_bluetooth_divece_id.setText(PreferenceHelper.get(context, Constants.ESMOKING_USER_NAME));
			 }
		}
    };
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() { 
    	@Override 
    	public void handleMessage(Message msg) {
    		 // Message codes shared with the loaders and LoaderDeviceDataThread. Any other code is
    		 // ignored.
    		 switch(msg.what) {
    		 case 10: //  显示今日数据
    			 Log.i("devtrace", "hander=====10");
    			 // Displays today's plan and actual counts, updates the lock icon, then requests
    			 // yesterday's data. Case 12 displays yesterday's DayData.
    			 DayData todayData = (DayData) msg.obj;
     			// 判断是否有计划值
     			if(todayData.getNum_plan() <= 0) {
     				// 没有计划值
     				main_today_plan_num_text.setText(getString(R.string.main_today_no_plan));
     				main_today_plan_cigarette_text.setText(getString(R.string.main_text_info_1) + "0" + getString(R.string.main_text_info_2));
     			}else {
     				// 显示计划值
     				main_today_plan_num_text.setText(String.valueOf(todayData.getNum_plan()));
     				// Units are turned into a cigarette count at 15 per cigarette, rounded: a plan
     				// of 40 gives 2.67, shown as 3.
     				int cigaretteNum = (int)Math.round(((double)todayData.getNum_plan() / 15));
     				main_today_plan_cigarette_text.setText(getString(R.string.main_text_info_1) + cigaretteNum + getString(R.string.main_text_info_2));
     			}
     			
     			// 判断是否抽烟
     			if(todayData.getNum_actual() <= 0) {
     				// The public static todayActualNum tracks today's actual count, with 0 for any
     				// count at or below zero.
     				todayActualNum = 0;
     				main_today_actual_num_text.setText("0");
     				main_today_actual_cigarette_text.setText(getString(R.string.main_text_info_1) + "0" + getString(R.string.main_text_info_2));
     			}else {
     				todayActualNum = todayData.getNum_actual();
     				main_today_actual_num_text.setText(String.valueOf(todayData.getNum_actual()));
     				int cigaretteNum = (int)Math.round(((double)todayData.getNum_actual() / 15));
     				main_today_actual_cigarette_text.setText(getString(R.string.main_text_info_1) + cigaretteNum + getString(R.string.main_text_info_2));
     			}
     			
     			// 根据计划和实际值判断是否锁计划、解锁计划
     			judgeActualReachPlan(todayData);
     			
     			// 获取昨日数据
     			asynSmokeDataLoader.getYesterdayDataFromDB();
    			break;
    			
    		 case 11: //  通知刷新界面
    			 asynSmokeDataLoader.getTodayDataFromDB();
    			 break;
    			 
    		 case 12: //  显示昨日数据
    			 DayData yesterdayData = (DayData) msg.obj;
     			// A count at or below zero is shown as 0.
     			if(yesterdayData.getNum_actual() <= 0) {
     				main_yesterday_actual_num_text.setText(getString(R.string.main_text_info_3) + "0" + getString(R.string.main_text_info_4));
     			}else {
     				main_yesterday_actual_num_text.setText(getString(R.string.main_text_info_3) + yesterdayData.getNum_actual() + getString(R.string.main_text_info_4));
     			}
     			
     			break;
    		 case 20: // 7日计划数据
    			 // Needs a stored plan whose first value is not -1. Otherwise the plan is asked
    			 // from the device rather than written to it.
    			 List<DayData> list = (List<DayData>) msg.obj;
    			 if(list.size() != 0 && list.get(0).getNum_plan() != -1) {
    				 solvePlanData(list);
    			 }else {
    				 getPlanDataFromDevice();
    			 }
    			 break;
    			 
    		 case 30://刷新今日数据
    			 // Reloads today's data and then broadcasts ACTION_REFRESH_PLAN_LIST so that other
    			 // registered receivers can refresh their plan lists.
    			 asynSmokeDataLoader.getTodayDataFromDB();
        		 // 发送广播，刷新计划列表
        		 Intent intent = new Intent(Constants.ACTION_REFRESH_PLAN_LIST);
        		 context.sendBroadcast(intent);
     			 break;
    		 }
    	}
    };
    
}
