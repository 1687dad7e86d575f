/*
 * Caches the latest battery broadcast in the private "BatteryBooster" preferences and reads the
 * values back through static getters with fallback defaults. startReceiver must run first, because
 * it stores the context that the receiver and the getters use. Of the getters, only
 * getBatteryPercentage checks that context and returns 50 without it.
 */
package com.fenbetec.battery.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryTools {

	// para recibir el estado de la bateria
 	private static BroadcastReceiver batteryInfoReceiver =
 		    new BroadcastReceiver(){
 	        @Override
 	        public void onReceive(Context context, Intent intent) {
 	            SharedPreferences settings = mContext.getSharedPreferences(
 						"BatteryBooster", Context.MODE_PRIVATE);
 	            
 	           SharedPreferences.Editor editor = settings.edit();
 	            
 	            editor.putInt("health", intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0)); 
 	           editor.putInt("icon_small", 
 	        		   intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0));
 	           editor.putInt("level",  intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
 	           editor.putInt("plugged", intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
 	           // This goes through the extras Bundle, whose getBoolean yields false when the key
 	           // is absent.
 	           editor.putBoolean("present", 
 	        		   intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT));
 	           editor.putInt("scale",intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
 	           editor.putInt("status", intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
 	           editor.putString("technology", intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
 	           editor.putInt("temperature", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
 	           editor.putInt("voltage", intent.getIntExtra(
 							BatteryManager.EXTRA_VOLTAGE, 0));
 	            
 	            // Commit the edits!
 	            editor.commit();
 	        }
 	    };

	/**
	 * Set by startReceiver and null until then.
	 */
	private static Context mContext = null;

	public static boolean batteryPresent() {

		SharedPreferences settings = mContext.getSharedPreferences(
				"BatteryBooster", Context.MODE_PRIVATE);
		return settings.getBoolean("present", true);
	}

	public static int getBatteryIcon() {

		SharedPreferences settings = mContext.getSharedPreferences(
				"BatteryBooster", Context.MODE_PRIVATE);
		return settings.getInt("icon_small", 0);
	}

	public static int getBatteryLevel() {

		SharedPreferences settings = mContext.getSharedPreferences(
				"BatteryBooster", Context.MODE_PRIVATE);
		// Falls back to 50 until a broadcast has been stored.
		return settings.getInt("level", 50);
	}

	public static int getBatteryPercentage() {

		int perc = 50;
		if (mContext != null) {
			SharedPreferences settings = mContext.getSharedPreferences(
					"BatteryBooster", Context.MODE_PRIVATE);
			int level = settings.getInt("level", 50);
			int scale = settings.getInt("scale", 100);

			// The check avoids division by zero and negative levels. Integer division truncates:
			// level 37 with scale 150 gives 3700 / 150 = 24.
			if (level>=0 && scale>0) {
				perc = level * 100 / scale;
			}
		}
		return perc;
	}

	public static int getBatteryTemperature() {

		SharedPreferences settings = mContext.getSharedPreferences(
				"BatteryBooster", Context.MODE_PRIVATE);
		// Android reports temperature in tenths of a degree Celsius, and the default of 250 yields
		// 25. Integer division truncates, so 317 becomes 31.
		return settings.getInt("temperature", 250) / 10;
	}

	public static void startReceiver(Context context) {

		mContext = context;
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state right after registering and the preferences fill quickly.
		context.registerReceiver(batteryInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
	}
}
