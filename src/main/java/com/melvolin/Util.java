/*
 * Gathers small helpers: an array bounds check, device id text, byte logging, a network test, and
 * yyyyMMdd date lists and formatting.
 */
package com.melvolin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Util {

	/**
	 * Throws when [offset, offset + count) does not lie inside an array of the given length.
	 */
	public static void checkBoundsofArray(int length, int offset, int count) {
		// (offset | count) < 0 tests both signs at once, and length - offset < count avoids the
		// overflow that offset + count could hit. With length 10, offset 8 and count 3, 2 < 3, so
		// it throws.
		if ((offset | count) < 0 || offset > length || length - offset < count) {
			throw new IndexOutOfBoundsException("length=" + length + "; regionStart=" + offset
					+ "; regionLength=" + count);
		}
	}

	/**
	 * The high byte is the model and the low three bytes the serial: 0x0100007B gives "IE100000123".
	 */
	public static String getDeviceIdStr(int deviceId) {
		// >>> keeps the model positive even when the top bit is set, and %08d pads the serial to
		// eight digits.
		return String.format(java.util.Locale.US, "IE%d%08d", deviceId >>> 24, deviceId & 0xFFFFFF);
	}

	public static void show(byte[] bytes, String tag) {
		if (bytes != null) {
			Log.i(tag, Dat.toHexString(bytes, 0, bytes.length));
		}
	}

	public static boolean isAvailableNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getDifferDate(String date, int days) {
		return DateUtil.getDifferDate(date, days);
	}

	/**
	 * @return every day from date through today, in order
	 */
	public static List<String> getMaxDateToToday(String date) {
		List<String> list = new ArrayList<String>();
		String today = DateUtil.getToday();
		// Plain string comparison works because fixed-width yyyyMMdd text sorts like the dates; a
		// start after today gives an empty list, and from 20140210 with today 20140212 the list
		// holds three days.
		for (String day = date; day.compareTo(today) <= 0; day = getDifferDate(day, 1)) {
			list.add(day);
		}
		return list;
	}

	/**
	 * "20140212" gives "02/12/2014".
	 */
	public static String formatDateWest(String date) {
		return date.substring(4, 6) + "/" + date.substring(6, 8) + "/" + date.substring(0, 4);
	}
}
