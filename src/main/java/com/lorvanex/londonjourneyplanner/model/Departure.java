package com.lorvanex.londonjourneyplanner.model;

import java.util.Date;

/**
 * Represents the base class for any departure.
 * 
 */
public abstract class Departure {
	
	/**
	 * Not Serializable itself, so subclass serialization skips these fields unless this class
	 * implements it.
	 */
	public Date	lastUpdated;	
	
	/**
	 * The friendly name of the stop.
	 */
	public String	from;

}
