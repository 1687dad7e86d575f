// Stand-in for Google's ads SDK, which no registry here serves: loadAd makes it loaded at once,
// and show() only logs that it was shown and leaves it not loaded. Nothing is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private boolean loaded = false;

	/**
	 * The context is ignored here, whereas the SDK's InterstitialAd uses it to load ads.
	 */
	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "interstitial shown (stand-in: nothing is drawn)");
		loaded = false;
	}

	/** No ad is ever on screen, so none closes and the listener is never called. */
	public void setAdListener(AdListener listener) {
	}
}
