// Stand-in for Google's ads SDK, which no registry here serves: an empty view where a banner
// would be. Nothing is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		// The SDK's AdView reads its ad size from these attrs; this stub ignores them.
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner requested (stand-in: nothing is fetched)");
	}
}
