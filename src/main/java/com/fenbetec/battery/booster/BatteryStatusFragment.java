/*
 * Builds the battery status screen and fills it with the estimated time left, the charge
 * percentage and the temperature. It applies one font asset to every label and button, then sets
 * the look of the two option buttons from saved flags and starts loading a banner ad. The values
 * come from BatteryCalcs and BatteryTools, which read battery data cached in the "BatteryBooster"
 * preferences. The three public setters check for null views, so a call made before onCreateView
 * does nothing.
 */
package com.fenbetec.battery.booster;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class BatteryStatusFragment extends Fragment {

	View batteryStatusView = null;
	TextView percentageView = null;
	TextView temperatureView = null;
	TextView timeLeftView = null;
	private InterstitialAd mInterstitialAd;

	private AdRequest mRequest;
	private AdView mAdView;

	public BatteryStatusFragment() {
	}

	/**
	 * Splits a minute count into whole hours and leftover minutes, cutting off any fraction. For
	 * example, 125.7 gives 125.7 / 60 = 2.095, so 2 hours, and 125.7 % 60 = 5.7, so 5 minutes: the
	 * result is "2h 5m".
	 */
	protected String formatLeftTime(float mins) {
		StringBuilder sb = new StringBuilder();
		sb.append((int) (mins / 60));
		sb.append("h ");
		sb.append((int) (mins % 60));
		sb.append("m");
		return sb.toString();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Passing false for attachToRoot leaves the fragment manager to add the returned view to
		// the container itself.
		batteryStatusView = inflater.inflate(R.layout.fragment_battery_status,
				container, false);

		// Init fonts
		Typeface decorfont = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/calibri.ttf");
		final TextView leftView = (TextView) batteryStatusView
				.findViewById(R.id.leftView);
		leftView.setTypeface(decorfont);

		final TextView levelView = (TextView) batteryStatusView
				.findViewById(R.id.levelView);
		levelView.setTypeface(decorfont);

		final TextView tempView = (TextView) batteryStatusView
				.findViewById(R.id.tempView);
		tempView.setTypeface(decorfont);

		final Button btnAuto = (Button) batteryStatusView.findViewById(R.id.autoBtn);
		btnAuto.setTypeface(decorfont);

		final Button btnNotices = (Button) batteryStatusView
				.findViewById(R.id.noticesBtn);
		btnNotices.setTypeface(decorfont);

		// get status views
		timeLeftView = (TextView) batteryStatusView
				.findViewById(R.id.tLeftView);
		timeLeftView.setTypeface(decorfont);

		percentageView = (TextView) batteryStatusView
				.findViewById(R.id.percentageView);
		percentageView.setTypeface(decorfont);

		temperatureView = (TextView) batteryStatusView
				.findViewById(R.id.temperatureView);
		temperatureView.setTypeface(decorfont);

		// set info
		setLeft(BatteryCalcs.getMinutesLeft(getActivity()));
		setPercentage(BatteryTools.getBatteryPercentage());
		setTemperature(BatteryTools.getBatteryTemperature());

		SharedPreferences settings = getActivity().getSharedPreferences(
				"BatteryBooster", Context.MODE_PRIVATE);
		// Both flags default to true when nothing is stored yet, so on a first run both buttons
		// look enabled.
		boolean autoCheckButton = settings.getBoolean("autoChecked", true);
		boolean noticesCheckButton = settings.getBoolean("noticesChecked", true);

		//Ads
		// Create an ad.
	    mAdView = (AdView) batteryStatusView.findViewById(R.id.adView);
	    
	    // Create an ad request.
	    mRequest = new AdRequest.Builder().build();
	   
	    // Start loading the ad in the background.
	    mAdView.loadAd(mRequest);

		// A filled circle with third_color text marks an enabled option, and an empty circle with
		// text_color marks a disabled one. The notices button below follows the same rule.
		if (autoCheckButton) {
			btnAuto.setBackgroundResource(R.drawable.small_circle_filled);
		} else {
			btnAuto.setBackgroundResource(R.drawable.small_circle_not_filled);
		}

		if (autoCheckButton) {
			btnAuto.setTextColor(getResources().getColor(R.color.third_color));
		} else {
			btnAuto.setTextColor(getResources().getColor(R.color.text_color));
		}
		
		if (noticesCheckButton) {
			btnNotices.setBackgroundResource(R.drawable.small_circle_filled);
		} else {
			btnNotices.setBackgroundResource(R.drawable.small_circle_not_filled);
		}

		if (noticesCheckButton) {
			btnNotices.setTextColor(getResources().getColor(R.color.third_color));
		} else {
			btnNotices.setTextColor(getResources().getColor(R.color.text_color));
		}
		
		return batteryStatusView;
	}

	/**
	 * Public so that code outside the fragment can refresh the display. Until onCreateView has
	 * assigned timeLeftView, the call is ignored.
	 */
	public void setLeft(float mins) {
		if (timeLeftView != null) {

			timeLeftView.setText(formatLeftTime(mins));

		}
	}

	public void setPercentage(int perc) {
		if (percentageView != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(perc);
			sb.append("%");
			percentageView.setText(sb.toString());
		}
	}

	/**
	 * Adds a Celsius suffix to the number as given. BatteryTools has already turned its stored
	 * tenths of a degree into whole degrees.
	 */
	public void setTemperature(int temp) {
		if (temperatureView != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(temp);
			sb.append("°C");
			temperatureView.setText(sb.toString());
		}
	}

}
