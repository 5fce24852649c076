/*
 * Runs each smoke-data query and sync on its own background thread and reports results to the
 * supplied Handler as a Message whose what code names the job: 10 for today, 12 for yesterday, 20
 * for plan data, 30 for finished plan writes, and 40 for the range from last year to today. The
 * local queries read the ESMOKING_TODAY preference, which DataFromDeviceThread sets from the
 * system date before sending read commands to the device. CheckServerDataThread needs a stored
 * access value. It fills older local history from the server, then uploads local days the server
 * lacks.
 */
package com.aldara.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aldara.bean.DayData;
import com.aldara.bean.DayDataHelper;
import com.aldara.ble.BluetoothLeServer;
import com.aldara.esmoking.TabActivity;
import com.melvolin.Constants;
import com.melvolin.DateUtil;
import com.melvolin.HttpUtils;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;
import com.melvolin.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 量图的异步加载
 * 
 */
public class AsynSmokeDataLoader {

	/**
	 * The context is used for preference reads and to reach the Bluetooth singleton. The handler
	 * receives every result Message, and the receiver tells the jobs apart by the what code.
	 */
	private Context context = null;
	private Handler handler;

	/**
	 * Each field holds the most recently started thread of its kind. A new call replaces the
	 * reference without stopping an earlier thread, and each getter returns null until its starter
	 * has been called.
	 */
	private AllDataFromSqliteThread allDataFromSqliteThread;
	private TodayDataFromDBThread todayDataFromDBThread;
	private YesterdayDataFromDBThread yesterdayDataFromDBThread;
	private DataFromDeviceThread dataFromDeviceThread;
	private PlanDataFromSqliteThread planDataFromSqliteThread;
	private InsertPlanValueThread insertPlanValueThread;
	private CheckServerDataThread checkServerDataThread;

	public TodayDataFromDBThread getTodayDataFromDBThread() {
		return todayDataFromDBThread;
	}

	public YesterdayDataFromDBThread getYesterdayDataFromDBThread() {
		return yesterdayDataFromDBThread;
	}

	public PlanDataFromSqliteThread getPlanDataFromSqliteThread() {
		return planDataFromSqliteThread;
	}

	public InsertPlanValueThread getInsertPlanValueThread() {
		return insertPlanValueThread;
	}

	public AsynSmokeDataLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * The today and yesterday queries both read ESMOKING_TODAY, so they see the date saved by the
	 * last device sync.
	 */
	public void getTodayDataFromDB() {

		todayDataFromDBThread = new TodayDataFromDBThread();
		todayDataFromDBThread.start();

	}

	public void getYesterdayDataFromDB() {

		yesterdayDataFromDBThread = new YesterdayDataFromDBThread();
		yesterdayDataFromDBThread.start();

	}

	public void getDataFromDevice() {

		dataFromDeviceThread = new DataFromDeviceThread();
		dataFromDeviceThread.start();

	}

	public void getPlanData() {

		planDataFromSqliteThread = new PlanDataFromSqliteThread();
		planDataFromSqliteThread.start();

	}

	/**
	 * The list is stored by reference and read later on the worker thread, so changes the caller
	 * makes meanwhile are visible to it.
	 */
	public void insertPlanValue(List<DayData> list) {

		insertPlanValueThread = new InsertPlanValueThread(list);
		insertPlanValueThread.start();

	}

	public void getAllDataFromSqlite() {
		allDataFromSqliteThread = new AllDataFromSqliteThread();
		allDataFromSqliteThread.start();

	}

	/**
	 * 检查更新服务器上的历史数据
	 */
	public void checkServerData() {
		checkServerDataThread = new CheckServerDataThread();
		checkServerDataThread.start();

	}

	/**
	 * 检查更新服务器上的历史数据
	 */
	private class CheckServerDataThread extends Thread {

