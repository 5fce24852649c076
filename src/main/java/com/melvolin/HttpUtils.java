/*
 * Sends a form POST and returns the whole response body as text, turning any failure, a non-200
 * status included, into a null result.
 */
package com.melvolin;

import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtils {

	private static final String TAG = "HttpUtils";
	/**
	 * Milliseconds, applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 10000;

	/**
	 * Posts the pairs as a UTF-8 form.
	 * @return the response body, or null when the call fails
	 */
	public static String httpPostData(String url, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Names and values are URL-encoded, so the pair (q, "a b") becomes q=a+b, and a
				// null value is sent as an empty one.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any other status gives null without reading the body, the same result as a thrown
			// error.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads to the end of the stream in 1024-byte chunks, then decodes the whole body as
			// UTF-8 at once, so a multi-byte character split across two chunks stays whole.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "post to " + url + " failed: " + e);
			return null;
		} finally {
			// Runs on every path, the early returns included.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
