/*
 * Stores and reads the day rows and the coil readings of one SQLite database, always scoped to the
 * user id held in preferences. open must run before any other call, because every query goes
 * through the database field that it sets. Day writes go through save, which updates the (user,
 * date) row or else inserts a full default row; reads go through queryDays, which builds a DayData
 * from each row. Coil readings are appended, read newest first and trimmed to the newest VRP_KEPT.
 */
package com.aldara.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.aldara.bean.DayData;
import com.aldara.bean.DayDataHelper;
import com.aldara.bean.VrpInfo;
import com.melvolin.Constants;
import com.melvolin.DateUtil;
import com.melvolin.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The smoking history, the plans and the coil readings of the logged-in user.
 */
public class DataHelper {

	/** How many coil readings are kept. */
	private static final int VRP_KEPT = 100;

	/**
	 * Its two placeholders take the user id, then the date, in the order that save and
	 * insertOrUpdateDayData pass them.
	 */
	private static final String USER_AND_DATE = DbField.COLUMN_USER_ID + " = ? and " + DbField.COLUMN_DATE
			+ " = ?";

	private Context context;
	private SqliteHelper dbHelper;
	private SQLiteDatabase database;

	public DataHelper(Context context) {
		this.context = context;
		dbHelper = new SqliteHelper(context);
	}

	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Read anew on each call, so a change of user in preferences changes which rows later calls
	 * see, without rebuilding the helper.
	 */
	private String userid() {
		return PreferenceHelper.get(context, Constants.ESMOKING_USER_ID);
	}

	/**
	 * @return the stored day, or a day with no plan and no puffs when none is stored
	 */
	public DayData getDataByOneDate(int date) {
		List<DayData> list = queryDays(DbField.COLUMN_DATE + " = ?", date);
		if (!list.isEmpty()) {
			return list.get(0);
		}
		DayData dayData = new DayData();
		dayData.setDate(date);
		return dayData;
	}

	/**
	 * @return the stored days from fromDate through toDate, in date order
	 */
	public List<DayData> getDataByDateRange(int fromDate, int toDate) {
		return queryDays(DbField.COLUMN_DATE + " >= ? and " + DbField.COLUMN_DATE + " <= ?", fromDate, toDate);
	}

	/**
	 * @return the planned days from today on, in date order
	 */
	public List<DayData> getPlanData() {
		// num_plan >= 0 skips the rows marked -1 for no plan, and today is turned into an int so
		// that it compares with the int date column.
		return queryDays(DbField.COLUMN_DATE + " >= ? and " + DbField.COLUMN_NUM_PLAN + " >= 0",
				Integer.valueOf(DateUtil.getToday()));
	}

	private List<DayData> queryDays(String where, int... values) {
		// args[0] is always the user id, matching the user clause prepended below; each value
		// becomes the next placeholder, so (20140201, 20140228) gives {user, "20140201",
		// "20140228"}.
		String[] args = new String[values.length + 1];
		args[0] = userid();
		for (int i = 0; i < values.length; i++) {
			args[i + 1] = String.valueOf(values[i]);
		}
		Cursor cursor = database.query(SqliteHelper.TABLE_NAME, null, DbField.COLUMN_USER_ID + " = ? and " + where,
				args, null, null, SqliteHelper.DEFAULT_SORT_ORDER);
		List<DayData> list = new ArrayList<DayData>();
		while (cursor.moveToNext()) {
			DayData dayData = new DayData();
			dayData.setDate(cursor.getInt(cursor.getColumnIndex(DbField.COLUMN_DATE)));
			dayData.setNum_plan(cursor.getInt(cursor.getColumnIndex(DbField.COLUMN_NUM_PLAN)));
			dayData.setNum_actual(cursor.getInt(cursor.getColumnIndex(DbField.COLUMN_NUM_ACTUAL)));
			for (int hour = 0; hour < 24; hour++) {
				dayData.setNum(hour, cursor.getInt(cursor.getColumnIndex(DayDataHelper.HOUR_COLUMNS[hour])));
			}
			list.add(dayData);
		}
		cursor.close();
		return list;
	}

	/**
	 * Updates the user's row of the date, or inserts it (no plan, no puffs) with the values.
	 */
	private synchronized void save(int date, ContentValues values) {
		String[] args = { userid(), String.valueOf(date) };
		// update returns the number of rows changed; 0 means there is no row yet, so a complete
		// row is built with the defaults and the given values are laid over them by putAll. Both
		// steps run under this object's lock, which insertOrUpdateDayData also holds, so two
		// writers on one helper cannot both find no row and insert the same date twice.
		if (database.update(SqliteHelper.TABLE_NAME, values, USER_AND_DATE, args) == 0) {
			ContentValues row = new ContentValues();
			row.put(DbField.COLUMN_USER_ID, args[0]);
			row.put(DbField.COLUMN_DATE, date);
			// -1 marks a day with no plan, which getPlanData leaves out.
			row.put(DbField.COLUMN_NUM_PLAN, -1);
			row.put(DbField.COLUMN_NUM_ACTUAL, 0);
			for (String column : DayDataHelper.HOUR_COLUMNS) {
				row.put(column, 0);
			}
			row.putAll(values);
			database.insert(SqliteHelper.TABLE_NAME, null, row);
		}
	}

	public void insertOrUpdatePlanValue(DayData dayData) {
		ContentValues values = new ContentValues();
		values.put(DbField.COLUMN_NUM_PLAN, dayData.getNum_plan());
		save(dayData.getDate(), values);
	}

