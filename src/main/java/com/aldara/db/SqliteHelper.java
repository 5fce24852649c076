/*
 * Opens the app's SQLite file and defines both tables' schemas as SQL strings built from the
 * DbField names. On first open, onCreate runs both create statements. When the stored version
 * differs from DATABASE_VERSION, onUpgrade drops both tables and rebuilds them through onCreate,
 * so every stored row is lost on any version change. The constructor is package-private.
 */
package com.aldara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * DB Helper
 */
public class SqliteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "esmoking.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which erases
	 * both tables.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String TABLE_NAME = "esmoking_data";
	public static final String VRP_TABLE_NAME = "vrp_data";	
	
	//default order by
	public static final String DEFAULT_SORT_ORDER = DbField.COLUMN_DATE + " ASC";
	/**
	 * Same date column as DEFAULT_SORT_ORDER, for newest-first queries.
	 */
	public static final String DEFAULT_SORT_ORDER_DESC = DbField.COLUMN_DATE + " desc";
	
	
	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_NAME + "( " + DbField.COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ DbField.COLUMN_USER_ID + " varchar(22)," 
			+ DbField.COLUMN_DATE + " integer,"
			+ DbField.COLUMN_NUM_PLAN + " integer,"
			+ DbField.COLUMN_NUM_ACTUAL + " integer,"
			+ DbField.COLUMN_NUM_00 + " integer,"
			+ DbField.COLUMN_NUM_01 + " integer,"
			+ DbField.COLUMN_NUM_02 + " integer,"
			+ DbField.COLUMN_NUM_03 + " integer,"
			+ DbField.COLUMN_NUM_04 + " integer,"
			+ DbField.COLUMN_NUM_05 + " integer,"
			+ DbField.COLUMN_NUM_06 + " integer,"
			+ DbField.COLUMN_NUM_07 + " integer,"
			+ DbField.COLUMN_NUM_08 + " integer,"
			+ DbField.COLUMN_NUM_09 + " integer,"
			+ DbField.COLUMN_NUM_10 + " integer,"
			+ DbField.COLUMN_NUM_11 + " integer,"
			+ DbField.COLUMN_NUM_12 + " integer,"
			+ DbField.COLUMN_NUM_13 + " integer,"
			+ DbField.COLUMN_NUM_14 + " integer,"
			+ DbField.COLUMN_NUM_15 + " integer,"
			+ DbField.COLUMN_NUM_16 + " integer,"
			+ DbField.COLUMN_NUM_17 + " integer,"
			+ DbField.COLUMN_NUM_18 + " integer,"
			+ DbField.COLUMN_NUM_19 + " integer,"
			+ DbField.COLUMN_NUM_20 + " integer,"
			+ DbField.COLUMN_NUM_21 + " integer,"
			+ DbField.COLUMN_NUM_22 + " integer,"
			+ DbField.COLUMN_NUM_23 + " integer);";
	
	/**
	 * Voltage, resistance and power are numeric(5, 1) columns, while time is stored as text rather
	 * than as an integer like the date column.
	 */
	private static final String VRP_TABLE_CREATE = "create table "
			+ VRP_TABLE_NAME + "( " + DbField.COLUMN_ID
			+ " integer primary key autoincrement, " 
			+ DbField.COLUMN_USER_ID + " varchar(22)," 
			+ DbField.COLUMN_VRP_VOLTAGE + " numeric(5, 1),"
			+ DbField.COLUMN_VRP_RESISTANCE + " numeric(5, 1),"			
			+ DbField.COLUMN_VRP_POWER + " numeric(5, 1),"
			+ DbField.COLUMN_VRP_TIME + " varchar(22));";
	

	/**
	 * Package-private, so only classes in com.aldara.db can open the database.
	 */
	SqliteHelper(Context context) {
		// A null cursor factory makes SQLiteOpenHelper use its default cursors.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		System.out.println("ON CREATE IS CALLED");
		database.execSQL(DATABASE_CREATE);
		
		// Both tables are created in one onCreate call, so a fresh database always gets both.
		database.execSQL(VRP_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(SqliteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the upgrade from failing when a table is absent.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + VRP_TABLE_NAME);
		// Rebuilds empty tables with the current schema after the drops.
		onCreate(db);
	}
	
}
