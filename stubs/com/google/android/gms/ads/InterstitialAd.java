// Stand-in for the Google Mobile Ads interstitial: loadAd makes it loaded; show() uses it up and
// closes at once, telling its AdListener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		// This stub is loaded at once, while the real ad loads over the network and reports
		// through onAdLoaded or onAdFailedToLoad.
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
		if (listener != null) listener.onAdClosed();
	}
}