		@Override
		public void run() {

			try {
				// Waits five seconds before any network work. An interrupt during the wait lands
				// in the InterruptedException catch and skips the whole sync.
				sleep(5000);

				String useraccess = PreferenceHelper.get(context,
						Constants.ESMOKING_USER_ACCESS);

				// Without a stored access value nothing is downloaded or uploaded.
				if (!StringUtils.isEmpty(useraccess)) {

					// 本地Sqlite中最早的日期
					int mindate = TabActivity.myDataSource.getMinDate();

					// ESMOKING_TODAY is a yyyyMMdd string. For year Y, fromdate becomes the
					// integer made of Y-1 followed by 0101, the first day of the previous year.
					String today = PreferenceHelper.get(context,
							Constants.ESMOKING_TODAY);

					// 当前年
					int year = Integer.valueOf(today.substring(0, 4));
					// 显示去年数据
					int fromdate = Integer.valueOf(String.valueOf(year - 1)
							+ "0101");

					// 从服务器取去年年初到本地最早日期前一天的数据
					String url = Constants.ESMOKING_URL_GET_DATA;

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("access", useraccess));
					params.add(new BasicNameValuePair("fromdate", String
							.valueOf(fromdate)));
					// The download ends the day before the oldest local date, so it fills the gap
					// between the start of last year and the oldest local record without
					// overlapping it.
					params.add(new BasicNameValuePair("todate", DateUtil
							.getDifferDate(String.valueOf(mindate), -1)));

					String result = HttpUtils.httpPostData(url, params);

					if (StringUtils.isNotEmpty(result)) {

						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.getString("code");
						if ("0".equals(code)) {

							JSONArray arrays = jsonObj.getJSONArray("data");

							// Days are inserted one at a time. A JSONException on any element
							// keeps the inserts already made but skips the whole upload phase
							// below.
							for (int i = 0; i < arrays.length(); i++) {

								JSONObject object = arrays.getJSONObject(i);

								DayData dayData = DayDataHelper
										.formatJsonToObject(object);

								// 将数据插入到本地Sqlite中
								TabActivity.myDataSource
										.insertOneDaydata(dayData);

							}

						}

					}

					// Upload phase: the thread asks the server for the latest date it holds.
					url = Constants.ESMOKING_URL_MAX_DATE;

					params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("access", useraccess));

					result = HttpUtils.httpPostData(url, params);

					if (StringUtils.isNotEmpty(result)) {

						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.getString("code");
						if ("0".equals(code)) {

							String maxdate1 = jsonObj.getString("maxdate");
							// A maxdate of "0" stays 0, so the range starts at 0 and takes every
							// local day up to yesterday. Otherwise the range starts the day after
							// the server's latest date.
							if (!"0".equals(maxdate1)) {
								maxdate1 = DateUtil.getDifferDate(maxdate1, 1);
							}

							// Yesterday is the upper bound, so today's record is left out of the
							// upload.
							String todate1 = DateUtil.getSpecifyDay(-1);

							JSONArray array = DayDataHelper
									.formatListToJsonArray(TabActivity.myDataSource
											.getDataByDateRange(
													Integer.valueOf(maxdate1),
													Integer.valueOf(todate1)));
							url = Constants.ESMOKING_URL_UPDATE_DATA;

							params = new ArrayList<NameValuePair>();

							params.add(new BasicNameValuePair("access",
									useraccess));
							params.add(new BasicNameValuePair("data", array
									.toString()));

							// The update response is only logged, and no Message reaches the
							// handler from this thread.
							result = HttpUtils.httpPostData(url, params);

							Log.i("esmoking", "20140212----" + array.toString());
							Log.i("esmoking", "20140212----" + result);

						}

					}

				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private class AllDataFromSqliteThread extends Thread {

		/**
		 * Each thread instance owns one Message, which it fills and sends once at the end of run.
		 */
		private Message msg = new Message();

		@Override
		public void run() {

			String today = PreferenceHelper.get(context,
					Constants.ESMOKING_TODAY);

			// 当前年
			int year = Integer.valueOf(today.substring(0, 4));
			// 显示去年数据
			int fromdate = Integer.valueOf(String.valueOf(year - 1) + "0101");

			List<DayData> allDayDataList = TabActivity.myDataSource
					.getDataByDateRange(fromdate, Integer.valueOf(today));

			// arg1 carries the start date of the list, so the receiver knows where the range
			// begins without reading it from the data.
			msg.what = 40;
			msg.obj = allDayDataList;
			msg.arg1 = fromdate;

			handler.sendMessage(msg);

		}
	};

	/**
	 * 查询数据库中的当天数据
	 * 
	 * 
	 */
	private class TodayDataFromDBThread extends Thread {

		private Message msg = new Message();

		@Override
		public void run() {

			String today = PreferenceHelper.get(context,
					Constants.ESMOKING_TODAY);

			// 查询本地Sqlite
			DayData todayDayData = TabActivity.myDataSource
					.getDataByOneDate(Integer.valueOf(today));

			// obj is whatever getDataByOneDate returns for the stored today value.
			msg.what = 10;
			msg.obj = todayDayData;

			handler.sendMessage(msg);

		}
	};

	/**
	 * 查询数据库中的昨天数据
	 * 
	 * 
	 */
	private class YesterdayDataFromDBThread extends Thread {

		private Message msg = new Message();

		@Override
		public void run() {

			String today = PreferenceHelper.get(context,
					Constants.ESMOKING_TODAY);

			// Yesterday is derived from the stored ESMOKING_TODAY, not from the system clock.
			String yesterday = DateUtil.getDifferDate(today, -1);

			// 查询本地Sqlite
			DayData yesterdayDayData = TabActivity.myDataSource
					.getDataByOneDate(Integer.valueOf(yesterday));

			msg.what = 12;
			msg.obj = yesterdayDayData;

			handler.sendMessage(msg);

		}
	};

	/**
	 * 获取量图的计划数据
	 * 
	 * 
	 */
	private class PlanDataFromSqliteThread extends Thread {

		private Message msg = new Message();

		@Override
		public void run() {

			List<DayData> planDataList = TabActivity.myDataSource.getPlanData();

			// what 20 carries the plan list as getPlanData returns it.
			msg.what = 20;
			msg.obj = planDataList;

			handler.sendMessage(msg);

		}
	};

	/**
	 * 插入or更新量图的计划值数据
	 * 
	 * 
	 */
	private class InsertPlanValueThread extends Thread {

		private Message msg = new Message();

		private List<DayData> list;

		public InsertPlanValueThread(List<DayData> list) {
			this.list = list;
		}

		@Override
		public void run() {

			// Each DayData is written separately. what 30 is sent only after the loop ends and
			// carries no object.
			for (int i = 0; i < list.size(); i++) {

				TabActivity.myDataSource.insertOrUpdatePlanValue(list.get(i));

			}

			msg.what = 30;

			handler.sendMessage(msg);

		}
	};

	/**
	 * 从设备获得量图数据
	 * 
	 * 
	 */
	private class DataFromDeviceThread extends Thread {

		@Override
		public void run() {

			// This write sets the day that every other thread in this class treats as today.
			String today = DateUtil.getToday();

			// 保存当前同步数据的结束时间
			PreferenceHelper.setParam(context, Constants.ESMOKING_TODAY, today);

			List<String> list = new ArrayList<String>();

			int maxdatenoactual = TabActivity.myDataSource.getMaxDateNoActual();

			// When the latest date without actual values is nonzero and not after today, the dates
			// to read come from Util.getMaxDateToToday starting there. Otherwise only the stored
			// today is read.
			if (maxdatenoactual != 0
					&& maxdatenoactual <= Integer.valueOf(today)) {
				list = Util.getMaxDateToToday(String.valueOf(maxdatenoactual));
			} else {
				list.add(PreferenceHelper.get(context,
						Constants.ESMOKING_TODAY));
			}

			for (String itemDate : list) {

				// For a yyyyMMdd string, characters 2-3 give the two-digit year, 4-5 the month and
				// 6-7 the day. Each is cast into one byte of the command.
				int year = Integer.valueOf(itemDate.substring(2, 4));
				int month = Integer.valueOf(itemDate.substring(4, 6));
				int day = Integer.valueOf(itemDate.substring(6, 8));

				// 上午数据
				byte[] buffer = new byte[5];
				// 取指令
				buffer[0] = 0x35;

				buffer[1] = (byte) day;
				buffer[2] = (byte) month;
				// 减去默认年2000
				buffer[3] = (byte) year;

				// 上午
				buffer[4] = 0x00;
				// 下午
				byte[] buffer1 = new byte[] { 0x35, (byte) day, (byte) month,
						// 减去默认年2000
						(byte) year,

						0x01 };

				// 发送读取上午
				BluetoothLeServer.getInstance(context.getApplicationContext())
						.write(buffer);

				// 两次写入之间间隔200毫秒
				try {
					// The pause separates the two writes for each date. If interrupted, the stack
					// trace is printed and the second write still follows.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// 发送读取下午
				BluetoothLeServer.getInstance(context.getApplicationContext())
						.write(buffer1);

			}

		}
	};

}
