package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents the base class for any departure.
 * 
 */
public abstract class Departure implements Serializable {
	
	private static final long	serialVersionUID	= 1L;

	/**
	 * Serialized with each subclass.
	 */
	public Date	lastUpdated;	
	
	/**
	 * The friendly name of the stop.
	 */
	public String	from;

}
