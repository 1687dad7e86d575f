/*
 * Passes every screen-on and screen-off broadcast straight to BatteryCalcs.checkSleepMode with
 * false, the value the pause path also passes; SleepModeService passes true instead.
 */
package com.fenbetec.battery.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Registered by BatteryBoosterService for screen on and off. In sleep mode the airplane state
 * follows the clock again; in the other modes checkSleepMode does nothing.
 * */
public class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		BatteryCalcs.checkSleepMode(context, false);
	}
}
