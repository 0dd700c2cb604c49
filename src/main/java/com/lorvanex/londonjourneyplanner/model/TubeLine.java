package com.lorvanex.londonjourneyplanner.model;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents underground lines and their stations.
 * 
 */
public class TubeLine {

	public String name;

	public int resId;

	/**
	 * Represents the official color of the underground line.
	 */
	public int color;

	/**
	 * Final, but the list contents grow each time loadStations runs.
	 */
	public final List<String> stations = new ArrayList<String>();

	public LineStatus currentStatus;

	/**
	 * Initializes a new instance of the TubeLine class.
	 * 
	 * @param resourceId
	 *            The raw resource ID of the station list.
	 */
	public TubeLine(String name, int resourceId, int color) {
		this.name = name;
		this.resId = resourceId;
		this.color = color;
		// Created empty so currentStatus is never null and isGoodService works before a status
		// arrives.
		this.currentStatus = new LineStatus();
	}

	/**
	 * Loads the names of the stations for this line from its raw resource.
	 * 
	 * @param ctx The context used to access the resources.
	 */
	public void loadStations(Context ctx) {
		// The reader, and with it the raw resource stream, is closed once loading ends.
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);

		String line;
		try {
			// Each line of the resource becomes one station name, blank lines included.
			while ((line = buffreader.readLine()) != null) {
				this.stations.add(line);
			}
		} catch (IOException exception) {
			// On a read error the stations read so far are kept and the rest are dropped silently.
			Log.e("TubeLine", exception.getMessage(), exception);
		} finally {
			try {
				buffreader.close();
			} catch (IOException exception) {
				Log.e("TubeLine", exception.getMessage(), exception);
			}
		}
	}

}
