package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;

/**
 * Represents a bus departure.
 * 
 */
public class BusDeparture extends Departure implements Serializable {

	/**
	 * Changing this value breaks deserialization of stored BusDeparture objects.
	 */
	private static final long	serialVersionUID	= 1539567315480020112L;

	/**
	 * Indicates whether the departure is identified by a line name.
	 */
	public boolean				isLineName;

}
