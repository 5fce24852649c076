/*
 * Runs Bluetooth LE scanning and connecting as an Android service, steered by the "serviceMark"
 * extra of each start request. A start can do one of three things: scan for the saved device and
 * connect to it when seen; scan to list nearby devices into the shared static deviceMap and
 * deviceList; or stop scanning and connect to a given address. A Handler timer that runs
 * StopLEScanDeviceThread bounds each scan, and isScanning guards only the saved-device scan. The
 * shared BluetoothLeServer does the radio work. The GATT callback here updates its connection
 * state and sends events and characteristic values out as broadcast intents.
 */
package com.aldara.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;
import com.melvolin.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BLeService extends Service{

	private final static String TAG = BLeService.class.getSimpleName();

	/**
	 * Maps the address of each accepted device to its display name. An address is added once, so a
	 * device seen again in a later scan is not broadcast again. Nothing in this class removes
	 * entries.
	 */
	public static Map<String, String> deviceMap = new HashMap<String, String>();
	/**
	 * Holds addresses in the order they were first seen, kept in step with deviceMap's keys.
	 */
	public static List<String> deviceList = new ArrayList<String>();
	
	/**
	 * Set only in onStart, not in onBind, so connect and getBluetoothLeServer need a start request
	 * to have come first.
	 */
	BluetoothLeServer mBluetoothLeServer;
	
	private final IBinder mBinder = new LocalBinder();
	
	private Handler mHandler;
	/**
	 * One Runnable instance is reused so that removeCallbacks can cancel a pending stop before a
	 * new one is posted.
	 */
	private StopLEScanDeviceThread stopLEScanDeviceThread;
	
	/**
	 * True only while a scan started by "search_connect" is running. It keeps repeated
	 * "search_connect" starts from restarting that scan and its timer.
	 */
	private boolean isScanning = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created in onCreate, so the stop timer runs on the service's main thread.
		mHandler = new Handler();
		stopLEScanDeviceThread = new StopLEScanDeviceThread();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// Fetched on every start. After BluetoothChangeReceiver clears the shared instance when
		// Bluetooth turns off, the next start builds a new one.
		mBluetoothLeServer = BluetoothLeServer.getInstance(getApplicationContext());
		
		String serviceMark = "";
		// A null intent makes getStringExtra throw. The catch leaves serviceMark empty, so none of
		// the branches below match.
		try {
			serviceMark = intent.getStringExtra("serviceMark");
		} catch (NullPointerException e) {}
		
		Log.i("bletrace", "开始搜索-----" + serviceMark);
		
		if ("search_connect".equals(serviceMark)) {//主页搜索定位
			if (!isScanning) {
				mHandler.removeCallbacks(stopLEScanDeviceThread);
				// Cancelling before posting means only one stop is ever pending: 15 000 ms here.
				mHandler.postDelayed(stopLEScanDeviceThread,  1000 * 15);//15秒后停止搜索蓝牙设备
				// Stopping first clears any scan already registered with this callback before the
				// new one starts.
				mBluetoothLeServer.stopLEScanDevice(mLeScanMainCallback);
				mBluetoothLeServer.startLEScanDevice(mLeScanMainCallback);
				
				isScanning = true;
			}
		}  else if ("search".equals(serviceMark)) {//设置响应搜索
			// This branch is not guarded by isScanning, and the cancel also removes a stop posted
			// by "search_connect", since both share one Runnable. Example: "search_connect" at 0 s
			// posts a stop for 15 s; "search" at 5 s replaces it with one for 15 s (5 + 10), which
			// then stops both scans.
			mHandler.removeCallbacks(stopLEScanDeviceThread);
			mHandler.postDelayed(stopLEScanDeviceThread,  1000 * 10);//10秒后停止搜索蓝牙设备
			mBluetoothLeServer.stopLEScanDevice(mLeScanCallback);
			mBluetoothLeServer.startLEScanDevice(mLeScanCallback);
		} else if ("connect".equals(serviceMark)) {//设置响应连接
			// The timer is cancelled here, so what it would have done is done directly instead:
			// both scans stop and the stop-scan broadcast is sent.
			mHandler.removeCallbacks(stopLEScanDeviceThread);
			broadcastUpdate(Constants.ACTION_GATT_STOP_LE_SCAN);
			mBluetoothLeServer.stopLEScanDevice(mLeScanCallback);//停止搜索
			mBluetoothLeServer.stopLEScanDevice(mLeScanMainCallback);
			isScanning = false;
			// Read before the thread starts so the worker captures a final value, and connect runs
			// off the calling thread.
			final String deviceAddress = intent.getStringExtra("address");
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					Log.i("bletrace", "开始连接");
					// 连接蓝牙
					mBluetoothLeServer.connect(deviceAddress, mGattCallback);
				}
			}).start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients get the LocalBinder, whose getService returns this same service object.
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBluetoothLeServer.close();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding closes the GATT client even if the service is still started, so later reads
		// and writes need a new connect.
		mBluetoothLeServer.close();
		return super.onUnbind(intent);
	}
	
	public class LocalBinder extends Binder {
		public BLeService getService() {
			return BLeService.this;
		}
	}
	
	/**
	 * Returns BluetoothLeServer.connect's result: true means an attempt began, not that the device
	 * is connected. The outcome arrives in mGattCallback.
	 */
	public boolean connect(String address) {
		return mBluetoothLeServer.connect(address, mGattCallback);
	}
	
	public BluetoothLeServer getBluetoothLeServer() {
		return mBluetoothLeServer;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback =
			new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.i("bletrace", device.getName() + "----------------" + device.getAddress());
			// Accepts only devices whose name starts with "#" or is exactly "JDF". Empty names are
			// rejected before substring(0, 1) can run.
			if (!StringUtils.isEmpty(device.getName()) && ("#".equals(device.getName().substring(0, 1)) || "JDF".equals(device.getName()))) {
				if (!deviceMap.containsKey(device.getAddress())) {
					if ("JDF".equals(device.getName())) {
						if (device.getAddress().equals(PreferenceHelper.get(BLeService.this, Constants.ESMOKING_MARK_BLUETOOTH_MAC))) {
							// Display names: "#Abc" becomes "Abc"; "JDF" whose address matches the
							// saved mark MAC becomes "JDF " plus the stored user id; any other
							// "JDF" stays "JDF".
							deviceMap.put(device.getAddress(), device.getName() + " " + PreferenceHelper.get(BLeService.this, Constants.ESMOKING_MARK_USER_ID));
						} else {
							deviceMap.put(device.getAddress(), device.getName());
						}
					} else {
						deviceMap.put(device.getAddress(), device.getName().substring(1));
					}
					deviceList.add(device.getAddress());

					// Carries no data; receivers read the shared deviceMap and deviceList.
					broadcastUpdate(Constants.ACTION_GATT_DEVICE_SEARCHED);
				}
			}
		}
	};
	
	//搜索已保存的设备，找到后自动连接
	private BluetoothAdapter.LeScanCallback mLeScanMainCallback =
			new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			Log.i("bletrace", device.getName() + "----------------" + device.getAddress());
			// Read again for every advertisement, so a change to the saved address applies to a
			// scan that is already running.
			String oldDeviceAddress = PreferenceHelper.get(BLeService.this, Constants.ESMOKING_BLUETOOTH_MAC);
			Log.i("bletrace", "oldDeviceAddress----------------" + oldDeviceAddress);
			if (device.getAddress().equals(oldDeviceAddress)) {
				
				// Stopping the scan and the timer before connecting keeps a late stop-scan
				// broadcast from following the connection attempt. Clearing isScanning lets the
				// next "search_connect" scan again.
				mBluetoothLeServer.stopLEScanDevice(mLeScanMainCallback);//停止搜索
				mHandler.removeCallbacks(stopLEScanDeviceThread);

				isScanning = false;
				
				// When a client for this address already exists, BluetoothLeServer.connect reuses
				// it instead of opening another.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Log.i("bletrace", "开始连接");
						// 连接蓝牙
						mBluetoothLeServer.connect(device.getAddress(), mGattCallback);
					}
				}).start();
			}
		}
	};

	private final BluetoothGattCallback mGattCallback =
			new BluetoothGattCallback() {


		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// The state is taken from newState alone; status is not checked.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mBluetoothLeServer.setConnectionState(BluetoothLeServer.STATE_BLE_CONNECTED);
				broadcastUpdate(Constants.ACTION_GATT_CONNECTED);
				Log.i(TAG, "Connected to GATT server.");
				// discoverServices is called inside the log call, so deleting this line would also
				// stop service discovery.
				Log.i(TAG, "Attempting to start service discovery:" +
						mBluetoothLeServer.getBluetoothGatt().discoverServices());
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The client is not closed here, so a later connect to the same address reuses it.
				mBluetoothLeServer.setConnectionState(BluetoothLeServer.STATE_BLE_DISCONNECTED);
				Log.i(TAG, "Disconnected from GATT server.");
				broadcastUpdate(Constants.ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.i(TAG, "BluetoothGattCallback.onCharacteristicChanged received: "
					+ characteristic.getValue().toString());

			Util.show(characteristic.getValue(), "changed");

			// Notifications from the read characteristic, enabled in onServicesDiscovered, arrive
			// here.
			broadcastUpdate(Constants.ACTION_DATA_AVAILABLE, characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.i(TAG, status + "BluetoothGattCallback.onCharacteristicRead" + characteristic.getValue()
					+ characteristic.getUuid());

			Util.show(characteristic.getValue(), "read");

			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(Constants.ACTION_DATA_AVAILABLE, characteristic);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.i(TAG, status + "BluetoothGattCallback.onCharacteristicWrite"+ characteristic.getValue()
					+ characteristic.getUuid());

			Util.show(characteristic.getValue(), "write");

			if (status == BluetoothGatt.GATT_SUCCESS) {
				// A successful write is broadcast with the same action as incoming data, so
				// receivers also get the bytes that were written.
				broadcastUpdate(Constants.ACTION_DATA_AVAILABLE, characteristic);
			} 
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			Log.i(TAG, status+"BluetoothGattCallback.onDescriptorWrite" + descriptor.getValue()
					+ descriptor.getUuid());
			// The state becomes STATE_BLE_ENABLE_WRITE after any descriptor write, whatever its
			// status.
			mBluetoothLeServer.setConnectionState(BluetoothLeServer.STATE_BLE_ENABLE_WRITE);
			broadcastUpdate(Constants.ACTION_GATT_WRITE);
			super.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.i(TAG, "BluetoothGattCallback.onServicesDiscovered received: " + status);
				try {
					// If the service is absent, getService returns null and the chained call
					// throws. The catch then keeps the characteristics stored by an earlier
					// connection.
					mBluetoothLeServer.setCharacteristicWRITE(mBluetoothLeServer.getBluetoothGatt()
							.getService(UUID.fromString(Constants.E_SMOKING_SERVICE))
							.getCharacteristic(UUID.fromString(Constants.E_SMOKING_WRITE)));
					mBluetoothLeServer.setCharacteristicREAD(mBluetoothLeServer.getBluetoothGatt()
							.getService(UUID.fromString(Constants.E_SMOKING_SERVICE))
							.getCharacteristic(UUID.fromString(Constants.E_SMOKING_READ)));
					// Writes the client configuration descriptor; its completion comes back
					// through onDescriptorWrite.
					mBluetoothLeServer.setCharacteristicNotification(mBluetoothLeServer.getCharacteristicREAD(), true,Constants.CLIENT_CHARACTERISTIC_CONFIG);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				// Broadcast even when the characteristic lookup above failed.
				broadcastUpdate(Constants.ACTION_GATT_SERVICES_DISCOVERED);
			} else {
				Log.i(TAG, "onServicesDiscovered received: " + status);
			}
		}
	};

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		// Whichever branch runs, EXTRA_DATA carries the characteristic's current value bytes.
		if (Constants.E_SMOKING_READ.equals(characteristic.getUuid())) {
			intent.putExtra(Constants.EXTRA_DATA, characteristic.getValue());
		} else {
			intent.putExtra(Constants.EXTRA_DATA, characteristic.getValue());
		}
		sendBroadcast(intent);
	}
	
	/**
	 * Stops both scan callbacks, since either one may be running, then clears isScanning and
	 * announces the stop.
	 */
	private class StopLEScanDeviceThread implements Runnable {

		@Override
		public void run() {
			mBluetoothLeServer.stopLEScanDevice(mLeScanCallback);
			mBluetoothLeServer.stopLEScanDevice(mLeScanMainCallback);
			isScanning = false;
			broadcastUpdate(Constants.ACTION_GATT_STOP_LE_SCAN);
		}
		
	}
}
