package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Represents a bus.
 * 
 */
public class Bus implements Serializable {

	/**
	 * Changing this value makes previously serialized Bus instances unreadable.
	 */
	private static final long	serialVersionUID	= 1621905327076925505L;

	/**
	 * Returns the stop name.
	 */	
	public String stopName;

	/**
	 * Returns the route identifier (London Bus Route Number).
	 */
	public String route;

	/**
	 * Returns the date that the bus is due to arrive at the specified stop.
	 */
	public Date dueTime;

	/**
	 * The destination name of the bus bound.
	 */
	public String destination; // Destination name

}
