/*
 * Helpers shared by the tests and Launcher. One builds a battery-changed intent with level, scale,
 * temperature and present set. Two waits do a device's scheduling, since Robolectric's main looper
 * only runs queued work when idled.
 */
package com.fenbetec.battery.booster;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Looper;

import java.util.concurrent.FutureTask;

/** The device's part that Robolectric leaves to the caller, for Launcher and the tests. */
class Host {

	static Intent battery(int level, int scale, int temperature) {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
		battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
		battery.putExtra(BatteryManager.EXTRA_PRESENT, true);
		return battery;
	}

	/** Waits for the AsyncTasks started so far, then delivers their results on the main thread. */
	static void finishTasks() throws Exception {
		// An empty task queued on SERIAL_EXECUTOR runs only after every task queued before it, so
		// done.get() returns once their background work is over.
		FutureTask<Void> done = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		done.get();
		// Their onPostExecute calls were posted to the main looper, so they run only now.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
