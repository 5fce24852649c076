/*
 * Writes day records into the shared data source on a background thread, taking queued records one
 * at a time in the order their keys were last queued. Records are keyed by date followed by
 * half-day, so a record queued again for the same half-day replaces the pending one. In gradual
 * mode, records gather in a shared static list that is written out only when today's second
 * half-day record arrives; otherwise each record is written at once. Each write ends with message
 * code 11 to the handler.
 */
package com.aldara.asyn;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aldara.bean.DayData;
import com.aldara.esmoking.TabActivity;
import com.aldara.esmoking.fragments.MainFragment;
import com.melvolin.Constants;
import com.melvolin.PreferenceHelper;

import java.util.LinkedHashMap;

public class LoaderDeviceDataThread extends Thread {

	private Handler handler;
	LinkedHashMap<String, DayData> mTaskMap;
	private boolean mIsWait;
	private boolean mIsEnded;
	private boolean mIsNeedSleep = true;

	public LoaderDeviceDataThread(Handler handler, DayData dayData) {
		super();
		this.handler = handler;
		this.mTaskMap = new LinkedHashMap<String, DayData>();

		// Plain string concatenation of the two numbers, e.g. date 5 and half 1 give the key "51".
		String dataMark = "" + dayData.getDate() + dayData.getHalf_date();
		this.mTaskMap.put(dataMark, dayData);
	}
	/**
	 * @param isNeedSleep 是否慢慢加载（先累积数据，收到当天下半天数据后统一写入）
	 */
	public LoaderDeviceDataThread(Handler handler, DayData dayData,
			boolean isNeedSleep) {
		super();
		this.handler = handler;
		this.mIsNeedSleep = isNeedSleep;
		this.mTaskMap = new LinkedHashMap<String, DayData>();

		String dataMark = "" + dayData.getDate() + dayData.getHalf_date();
		this.mTaskMap.put(dataMark, dayData);
	}

	public void load(DayData dayData) {

		String dataMark = "" + dayData.getDate() + dayData.getHalf_date();

		// The map is changed only under this thread's lock, which run holds while it takes an
		// entry. Once run has ended, the data goes to a new thread of the same kind.
		synchronized (LoaderDeviceDataThread.this) {
			if (mIsEnded) {
				new LoaderDeviceDataThread(handler, dayData, mIsNeedSleep).start();
				return;
			}
			// Removing before putting moves a re-queued key to the end of the insertion order,
			// since a plain put would keep its old place.
			this.mTaskMap.remove(dataMark);
			this.mTaskMap.put(dataMark, dayData);
			Log.i("loader", "20131219-----notify----mIsWait:" + mIsWait);
			Log.i("loader", "20131219-----notify----dataMark:" + dataMark);
			this.notify();
		}
	}

	public void run() {
		Log.i("loader", "20131219----run");
		// The thread ends once the map is empty; a later load then starts a new thread.
		while (true) {
			mIsWait = false;
			try {
				String dataMark;
				DayData dayData;
				synchronized (this) {
					mIsEnded = this.mTaskMap.isEmpty();
					if (mIsEnded) break;
					dataMark = this.mTaskMap.keySet().iterator().next();
					// The entry leaves the map before it is handled, so a failure below drops that
					// record.
					dayData = this.mTaskMap.remove(dataMark);
				}
				Log.i("loader", "20131219----dataMark:" + dataMark);

				// 需要慢慢加载
				if(mIsNeedSleep){
					MainFragment.DeviceDataList.add(dayData);
					String todayStr = PreferenceHelper.get(TabActivity.myTabLayoutActivity,
							Constants.ESMOKING_TODAY);
					// Today's date is read from preferences and parsed; a missing or non-numeric
					// value throws, the catch below drops this record, and the list keeps the
					// earlier ones.
					if (dayData.getDate() == Integer.valueOf(todayStr)
							&& dayData.getHalf_date() == 1) {
						for (DayData deviceDayData : MainFragment.DeviceDataList) {
							TabActivity.myDataSource
									.insertOrUpdateDayData(deviceDayData);
						}

						Message msg = new Message();
						msg.what = 11;
						this.handler.sendMessage(msg);

						MainFragment.DeviceDataList.clear();
					}
				}else{
					// 不是慢慢加载，一次性加载
					TabActivity.myDataSource.insertOrUpdateDayData(dayData);

					Message msg = new Message();
					msg.what = 11;
					this.handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
