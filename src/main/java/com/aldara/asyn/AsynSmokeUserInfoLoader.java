/*
 * Loads and saves the user's profile over HTTP on background threads, using the access value kept
 * in preferences. getUserInfo posts that value, parses the reply into a UserInfo and reports it
 * through the handler. updateUserInfo reads a '#'-separated profile string from preferences and
 * posts its fields, sending no message back. Neither thread does anything when no access value is
 * stored.
 */
package com.aldara.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.aldara.bean.UserInfo;
import com.melvolin.Constants;
import com.melvolin.HttpUtils;
import com.melvolin.PreferenceHelper;
import com.melvolin.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户信息的异步加载
 * 
 */
public class AsynSmokeUserInfoLoader {

	private Context context = null;
	private Handler handler;

	private GetUserInfoThread getUserInfoThread;
	private UpdateUserInfoThread updateUserInfoThread;

	/**
	 * This constructor leaves context and handler null, yet both threads read them, so the
	 * two-argument constructor is the one that makes the threads work.
	 */
	public AsynSmokeUserInfoLoader() {
	}

	public AsynSmokeUserInfoLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void getUserInfo() {

		getUserInfoThread = new GetUserInfoThread();
		getUserInfoThread.start();

	}

	public void updateUserInfo() {
		updateUserInfoThread = new UpdateUserInfoThread();
		updateUserInfoThread.start();
	}

	private class GetUserInfoThread extends Thread {

		private Message msg = new Message();

		@Override
		public void run() {

			String useraccess = PreferenceHelper.get(context,
					Constants.ESMOKING_USER_ACCESS);

			// With no access value the thread returns without sending any Message.
			if (!StringUtils.isEmpty(useraccess)) {

				try {
					// 从后台服务器获取
					String url = Constants.ESMOKING_URL_GET_USER_INFO;

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("access", useraccess));

					String result = HttpUtils.httpPostData(url, params);
					Log.i("esmoking", "responseData" + result);

					if (StringUtils.isNotEmpty(result)) {

						JSONObject jsonObj = new JSONObject(result);
						String code = jsonObj.getString("code");

						// Only code "0" sets what 10 with a UserInfo. Any other code or an empty
						// response leaves the Message as it was created, and it is still sent.
						if ("0".equals(code)) {

							UserInfo info = new UserInfo();

							info.setName(jsonObj.getString("name"));
							info.setGender(jsonObj.getString("gender"));
							info.setAge(jsonObj.getString("age"));
							info.setFlavor(jsonObj.getString("flavor"));
							info.setNicotine(jsonObj.getString("nicotine"));
							info.setBrand(jsonObj.getString("brand"));
							info.setPrice(jsonObj.getString("price"));

							msg.what = 10;
							msg.obj = info;

						}
					}
				} catch (Exception e) {
					// Any failure, including a missing JSON field, becomes
					// ESMOKING_SERVER_REQUEST_ERROR. The finally block then sends the single
					// Message for this run.
					msg.what = Constants.ESMOKING_SERVER_REQUEST_ERROR;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}
	}

	private class UpdateUserInfoThread extends Thread {

		@Override
		public void run() {

			String useraccess = PreferenceHelper.get(context,
					Constants.ESMOKING_USER_ACCESS);

			if (!StringUtils.isEmpty(useraccess)) {

				String moreinfo = PreferenceHelper.get(context,
						Constants.ESMOKING_MORE_INFO);

				if (StringUtils.isNotEmpty(moreinfo)) {

					// The preference holds fields joined by '#'. Index 0 is the user id, and
					// indices 1 to 7 are name, gender, age, flavor, nicotine, brand and price, in
					// the order they are posted below.
					String[] moreInfoArray = moreinfo.split("#");

					String userid = PreferenceHelper.get(context,
							Constants.ESMOKING_USER_ID);

					// The profile is uploaded only when its first field equals the current user
					// id, so a profile saved under another id is not sent.
					if (moreInfoArray[0].equals(userid)) {

						try {
							// 提交到后台服务器
							String url = Constants.ESMOKING_URL_UPDATE_USER_INFO;

							List<NameValuePair> params = new ArrayList<NameValuePair>();

							params.add(new BasicNameValuePair("access",
									useraccess));
							params.add(new BasicNameValuePair("name",
									moreInfoArray[1]));
							params.add(new BasicNameValuePair("gender",
									moreInfoArray[2]));
							params.add(new BasicNameValuePair("age",
									moreInfoArray[3]));
							params.add(new BasicNameValuePair("flavor",
									moreInfoArray[4]));
							params.add(new BasicNameValuePair("nicotine",
									moreInfoArray[5]));
							params.add(new BasicNameValuePair("brand",
									moreInfoArray[6]));
							params.add(new BasicNameValuePair("price",
									moreInfoArray[7]));

							// The response is only logged, and any exception is printed, so the
							// caller gets no result.
							String result = HttpUtils.httpPostData(url, params);
							Log.i("esmoking", "responseData" + result);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

}
