/*
 * Stores readings of voltage, resistance and power and keeps running averages of them in
 * preferences, running each job on a new thread. Storing a reading writes it to the shared data
 * source and folds it into a local count and three local averages. A server sync fetches the
 * server's count and averages, merges the local figures into them and posts the result back; when
 * the post is accepted, it clears the local figures and keeps the merged ones as the new server
 * figures. A third job reads the newest readings and hands them to the handler. Every instance
 * touches the local figures only under one static lock.
 */
package com.aldara.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.aldara.bean.VrpInfo;
import com.aldara.esmoking.TabActivity;
import com.melvolin.Constants;
import com.melvolin.HttpUtils;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AsynSmokeVrpLoader {
	
	/**
	 * Used for every preference read and write; the handler receives only the result of the
	 * newest-readings job.
	 */
	private Context context = null;
	private Handler handler;
	/** The local count and averages are read and written under this lock only. */
	private static final Object VRP_LOCAL_LOCK = new Object();
	
	/**
	 * Replaced on each call while earlier threads keep running unjoined, so several inserts can
	 * run at once and are ordered only by the lock.
	 */
	private InsertVrpDataThread insertVrpDataThread;

	private GetServerVrpDataThread getServerVrpDataThread;

	public AsynSmokeVrpLoader(Context context, Handler handler){
		this.context = context;
		this.handler=handler;
	}	
	
	/**
	 * Returns at once; the row is stored and the averages are updated later on a new thread.
	 */
	public void insertVrpData(VrpInfo vrpInfo){
		insertVrpDataThread=new InsertVrpDataThread(vrpInfo);
		insertVrpDataThread.start();
	}
	
	private VrpNewHundredDataThread vrpNewHundredDataThread;
	
	public void getVrpNewHundredData(){
		vrpNewHundredDataThread = new VrpNewHundredDataThread();
		vrpNewHundredDataThread.start();
	}
	
	public void getServerVrpData(){
		getServerVrpDataThread = new GetServerVrpDataThread();
		getServerVrpDataThread.start();
	}

	private class InsertVrpDataThread extends Thread {

		private VrpInfo vrpInfo;

		public InsertVrpDataThread(VrpInfo vrpInfo) {
			this.vrpInfo = vrpInfo;
		}

		@Override
		public void run() {
			// The row is written outside the lock, so only the preference figures are serialised,
			// not the data source inserts.
			TabActivity.myDataSource.insertVrpdata(vrpInfo);
			
			synchronized (VRP_LOCAL_LOCK) {
				//更新本地vrp数据中的数目、电压平均值、阻值平均值和功率平均值
				int vrpLocalNum = PreferenceHelper.getInt(context, Constants.VRP_LOCAL_NUM);
				//更新数目
				PreferenceHelper.setIntParam(context, Constants.VRP_LOCAL_NUM, vrpLocalNum+1);
			
				//更新电压平均值
				float voltageAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
				float curVoltageValue = (float) vrpInfo.getVoltage();
				// Rebuilds the old sum from count times average, adds the new value, divides by
				// the new count and rounds to one decimal. With count 2, average 3.5 and a new
				// reading of 4.2, this gives (7.0 + 4.2) / 3 = 3.733; times 10 that rounds to 37,
				// so 3.7 is stored.
				voltageAverageValue = (float) (Math.round(((vrpLocalNum*voltageAverageValue+curVoltageValue ) / (vrpLocalNum+1) )*10)/10.0);
				PreferenceHelper.setFloatParam(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE, voltageAverageValue);
			
				//更新阻值平均值
				float resistanceAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
				float curResistanceValue = (float) vrpInfo.getResistance();
				// Same incremental mean as for voltage, using the count read before it was
				// incremented.
				resistanceAverageValue = (float) (Math.round(((vrpLocalNum*resistanceAverageValue+curResistanceValue ) / (vrpLocalNum+1) )*10)/10.0);
				PreferenceHelper.setFloatParam(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE, resistanceAverageValue);
			
				//更新功率平均值
				float powerAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
				float curPowerValue = (float) vrpInfo.getPower();
				powerAverageValue = (float) (Math.round(((vrpLocalNum*powerAverageValue+curPowerValue ) / (vrpLocalNum+1) )*10)/10.0);
				PreferenceHelper.setFloatParam(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE, powerAverageValue);
			}
		}
	}
	
	/**
	 * 从服务端获取vrp数据
	 */
	private class GetServerVrpDataThread extends Thread {

		@Override
		public void run() {		
			// Codes "0" and "1" both count as success, but only "0" carries figures; with "1" the
			// merge below uses whatever server figures were stored earlier.
			boolean getVrpOk = false;//获取vrp是否成功(获取服务端数据是否成功)
			String access = PreferenceHelper.get(context,Constants.ESMOKING_USER_ACCESS);
			// Without a stored access value, nothing is fetched, merged or deleted.
			if(!StringUtils.isEmpty(access)){
				try{
					String url = Constants.ESMOKING_URL_GET_VRP_DATA;
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("access", access));
					String responseData = HttpUtils.httpPostData(url, nameValuePairs);
					if (StringUtils.isNotEmpty(responseData)){
						JSONObject jsonObj = new JSONObject(responseData);
						String code = jsonObj.getString("code");
						if("0".equals(code) || "1".equals(code)){
							getVrpOk = true;
						}
						if("0".equals(code)){
							// 获取当前vrp数据
							String voltageValue = jsonObj.getString("voltage");
							String resistanceValue = jsonObj.getString("resistance");
							String powerValue = jsonObj.getString("power");
							String num = jsonObj.getString("num");
							//将获取的vrp数据保存起来
							PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE, Float.valueOf(voltageValue));
							PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE, Float.valueOf(resistanceValue));
							PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE, Float.valueOf(powerValue));
							PreferenceHelper.setIntParam(context, Constants.VRP_SERVER_NUM, Integer.valueOf(num));
						}
					}		
					
					// Held from reading the local figures until they are cleared, so a reading stored
					// meanwhile waits and is counted in the next merge.
					synchronized (VRP_LOCAL_LOCK) {
						if(getVrpOk){
							//获取服务端vrp数据成功，更新服务端vrp数据
							//获取相关本地数据
							int vrpServerNum = PreferenceHelper.getInt(context, Constants.VRP_SERVER_NUM);
							int vrpLocalNum = PreferenceHelper.getInt(context, Constants.VRP_LOCAL_NUM);
						
							float vrpServerVoltageValue = PreferenceHelper.getFloat(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE);
							float vrpLocalVoltageAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
							// Weighted mean of both averages by their counts, rounded to one
							// decimal. For example, 10 server readings averaging 4.0 and 5 local
							// ones averaging 3.4 give (40 + 17) / 15 = 3.8. If both counts are
							// zero, the float division yields NaN, Math.round gives 0 and 0.0 is
							// sent.
							float voltageAverageValue = (float) (Math.round(((vrpServerNum*vrpServerVoltageValue+vrpLocalNum*vrpLocalVoltageAverageValue ) / (vrpServerNum+vrpLocalNum) )*10)/10.0);
						
							float vrpServerResistanceValue = PreferenceHelper.getFloat(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE);
							float vrpLocalResistanceAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
							float resistanceAverageValue = (float) (Math.round(((vrpServerNum*vrpServerResistanceValue+vrpLocalNum*vrpLocalResistanceAverageValue ) / (vrpServerNum+vrpLocalNum) )*10)/10.0);
						
							float vrpServerPowerValue = PreferenceHelper.getFloat(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE);
							float vrpLocalPowerAverageValue = PreferenceHelper.getFloat(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
							float powerAverageValue = (float) (Math.round(((vrpServerNum*vrpServerPowerValue+vrpLocalNum*vrpLocalPowerAverageValue ) / (vrpServerNum+vrpLocalNum) )*10)/10.0);
						
							url = Constants.ESMOKING_URL_UPDATE_VRP_DATA;
							List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
							nameValuePairs1.add(new BasicNameValuePair("access", access));
							nameValuePairs1.add(new BasicNameValuePair("voltage", String.valueOf(voltageAverageValue)));
							nameValuePairs1.add(new BasicNameValuePair("resistance", String.valueOf(resistanceAverageValue)));
							nameValuePairs1.add(new BasicNameValuePair("power", String.valueOf(powerAverageValue)));
							// The merged count is the sum of both counts, so the server total
							// grows by the readings gathered locally since the last accepted
							// merge.
							nameValuePairs1.add(new BasicNameValuePair("num", String.valueOf(vrpServerNum+vrpLocalNum)));
						
							responseData = HttpUtils.httpPostData(url, nameValuePairs1);
							if(StringUtils.isNotEmpty(responseData)){
								JSONObject jsonObj = new JSONObject(responseData);
								String code = jsonObj.getString("code");
								// Only an accepted update clears the local figures and keeps the
								// merged ones as server figures; on any other reply both sets stay
								// as they were, and the local readings are merged again on the
								// next sync.
								if("0".equals(code)){
									//清除本地vrp
									//清除本地vrp数据数目、电压平均值、阻值平均值和功率平均值
									PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_NUM);
									PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_VOLTAGE_AVERAGE_VALUE);
									PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_RESISTANCE_AVERAGE_VALUE);
									PreferenceHelper.removePreference(context, Constants.VRP_LOCAL_POWER_AVERAGE_VALUE);
								
									PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_VOLTAGE_AVERAGE_VALUE, voltageAverageValue);
									PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_RESISTANCE_AVERAGE_VALUE, resistanceAverageValue);
									PreferenceHelper.setFloatParam(context, Constants.VRP_SERVER_POWER_AVERAGE_VALUE, powerAverageValue);
									PreferenceHelper.setIntParam(context, Constants.VRP_SERVER_NUM, vrpServerNum+vrpLocalNum);	
								}
							}
						}		
					}
					//删除旧的历史vrp数据
					TabActivity.myDataSource.deleteVrpOldData();
				}catch (JSONException e){
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}

	private class VrpNewHundredDataThread extends Thread {

		Message msg;

		public VrpNewHundredDataThread() {
			// The message is built in the constructor, so each thread object sends exactly one.
			msg = new Message();
		}

		@Override
		public void run() {
			List<VrpInfo> list = TabActivity.myDataSource
					.getVrpNewHundredData();
			// Code 10 tells the handler that obj holds the list of newest readings; sendMessage
			// delivers it on the handler's own thread.
			msg.what = 10;
			msg.obj = list;
			handler.sendMessage(msg);
		}

	}

}
