/*
 * Snapshots airplane mode, Bluetooth, mobile data and Wi-Fi into the shared settings each time a
 * connectivity broadcast arrives, unless the static save flag is off.
 */
package com.fenbetec.battery.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/*
 * Stores the radio states on every connectivity change, under the keys that
 * BatteryBoosterService reads. BatteryBoosterService turns save off while its poll runs.
 * */
public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * Static, so one value is shared by every instance; BatteryBoosterService's poll leaves it
	 * true again when it ends.
	 */
	public static boolean save = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (save) {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"BatteryBooster", Context.MODE_PRIVATE).edit();
			editor.putBoolean("AirplaneMode", BatteryCalcs.hasAirplaneMode(context));
			editor.putBoolean("Bloetooth", BatteryCalcs.hasBluetooth());
			editor.putBoolean("MobileData", BatteryCalcs.getMobileDataEnabled(context));
			editor.putBoolean("WiFi", BatteryCalcs.getWiFiStatus(context));
			// commit writes at once, so a reader right after the broadcast sees all four values.
			editor.commit();
		}
	}
}
