/*
 * Runs login, password change and login without a password on background threads, each posting
 * form parameters and reading a JSON code from the reply. A successful code "0" stores the
 * returned access value in preferences, which the other loaders read to authenticate. Login and
 * password change then report to the handler with what 10, 11 or 12 or the server error code. The
 * no-password login reports nothing.
 */
package com.aldara.asyn;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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
 * 用户的异步加载
 * 
 */
public class AsynSmokeUserLoader {

	private Context context = null;
	private Handler handler;

	private UserLoginThread userLoginThread;
	private UserUpdatePasswordThread userUpdatePasswordThread;
	private UserNoAuthLoginThread userNoAuthLoginThread;

	/**
	 * This constructor leaves context and handler null, while every thread uses context and two of
	 * them use the handler.
	 */
	public AsynSmokeUserLoader() {
	}

	public AsynSmokeUserLoader(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * userid is sent to the server as the deviceid parameter.
	 */
	public void userLogin(String userid, String password) {

		userLoginThread = new UserLoginThread(userid, password);
		userLoginThread.start();

	}

	public void userNoAuthLogin(String userid) {

		userNoAuthLoginThread = new UserNoAuthLoginThread(userid);
		userNoAuthLoginThread.start();

	}

	public void userUpdatePassword(String userid, String password,
			String newPassword) {

		userUpdatePasswordThread = new UserUpdatePasswordThread(userid,
				password, newPassword);
		userUpdatePasswordThread.start();

	}

	private class UserUpdatePasswordThread extends Thread {

		private Message msg = new Message();

		private String deviceid;

		private String password;

		private String newpassword;

		public UserUpdatePasswordThread(String deviceid, String password,
				String newpassword) {
			this.deviceid = deviceid;
			this.password = password;
			this.newpassword = newpassword;
		}

		@Override
		public void run() {

			try {
				// 提交到后台服务器
				String url = Constants.ESMOKING_URL_UPDATE_PASSWORD;

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("deviceid", this.deviceid));
				params.add(new BasicNameValuePair("password", this.password));
				params.add(new BasicNameValuePair("newpassword",
						this.newpassword));

				String result = HttpUtils.httpPostData(url, params);

				// An empty response skips the code mapping, so the Message is sent with the
				// default what of 0.
				if (StringUtils.isNotEmpty(result)) {

					JSONObject jsonObj = new JSONObject(result);
					String code = jsonObj.getString("code");

					// The access value is saved before the Message is sent, so a receiver handling
					// what 10 can already read it from preferences.
					if ("0".equals(code)) {

						// 保存到Preference中
						PreferenceHelper.setParam(context,
								Constants.ESMOKING_USER_ACCESS,
								jsonObj.getString("access"));

						msg.what = 10;

					} else if ("1".equals(code)) {
						// Codes 1 and 2 map to 11 and 12. Any other code maps to the server error
						// code, the same mapping UserLoginThread uses.
						msg.what = 11;

					} else if ("2".equals(code)) {
						msg.what = 12;

					} else {
						msg.what = Constants.ESMOKING_SERVER_REQUEST_ERROR;
					}
				}

			} catch (Exception e) {
				// Any network or JSON failure gives the server error code. The finally block
				// always sends exactly one Message.
				msg.what = Constants.ESMOKING_SERVER_REQUEST_ERROR;
			} finally {
				handler.sendMessage(msg);
			}

		}
	}

	private class UserLoginThread extends Thread {

		private Message msg = new Message();

		private String deviceid;

		private String password;

		public UserLoginThread(String deviceid, String password) {
			this.deviceid = deviceid;
			this.password = password;
		}

		@Override
		public void run() {

			try {
				// 提交到后台服务器
				String url = Constants.ESMOKING_URL_LOGIN;

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("deviceid", this.deviceid));
				params.add(new BasicNameValuePair("password", this.password));

				String result = HttpUtils.httpPostData(url, params);

				// Same handling as the password change: no code mapping on an empty reply, and the
				// access value is stored before what 10 is sent.
				if (StringUtils.isNotEmpty(result)) {

					JSONObject jsonObj = new JSONObject(result);
					String code = jsonObj.getString("code");

					if ("0".equals(code)) {

						// 保存到Preference中
						PreferenceHelper.setParam(context,
								Constants.ESMOKING_USER_ACCESS,
								jsonObj.getString("access"));

						msg.what = 10;

					} else if ("1".equals(code)) {
						msg.what = 11;

					} else if ("2".equals(code)) {
						msg.what = 12;

					} else {
						msg.what = Constants.ESMOKING_SERVER_REQUEST_ERROR;
					}
				}

			} catch (Exception e) {
				msg.what = Constants.ESMOKING_SERVER_REQUEST_ERROR;
			} finally {
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * This thread sends no Message. Success only stores the access value, and any failure is just
	 * printed.
	 */
	private class UserNoAuthLoginThread extends Thread {

		private String deviceid;

		public UserNoAuthLoginThread(String deviceid) {
			this.deviceid = deviceid;
		}

		@Override
		public void run() {
			try {
				// 提交到后台服务器
				String url = Constants.ESMOKING_URL_NO_AUTH_LOGIN;

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("deviceid", this.deviceid));

				String result = HttpUtils.httpPostData(url, params);

				if (StringUtils.isNotEmpty(result)) {

					JSONObject jsonObj = new JSONObject(result);
					String code = jsonObj.getString("code");

					if ("0".equals(code)) {

						// 保存到Preference中
						PreferenceHelper.setParam(context,
								Constants.ESMOKING_USER_ACCESS,
								jsonObj.getString("access"));

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
