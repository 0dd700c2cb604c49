/*
 * Stand-in for the ad SDK's AdListener, written for this project: no ad service can be had here.
 * It holds only the callbacks that the app's listeners override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
