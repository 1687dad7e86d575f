/*
 * Runs one sleep-mode check per start and then stops itself; it cannot be bound.
 */
package com.fenbetec.battery.booster;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/*
 * Started by the alarm that BatteryCalcs.setNextAlarm arms: sets airplane mode by the clock,
 * arms the next alarm and stops.
 * */
public class SleepModeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BatteryCalcs.checkSleepMode(this, true);
		stopSelf();
		// Not restarted if killed, because checkSleepMode has already armed the next alarm, which
		// starts it again.
		return Service.START_NOT_STICKY;
	}
}
