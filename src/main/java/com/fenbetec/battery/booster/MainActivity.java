/*
 * Wires the app together at launch. BatteryTools' receiver starts first so the screens and
 * BatteryCalcs can read battery values; then come the layout, the three fragments in a ViewPager,
 * BatteryBoosterService, and an interstitial handed to AppRater. The fragments stay in fields so
 * onPause can write the chosen mode and onOkBtnClick can refresh the status screen directly. All
 * settings go to the private "BatteryBooster" preferences, which the service, the receivers and
 * the tests read too. The two toggle handlers are reached from the layout's onClick attributes, so
 * their names and public View signature must stay.
 */
package com.fenbetec.battery.booster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/*
 * Starts the app: the battery receiver, the three screens as pages, the service and the rate
 * dialog. Handles the status screen's toggles and saves the chosen mode when paused.
 * */
public class MainActivity extends FragmentActivity {

	BatteryStatusFragment batteryStatusFragment;
	BatteryModesFragment batteryModesFragment;
	TaskKillerFragment taskKillerFragment;

	// AdMob
	private InterstitialAd mInterstitialAd;
	private AdRequest mRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every BatteryTools getter but getBatteryPercentage needs the receiver's context.
		BatteryTools.startReceiver(getApplicationContext());

		setContentView(R.layout.activity_main);

		batteryStatusFragment = new BatteryStatusFragment();
		batteryModesFragment = new BatteryModesFragment();
		taskKillerFragment = new TaskKillerFragment();
		// The array order is the page order: 0 status, 1 modes, 2 task killer. The tests open the
		// task killer with setCurrentItem(2).
		final Fragment[] pages = { batteryStatusFragment, batteryModesFragment,
				taskKillerFragment };

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});

		// This runs on every onCreate, but the service keeps a single ScreenReceiver however often
		// it is started.
		startService(new Intent(this, BatteryBoosterService.class));

		mInterstitialAd = new InterstitialAd(this);
		mRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(mRequest);
		AppRater.app_launched(this, mInterstitialAd, mRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();

		SharedPreferences.Editor editor = getSharedPreferences("BatteryBooster", MODE_PRIVATE).edit();
		// The mode is written on every pause, clicked or not, so a mode loaded from the settings
		// is written back unchanged.
		editor.putInt("radio", batteryModesFragment.getSelectedMode());
		editor.commit();

		// In sleep mode this sets airplane mode by the clock and arms the alarm.
		BatteryCalcs.checkSleepMode(this, false);
	}

	/** The autoBtn's android:onClick. */
	public void onAutoBtnClick(View v) {
		toggle((Button) v, "autoChecked");
	}

	/** The noticesBtn's android:onClick. */
	public void onNoticesBtnClick(View v) {
		toggle((Button) v, "noticesChecked");
	}

	/**
	 * Flips the setting, with the default the status screen reads it with, and draws the button
	 * as the status screen does.
	 */
	private void toggle(Button btn, String key) {
		SharedPreferences settings = getSharedPreferences("BatteryBooster", MODE_PRIVATE);
		// A missing key reads as true, so the first click stores false and draws the button as an
		// empty circle.
		boolean checked = !settings.getBoolean(key, true);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, checked);
		editor.commit();

		if (checked) {
			btn.setBackgroundResource(R.drawable.small_circle_filled);
			btn.setTextColor(getResources().getColor(R.color.third_color));
		} else {
			btn.setBackgroundResource(R.drawable.small_circle_not_filled);
			btn.setTextColor(getResources().getColor(R.color.text_color));
		}
	}

	/** Called by the task killer's dialog after a boost: the status screen shows fresh values. */
	public void onOkBtnClick() {
		batteryStatusFragment.setLeft(BatteryCalcs.getMinutesLeft(this));
		batteryStatusFragment.setPercentage(BatteryTools.getBatteryPercentage());
		batteryStatusFragment.setTemperature(BatteryTools.getBatteryTemperature());
	}
}
