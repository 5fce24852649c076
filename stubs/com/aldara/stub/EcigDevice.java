package com.aldara.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.melvolin.Constants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN for the Bluetooth LE e-cigarette (no real device is reachable here). It advertises to
 * the app's LE scans, offers the GATT service 5301 (write 5302, notify 5303 with descriptor 2902)
 * and answers every command of the protocol from its own state: id, firmware, password, clock,
 * battery, charge count, smog level, the 7-day plan, the puffs of each day and hour, and its name.
 * Every reply type is the command + 0x50; replies go back as notifications on 5303.
 */
public class EcigDevice {

	/** The device the GATT shadow hands every write to; one device at a time. */
	public static EcigDevice current;

	public final String address;
	public String advertisedName;
	public int deviceId;
	public int firmware = 25;
	/** Up to 6 characters; "" when none is kept. */
	public String password = "";
	public int battery = 390;
	public int chargeCount = 12;
	public int smog = 50;
	public boolean planUnlocked;

	/** yyyyMMdd of the first plan day, 0 when no plan is stored. */
	private int planStart;
	private final int[] plan = new int[7];
	/** yyyyMMdd to the puffs of its 24 hours. */
	private final Map<Integer, int[]> puffs = new HashMap<Integer, int[]>();
	private long clockOffset;

	private final BluetoothGattService service;
	private final BluetoothGattCharacteristic notify;
	private BluetoothGatt gatt;
	private final Handler radio = new Handler(Looper.getMainLooper());

	public EcigDevice(String address, String advertisedName, int deviceId) {
		this.address = address;
		this.advertisedName = advertisedName;
		this.deviceId = deviceId;
		service = new BluetoothGattService(UUID.fromString(Constants.E_SMOKING_SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
				UUID.fromString(Constants.E_SMOKING_WRITE), BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		notify = new BluetoothGattCharacteristic(UUID.fromString(Constants.E_SMOKING_READ),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(Constants.CLIENT_CHARACTERISTIC_CONFIG),
				BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(write);
		service.addCharacteristic(notify);
		current = this;
	}

	/** Sends one advertisement to every LE scan that runs. */
	public void advertise(BluetoothAdapter adapter) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(advertisedName);
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -50, new byte[0]);
		}
	}

	/** A new GATT link to this device: it offers its service and lets 5303 notify. */
	synchronized void attach(BluetoothGatt gatt) {
		this.gatt = gatt;
		shadowOf(gatt).addDiscoverableService(service);
		shadowOf(gatt).allowCharacteristicNotification(notify);
	}

