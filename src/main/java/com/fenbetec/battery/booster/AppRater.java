/*
 * Counts launches in the "apprater" preferences and shows a rating dialog whose buttons open store
 * pages, close the dialog or show an interstitial ad. app_launched stores the ad and its request
 * in static fields that the help button reads when clicked, so it has to run before the dialog it
 * shows is used.
 */
package com.fenbetec.battery.booster;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AppRater {

	private final static int LAUNCHES_UNTIL_PROMPT = 2;
	private final static int DAYS_UNTIL_PROMPT = 2;
	/**
	 * Static, so each call to app_launched replaces the ad and request that the dialog's help
	 * button will use.
	 */
	static InterstitialAd mInterstitialAd;
	static AdRequest mRequest;

	public static Boolean app_launched(final Context context,
			InterstitialAd mInterstitialAd, AdRequest mRequest) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		AppRater.mInterstitialAd = mInterstitialAd;
		AppRater.mRequest = mRequest;

		SharedPreferences.Editor editor = prefs.edit();

		// increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		// commit writes synchronously, so the new count is stored before the dialog is built.
		editor.commit();

		showRateDialog(context, editor);

		// Written with the current time on each call, so it ends up holding the latest launch
		// time.
		editor.putLong("date_firstlaunch", System.currentTimeMillis());

		editor.commit();

		return false;
	}

	public static void showRateDialog(final Context context,
			final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);

		Button rateBtn = (Button) dialog.findViewById(R.id.i_love_it);
		rateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=com.fenbetec.battery.booster")));
				dialog.dismiss();
			}
		});

		Button laterBtn = (Button) dialog.findViewById(R.id.maybe_later);
		laterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button us_btn = (Button) dialog
				.findViewById(R.id.another_cool_app_btn);
		// Opens a store search but, unlike the rate button, leaves the dialog open.
		us_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pub:Sample Studio")));
			}
		});

		Button help_btn = (Button) dialog.findViewById(R.id.help_us);
		help_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the ad has not finished loading, this click shows nothing, yet the listener
				// below is still attached.
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
				// Reloads the same request each time the ad is closed so that a later click has
				// one ready; every click replaces the previous listener.
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						mInterstitialAd.loadAd(mRequest);
					}
				});

			}
		});

		dialog.show();
	}

}
