/*
 * Serializable route choice in an Itinerary: times and duration as text and as whole hours and
 * minutes, change count, info, and its ordered PartialRoute legs.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Represents a route to the destitation.
 * 
 */
public class Route implements Serializable {

	private static final long	serialVersionUID	= 3861234546888003130L;

	public String				departTime;

	public String				duration;

	public String				arriveTime;
	
	public int 					durationHours;
	
	public int 					durationMinutes;

	public int					changes;

	public String				mapLink;

	public String				infoText;

	/**
	 * Starts empty, so a route with no legs is an empty list rather than null.
	 */
	public ArrayList<PartialRoute>	partialRoutes				= new ArrayList<PartialRoute>();

	/**
	 * Nine separate int fields rather than an array; any code that fills or reads them must name
	 * each one, and a route with more changes has no field left.
	 */
	public int					change1Drawable;

	public int					change2Drawable;

	public int					change3Drawable;

	public int					change4Drawable;

	public int					change5Drawable;

	public int					change6Drawable;

	public int					change7Drawable;

	public int					change8Drawable;

	public int					change9Drawable;

	public Date					lastUpdated;
	
	public Date calculatedTime;
}
