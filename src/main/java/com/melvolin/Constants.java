/*
 * Holds the shared key strings, server request URLs, broadcast action names and attribute UUIDs
 * used across the program. It also holds a lookup table that turns a known UUID into a readable
 * name. Every public String field is a non-final static, so any code can reassign it at run time.
 */
package com.melvolin;

import java.util.HashMap;

public class Constants
{

	public static final int ESMOKING_SERVER_REQUEST_ERROR = 101;

	/**
	 * These keys only name values; nothing in this class reads them.
	 */
	public static String ESMOKING_USER_ID = "userid";
	public static String ESMOKING_USER_NAME = "username";
	public static String ESMOKING_BLUETOOTH_MAC = "bluetoothMac";
	public static String ESMOKING_MARK_USER_ID = "markUserid";
	public static String ESMOKING_MARK_BLUETOOTH_MAC = "markBluetoothMac";
	public static String ESMOKING_USER_PASSWORD = "password";
	public static String ESMOKING_USER_ACCESS = "userAccess";
	public static String ESMOKING_TODAY = "today";
	public static String ESMOKING_BATTERY_CAPACITY = "batteryCapacity";
	public static String ESMOKING_SMOG_QUANTITY = "smogQuantity";
	public static String ESMOKING_VOLTAGE_VALUE = "voltageValue";
	public static String ESMOKING_RESISTANCE_VALUE = "resistanceValue";
	public static String ESMOKING_POWER_VALUE = "powerValue";
	public static String ESMOKING_SETTING_PLAN = "settingPlan";
	public static String ESMOKING_MORE_INFO = "moreInfo";
	public static String ESMOKING_CIGARETTE_PRICE = "cigarettePrice";
	public static String ESMOKING_IS_FIRST_LOGIN = "isFirstLogin";
	public static String ESMOKING_FIRMWARE_VERSION = "firmwareVersion";
	
	public static String ESMOKING_DEVICE_BATTERY_CAPACITY = "deviceBatteryCapacity";
	public static String ESMOKING_DEVICE_CHARGE_NUM = "deviceChargeNum";
	public static String ESMOKING_DEVICE_SET_TIME_NUM = "deviceSetTimeNum";
	public static String ESMOKING_USERINFO_UPLOAD_MARK = "userInfoUploadMark";
	
	
	
	
	/**
	 * Server and local keys come in matching sets: a count plus voltage, resistance and power
	 * averages.
	 */
	public static String VRP_SERVER_NUM = "vrpServerNum";
	public static String VRP_SERVER_VOLTAGE_AVERAGE_VALUE = "vrpServerVoltageValue";
	public static String VRP_SERVER_RESISTANCE_AVERAGE_VALUE = "vrpServerResistanceValue";
	public static String VRP_SERVER_POWER_AVERAGE_VALUE = "vrpServerPowerValue";
	
	public static String VRP_LOCAL_NUM = "vrpLocalNum";
	public static String VRP_LOCAL_VOLTAGE_AVERAGE_VALUE = "vrpLocalVoltageAverageValue";
	public static String VRP_LOCAL_RESISTANCE_AVERAGE_VALUE = "vrpLocalResistanceAverageValue";
	public static String VRP_LOCAL_POWER_AVERAGE_VALUE = "vrpLocalPowerAverageValue";
	
	
	
	

