/*
 * Shows four checkboxes that behave as one radio group for choosing a battery mode, styled with a
 * bundled font above a banner ad. onCreateView restores the checked box from the saved "radio"
 * preference, tags each box with its index, and sends clicks through setRadioButton. That method
 * leaves only the box at that index checked and records the index in selectedMode. The view and
 * the mode are static, so every instance of the fragment shares them.
 */
package com.fenbetec.battery.booster;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BatteryModesFragment extends Fragment {

	/**
	 * Static, so setRadioButton acts on the most recently built view; it stays null until
	 * onCreateView first runs.
	 */
	private static View batteryModesView;

	/**
	 * The array index is the mode number saved as "radio"; index 3, the sleep box, is the mode
	 * that BatteryCalcs.checkSleepMode acts on.
	 */
	private static int[] checkBoxIds = { R.id.noneCheckBox, R.id.basicCheckBox,
			R.id.ultimateCheckBox, R.id.sleepCheckBox };
	/**
	 * Starts from the saved "radio" when the view is built, and setRadioButton updates it on a
	 * click. MainActivity saves it as "radio" when paused.
	 */
	private static int selectedMode = 0;

	private AdRequest mRequest;
	private AdView mAdView;

	public int getSelectedMode() {
		return selectedMode;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		batteryModesView = inflater.inflate(R.layout.fragment_battery_modes,
				container, false);

		Typeface ft = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/calibri.ttf");

		TextView textView = (TextView) batteryModesView
				.findViewById(R.id.selectModeTextView);
		textView.setTypeface(ft);

		textView = (TextView) batteryModesView.findViewById(R.id.noneView);
		textView.setTypeface(ft);

		textView = (TextView) batteryModesView.findViewById(R.id.noneTextView);
		textView.setTypeface(ft);

		textView = (TextView) batteryModesView.findViewById(R.id.basicView);
		textView.setTypeface(ft);

		textView = (TextView) batteryModesView.findViewById(R.id.basicTextView);
		textView.setTypeface(ft);

		textView = (TextView) batteryModesView.findViewById(R.id.ultimateView);
		textView.setTypeface(ft);

		textView = (TextView) batteryModesView
				.findViewById(R.id.ultimateTextView);
		textView.setTypeface(ft);

		textView = (TextView) batteryModesView.findViewById(R.id.sleepView);
		textView.setTypeface(ft);

		textView = (TextView) batteryModesView.findViewById(R.id.sleepTextView);
		textView.setTypeface(ft);

		SharedPreferences settings = getActivity().getSharedPreferences(
				"BatteryBooster", Context.MODE_PRIVATE);
		// A saved value outside 0 to 3 leaves every box unchecked but is still kept as
		// selectedMode.
		int radioButton = settings.getInt("radio", 0);
		selectedMode = radioButton;
		for (int i = 0; i < checkBoxIds.length; i++) {
			CheckBox cb = (CheckBox) batteryModesView
					.findViewById(checkBoxIds[i]);
			cb.setChecked(i == radioButton);
			// The tag carries the index to the shared click logic below.
			cb.setTag(i);
			cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Vibrator vibrator = (Vibrator) getActivity()
							.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(30);

					// The click has already toggled the box, so clicking a checked box unchecks it
					// first; setRadioButton then checks it again.
					setRadioButton(((Integer) v.getTag()).intValue());
				}
			});
		}

		mAdView = (AdView) batteryModesView.findViewById(R.id.adView);
		mRequest = new AdRequest.Builder().build();
		mAdView.loadAd(mRequest);

		return batteryModesView;
	}

	public void setRadioButton(int which) {
		// Before any view exists, the call is ignored and selectedMode keeps its value.
		if (null == batteryModesView)
			return;

		for (int i = 0; i < checkBoxIds.length; i++) {
			CheckBox cb = (CheckBox) batteryModesView
					.findViewById(checkBoxIds[i]);
			cb.setChecked(i == which);
			selectedMode = which;
		}
	}
}
