/*
 * Static helpers that read and change device power settings and estimate the battery time left.
 * setNextAlarm uses calcNextAlarm to schedule SleepModeService at the next 07:00 or 23:30 switch.
 * When checkSleepMode runs, it turns airplane mode on at night and off by day, then schedules the
 * following switch. getMinutesLeft combines the reading helpers into a score scaled by battery
 * level, and mobile data is read and set through reflection on ConnectivityManager.
 */
package com.fenbetec.battery.booster;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class BatteryCalcs {
	/**
	 * Returns the next switch point and changes only the fields it sets: at 05:10 it gives 07:10
	 * today, at 14:05 it gives 23:30 today, and at 23:45 it gives 07:45 tomorrow, with seconds
	 * kept from now.
	 */
	public static Calendar calcNextAlarm() {
		// calendar is called to get current time in hour and minute
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		if (7 > hour) {
			calendar.set(Calendar.HOUR_OF_DAY, 7);
		} else {

			if (23 > hour || 23 == hour && 30 > minute) {
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 30);
			} else {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 7);
			}
		}
		return calendar;
	}

	/**
	 * Acts when called from the alarm or when the saved mode is 3, the sleep checkbox in
	 * BatteryModesFragment. It sets airplane mode for the current part of the day, schedules the
	 * next switch and records the time in "lastChanged".
	 */
	public static void checkSleepMode(Context context, boolean fromAlarm) {
		SharedPreferences settings = context.getSharedPreferences(
				"BatteryBooster", Context.MODE_PRIVATE);
		if (fromAlarm || 3 == settings.getInt("radio", 0)) {

			Date now = new Date(System.currentTimeMillis());
			// Packs the time as HHMM, so 23:29 becomes 2329 (day, airplane off) and 06:59 becomes
			// 659 (night, airplane on).
			int fromTime = now.getHours() * 100 + now.getMinutes();

			// From 07:00 up to, not including, 23:30 airplane mode is turned off (0); the rest is
			// night.
			if (2330 > fromTime && 700 <= fromTime) {
				setAirplaneMode(context, 0);
			} else {
				setAirplaneMode(context, 1);
			}

			setNextAlarm(context);

			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("lastChanged", System.currentTimeMillis());
			editor.commit();
		}

	}

	/**
	 * Each power-saving setting adds minutes, while a bright manual screen or a loud notification
	 * volume subtracts. Example: airplane off, manual brightness 255 (-150), 30 s timeout (+150),
	 * mobile data and vibration on, full notification volume (-50), Bluetooth off (+150),
	 * auto-sync and haptics on gives 100. At 50% the divisor is 25.5 + 4, so the result is 400 ×
	 * getBatteryLevel() / 29.5 before the cap.
	 */
	public static float getMinutesLeft(Context context) {

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		ContentResolver cResolver = context.getContentResolver();
		float left = 0;
		if (hasAirplaneMode(context))// 5 hrs
			left += 300;
		if (!getScreenBrightnessMode(cResolver))
			left -= 150f * getScreenBrightness(cResolver) / 255f;
		// A missing timeout setting defaults to 30000 and so counts as short.
		if (getScreenOffTimeout(cResolver, 30000) <= 30000)
			left += 150f;
		if (!getMobileDataEnabled(context))
			left += 150f;
		if (!hasVibration(context))
			left += 150f;
		left -= 50f * audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
				/ audioManager
						.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		if (!hasBluetooth())
			left += 150f;
		if (!hasAutoSync())
			left += 150f;
		// Haptic feedback is treated as on when the setting is absent.
		if (Settings.System.getInt(cResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 1)
			left += 50f;

		float multiplier = (1f - BatteryTools.getBatteryPercentage() / 100f) * 8;

		left = (300f + left) * BatteryTools.getBatteryLevel() / (25.5f + multiplier);

		if (left > 5760f) // 4 days
			left = 5760f;

		return left;

	}

	/**
	 * Calls ConnectivityManager's getMobileDataEnabled through reflection; if that method is
	 * missing or throws, the result stays true.
	 */
	public static boolean getMobileDataEnabled(Context context) {

		boolean mobileDataEnabled = true; // Assume enabled
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Method method = ConnectivityManager.class.getMethod("getMobileDataEnabled");
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
		}
		return mobileDataEnabled;
	}

	public static int getScreenBrightness(ContentResolver cResolver) {
		// Fallback when the setting can't be read; the value is on the 0 to 255 scale that
		// getMinutesLeft divides by.
		int brightness = 77;
		try {
			brightness = Settings.System.getInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {

		}
		return brightness;
	}

	/**
	 * True only for automatic brightness; a missing setting counts as manual.
	 */
	public static boolean getScreenBrightnessMode(ContentResolver cResolver) {
		boolean modeenabled = false;
		try {
			modeenabled = Settings.System.getInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			modeenabled = false;
		}
		return modeenabled;
	}

	/**
	 * Returns startval when the setting is missing; the stored timeout is in milliseconds.
	 */
	public static int getScreenOffTimeout(ContentResolver cResolver, int startval) {

		int sleep_timeout = startval;
		try {
			sleep_timeout = Settings.System.getInt(cResolver,
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {

		}
		return sleep_timeout;
	}

	public static boolean getScreenOn(Context context) {

		PowerManager powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	public static boolean getWiFiStatus(Context context) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	public static boolean hasAirplaneMode(Context context) {
		boolean enabled = true;
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			enabled = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) != 0;
		} else {
			enabled = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		}
		return enabled;
	}

	public static boolean hasAutoSync() {

		return ContentResolver.getMasterSyncAutomatically();
	}

	public static boolean hasBluetooth() {

		boolean enabled = false;

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			try {
				enabled = mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
			} catch (Exception e) {

			}
		}

		return enabled;
	}

	/**
	 * On MIUI builds or the MI-ONE model before Ice Cream Sandwich, only VIBRATE_SETTING_ON
	 * counts; elsewhere VIBRATE_SETTING_ONLY_SILENT counts too, because its value is above OFF.
	 */
	public static boolean hasVibration(Context context) {
		boolean vibrationEnabled = false;

		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);

		if (("MIUI".equals(Build.ID) || Build.MODEL.contains("MI-ONE"))
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

			if (ringerMode != AudioManager.VIBRATE_SETTING_OFF)
				vibrationEnabled = ringerMode == AudioManager.VIBRATE_SETTING_ON;
		} else {
			if (ringerMode > AudioManager.VIBRATE_SETTING_OFF)
				vibrationEnabled = true;
		}

		return vibrationEnabled;

	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	public static void setAirplaneMode(Context context, int state) {
		try {
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Settings.System
						.putInt(context.getContentResolver(),
								Settings.System.AIRPLANE_MODE_ON, state);
			} else {
				Settings.Global
						.putInt(context.getContentResolver(),
								Settings.Global.AIRPLANE_MODE_ON, state);
			}
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", state != 0);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing on a device without a Bluetooth adapter.
	 */
	public static void setBluetooth(boolean enable) {

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (enable)
				mBluetoothAdapter.enable();
			else
				mBluetoothAdapter.disable();
		}

	}

	/**
	 * Reads ConnectivityManager's private mService field and calls its
	 * setMobileDataEnabled(boolean). Listed reflection failures are printed and ignored, and an
	 * exception thrown by the call itself arrives as InvocationTargetException.
	 */
	public static void setMobileDataEnabled(Context context,
			boolean mobileDataEnabled) {
		try {
			ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class<?> conmanClass = Class.forName(conman.getClass().getName());
			Field iConnectivityManagerField = conmanClass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField
					.get(conman);
			Class<?> iConnectivityManagerClass = Class
					.forName(iConnectivityManager.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke(iConnectivityManager,
					mobileDataEnabled);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	public static void setNextAlarm(Context context) {

		Calendar nextAlarm = BatteryCalcs.calcNextAlarm();

		Intent sleepMode = new Intent(context.getApplicationContext(),
				SleepModeService.class);
		sleepMode.setAction("wait.what.batterybooster.SLEEP_MODE_SERVICE");
		// The action, request code 0 and flags 0 are the same each time, so the same PendingIntent
		// comes back and AlarmManager.set replaces any earlier alarm instead of adding another.
		PendingIntent pendingSleepModeIntent = PendingIntent.getService(
				context.getApplicationContext(), 0, sleepMode, 0);

		AlarmManager alarmSleepModeMgr = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time even while the device is asleep.
		alarmSleepModeMgr.set(AlarmManager.RTC_WAKEUP,
				nextAlarm.getTimeInMillis(), pendingSleepModeIntent);
	}

	public static void setWiFi(Context context, boolean enable) {

		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enable);

	}
}
