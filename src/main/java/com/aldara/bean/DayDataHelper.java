/*
 * Converts DayData to and from its two outside forms: the raw half-day packet read from the
 * device, and the JSON day objects exchanged with the server, whose keys are the same column names
 * the table uses. HOUR_COLUMNS ties each hour index to its name, so DataHelper and these
 * converters agree on which key holds which hour.
 */
package com.aldara.bean;

import com.aldara.db.DbField;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns device packets and server day objects into DayData, and back.
 */
public class DayDataHelper {

	/**
	 * The hour columns num_00 to num_23, by hour.
	 */
	public static final String[] HOUR_COLUMNS = {
			DbField.COLUMN_NUM_00, DbField.COLUMN_NUM_01, DbField.COLUMN_NUM_02, DbField.COLUMN_NUM_03,
			DbField.COLUMN_NUM_04, DbField.COLUMN_NUM_05, DbField.COLUMN_NUM_06, DbField.COLUMN_NUM_07,
			DbField.COLUMN_NUM_08, DbField.COLUMN_NUM_09, DbField.COLUMN_NUM_10, DbField.COLUMN_NUM_11,
			DbField.COLUMN_NUM_12, DbField.COLUMN_NUM_13, DbField.COLUMN_NUM_14, DbField.COLUMN_NUM_15,
			DbField.COLUMN_NUM_16, DbField.COLUMN_NUM_17, DbField.COLUMN_NUM_18, DbField.COLUMN_NUM_19,
			DbField.COLUMN_NUM_20, DbField.COLUMN_NUM_21, DbField.COLUMN_NUM_22, DbField.COLUMN_NUM_23 };

	/**
	 * Reads a 0x85 or 0x88 packet: type, day, month, two-digit year, half, then that half-day's
	 * twelve hourly counts.
	 */
	public static DayData byteToObject(byte[] bytes) {
		DayData dayData = new DayData();
		int day = bytes[1] & 0xFF;
		int month = bytes[2] & 0xFF;
		int year = 2000 + (bytes[3] & 0xFF);
		int half = bytes[4] & 0xFF;
		// Packs the date as yyyyMMdd: day 12, month 2 and year byte 14 give 2014*10000 + 200 + 12
		// = 20140212.
		dayData.setDate(year * 10000 + month * 100 + day);
		dayData.setHalf_date(half);
		// The hour index is half*12 + i, so half 1 fills hours 12 to 23; a packet shorter than
		// seventeen bytes leaves the missing hours at 0.
		for (int i = 0; i < 12 && 5 + i < bytes.length; i++) {
			dayData.setNum(half * 12 + i, bytes[5 + i] & 0xFF);
		}
		return dayData;
	}

	public static DayData formatJsonToObject(JSONObject object) throws JSONException {
		DayData dayData = new DayData();
		// getInt throws JSONException when a key is absent, so the server object must carry the
		// date, the plan, the total and all twenty-four hour keys.
		dayData.setDate(object.getInt(DbField.COLUMN_DATE));
		dayData.setNum_plan(object.getInt(DbField.COLUMN_NUM_PLAN));
		dayData.setNum_actual(object.getInt(DbField.COLUMN_NUM_ACTUAL));
		for (int hour = 0; hour < 24; hour++) {
			dayData.setNum(hour, object.getInt(HOUR_COLUMNS[hour]));
		}
		return dayData;
	}

	public static JSONArray formatListToJsonArray(List<DayData> list) throws JSONException {
		JSONArray array = new JSONArray();
		for (DayData dayData : list) {
			JSONObject object = new JSONObject();
			object.put(DbField.COLUMN_DATE, dayData.getDate());
			object.put(DbField.COLUMN_NUM_PLAN, dayData.getNum_plan());
			object.put(DbField.COLUMN_NUM_ACTUAL, dayData.getNum_actual());
			for (int hour = 0; hour < 24; hour++) {
				object.put(HOUR_COLUMNS[hour], dayData.getNum(hour));
			}
			array.put(object);
		}
		return array;
	}

}
