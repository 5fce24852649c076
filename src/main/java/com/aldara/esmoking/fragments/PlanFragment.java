/*
 * Shows the daily smoking plan as a list, lets the user edit one day's value, and pushes the first
 * seven plan values to the Bluetooth device. onStart sets the context, creates loaders that all
 * report to one Handler, logs the stored user in, registers for the refresh-plan broadcast and
 * attaches listeners; onResume and that broadcast both request plan data. The handler's what 20
 * reply stores the list in dataList and renders it, and what 30 resends the seven values when the
 * edited row lies among them. The setting icon opens PlanSettingActivity with a start date worked
 * out during rendering.
 */
package com.aldara.esmoking.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aldara.asyn.AsynSmokeDataLoader;
import com.aldara.asyn.AsynSmokeUserLoader;
import com.aldara.bean.DayData;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.esmoking.PlanSettingActivity;
import com.aldara.esmoking.R;
import com.melvolin.Constants;
import com.melvolin.Dat;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;
import com.melvolin.Util;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class PlanFragment extends Fragment {

	private static final String TAG = "PlanFragment";
	private static final boolean D = true;

	private Context context = null;

	private TextView plan_show_no_plan_text;
	private ListView plan_show_list;

	private ImageView top_setting_img;

	private AsynSmokeUserLoader asynSmokeUserLoader;
	private AsynSmokeDataLoader asynSmokeDataLoader;

	private PlanFragmentAdapter adapter;

	/**
	 * Last list delivered by the handler. The adapter, the edit dialog (which changes items in
	 * place) and the device push all share it.
	 */
	private List<DayData> dataList;

	/**
	 * Row index of the last clicked item; case 30 reads it to decide whether the edited day is
	 * among the seven sent to the device.
	 */
	private int updatePosition;

	/**
	 * Empty until solvePlanData runs; the setting icon does nothing while it is empty.
	 */
	private String planSettingStartDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (D)
			Log.i(TAG, "1onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (D)
			Log.i(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.frame_plan, container, false);

		top_setting_img = (ImageView) v
				.findViewById(R.id.top_setting_img);
		plan_show_no_plan_text = (TextView) v
				.findViewById(R.id.plan_show_no_plan_text);
		plan_show_list = (ListView) v.findViewById(R.id.plan_show_list);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();

		initData();
		registerBroadcast();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the plan each time the fragment returns to the foreground, so the list reflects
		// edits made elsewhere, such as in PlanSettingActivity; the reply arrives as handler
		// message 20.
		asynSmokeDataLoader.getPlanData();
	}
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerBroadcast in onStart; after this the refresh broadcast no longer
        // reaches the receiver.
        getActivity().unregisterReceiver(receiver);   
    }

	private void initData() {
		context = this.getActivity();

		// A fresh data loader is built on each onStart, while the user loader is made once and
		// kept; both post their results to the same handler.
		asynSmokeDataLoader = new AsynSmokeDataLoader(context, handler);

		if (null == asynSmokeUserLoader)
			asynSmokeUserLoader = new AsynSmokeUserLoader(context, handler);

		String userid = PreferenceHelper.get(context,
				Constants.ESMOKING_USER_ID);
		// Runs the login without a password using the saved user id, on every onStart.
		asynSmokeUserLoader.userNoAuthLogin(userid);
	}

	private void setListener() {
		top_setting_img.setOnClickListener(planSettingListener);
		plan_show_list.setOnItemClickListener(listItemClick);
	}
	
	private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_REFRESH_PLAN_LIST);
        getActivity().registerReceiver(receiver, intentFilter);
    }
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Constants.ACTION_REFRESH_PLAN_LIST.equals(action)){
            	asynSmokeDataLoader.getPlanData();
            }
        }

    };

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// dataList is set before solvePlanData because the adapter built there reads dataList,
			// not its argument.
			case 20: {
				@SuppressWarnings("unchecked")
				List<DayData> list = (List<DayData>) msg.obj;
				dataList = list;
				solvePlanData(list);
			}
				break;

			case 30:{
				// Only rows 0 to 6 go to the device. Editing row 3 resends the plan and broadcasts
				// a today refresh, while editing row 9 changes nothing on the device.
				if (updatePosition < 7) {
					solvePlanDataToDevice(dataList);

                    Intent intent = new Intent(Constants.ACTION_REFRESH_TODAY_DATA);
                    context.sendBroadcast(intent);
				}
			} break;
				
			}

		}
	};

	private View.OnClickListener planSettingListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The confirm dialog appears only once a plan load has set a start date.
			if (!StringUtils.isEmpty(planSettingStartDate)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(PlanFragment.this.getResources().getString(
						R.string.show_message_14));
				builder.setPositiveButton(PlanFragment.this.getResources()
						.getString(R.string.common_confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent intent = new Intent(context,
										PlanSettingActivity.class);
								intent.putExtra("startDate", planSettingStartDate);
								getActivity().startActivity(intent);

							}
						});
				builder.setNegativeButton(PlanFragment.this.getResources().getString(
						R.string.common_cancel), null);
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

	};

	private void solvePlanData(List<DayData> list) {
		// No rows, or a first row with plan -1, count as no plan: the empty text shows and a new
		// plan would start on the stored today date.
		if (list.size() == 0 || list.get(0).getNum_plan() == -1) {
			plan_show_no_plan_text.setVisibility(View.VISIBLE);
			plan_show_list.setVisibility(View.GONE);

			planSettingStartDate = PreferenceHelper.get(context, Constants.ESMOKING_TODAY);

		} else {
			plan_show_no_plan_text.setVisibility(View.GONE);
			plan_show_list.setVisibility(View.VISIBLE);

			// Otherwise the new plan starts from the last row's date, shifted by 1 through
			// Util.getDifferDate.
			int maxDate = list.get(list.size() - 1).getDate();
			planSettingStartDate = Util.getDifferDate(String.valueOf(maxDate),
					1);

			adapter = new PlanFragmentAdapter(context, dataList);
			plan_show_list.setAdapter(adapter);
		}
		
		String settingPlan = PreferenceHelper.get(context, Constants.ESMOKING_SETTING_PLAN);
		// A stored flag of "1" pushes this list to the device once, then is reset to "0" so later
		// reloads do not resend it.
		if("1".equals(settingPlan)){
			solvePlanDataToDevice(list);
			
			PreferenceHelper.setParam(context, Constants.ESMOKING_SETTING_PLAN, "0");
		}
	}

	private void solvePlanDataToDevice(List<DayData> list) {

		// Nothing is written when there is no plan; this is the same test as in solvePlanData.
		if (list.size() == 0 || list.get(0).getNum_plan() == -1) {

		} else {

			List<DayData> sevenList = new ArrayList<DayData>();

			// Keeps at most the first seven rows, indices 0 to 6.
			for (int i = 0; i < list.size(); i++) {
				if (i > 6) {
					break;
				}
				sevenList.add(list.get(i));
			}

			// Command 0x36, then up to seven 2-byte plan values, rest padded with 0xff
			byte[] planValuebytes = new byte[15];
			planValuebytes[0] = 0x36;
			int num = 1;
			for (int i = 0; i < sevenList.size(); i++) {
				DayData mDayData = sevenList.get(i);
				byte[] valueBytes = Dat.toByte(mDayData.getNum_plan(), 2);
				planValuebytes[num] = valueBytes[0];
				num++;
				planValuebytes[num] = valueBytes[1];
				num++;
			}

			// Example: with three plan days, bytes 1 to 6 hold values, num ends at 7, and bytes 7
			// to 14 become 0xff. With seven days num reaches 15 and nothing is padded.
			for (int i = num; i < 15; i++) {
				planValuebytes[i] = (byte) 0xff;
			}
			
			BluetoothLeServer.getInstance(context.getApplicationContext()).write(planValuebytes);
		}
	}

	private AdapterView.OnItemClickListener listItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			updatePosition = position;

			// The row's date text is shown in the dialog, and its tag, read as a String, is
			// compared with the stored today value to spot today's row.
			TextView dateText = (TextView) view
					.findViewById(R.id.plan_item_date_text);
			makeDialog(position, dateText.getText().toString(), (String) dateText.getTag());
		}

	};

	private void makeDialog(final int position, String dateStr, final String tag) {

		final Dialog dialog = new Dialog(context, R.style.newDialogTheme);
		dialog.setContentView(R.layout.dialog_plan_modify);

		TextView dateText = (TextView) dialog
				.findViewById(R.id.plan_dialog_date_text);
		dateText.setText(dateStr);

		final EditText valueText = (EditText) dialog
				.findViewById(R.id.plan_dialog_value_text);

		TextView confirmText = (TextView) dialog
				.findViewById(R.id.plan_dialog_confirm_btn);
		TextView cancelText = (TextView) dialog
				.findViewById(R.id.plan_dialog_cancel_btn);

		confirmText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String valueStr = valueText.getText().toString();
				if (D)Log.i("PlanValue", "value:" + valueStr);
				// Empty input skips every check and just closes the dialog with no change.
				if (StringUtils.isNotEmpty(valueStr)) {
					// Text that is not a decimal int, such as a value above 2147483647, is no valid
					// plan.
					int value;
					try {
						value = Integer.valueOf(valueStr);
					} catch (NumberFormatException e) {
						Toast.makeText(context, R.string.show_message_27, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Editing requires connection state STATE_BLE_ENABLE_WRITE. Each rejected check returns before
					// dismiss, so the dialog stays open for another try.
					if(BluetoothLeServer.STATE_BLE_ENABLE_WRITE != BluetoothLeServer.getInstance(context.getApplicationContext()).getConnectionState()){
						Toast.makeText(context, R.string.show_message_31, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Zero and negative values are refused.
					if (value <= 0) {
						Toast.makeText(context, R.string.show_message_27, Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// For today's row the plan may not drop below what MainFragment has counted so
					// far: with 12 already smoked, 10 is refused and 12 accepted.
					if (tag.equals(PreferenceHelper.get(context,
							Constants.ESMOKING_TODAY))
							&& value < MainFragment.todayActualNum) {
						Toast.makeText(context, R.string.show_message_25, Toast.LENGTH_SHORT)
								.show();
						return;
					}

					// The item is changed in place and redrawn before saving; only this one day is
					// handed to insertPlanValue.
					DayData dayData = dataList.get(position);
					dayData.setNum_plan(value);
					adapter.notifyDataSetChanged();

					List<DayData> updateDataList = new ArrayList<DayData>();
					updateDataList.add(dayData);
					asynSmokeDataLoader.insertPlanValue(updateDataList);
				}
				dialog.dismiss();
			}
		});

		cancelText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

}
