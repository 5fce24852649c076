/*
 * Wraps the platform Bluetooth adapter and a single GATT client behind one process-wide instance
 * from getInstance. Callers scan with start/stopLEScanDevice, then connect, which keeps the client
 * and its address for reuse. Reads and writes then go through the two characteristics that the
 * owning callback stores after service discovery. mConnectionState is set here when a connection
 * starts or drops, and by callers through setConnectionState as GATT events arrive. close releases
 * the client; setNullForBluetoothLeServer drops the instance.
 */
package com.aldara.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetoothLeServer {

	private final static String TAG = BluetoothLeServer.class.getSimpleName();

	private static BluetoothLeServer mBluetoothLeServer;

	protected Context context;

	protected BluetoothManager mBluetoothManager;
	protected BluetoothAdapter mBluetoothAdapter;
	protected BluetoothGatt mBluetoothGatt;
	protected String mBluetoothDeviceAddress;
	/**
	 * Holds one of the codes below: disconnected 48, connecting 49, connected 50, write enabled
	 * 51.
	 */
	protected int mConnectionState = STATE_BLE_DISCONNECTED;

    public final static int STATE_BLE_CONNECTING = 49;
    public final static int STATE_BLE_CONNECTED = 50;
    public final static int STATE_BLE_DISCONNECTED = 48;
    public final static int STATE_BLE_ENABLE_WRITE = 51;
    
    BluetoothGattCharacteristic mNotifyCharacteristicWRITE;//发送服务特征、请求特征
    BluetoothGattCharacteristic mNotifyCharacteristicREAD;//接收服务特征、响应特征


	public BluetoothLeServer(Context context) {
		super();
		this.context = context;
		// initialize's result is not checked here. connect and the read/write helpers test
		// mBluetoothAdapter for null themselves.
		initialize();
	}

	/**
	 * The context is kept only from the first call; later calls return the same instance whatever
	 * context they pass.
	 */
	public static BluetoothLeServer getInstance(Context context) {
		if (mBluetoothLeServer == null) {
			mBluetoothLeServer = new BluetoothLeServer(context);
		}
		return mBluetoothLeServer;
	}

	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		// The adapter is fetched again on each call, even when the manager is already cached.
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	public void close() {
		// With no client, nothing changes, including mConnectionState. Otherwise disconnect sets
		// the state to disconnected, and the null client makes the next connect build a new one.
		if (mBluetoothGatt != null) {
			disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	public void startLEScanDevice(LeScanCallback mLeScanCallback) {
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	public void stopLEScanDevice(LeScanCallback mLeScanCallback) {
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	public boolean connect(final String address, BluetoothGattCallback mGattCallback) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Reconnects the existing client only for the same address. Example: after a drop from
		// "A", connect("A") calls mBluetoothGatt.connect(), while connect("B") builds a new client
		// below.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_BLE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// A client left from another device is closed first, so it holds no connection. autoConnect
		// false makes a direct attempt rather than waiting in the background for the device.
		if (mBluetoothGatt != null) mBluetoothGatt.close();
		mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_BLE_CONNECTING;
		// True means an attempt was started; success or failure arrives in the callback's
		// onConnectionStateChange.
		return true;
	}

	public void disconnect() {
		// The state is set to disconnected even when there is no client to disconnect.
		mConnectionState = STATE_BLE_DISCONNECTED;
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.disconnect();
	}

	public BluetoothGatt getBluetoothGatt() {
		return mBluetoothGatt;
	}

	public BluetoothGattCharacteristic getCharacteristicREAD() {
		return mNotifyCharacteristicREAD;
	}

	public BluetoothGattCharacteristic getCharacteristicWRITE() {
		return mNotifyCharacteristicWRITE;
	}

	public int getConnectionState() {
		return mConnectionState;
	}

	public String getDeviceAddress() {
		return mBluetoothDeviceAddress;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		if (mBluetoothGatt == null) return null;

		return mBluetoothGatt.getServices();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	public byte[] read() {
		readCharacteristic(mNotifyCharacteristicREAD);
		// The read is asynchronous, so this returns the value cached before the request; the new
		// value arrives in onCharacteristicRead.
		return mNotifyCharacteristicREAD.getValue();
	}

	//设置通知，enabled——是否有效，configUUID——起作用的描述
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled, String configUUID) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Enabling locally is not enough; the descriptor write tells the device to send or stop
		// notifications. A null characteristic or malformed UUID string is caught below.
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

		try {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
					UUID.fromString(configUUID));

			if (descriptor != null) {
				Log.e(TAG, "set descriptor"+descriptor+descriptor.getValue());
				// The standard notification values, chosen by enabled.
				descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				mBluetoothGatt.writeDescriptor(descriptor);
			}
		}catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public void setCharacteristicREAD(BluetoothGattCharacteristic mNotifyCharacteristicREAD) {
		this.mNotifyCharacteristicREAD = mNotifyCharacteristicREAD;
	}

	public void setCharacteristicWRITE(BluetoothGattCharacteristic mNotifyCharacteristicWRITE) {
		this.mNotifyCharacteristicWRITE = mNotifyCharacteristicWRITE;
	}

	public void setConnectionState(int mConnectionState) {
		this.mConnectionState = mConnectionState;
	}

	public void write(byte[] value) {
		// Does nothing before discovery has stored the write characteristic. Completion is
		// reported in onCharacteristicWrite.
		if (mNotifyCharacteristicWRITE != null) {
			mNotifyCharacteristicWRITE.setValue(value);
			writeCharacteristic(mNotifyCharacteristicWRITE);
		}
	}

	protected void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public BluetoothAdapter getBluetoothAdapter() {
		return mBluetoothAdapter;
	}
	
	public static void setNullForBluetoothLeServer() {
		// The old instance is not closed here; BLeService keeps its reference until its next start
		// request.
		mBluetoothLeServer = null;
	}
}
