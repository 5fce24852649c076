/*
 * Watches system Bluetooth adapter state changes. When the adapter turns off, it drops the shared
 * BluetoothLeServer so that the next getInstance builds a new one. When it turns on, it sends
 * ACTION_GATT_STATE_ON to the app.
 */
package com.aldara.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvolin.Constants;

public class BluetoothChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
            BluetoothAdapter blueAdapter = BluetoothAdapter.getDefaultAdapter();
            // The state is read from the adapter at this moment, not from the broadcast's extras.
            int state = blueAdapter.getState();
            if (state == BluetoothAdapter.STATE_OFF) {
            	Log.i("bletrace", "20140103----蓝牙关闭");
            	BluetoothLeServer.setNullForBluetoothLeServer();
            } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
            	Log.i("bletrace", "20140103----蓝牙STATE_TURNING_ON");
            } else if (state == BluetoothAdapter.STATE_ON) {
            	Log.i("bletrace", "20140103----蓝牙开启");
            	
            	Intent intentForStateOn = new Intent(Constants.ACTION_GATT_STATE_ON);
        		context.getApplicationContext().sendBroadcast(intentForStateOn);
			}
		}
	}
}
