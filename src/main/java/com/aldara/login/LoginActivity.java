/*
 * Drives guest login to a Bluetooth LE device, from scanning through password entry to opening
 * TabActivity. The search listeners start BLeService with a "search" mark, and the broadcast
 * receiver fills the device list from BLeService.deviceList. A list tap calls invokeByListConnect,
 * which starts a "connect" run guarded by a 10-second timeout. Device replies reach analysisData,
 * which stores the id, sets the clock, reads the version and unlock code, and either shows the
 * password screen or calls toMainActivity. Activity fields such as userid, userName and password
 * carry state between these callbacks and are cleared by the search-again button.
 */
package com.aldara.login;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldara.ble.BLeService;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.esmoking.R;
import com.aldara.esmoking.TabActivity;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;
import com.melvolin.Util;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @ClassName: LoginActivity
 * @Description: 游客登陆Activity
 * 
 */
public class LoginActivity extends Activity {

	/**
	 * Holds this activity once initData runs; it serves as the Context for preferences, the list
	 * adapter and the service intent.
	 */
	private Context context;

	private ImageView login_logo_img;

	private RelativeLayout login_search_area;

	private LinearLayout login_device_show_layout;

    /**
     * The tag of login_search_device_img doubles as a flag: "connect_able" lets a new search
     * start, and "connect_disable" blocks it while a scan runs.
     */
    private ImageView login_searching_img, login_search_device_img,login_search_again_img;

	private ListView login_device_listview;
	
	private LoginListAdapter adapter;
	
	private LinearLayout login_list_layout, login_connected_layout;
	
	private TextView login_device_name_text;
	
	private EditText login_password_text;
	
	private ProgressDialog mProgressDialog;
	
	private ImageView login_tomain_btn;
	
	/**
	 * userid comes from the 0x87 reply and userName from BLeService.deviceMap; both are saved by
	 * toMainActivity and reset to "" by searchAgainListener.
	 */
	private String userid, userName;
	
	private Intent serviceIntent;
	
	/**
	 * Together with mTimerTask this forms a one-shot connect timeout; stopTimer nulls both so
	 * startTimer builds fresh ones each time.
	 */
	private Timer mTimer;

	private TimerTask mTimerTask;

	private AnimationDrawable bluetoothConnectingAnim;
	
	private AnimationDrawable bluetoothAgainConnectingAnim;
	
