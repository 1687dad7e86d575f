/*
 * Runs as a sticky background service that, on each start, copies eight "BatteryBooster"
 * preferences into an array and hands it to PollTask, which checks the battery off the main
 * thread. Below 15% the task picks a low-battery notice and, with auto mode on, saves mode 2. At
 * 15% or more with "boosted" set, it picks a good-condition notice and, with auto mode on, saves
 * mode 1. NetworkChangeReceiver.save is false while the check runs. A ScreenReceiver listens for
 * screen on and off until the service is destroyed.
 */
package com.fenbetec.battery.booster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

@SuppressLint("NewApi")
public class BatteryBoosterService extends Service {
	/**
	 * Assigned on each start before PollTask runs; onProgressUpdate writes through it.
	 */
	SharedPreferences mySettings = null;
	private ScreenReceiver mReceiver = null;
	/**
	 * Fixed id, so each new notice replaces the one already shown.
	 */
	private static final int MB_NOTIFY = 710927;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		BatteryTools.startReceiver(getBaseContext());
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		Intent broadcastIntent = new Intent();
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onStart(Intent intent, int startid) {
		mySettings = getSharedPreferences("BatteryBooster", MODE_PRIVATE);
		// Order is fixed: doInBackground reads these back by index 0 to 7 and casts each one, so
		// index 2 must stay an Integer and the rest Booleans.
		Object[] arrayObj = { mySettings.getBoolean("autoChecked", false),
				mySettings.getBoolean("noticesChecked", true),
				mySettings.getInt("radio", 0),
				mySettings.getBoolean("AirplaneMode", false),
				mySettings.getBoolean("Bloetooth", false),
				mySettings.getBoolean("MobileData", true),
				mySettings.getBoolean("WiFi", true),
				mySettings.getBoolean("boosted", false) };
		new PollTask().execute(arrayObj);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mySettings = getSharedPreferences("BatteryBooster", MODE_PRIVATE);
		Object[] arrayObj = { mySettings.getBoolean("autoChecked", false),
				mySettings.getBoolean("noticesChecked", true),
				mySettings.getInt("radio", 0),
				mySettings.getBoolean("AirplaneMode", false),
				mySettings.getBoolean("Bloetooth", false),
				mySettings.getBoolean("MobileData", true),
				mySettings.getBoolean("WiFi", true),
				mySettings.getBoolean("boosted", false) };
		new PollTask().execute(arrayObj);

		// The ScreenReceiver is registered on the first start command only, and dropped in onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		if (mReceiver == null) {
			mReceiver = new ScreenReceiver();
			registerReceiver(mReceiver, filter);
		}
		return Service.START_STICKY;
	}

	private class PollTask extends AsyncTask<Object, Integer, Void> {

		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Object... params) {

			NetworkChangeReceiver.save = false;

			boolean autoChecked = ((Boolean) params[0]).booleanValue();
			boolean noticesChecked = ((Boolean) params[1]).booleanValue();
			int radioButton = ((Integer) params[2]).intValue();
			boolean AirplaneMode = ((Boolean) params[3]).booleanValue();
			boolean Bluetooth = ((Boolean) params[4]).booleanValue();
			boolean MobileData = ((Boolean) params[5]).booleanValue();
			boolean WiFi = ((Boolean) params[6]).booleanValue();
			boolean boosted = ((Boolean) params[7]).booleanValue();

			int batpercentage = BatteryTools.getBatteryPercentage();
			String message = null;
			// Examples: at 14% with auto mode off, the low-battery text is used; at 40% with
			// boosted set, it is the good-condition text; at 40% with boosted clear, message stays
			// null and nothing is posted.
			if (15 > batpercentage) {
				message = "Your battery level is low!";

				if (autoChecked) {
					// Runs onProgressUpdate on the main thread, which saves mode 2 and sets
					// boosted.
					publishProgress(2);
					message = "Your battery usage was optimized!";
				}

			} else if (boosted) {
				message = "Your battery level is now at good condition!";
				if (autoChecked) {
					// Saving mode 1 also clears boosted, so later polls at 15% or more stay silent
					// until mode 2 is saved again.
					publishProgress(1);
				}

			}
			if (noticesChecked && message != null) {
				Notification notifyDetails = new Notification();
				notifyDetails.icon = R.drawable.ic_launcher;

				notifyDetails.when = System.currentTimeMillis();

				// Removed from the notification shade when tapped.
				notifyDetails.flags |= Notification.FLAG_AUTO_CANCEL;
				Intent myIntent = new Intent(getBaseContext(),
						MainActivity.class);
				PendingIntent pending = PendingIntent.getActivity(
						getBaseContext(), 0, myIntent, 0);

				notifyDetails.setLatestEventInfo(getBaseContext(),
						"Battery level - " + batpercentage + "%", message,
						pending);

				((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
						.notify(MB_NOTIFY, notifyDetails);
			}

			NetworkChangeReceiver.save = true;
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			SharedPreferences.Editor myEditor = mySettings.edit();

			myEditor.putInt("radio", values[0]);
			// Boosted is true only for mode 2.
			myEditor.putBoolean("boosted", 2 == values[0]);
			myEditor.commit();

		}
	}
}
