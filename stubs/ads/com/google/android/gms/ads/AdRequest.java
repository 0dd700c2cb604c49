/*
 * Stand-in for the ad SDK's AdRequest, written for this project: no ad service can be had here.
 * It holds the four error codes that the app's listeners read and a builder that makes a request.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
