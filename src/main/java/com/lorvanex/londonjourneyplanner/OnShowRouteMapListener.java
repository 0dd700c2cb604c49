/*
 * Callback that receives the map link to display for a route leg.
 */
package com.lorvanex.londonjourneyplanner;

public interface OnShowRouteMapListener {
	public void showMap(String mapLink);
}
