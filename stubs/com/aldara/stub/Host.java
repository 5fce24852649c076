/*
 * Plays Android's part for the app under Robolectric; unlike Android, started and stopped
 * BLeService intents take effect only inside pump, on one reused instance.
 */
package com.aldara.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.aldara.ble.BLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * STAND-IN for the parts of Android that Robolectric leaves undone: it runs every started
 * BLeService intent on one service instance and destroys it when stopped, broadcasts
 * ACTION_STATE_CHANGED when the Bluetooth adapter is switched, lets the device advertise, and
 * moves the main looper's clock on while the app's threads work.
 */
public class Host {

	private final Application app = RuntimeEnvironment.getApplication();
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private final EcigDevice device;
	private ServiceController<BLeService> service;
	private int startId;
	private boolean bluetoothOn;

	public Host(EcigDevice device) {
		this.device = device;
		bluetoothOn = adapter.isEnabled();
	}

	/** Starts the manifest's launcher activity, as the home screen does. */
	@SuppressWarnings("unchecked")
	public ActivityController<Activity> launch() throws ClassNotFoundException {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, intent).setup();
	}

	public boolean serviceRunning() {
		return service != null;
	}

	/** The user switches Bluetooth on or off in the system settings. */
	public void setBluetooth(boolean on) {
		shadowOf(adapter).setEnabled(on);
		shadowOf(adapter).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
		pump(1);
	}

	/** Runs rounds of 100 ms on the main looper's clock, with the host's work between them. */
	public void pump(int rounds) {
		for (int i = 0; i < rounds; i++) {
			if (adapter.isEnabled() != bluetoothOn) {
				bluetoothOn = adapter.isEnabled();
				shadowOf(adapter).setState(bluetoothOn ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
				// Android passes through a turning state and also adds EXTRA_PREVIOUS_STATE; here
				// the state jumps to on or off with only EXTRA_STATE.
				app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(
						BluetoothAdapter.EXTRA_STATE, adapter.getState()));
			}
			for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null;) {
				if (service != null) {
					service.destroy();
					service = null;
				}
			}
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				if (service == null) {
					service = Robolectric.buildService(BLeService.class).create();
				}
				service.withIntent(intent).startCommand(0, ++startId);
			}
			if (device != null && bluetoothOn) {
				device.advertise(adapter);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