	/** The device's clock, as set by 0x31. */
	public Calendar now() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis() + clockOffset);
		return calendar;
	}

	private static int dateOf(Calendar calendar) {
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	public synchronized void setPuffs(int date, int hour, int count) {
		hours(date)[hour] = count;
	}

	public synchronized int getPuffs(int date, int hour) {
		return hours(date)[hour];
	}

	private int[] hours(int date) {
		if (!puffs.containsKey(date)) {
			puffs.put(date, new int[24]);
		}
		return puffs.get(date);
	}

	/** @return the stored plan of day i of the 7 (-1: none) */
	public synchronized int getPlan(int i) {
		return planStart == 0 ? -1 : plan[i];
	}

	/** A plan stored earlier (by another phone): the 7 days from today. */
	public synchronized void storePlan(int... plans) {
		planStart = dateOf(now());
		System.arraycopy(plans, 0, plan, 0, 7);
	}

	/** The user takes a puff: it is counted in the current hour and notified as 0x88. */
	public synchronized void puff() {
		Calendar now = now();
		int date = dateOf(now);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		hours(date)[hour]++;
		notifyApp(halfDay(0x88, date, hour / 12));
	}

	private byte[] halfDay(int type, int date, int half) {
		byte[] reply = new byte[17];
		reply[0] = (byte) type;
		reply[1] = (byte) (date % 100);
		reply[2] = (byte) (date / 100 % 100);
		reply[3] = (byte) (date / 10000 - 2000);
		reply[4] = (byte) half;
		for (int i = 0; i < 12; i++) {
			reply[5 + i] = (byte) hours(date)[half * 12 + i];
		}
		return reply;
	}

	/** Handles one write of the app and answers it. */
	synchronized void receive(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return;
		}
		int command = bytes[0] & 0xFF;
		byte reply = (byte) (command + 0x50);
		switch (command) {
		case 0x37:
			notifyApp(new byte[] { reply, (byte) (deviceId >>> 24), (byte) (deviceId >>> 16), (byte) (deviceId >>> 8),
					(byte) deviceId });
			break;
		case 0x31: {
			Calendar set = Calendar.getInstance();
			set.set(2000 + bytes[6], bytes[5] - 1, bytes[4], bytes[3], bytes[2], bytes[1]);
			clockOffset = set.getTimeInMillis() - System.currentTimeMillis();
			notifyApp(new byte[] { reply, (byte) (firmware >>> 16), (byte) (firmware >>> 8), (byte) firmware });
			break;
		}
		case 0x3f: {
			byte[] answer = new byte[7];
			answer[0] = reply;
			for (int i = 0; i < 6; i++) {
				answer[1 + i] = i < password.length() ? (byte) password.charAt(i) : (byte) 0xFF;
			}
			notifyApp(answer);
			break;
		}
		case 0x34:
			password = "";
			puffs.clear();
			planStart = 0;
			notifyApp(new byte[] { reply });
			break;
		case 0x33:
			notifyApp(new byte[] { reply, (byte) (battery >> 8), (byte) battery });
			break;
		case 0x3c:
			notifyApp(new byte[] { reply, (byte) (chargeCount >> 8), (byte) chargeCount });
			break;
		case 0x32:
			smog = bytes[1] & 0xFF;
			// a 1.5 ohm coil; the voltage follows the smog level, 3.0 V to 4.2 V
			notifyApp(new byte[] { reply, (byte) smog, 15, (byte) (30 + smog * 12 / 100) });
			break;
		case 0x36: {
			int[] plans = new int[7];
			for (int i = 0; i < 7; i++) {
				plans[i] = ((bytes[1 + i * 2] & 0xFF) << 8) | (bytes[2 + i * 2] & 0xFF);
			}
			storePlan(plans);
			break;
		}
		case 0x3a: {
			Calendar first = now();
			if (planStart != 0) {
				first.set(planStart / 10000, planStart / 100 % 100 - 1, planStart % 100);
			}
			byte[] answer = new byte[18];
			answer[0] = reply;
			answer[1] = (byte) first.get(Calendar.DAY_OF_MONTH);
			answer[2] = (byte) (first.get(Calendar.MONTH) + 1);
			answer[3] = (byte) (first.get(Calendar.YEAR) - 2000);
			for (int i = 0; i < 7; i++) {
				int value = planStart == 0 ? 0xFFFF : plan[i];
				answer[4 + i * 2] = (byte) (value >> 8);
				answer[5 + i * 2] = (byte) value;
			}
			notifyApp(answer);
			break;
		}
		case 0x35:
			notifyApp(halfDay(0x85, (2000 + bytes[3]) * 10000 + bytes[2] * 100 + bytes[1], bytes[4]));
			break;
		case 0x39:
			planUnlocked = true;
			break;
		case 0x3b:
			advertisedName = "#" + text(bytes, 15);
			notifyApp(new byte[] { reply });
			break;
		case 0x3e:
			password = text(bytes, 6);
			notifyApp(new byte[] { reply });
			break;
		}
	}

	/** The characters after the command byte, up to max or the first 0xFF. */
	private static String text(byte[] bytes, int max) {
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= max && i < bytes.length && bytes[i] != (byte) 0xFF; i++) {
			text.append((char) (bytes[i] & 0xFF));
		}
		return text.toString();
	}

	/** Notifies on 5303 a moment later, as the radio does, in the order of the replies. */
	private void notifyApp(final byte[] value) {
		final BluetoothGatt link = gatt;
		if (link == null) {
			return;
		}
		radio.postDelayed(new Runnable() {
			@Override
			public void run() {
				notify.setValue(value);
				shadowOf(link).getGattCallback().onCharacteristicChanged(link, notify, value);
			}
		}, 20);
	}
}
