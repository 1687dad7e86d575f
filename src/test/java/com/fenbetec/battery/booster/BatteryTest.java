/*
 * Drives the app's battery code through Robolectric's broadcasts, services and clock, and checks
 * the results by their numbers. It covers the getters' arithmetic on a sent battery intent, the
 * notice and mode a BatteryBoosterService poll picks, the next sleep-mode alarm time, and two
 * properties of the minutes-left estimate. Each test sets the preferences it needs, since all of
 * them share the "BatteryBooster" file with the app.
 */
package com.fenbetec.battery.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The battery receiver and getters, the service's poll, and BatteryCalcs' rules. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenbetec.battery.booster") // so the app's clock can be set
public class BatteryTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = app.getSharedPreferences("BatteryBooster", 0);

	@Test
	public void receiverStoresTheBroadcastAndGettersApplyTheirRules() {
		BatteryTools.startReceiver(app);
		// Level 37 of scale 50 gives 37 × 100 / 50 = 74%, and 253 tenths of a degree give 25 after
		// integer division.
		app.sendBroadcast(Host.battery(37, 50, 253));
		Host.idle();
		assertEquals(37, BatteryTools.getBatteryLevel());
		assertEquals(74, BatteryTools.getBatteryPercentage());
		assertEquals(25, BatteryTools.getBatteryTemperature());
		assertTrue(BatteryTools.batteryPresent());

		// A zero scale makes the percentage 50.
		app.sendBroadcast(Host.battery(37, 0, 253));
		Host.idle();
		assertEquals(50, BatteryTools.getBatteryPercentage());
	}

	/**
	 * Sets the two toggles and the boosted flag, posts a sticky battery intent the service can
	 * read when created, runs one onStartCommand and waits for its AsyncTask. It returns
	 * notification 710927, or null when none was posted.
	 */
	private Notification poll(int level, boolean auto, boolean notices, boolean boosted)
			throws Exception {
		settings.edit().putBoolean("autoChecked", auto).putBoolean("noticesChecked", notices)
				.putBoolean("boosted", boosted).commit();
		app.sendStickyBroadcast(Host.battery(level, 100, 300));
		Robolectric.buildService(BatteryBoosterService.class).create().startCommand(0, 1);
		Host.finishTasks();
		assertTrue(NetworkChangeReceiver.save);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(710927);
	}

	private static String text(Notification notice) {
		return notice.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
				+ notice.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void lowBatteryWithAutoOnPicksUltimateModeAndSaysSo() throws Exception {
		// 10 of 100 is 10%, so with auto on the service stores mode 2 and marks the battery as
		// boosted.
		Notification notice = poll(10, true, true, false);
		assertEquals(2, settings.getInt("radio", 0));
		assertTrue(settings.getBoolean("boosted", false));
		assertEquals("Battery level - 10%: Your battery usage was optimized!", text(notice));
	}

	@Test
	public void recoveredAfterABoostPicksBasicModeOnce() throws Exception {
		// At 80% after a boost it stores mode 1 and clears boosted, so the next poll does not pick
		// it again.
		Notification notice = poll(80, true, true, true);
		assertEquals(1, settings.getInt("radio", 0));
		assertFalse(settings.getBoolean("boosted", true));
		assertEquals("Battery level - 80%: Your battery level is now at good condition!",
				text(notice));
	}

	@Test
	public void noticesOffPostNothingAndAutoOffKeepsTheMode() throws Exception {
		// With auto off no radio key is written at all, and with notices off nothing is posted.
		assertNull(poll(10, false, false, false));
		assertFalse(settings.contains("radio"));
	}

	/**
	 * clear() zeroes every field first, and the seconds are set to 20 so the expected alarms show
	 * that calcNextAlarm keeps the current second.
	 */
	private static Calendar at(int day, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.clear();
		time.set(2030, Calendar.JANUARY, day, hour, minute, 20);
		return time;
	}

	@Test
	public void nextAlarmIsSevenInTheMorningOrHalfPastElevenAtNight() {
		// 03:42 is before seven, so the alarm is 07:42 the same day. 15:10 gives 23:30. 23:45 is
		// past 23:30, so the alarm moves to 07:45 the next day, keeping the minute.
		SystemClock.setCurrentTimeMillis(at(15, 3, 42).getTimeInMillis());
		assertEquals(at(15, 7, 42), BatteryCalcs.calcNextAlarm());
		SystemClock.setCurrentTimeMillis(at(15, 15, 10).getTimeInMillis());
		assertEquals(at(15, 23, 30), BatteryCalcs.calcNextAlarm());
		SystemClock.setCurrentTimeMillis(at(15, 23, 45).getTimeInMillis());
		assertEquals(at(16, 7, 45), BatteryCalcs.calcNextAlarm());
	}

	@Test
	public void minutesLeftAreCappedAtFourDays() {
		BatteryTools.startReceiver(app);
		app.sendBroadcast(Host.battery(1000, 1000, 300));
		Host.idle();
		// Level 1000 of 1000 is 100%, yet the estimate stops at 5760 minutes, four days of 1440.
		assertEquals(5760f, BatteryCalcs.getMinutesLeft(app), 0f);
	}

	@Test
	public void autoBrightnessEarnsBackTheBrightnessPenalty() {
		BatteryTools.startReceiver(app);
		app.sendBroadcast(Host.battery(50, 100, 300));
		Host.idle();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		float manual = BatteryCalcs.getMinutesLeft(app);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// At 50% and brightness 255, switching to automatic brightness adds exactly 150 × 50 /
		// 29.5 ≈ 254.24 minutes.
		assertEquals(150f * 50 / 29.5f, BatteryCalcs.getMinutesLeft(app) - manual, 0.01f);
	}
}