	/**
	 * Unlock code reported by the device in a 0x8f reply; it stays "" until then, and
	 * checkPassword compares the typed text against it.
	 */
	private String password = "";

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps must run in this order: views are looked up before initData reads
		// login_searching_img's background and before listeners are attached.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_login);
		this.findViewsById();
		this.initData();
		this.setListener();
		this.registerBroadcast();
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with registerReceiver in onCreate, and stopping the timer keeps a
		// pending timeout from firing after the activity is gone.
		super.onDestroy();
		unregisterReceiver(receiver);
		this.stopTimer();
	}

	private void findViewsById() {
		login_logo_img = (ImageView) this.findViewById(R.id.login_logo_img);
		login_search_area = (RelativeLayout) this.findViewById(R.id.login_search_area);
		login_device_show_layout = (LinearLayout) this.findViewById(R.id.login_device_show_layout);
		login_search_device_img = (ImageView) this.findViewById(R.id.login_search_device_img);
		login_search_again_img = (ImageView) this.findViewById(R.id.login_search_again_img);
		login_searching_img = (ImageView) this.findViewById(R.id.login_searching_img);
		login_device_listview = (ListView) this.findViewById(R.id.login_device_listview);
		login_list_layout = (LinearLayout) this.findViewById(R.id.login_list_layout);
		login_connected_layout = (LinearLayout) this.findViewById(R.id.login_connected_layout);
		login_device_name_text = (TextView) this.findViewById(R.id.login_device_name_text);
		login_password_text = (EditText) this.findViewById(R.id.login_password_text);
		login_tomain_btn = (ImageView) this.findViewById(R.id.login_tomain_btn);
	}

	private void initData() {
		context = LoginActivity.this;
		mProgressDialog = new ProgressDialog(LoginActivity.this);
		serviceIntent = new Intent(context, BLeService.class);
		login_search_device_img.setTag("connect_able");
		
		// The view's background must be an AnimationDrawable, otherwise this cast throws
		// ClassCastException.
		bluetoothAgainConnectingAnim = (AnimationDrawable) login_searching_img.getBackground();
		
		bluetoothAgainConnectingAnim.start();
	}

	private void setListener() {
		login_logo_img.setOnClickListener(btnListener);
		login_search_device_img.setOnClickListener(searchDeviceListener);
		login_search_again_img.setOnClickListener(searchAgainListener);
		login_tomain_btn.setOnClickListener(btnListener);
	}
	
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		// 搜索到设备
		intentFilter.addAction(Constants.ACTION_GATT_DEVICE_SEARCHED);

		// Sent when a scan ends; the receiver then re-arms the search flag and shows the
		// search-again image.
		intentFilter.addAction(Constants.ACTION_GATT_STOP_LE_SCAN);
		// 断开连接
		intentFilter.addAction(Constants.ACTION_GATT_DISCONNECTED);
		// 建立通道
		intentFilter.addAction(Constants.ACTION_GATT_WRITE);
		// 接收数据
		intentFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
		
		// Arrives once Bluetooth turns on after a search listener called enable(); the receiver
		// then starts the deferred search.
		intentFilter.addAction(Constants.ACTION_GATT_STATE_ON);
		
		registerReceiver(receiver, intentFilter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.ACTION_GATT_DEVICE_SEARCHED.equals(action)) {
				showDeviceList();
			} else if (Constants.ACTION_GATT_STOP_LE_SCAN.equals(action)) {
				// Removing the background also drops the searching animation set when the scan
				// began.
				login_search_area.setBackground(null);
				login_search_device_img.setTag("connect_able");
				
				login_search_again_img.setVisibility(View.VISIBLE);
				
				login_searching_img.setVisibility(View.GONE);
			} else if (Constants.ACTION_GATT_DISCONNECTED.equals(action)) {

			} else if (Constants.ACTION_GATT_WRITE.equals(action)) {
				// 建立通道后发送查询请求id的命令
				byte[] queryID = { 0x37 };
				// The device replies through ACTION_DATA_AVAILABLE, and a 0x87 reply is parsed in
				// analysisData.
				BluetoothLeServer.getInstance(getApplicationContext()).write(queryID);
			} else if (Constants.ACTION_DATA_AVAILABLE.equals(action)) {
				final byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);
				analysisData(data);
			} else if (Constants.ACTION_GATT_STATE_ON.equals(action)) {
				// Closes the "enabling Bluetooth" dialog shown by the search listeners.
				mProgressDialog.dismiss();
				if ("connect_able".equals(login_search_device_img.getTag())) {
					login_search_area.setBackgroundResource(R.drawable.searching_anim);
					
					login_search_device_img.setTag("connect_disable");
					
					bluetoothConnectingAnim = (AnimationDrawable) login_search_area.getBackground();
					
					bluetoothConnectingAnim.start();
					
					login_search_again_img.setVisibility(View.GONE);
					
					login_searching_img.setVisibility(View.VISIBLE);
					
					int connectStates = BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState();
					
					// A scan starts only when the link is not already in the writable state, so an
					// open channel is not disturbed.
					if (BluetoothLeServer.STATE_BLE_ENABLE_WRITE != connectStates) {
						// The same serviceIntent is reused, and the "serviceMark" extra tells
						// BLeService whether to search or connect.
						serviceIntent.putExtra("serviceMark", "search");
						startService(serviceIntent);
					}
				}
			}
		}

	};
	
	/**
	 * @Description: 处理登录结果消息
	 *
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Codes 10, 11 and 12 and ESMOKING_SERVER_REQUEST_ERROR each map to one outcome; case
			// 10 saves the id and MAC and opens TabActivity like toMainActivity, minus the other
			// preference keys.
			case 10:// 说明密码正确登陆成功
				PreferenceHelper.setParam(context, Constants.ESMOKING_USER_ID, userid);
				// 保存设备的mac地址
				PreferenceHelper.setParam(context, Constants.ESMOKING_BLUETOOTH_MAC, BluetoothLeServer
						.getInstance(getApplicationContext()).getDeviceAddress());
				Intent intent = new Intent();
				intent.setClass(context, TabActivity.class);
				startActivity(intent);
				finish();
				break;
			case 12:
				// 显示密码错误
				Toast.makeText(LoginActivity.this, R.string.show_message_4, Toast.LENGTH_SHORT).show();
				break;
			case 11:// 恢复出厂设置
				Toast.makeText(LoginActivity.this, R.string.show_message_3, Toast.LENGTH_SHORT).show();
				break;
			case Constants.ESMOKING_SERVER_REQUEST_ERROR:
				// 说明登陆游客到主界面时检测到地址没有发生变化，这种情况设备没有断开
				Toast.makeText(LoginActivity.this, R.string.show_message_13, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	/**
	 * @Description: 蓝牙连接超时
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateConnectStatusHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// This runs on the main thread when the timer task posts to it 10 seconds after a
			// connect starts. The toast appears only if the link still isn't writable by then.
			mProgressDialog.dismiss();
			// 如果仍未连接成功，提示连接超时
			int connectState = BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState();
			if (BluetoothLeServer.STATE_BLE_ENABLE_WRITE != connectState) {
				Toast.makeText(LoginActivity.this, R.string.show_message_29, Toast.LENGTH_SHORT).show();
			}

		};
	};

	/**
	 * @Description: 手动搜索按钮监听
	 * 
	 */
	private View.OnClickListener searchDeviceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the shared maps first makes the list show only devices found by this scan.
			BLeService.deviceMap.clear();
			BLeService.deviceList.clear();
			BluetoothLeServer.getInstance(getApplicationContext()).close();
			// 没有打开蓝牙的情况
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				// enable() returns before Bluetooth is on, so the search resumes in the receiver
				// on ACTION_GATT_STATE_ON.
				BluetoothAdapter.getDefaultAdapter().enable();
				mProgressDialog.setMessage(getString(R.string.show_message_26));
				mProgressDialog.show();
			} else { // 蓝牙已打开的情况
				// Ignores taps while a scan is already running, because the tag is
				// "connect_disable" until ACTION_GATT_STOP_LE_SCAN resets it.
				if ("connect_able".equals(login_search_device_img.getTag())) {
					login_device_show_layout.setVisibility(View.GONE);
					login_search_area.setBackgroundResource(R.drawable.searching_anim);
					login_search_device_img.setTag("connect_disable");
					bluetoothConnectingAnim = (AnimationDrawable) login_search_area.getBackground();
					bluetoothConnectingAnim.start();
					
					login_search_again_img.setVisibility(View.GONE);
					login_searching_img.setVisibility(View.VISIBLE);
					
					int connectStates = BluetoothLeServer.getInstance(context.getApplicationContext())
							.getConnectionState();
					if (BluetoothLeServer.STATE_BLE_ENABLE_WRITE != connectStates) {
						serviceIntent.putExtra("serviceMark", "search");
						startService(serviceIntent);
					}
				}
			}
		};
	};
	
	/**
	 * @Description: 重新搜索按钮监听
	 *
	 */
	private View.OnClickListener searchAgainListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancels any pending connect timeout and returns from the password screen to the
			// list. It also wipes the identity of the previous device.
			stopTimer();
			login_list_layout.setVisibility(View.VISIBLE);
			login_connected_layout.setVisibility(View.GONE);
			userid = "";
			userName = "";
			password = "";
			BLeService.deviceMap.clear();
			BLeService.deviceList.clear();
			BluetoothLeServer.getInstance(getApplicationContext()).close();
            // The device list was just cleared, so this empties the shown list, or swaps to the
            // list view on first use. Unlike searchDeviceListener, this path does not check the
            // tag.
            showDeviceList();
			// 没有打开蓝牙的情况
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				BluetoothAdapter.getDefaultAdapter().enable();
				mProgressDialog.setMessage(getString(R.string.show_message_26));
				mProgressDialog.show();
			} else { 
				// 蓝牙已打开的情况
				login_search_again_img.setVisibility(View.GONE);
				login_searching_img.setVisibility(View.VISIBLE);
				
				int connectStates = BluetoothLeServer.getInstance(context.getApplicationContext())
						.getConnectionState();
				if (BluetoothLeServer.STATE_BLE_ENABLE_WRITE != connectStates) {
					serviceIntent.putExtra("serviceMark", "search");
					startService(serviceIntent);
				}
			}
		};
	};

	View.OnClickListener btnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_logo_img:
				// 点击图片执行恢复出厂设置
				byte[] factoryReset = { 0x34 };
				BluetoothLeServer.getInstance(getApplicationContext()).write(factoryReset);
				break;
			case R.id.login_tomain_btn:
				// 进入主界面
				boolean result = checkPassword();
				if (result) {
					toMainActivity();
				}
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key stops BLeService, and super still handles the key so the activity closes as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(context, BLeService.class);
			stopService(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * @Description: 检验密码
	 * @return
	 */
	private boolean checkPassword() {
		// Empty input gives one toast and a mismatch another. For example, with password "123",
		// typing "12" fails and typing "123" returns true.
		boolean checkResult = true;
		String inputPassword = login_password_text.getText().toString();
		if (StringUtils.isEmpty(inputPassword)) {
			Toast.makeText(LoginActivity.this, R.string.show_message_2, Toast.LENGTH_SHORT).show();
			checkResult = false;
		} else if (!inputPassword.equals(password)) {// 以下逻辑判断密码是否符合规则
			Toast.makeText(LoginActivity.this, R.string.show_message_4, Toast.LENGTH_SHORT).show();
			checkResult = false;
		}
		return checkResult;
	}
	
	private void toMainActivity() {
		// 首先将用户登陆身份信息清除掉
		PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_ACCESS);// 第一次登陆默认为游客登陆
		PreferenceHelper.setParam(context, Constants.ESMOKING_USER_ID, userid);
		// 保存设备的mac地址
		PreferenceHelper.setParam(context, Constants.ESMOKING_BLUETOOTH_MAC, BluetoothLeServer
				.getInstance(getApplicationContext()).getDeviceAddress());

		// Resets ESMOKING_DEVICE_SET_TIME_NUM to 1 on every entry to the main screen.
		PreferenceHelper.setIntParam(context, Constants.ESMOKING_DEVICE_SET_TIME_NUM, 1);

		// Falls back to userid when userName is empty or exactly "JDF"; the next check covers
		// longer "JDF" names, so "JDF123" also becomes userid while "ABC" is kept.
		if (StringUtils.isEmpty(userName) || "JDF".equals(userName)) {
			userName = userid;
		}
		if (userName.length() > 3 && "JDF".equals(userName.substring(0, 3))) {
			userName = userid;
		}
		PreferenceHelper.setParam(context, Constants.ESMOKING_USER_NAME, userName);
		// The password is stored only if the device sent one; the firmware-below-20 and no-code
		// paths leave it empty.
		if (StringUtils.isNotEmpty(password)) {
			PreferenceHelper.setParam(context, Constants.ESMOKING_USER_PASSWORD, password);
		}

		// 标志位commonSetting函数中传递的用户id和设备mac地址
		PreferenceHelper.setParam(context, Constants.ESMOKING_MARK_USER_ID, userid);
		PreferenceHelper.setParam(context, Constants.ESMOKING_MARK_BLUETOOTH_MAC, BluetoothLeServer
				.getInstance(getApplicationContext()).getDeviceAddress());
		Intent intent = new Intent();
		intent.setClass(context, TabActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * @Description: 显示列表
	 */
	private void showDeviceList() {
		// On the first call the search area is visible, so this swaps in the list view and binds
		// an adapter to the shared BLeService.deviceList. After that the search area stays gone,
		// and later calls only refresh the existing adapter.
		if (login_search_area.getVisibility() == View.VISIBLE) {
			login_search_area.setVisibility(View.GONE);
			login_device_show_layout.setVisibility(View.VISIBLE);
			adapter = new LoginListAdapter(context, BLeService.deviceList);
			login_device_listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * @Description: 解析数据
	 * @param values
	 */
	private void analysisData(byte[] values) {
		if (values != null && values.length > 0) {
			// Masking gives 0–255, so a signed byte such as -127 matches case 0x81.
			int type = values[0] & 0xFF;
			switch (type) {
			case 0x81:
				if (values.length < 4) {
					break;
				}
				// The three bytes are read big-endian, so {0x81, 0x00, 0x00, 0x15} gives 21.
				int firmVersion = (values[1] & 0xFF) * 256 * 256 + (values[2] & 0xFF) * 256 + (values[3] & 0xFF);
				PreferenceHelper.setIntParam(context, Constants.ESMOKING_FIRMWARE_VERSION, firmVersion);
				// 检测生物钟是否解锁
				if (firmVersion >= 20) {
					byte[] queryPassword = { 0x3f };
					BluetoothLeServer.getInstance(getApplicationContext()).write(queryPassword);
				} else {
					// 版本号小于20的直接进入主界面
					mProgressDialog.dismiss();
					toMainActivity();
				}
				break;
			case 0x87:
				// 设备id
				if (values.length < 5) {
					break;
				}
				// The four bytes are read big-endian, so {0x87, 0, 1, 0, 2} gives 65538, which
				// Util.getDeviceIdStr turns into userid.
				int deviceId = (values[1] & 0xFF) * 256 * 256 * 256 + (values[2] & 0xFF) * 256 * 256
						+ (values[3] & 0xFF) * 256 + (values[4] & 0xFF);
				userid = Util.getDeviceIdStr(deviceId);
				// The clock is written only after the id is known.
				setDeviceTime();
				break;
			case 0x84:
				Toast.makeText(LoginActivity.this, "清空数据成功", Toast.LENGTH_SHORT).show();
				break;
			case 0x8f:
				// Closes the connecting dialog before the reply is length-checked.
				mProgressDialog.dismiss();
				if (values.length < 2) {
					break;
				}
				// 生物钟解锁密码
				int va = values[1] & 0xFF;
				// 255 in byte 1 means no unlock code is set, so login goes straight through.
				if (va == 255) {
					// 说明生物钟未用设置
					toMainActivity();
				} else {
					password = "";
					// Reads up to six characters from bytes 1–6 and stops at 255. For example,
					// {0x8f, '1', '2', '3', 0xFF} gives "123".
					for (int i = 1; i < 7 && i < values.length; i++) {
						va = values[i] & 0xFF;
						if (va == 255)
							break;
						password += (char) va;
					}
					// Switches to the password screen, showing the name taken from deviceMap and
					// an empty input field.
					login_list_layout.setVisibility(View.GONE);
					login_connected_layout.setVisibility(View.VISIBLE);
					login_device_name_text.setText(userName);
					login_password_text.setText(null);
				}
				break;
			}
		}
	}
	
	private void setDeviceTime() {
		Calendar thisCalendar = Calendar.getInstance();
		int thisYear = thisCalendar.get(Calendar.YEAR);
		// Keeps the last two digits of a four-digit year.
		int year = Integer.valueOf(String.valueOf(thisYear).substring(2, 4));
		int month = thisCalendar.get(Calendar.MONTH) + 1;// 获取的月份是从0~11，所以需要+1
		int day = thisCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = thisCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = thisCalendar.get(Calendar.MINUTE);
		int second = thisCalendar.get(Calendar.SECOND);
		// 先设置下硬件的时间
		byte[] setTimeBytes = { 0x31, (byte) second, (byte) minute, (byte) hour, (byte) day, (byte) month,
				(byte) year };
		BluetoothLeServer.getInstance(context.getApplicationContext()).write(setTimeBytes);
	}

	/**
	 * @param deviceAddress
	 * @Description: 对外的方法，用于列表点击事件
	 */
	public void invokeByListConnect(String deviceAddress) {
		// This public entry point expects deviceAddress to be a key in BLeService.deviceMap, whose
		// value becomes the name shown on the password screen.
		userName = BLeService.deviceMap.get(deviceAddress);
		BluetoothLeServer.getInstance(getApplicationContext()).close();
		serviceIntent.putExtra("serviceMark", "connect");
		serviceIntent.putExtra("address", deviceAddress);
		startService(serviceIntent);
		mProgressDialog.setMessage(getString(R.string.show_message_28));
		mProgressDialog.show();
		
		// The timer is stopped before it is started because a cancelled Timer can't be reused and
		// a TimerTask can't be scheduled twice. A second tap therefore restarts the 10-second
		// window.
		stopTimer();
		startTimer();
	}
	
	/**
	 * @Description: 开启蓝牙连接超时监听
	 */
	private void startTimer() {
		// New objects are created only when stopTimer has nulled them, so each call schedules one
		// fresh task.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {

				@Override
				public void run() {
					// The timer thread can't touch views, so it posts to
					// updateConnectStatusHandler, which runs on the main thread.
					Message msg = updateConnectStatusHandler.obtainMessage();
					updateConnectStatusHandler.sendMessage(msg);
				}
			};
		}

		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 10000);
	}

	/**
	 * @Description: 取消蓝牙连接超时监听
	 */
	private void stopTimer() {
		// This is safe to call when nothing is scheduled, and onDestroy, searchAgainListener and
		// invokeByListConnect all rely on that.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
}