	/**
	 * Stores the twelve hours of the day's half, then sums the day's puffs anew.
	 */
	public synchronized void insertOrUpdateDayData(DayData dayData) {
		ContentValues values = new ContentValues();
		// Only the packet's half is written: half 0 covers hours 0 to 11 and half 1 hours 12 to
		// 23, so the stored counts of the other half stay as they were.
		for (int hour = dayData.getHalf_date() * 12; hour < dayData.getHalf_date() * 12 + 12; hour++) {
			values.put(DayDataHelper.HOUR_COLUMNS[hour], dayData.getNum(hour));
		}
		save(dayData.getDate(), values);
		// Recomputes num_actual in SQL as num_00 + ... + num_23, so the total covers both halves,
		// the one just written and the one already stored; it must follow save, which guarantees
		// the row exists.
		database.execSQL("update " + SqliteHelper.TABLE_NAME + " set " + DbField.COLUMN_NUM_ACTUAL + " = "
				+ TextUtils.join(" + ", DayDataHelper.HOUR_COLUMNS) + " where " + USER_AND_DATE,
				new Object[] { userid(), dayData.getDate() });
	}

	/**
	 * Stores a whole day as the server keeps it.
	 */
	public void insertOneDaydata(DayData dayData) {
		// Unlike insertOrUpdateDayData, this takes the total from the object as given instead of
		// summing the hours.
		ContentValues values = new ContentValues();
		values.put(DbField.COLUMN_NUM_PLAN, dayData.getNum_plan());
		values.put(DbField.COLUMN_NUM_ACTUAL, dayData.getNum_actual());
		for (int hour = 0; hour < 24; hour++) {
			values.put(DayDataHelper.HOUR_COLUMNS[hour], dayData.getNum(hour));
		}
		save(dayData.getDate(), values);
	}

	/**
	 * @return the earliest stored day, today when none
	 */
	public int getMinDate() {
		int date = queryInt("select min(" + DbField.COLUMN_DATE + ") from " + SqliteHelper.TABLE_NAME + " where "
				+ DbField.COLUMN_USER_ID + " = ?");
		// A user with no rows gets a null minimum, read as 0, which becomes today.
		return date == 0 ? Integer.valueOf(DateUtil.getToday()) : date;
	}

	/**
	 * @return the latest day that holds puffs, 0 when none
	 */
	public int getMaxDateNoActual() {
		return queryInt("select max(" + DbField.COLUMN_DATE + ") from " + SqliteHelper.TABLE_NAME + " where "
				+ DbField.COLUMN_USER_ID + " = ? and " + DbField.COLUMN_NUM_ACTUAL + " > 0");
	}

	/**
	 * @return the first column of the first row, 0 when it is null
	 */
	private int queryInt(String sql) {
		Cursor cursor = database.rawQuery(sql, new String[] { userid() });
		int value = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return value;
	}

	public void insertVrpdata(VrpInfo vrpInfo) {
		ContentValues values = new ContentValues();
		values.put(DbField.COLUMN_VRP_USER_ID, userid());
		values.put(DbField.COLUMN_VRP_VOLTAGE, vrpInfo.getVoltage());
		values.put(DbField.COLUMN_VRP_RESISTANCE, vrpInfo.getResistance());
		values.put(DbField.COLUMN_VRP_POWER, vrpInfo.getPower());
		values.put(DbField.COLUMN_VRP_TIME, vrpInfo.getTime());
		// Readings pile up here until deleteVrpOldData trims them.
		database.insert(SqliteHelper.VRP_TABLE_NAME, null, values);
	}

	/**
	 * @return the newest readings, newest first
	 */
	public List<VrpInfo> getVrpNewHundredData() {
		// Highest ids count as newest here; the limit caps the list at VRP_KEPT rows, the same
		// count that deleteVrpOldData keeps.
		Cursor cursor = database.query(SqliteHelper.VRP_TABLE_NAME, null, DbField.COLUMN_VRP_USER_ID + " = ?",
				new String[] { userid() }, null, null, DbField.COLUMN_VRP_ID + " desc", String.valueOf(VRP_KEPT));
		List<VrpInfo> list = new ArrayList<VrpInfo>();
		while (cursor.moveToNext()) {
			VrpInfo vrpInfo = new VrpInfo();
			vrpInfo.setVoltage(cursor.getDouble(cursor.getColumnIndex(DbField.COLUMN_VRP_VOLTAGE)));
			vrpInfo.setResistance(cursor.getDouble(cursor.getColumnIndex(DbField.COLUMN_VRP_RESISTANCE)));
			vrpInfo.setPower(cursor.getDouble(cursor.getColumnIndex(DbField.COLUMN_VRP_POWER)));
			vrpInfo.setTime(cursor.getString(cursor.getColumnIndex(DbField.COLUMN_VRP_TIME)));
			list.add(vrpInfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * Deletes all but the newest readings.
	 */
	public void deleteVrpOldData() {
		String userid = userid();
		// The subquery picks this user's VRP_KEPT highest ids and every other row of the user is
		// deleted; the user id fills both placeholders, outer and inner, so other users' readings
		// are never touched.
		database.delete(SqliteHelper.VRP_TABLE_NAME, DbField.COLUMN_VRP_USER_ID + " = ? and " + DbField.COLUMN_VRP_ID
				+ " not in (select " + DbField.COLUMN_VRP_ID + " from " + SqliteHelper.VRP_TABLE_NAME + " where "
				+ DbField.COLUMN_VRP_USER_ID + " = ? order by " + DbField.COLUMN_VRP_ID + " desc limit "
				+ VRP_KEPT + ")", new String[] { userid, userid });
	}
}
