/*
 * Builds the "more" tab. onCreateView inflates frame_more and keeps its three setting rows and
 * exit button, and onStart stores the host activity as context and attaches the click listeners.
 * One shared listener routes the rows by view id to the device setting, info setting and about
 * screens, and the device screen is gated on the stored firmware version. The exit button asks for
 * confirmation, then wipes the stored account, device and measurement preferences, stops
 * BLeService, opens LoginActivity and finishes the tab host.
 */
package com.aldara.esmoking.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aldara.ble.BLeService;
import com.aldara.esmoking.AboutActivity;
import com.aldara.esmoking.DeviceSettingActivity;
import com.aldara.esmoking.R;
import com.aldara.esmoking.SettingActivity;
import com.aldara.esmoking.TabActivity;
import com.aldara.login.LoginActivity;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

public class MoreFragment extends Fragment {
	
    private static final String TAG = "MoreFragment";
    /**
     * Guards the Log.i calls in onCreate and onCreateView; since it is a constant true, those
     * calls always run.
     */
    private static final boolean D = true;
    
    /**
     * Set from getActivity() in onStart. Every listener below reads it, and because the listeners
     * are attached right after it is set, no click can see it null.
     */
    private Context context;

    private TextView more_exit_btn;
    
    private RelativeLayout more_device_setting_line;
    private RelativeLayout more_info_setting_line;
    private RelativeLayout more_about_line;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(D) Log.i(TAG, "1onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(D) Log.i(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.frame_more, container, false);
        
        // The lookups run on each onCreateView, so these fields always point at the most recently
        // inflated layout, which onStart then wires up.
        more_device_setting_line  =  (RelativeLayout)v.findViewById(R.id.more_device_setting_line);
        more_info_setting_line    =  (RelativeLayout)v.findViewById(R.id.more_info_setting_line);
        more_about_line           =  (RelativeLayout)v.findViewById(R.id.more_about_line);
        more_exit_btn             =  (TextView)v.findViewById(R.id.more_exit_btn);
        
        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
       
        // Order matters: context must be set before setListener exposes clicks that use it. Both
        // run on every onStart, and setting a listener again replaces the old one rather than
        // adding a second.
        initData();
        setListener();
    }
    
    
    private void initData(){
    	context = this.getActivity();
    }
    
    private void setListener(){
    	more_device_setting_line.setOnClickListener(btnClickListener);
    	more_info_setting_line.setOnClickListener(btnClickListener);
    	more_about_line.setOnClickListener(btnClickListener);
    	more_exit_btn.setOnClickListener(exitListener);
    }
    
    /**
     * Shared by the three rows; a click on any other id matches no case and does nothing.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent intent = new Intent();
            switch(v.getId()){
                case R.id.more_device_setting_line:{
                	// Device settings open only when the stored firmware version is at least 20.
                	// Below that, a short toast shows and nothing starts.
                	if(PreferenceHelper.getInt(context, Constants.ESMOKING_FIRMWARE_VERSION) < 20){
                		Toast.makeText(context, R.string.show_message_30, Toast.LENGTH_SHORT).show();
                		return;
                		
                	}
                	
                	intent.setClass(context, DeviceSettingActivity.class);
                	startActivity(intent);
                } break;
                
                case R.id.more_info_setting_line:{
                	intent.setClass(context, SettingActivity.class);
                	startActivity(intent);
                } break;
                
                case R.id.more_about_line:{
                	intent.setClass(context, AboutActivity.class);
                	startActivity(intent);
                } break;
                
            }
        }
    };
    
    /**
     * The cancel button passes a null listener, so it only closes the dialog and nothing is
     * cleared.
     */
    private View.OnClickListener exitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(MoreFragment.this.getResources().getString(
					R.string.show_message_23));
			builder.setPositiveButton(MoreFragment.this.getResources()
					.getString(R.string.common_confirm),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Confirm removes, in groups, the saved user id, name and password,
							// the paired Bluetooth MAC, the server and local VRP counts with their
							// voltage, resistance and power averages, and the last voltage,
							// resistance and power values.
							PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_ID);
							PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_NAME);
							PreferenceHelper.removePreference(context, Constants.ESMOKING_USER_PASSWORD);

							PreferenceHelper.removePreference(context, Constants.ESMOKING_BLUETOOTH_MAC);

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
							
							
							
							// The service is stopped through the host activity, which is still
							// alive here because it is only finished after LoginActivity has been
							// started.
							Intent serviceIntent = new Intent(context,BLeService.class);
							getActivity().stopService(serviceIntent);
							
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							startActivity(intent);

							// Finishes the tab host through its static reference, taking this
							// fragment with it; the login screen started just above stays in
							// front.
							TabActivity.myTabLayoutActivity.finishActivity();

						}
					});
			builder.setNegativeButton(MoreFragment.this.getResources().getString(
					R.string.common_cancel), null);
			AlertDialog alert = builder.create();
			alert.show();
		}

	};
    
}
