package com.lorvanex.londonjourneyplanner.util;

import android.content.Context;
import android.location.Location;

import com.lorvanex.londonjourneyplanner.R;

/**
 * Defines app-wide constants and utilities
 */
public final class Utils {

	// Debugging tag for the application
	public static final String APPTAG = "MyLondonJourneyPlanner";

	public static final String BUS_STOP_TYPE = "BUS_STOP_TYPE";

	public static final String STATION_STOP_TYPE = "STATION_STOP_TYPE";

	public static final String PREF_HOME_STOP_CODE = "HOME_STOP_CODE";
	public static final String PREF_WORK_STOP_CODE = "WORK_STOP_CODE";
	public static final String PREF_HOME_LINE_CODE = "HOME_LINE_CODE";
	public static final String PREF_WORK_LINE_CODE = "WORK_LINE_CODE";
	public static final String PREF_HOME_STOP_TYPE = "HOME_STOP_TYPE";
	public static final String PREF_WORK_STOP_TYPE = "WORK_STOP_TYPE";
	public static final String PREF_HOME_STOP = "HOME_STOP";
	public static final String PREF_WORK_STOP = "WORK_STOP";

	public static final String STATION_LINE_SEPARATOR = " - ";

	/**
	 * A distinct empty String instance, returned when there is no location.
	 */
	public static final String EMPTY_STRING = new String();

	// Request code for resolving Google Play services connection failures
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/*
	 * Constants for location update parameters
	 */
	// Milliseconds per second
	public static final int MILLISECONDS_PER_SECOND = 1000;

	// The update interval
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;

	// A fast interval ceiling
	public static final int FAST_CEILING_IN_SECONDS = 1;

	// Update interval in milliseconds
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;

	// A fast ceiling of update intervals in milliseconds
	public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND
			* FAST_CEILING_IN_SECONDS;

	/**
	 * Formats the location through a string resource, or returns EMPTY_STRING when no location is
	 * known.
	 */
	public static String getLatLng(Context context, Location currentLocation) {
		if (currentLocation != null) {
			return context.getString(R.string.latitude_longitude,
					currentLocation.getLatitude(),
					currentLocation.getLongitude());
		} else {
			return EMPTY_STRING;
		}
	}

	public static final String KEY_UPDATES_REQUESTED = "com.lorvanex.londonjourneyplanner.KEY_UPDATES_REQUESTED";

	public static final String SHARED_PREFERENCES = "com.lorvanex.londonjourneyplanner.SHARED_PREFERENCES";

	// Parts of the licensing public key
	public final static String LINE1 = "YOUR_LICENSE_KEY_PART_1";
	public final static String LINE2 = "YOUR_LICENSE_KEY_PART_2";
	public final static String LINE3 = "YOUR_LICENSE_KEY_PART_3";
	public final static String LINE4 = "YOUR_LICENSE_KEY_PART_4";

}
