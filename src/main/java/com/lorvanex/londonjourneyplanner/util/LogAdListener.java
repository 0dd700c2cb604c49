/*
 * Ad event listener that writes each ad lifecycle callback to the debug or verbose log under the
 * app tag, turning load failure codes into readable reasons.
 */
package com.lorvanex.londonjourneyplanner.util;

import com.lorvanex.londonjourneyplanner.logger.Log;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class LogAdListener extends AdListener {

	@Override
	public void onAdLoaded() {
		Log.d(Utils.APPTAG, "onAdLoaded()");
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		// Codes outside the four handled ones log an empty reason, as "onAdFailedToLoad()".
		String errorReason = "";
		switch(errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		Log.d(Utils.APPTAG, String.format("onAdFailedToLoad(%s)", errorReason));
	}

	@Override
	public void onAdOpened() {
		Log.v(Utils.APPTAG, "onAdOpened()");
	}

	@Override
	public void onAdClosed() {
		Log.v(Utils.APPTAG, "onAdClosed()");
	}

	@Override
	public void onAdLeftApplication() {
		Log.v(Utils.APPTAG, "onAdLeftApplication()");
	}

}
