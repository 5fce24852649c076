/*
 * Lets the user rename the connected device and set its password over Bluetooth LE. Saved name and
 * password prefill the fields; confirm checks that the connection allows writing, then sends a
 * name command. Device replies arrive as ACTION_DATA_AVAILABLE broadcasts, and the first byte
 * picks the action: 139 sends the password command, 142 saves name and password and offers a
 * logout. The receiver is registered in onCreate and unregistered in onDestroy, so it lives
 * exactly as long as the activity.
 */
package com.aldara.esmoking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldara.ble.BLeService;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.login.LoginActivity;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;

/**
 * Set device name and password
 */
public class DeviceSettingActivity extends Activity{
	
	private TextView top_back_text;
	private Button top_confirm_btn;
	private EditText device_name_text, device_psd_text;
	
	/**
	 * Values read from preferences in initData and used only to prefill the fields.
	 */
	private String oldDeviceName, oldDevicePassword;
	/**
	 * Captured when confirm is pressed and read later by analysisData, so replies use the last
	 * submitted text.
	 */
	private String inputDeviceName, inputDevicePassword;
		
	/**
	 * Set in initData; the listeners, receiver and dialog all use it.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_setting);
		
		findViewsById();
		initData();
		setListener();
		
		this.registerBroadcast();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Matches the registration in onCreate; an unregistered receiver would throw here.
		unregisterReceiver(receiver);
	}
	
	private void findViewsById(){
		top_back_text = (TextView) findViewById(R.id.top_back_text);
		top_confirm_btn = (Button) findViewById(R.id.top_confirm_btn);
		
		device_name_text = (EditText) findViewById(R.id.device_name_text);
		device_psd_text = (EditText) findViewById(R.id.device_psd_text);
	}
	
	private void initData(){
		context = DeviceSettingActivity.this;
		
		oldDeviceName = PreferenceHelper.get(context, Constants.ESMOKING_USER_NAME);
		if(StringUtils.isNotEmpty(oldDeviceName)){
			device_name_text.setText(oldDeviceName);
		}
		
		oldDevicePassword = PreferenceHelper.get(context, Constants.ESMOKING_USER_PASSWORD);
		if(StringUtils.isNotEmpty(oldDevicePassword)){
			device_psd_text.setText(oldDevicePassword);
		}
	}
	
	private void setListener(){
		top_back_text.setOnClickListener(backListener);
		top_confirm_btn.setOnClickListener(confirmListener);
	}
	
	private void registerBroadcast(){
		IntentFilter intentFilter = new IntentFilter();
		// Only this action is delivered to the receiver.
		intentFilter.addAction(Constants.ACTION_DATA_AVAILABLE);
		
		registerReceiver(receiver, intentFilter);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if(Constants.ACTION_DATA_AVAILABLE.equals(action)){
				byte[] data = intent.getByteArrayExtra(Constants.EXTRA_DATA);
				
				analysisData(data);
			}
		}
	};
	
	/**
	 * analysis data from device
	 * @param bytes
	 */
	private void analysisData(byte[] bytes){
		// A null or empty payload is ignored.
		if(bytes != null && bytes.length > 0){

			// Masking turns the signed byte into 0 to 255, so values above 127 match the case
			// labels instead of reading as negative.
			int value = bytes[0] & 0xFF;
			switch (value) {
			case 142:
			{
				// The name is saved every time, but the password only when non-empty, so an empty
				// field keeps the old saved password.
				PreferenceHelper.setParam(context, Constants.ESMOKING_USER_NAME, inputDeviceName);
				if(StringUtils.isNotEmpty(inputDevicePassword)){
					PreferenceHelper.setParam(context, Constants.ESMOKING_USER_PASSWORD, inputDevicePassword);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(getResources().getString(R.string.show_message_34));
				builder.setPositiveButton(getResources().getString(R.string.common_yes), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing yes clears the stored login, the Bluetooth address and all
						// saved voltage, resistance and power values before sending the user back
						// to login.
						PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_ID);
						PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_NAME);
						PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_PASSWORD);
						
						PreferenceHelper.removePreference(context, Constants.ESMOKING_BLUETOOTH_MAC);
						
						//VRP
						PreferenceHelper.removePreference(context, Constants.VRP_SERVER_NUM);
						PreferenceHelper.removePreference(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE);
						PreferenceHelper.removePreference(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE);
						PreferenceHelper.removePreference(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE);
						
						PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_NUM);
						PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
						PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
						PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
						
						PreferenceHelper.removePreference(context, Constants.ESMOKING_VOLTAGE_VALUE);
						PreferenceHelper.removePreference(context, Constants.ESMOKING_RESISTANCE_VALUE);
						PreferenceHelper.removePreference(context, Constants.ESMOKING_POWER_VALUE);
						
						//stop BLE service
						Intent serviceIntent = new Intent(context, BLeService.class);
						// Stops the BLE service so no connection stays open after logout.
						stopService(serviceIntent);
						
						//finish other activity
						Intent broadcastIntent = new Intent(Constants.ACTION_FINISH_ACTIVITY);
						// Other activities that listen for this action can close themselves.
						sendBroadcast(broadcastIntent);
						
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						
						DeviceSettingActivity.this.finish();

					}
				});
				// No just closes the dialog; the name and password saved above stay saved.
				builder.setNegativeButton(getResources().getString(R.string.common_no), null);
				AlertDialog alert = builder.create();
				alert.show();

				break;
			}
			case 139:
			{

				// Seven bytes: command byte 0x3E, then six password characters, padded with 0xFF
				// when shorter and cut off when longer; "1234" gives 3E 31 32 33 34 FF FF.
				byte[] bytes_set_password = new byte[7];
				bytes_set_password[0] = 0x3E;
				for(int i=0;i<6;i++){
					if(i<inputDevicePassword.length()){
						// The cast keeps only the low 8 bits of each char.
						bytes_set_password[1+i] = (byte)inputDevicePassword.charAt(i);
					} else{
						bytes_set_password[1+i] = (byte)0xFF;
					}
				}
				BluetoothLeServer.getInstance(context.getApplicationContext()).write(bytes_set_password);
				
				break;
			}
			}
		}
	}

	/**
	 * back
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			DeviceSettingActivity.this.finish();
			
		}
	};
	
	
	/**
	 * confirm
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			inputDeviceName = device_name_text.getText().toString();
			inputDevicePassword = device_psd_text.getText().toString();
			
			// The singleton is fetched with the application context so it does not hold this
			// activity.
			int device_state = BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState();
			// Only connection state STATE_BLE_ENABLE_WRITE allows a write; any other state shows a
			// message and sends nothing.
			if(device_state != BluetoothLeServer.STATE_BLE_ENABLE_WRITE){
				Toast.makeText(context, R.string.show_message_31, Toast.LENGTH_SHORT).show();
				
			} else{
				// An empty name shows a message and sends nothing.
				if(StringUtils.isEmpty(inputDeviceName)){
					Toast.makeText(context, R.string.show_message_32, Toast.LENGTH_SHORT).show();
					
				} else{
					//set device name
					byte[] bytes_set_name = new byte[16];
					bytes_set_name[0] = 0x3B;
					for(int i=0;i<15;i++){
						if(i<inputDeviceName.length()){
							bytes_set_name[1+i] = (byte)inputDeviceName.charAt(i);
						} else{
							bytes_set_name[1+i] = (byte)0xFF;
						}
					}
					// Only the name is sent here; the password is sent later, when a reply with
					// first byte 139 arrives.
					BluetoothLeServer.getInstance(context.getApplicationContext()).write(bytes_set_name);
					
				}
			}
		}
	};
}