	/**
	 * A setting: the system property esmoking.server, when given, replaces the built-in address.
	 */
	public static String ESMOKING_SERVER_ADDRESS = System.getProperty("esmoking.server",
			"http://203.0.113.10:8080");
	/**
	 * Each URL is concatenated once when the class is initialized. The system property must be set
	 * before that, and a later change to ESMOKING_SERVER_ADDRESS leaves the URLs unchanged.
	 */
	public static String ESMOKING_URL_LOGIN = ESMOKING_SERVER_ADDRESS
			+ "/JK/login";
	public static String ESMOKING_URL_NO_AUTH_LOGIN = ESMOKING_SERVER_ADDRESS
			+ "/JK/noAuthLogin";
	public static String ESMOKING_URL_UPDATE_PASSWORD = ESMOKING_SERVER_ADDRESS
			+ "/JK/updateNewPassword";
	public static String ESMOKING_URL_MAX_DATE = ESMOKING_SERVER_ADDRESS
			+ "/JK/getMaxDate";
	public static String ESMOKING_URL_GET_DATA = ESMOKING_SERVER_ADDRESS
			+ "/JK/getDataByDate";
	public static String ESMOKING_URL_UPDATE_DATA = ESMOKING_SERVER_ADDRESS
			+ "/JK/updateDeviceData";
	public static String ESMOKING_URL_GET_USER_INFO = ESMOKING_SERVER_ADDRESS
			+ "/JK/getUserInfo";
	public static String ESMOKING_URL_UPDATE_USER_INFO = ESMOKING_SERVER_ADDRESS
			+ "/JK/updateUserInfo";
	public static String ESMOKING_URL_GET_VRP_DATA = ESMOKING_SERVER_ADDRESS
			+ "/JK/getVrpData";
	public static String ESMOKING_URL_UPDATE_VRP_DATA = ESMOKING_SERVER_ADDRESS
			+ "/JK/updateVrpData";
	/**
	 * These action values begin with a dot, while the ones further down are full dotted names.
	 */
	public static String ACTION_GATT_STOP_LE_SCAN = ".bluetooth.le.STOP_LE_SCAN";
	public static String ACTION_GATT_DEVICE_SEARCHED = ".bluetooth.le.DEVIDE_SEARCHED";
	public static String ACTION_GATT_CONNECTED = ".bluetooth.le.ACTION_GATT_CONNECTED";
	public static String ACTION_GATT_DISCONNECTED = ".bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static String ACTION_GATT_SERVICES_DISCOVERED = ".bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static String ACTION_GATT_WRITE = ".bluetooth.le.ACTION_GATT_WRITE";
	public static String ACTION_DATA_AVAILABLE = ".bluetooth.le.ACTION_DATA_AVAILABLE";

	public static String EXTRA_DATA = ".bluetooth.le.EXTRA_DATA";

	public static String ACTION_GATT_STATE_ON = ".bluetooth.STATE_ON";
	public static String ACTION_LOGIN_NO_AUTH = "com.aldara.broadcast.action.noAuthLogin";

	public static String ACTION_REFRESH_TODAY_DATA = "com.aldara.broadcast.action.refreshTodayData";
	
	public static String ACTION_REFRESH_PLAN_LIST = "com.aldara.broadcast.action.refreshPlanList";

	public static String ACTION_FINISH_ACTIVITY = "com.firma.broadcast.action.finishActivity";

	/**
	 * The three values differ only in their first group of digits.
	 */
	public static String E_SMOKING_READ = "00005303-0000-0041-4c50-574953450000";
	public static String E_SMOKING_WRITE = "00005302-0000-0041-4c50-574953450000";
	public static String E_SMOKING_SERVICE = "00005301-0000-0041-4c50-574953450000";

	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Filled once by the static block and after that only read, through lookup.
	 */
	private static HashMap<String, String> attributes = new HashMap<String, String>();
	static {
		// Entries use the UUID constants for the device's own attributes and literal UUIDs for the
		// rest.
		attributes.put(E_SMOKING_SERVICE, "Electric Smoking Service");
		attributes.put("00001800-0000-1000-8000-00805f9b34fb",
				"Device Information Service");
		attributes.put(E_SMOKING_READ, "Electric Smoking Read");
		attributes.put(E_SMOKING_WRITE, "Electric Smoking Write");
		attributes.put("00002a00-0000-1000-8000-00805f9b34fb",
				"Device Name String");
		attributes.put("00002a29-0000-1000-8000-00805f9b34fb",
				"Manufacturer Name String");
	}

	/**
	 * Matching is exact and case-sensitive, so a UUID in uppercase is not found and gets
	 * defaultName. A null uuid also gets defaultName, since no null key is stored.
	 */
	public static String lookup(String uuid, String defaultName) {
		String name = attributes.get(uuid);
		return name == null ? defaultName : name;
	}
}
