/*
 * Copies each GATT write to the matching device and reports a new link connected.
 */
package com.aldara.stub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.aldara.ble.BluetoothLeServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * STAND-IN for the host's GATT link (Robolectric's shadow keeps only the latest write): every
 * write also reaches the device stand-in, and a new link is reported connected once the app holds
 * it, as the OS would report it a moment after connectGatt returned.
 */
@Implements(BluetoothGatt.class)
public class ShadowGattPeer extends ShadowBluetoothGatt {

	@RealObject
	private BluetoothGatt realGatt;

	@Override
	@Implementation
	protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		byte[] bytes = characteristic.getValue();
		boolean written = super.writeCharacteristic(characteristic);
		EcigDevice device = EcigDevice.current;
		if (device != null && realGatt.getDevice().getAddress().equals(device.address)) {
			device.receive(bytes);
		}
		return written;
	}

	@Override
	public void setGattCallback(BluetoothGattCallback callback) {
		super.setGattCallback(callback);
		EcigDevice device = EcigDevice.current;
		if (device != null && realGatt.getDevice().getAddress().equals(device.address)) {
			device.attach(realGatt);
			reportConnected();
		}
	}

	private void reportConnected() {
		// Unlike Android, the connection is reported only once the app's server holds this link,
		// checked every 50 ms.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				BluetoothGatt held = BluetoothLeServer.getInstance(RuntimeEnvironment.getApplication())
						.getBluetoothGatt();
				if (held == null) {
					reportConnected();
				} else if (held == realGatt) {
					notifyConnection(realGatt.getDevice().getAddress());
				}
			}
		}, 50);
	}
}
