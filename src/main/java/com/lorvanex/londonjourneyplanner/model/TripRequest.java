/*
 * Serializable state of one trip request: session and request identifiers, origin, via and
 * destination entries, and the resulting Itinerary of Routes.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a trip request.
 * 
 */
public class TripRequest implements Serializable {

	private static final long	serialVersionUID	= 5283270764181677692L;

	public Date					lastUpdated;
	
	public String				sessionID;

	public String				requestID;

	public OriginDestinationVia	origin;

	public OriginDestinationVia	via;

	public OriginDestinationVia	destination;

	public Itinerary			itinerary;
	
}
