/*
 * Sets Robolectric's clock to fixed times on one day and checks the sleep-mode wiring. An alarm's
 * saved intent starts SleepModeService, which turns airplane mode off at seven, broadcasts the
 * change, arms 23:30 and stops. Screen-off turns airplane mode on at 23:45 only once mode 3 is
 * stored. The service registers one ScreenReceiver, and NetworkChangeReceiver's static save flag
 * decides whether anything is stored.
 */
package com.fenbetec.battery.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

/** SleepModeService, ScreenReceiver and NetworkChangeReceiver as the app joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenbetec.battery.booster") // so the app's clock can be set
public class SleepModeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("BatteryBooster", 0);
	private final ShadowAlarmManager alarms = shadowOf(
			(AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/**
	 * clear() zeroes the seconds and milliseconds, so these times compare exactly with alarm
	 * trigger times.
	 */
	private static long at(int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.clear();
		time.set(2030, Calendar.JANUARY, 15, hour, minute);
		return time.getTimeInMillis();
	}

	private int airplaneMode() {
		// -1 means the setting was never written.
		return Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, -1);
	}

	private boolean airplaneModeBroadcastState() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked. It must be the airplane-mode change, whose state
		// extra carries the new value.
		Intent last = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, last.getAction());
		return last.getBooleanExtra("state", false);
	}

	@Test
	public void alarmStartsTheServiceThatSetsAirplaneModeByTheClock() {
		// At 01:00 the next alarm is 07:00 the same day.
		SystemClock.setCurrentTimeMillis(at(1, 0));
		BatteryCalcs.setNextAlarm(app);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(at(7, 0), alarm.triggerAtTime);

		SystemClock.setCurrentTimeMillis(at(7, 0));
		ServiceController<SleepModeService> service = Robolectric.buildService(
				SleepModeService.class, shadowOf(alarm.operation).getSavedIntent()).create()
				.startCommand(0, 1);
		// At 07:00 airplane mode goes off, the next alarm moves to 23:30, and lastChanged records
		// the moment of the change.
		assertEquals(0, airplaneMode());
		assertFalse(airplaneModeBroadcastState());
		assertEquals(at(23, 30), alarms.getNextScheduledAlarm().triggerAtTime);
		assertEquals(at(7, 0), settings.getLong("lastChanged", 0));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void screenOffFollowsTheClockOnlyInSleepMode() {
		SystemClock.setCurrentTimeMillis(at(23, 45));
		// No radio key is stored yet, so screen-off changes nothing and arms no alarm.
		Robolectric.buildService(BatteryBoosterService.class).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		assertFalse(settings.contains("lastChanged"));
		assertNull(alarms.getNextScheduledAlarm());

		settings.edit().putInt("radio", 3).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.idle();
		// With mode 3 stored, 23:45 is past 23:30, so airplane mode goes on.
		assertEquals(1, airplaneMode());
		assertTrue(airplaneModeBroadcastState());
		assertEquals(at(23, 45), settings.getLong("lastChanged", 0));
	}

	@Test
	public void serviceRegistersOneScreenReceiverAndDropsItWhenDestroyed() {
		ServiceController<BatteryBoosterService> service = Robolectric.buildService(
				BatteryBoosterService.class).create().startCommand(0, 1).startCommand(0, 2);
		assertEquals(1, screenReceivers());
		service.destroy();
		assertEquals(0, screenReceivers());
	}

	private int screenReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			if (wrapper.broadcastReceiver instanceof ScreenReceiver)
				count++;
		return count;
	}

	@Test
	public void connectivityChangeStoresTheRadioStatesOnlyWhileSaveIsOn() {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// With save off, the broadcast stores nothing, not even the key.
		NetworkChangeReceiver.save = false;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle();
		assertFalse(settings.contains("WiFi"));

		// Setting it back to true also leaves the static flag as the other tests expect.
		NetworkChangeReceiver.save = true;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle();
		// Wi-Fi was turned off above, so false is stored; the other three values match what
		// BatteryCalcs reports.
		assertFalse(settings.getBoolean("WiFi", true));
		assertEquals(BatteryCalcs.hasAirplaneMode(app), settings.getBoolean("AirplaneMode", true));
		assertEquals(BatteryCalcs.hasBluetooth(), settings.getBoolean("Bloetooth", true));
		assertEquals(BatteryCalcs.getMobileDataEnabled(app), settings.getBoolean("MobileData", false));
	}
}
