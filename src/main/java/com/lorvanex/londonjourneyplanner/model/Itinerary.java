package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents the itinerary of a trip.
 * 
 */
public class Itinerary extends ArrayList<Route> implements Serializable {

	/**
	 * Each element is one alternative Route for the same trip request.
	 */
	private static final long	serialVersionUID	= 6317775722141795118L;

}
