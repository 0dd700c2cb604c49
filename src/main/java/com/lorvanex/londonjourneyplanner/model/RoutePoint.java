/*
 * Serializable stop or point at one end of a PartialRoute leg.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;

/**
 * Represents a route point.
 * 
 */
public class RoutePoint implements Serializable {

	private static final long	serialVersionUID	= -1910312333512849141L;

	public String				stopID;

	public String				time;

	public String				usage;

	public String				name;

	public String				mapLink;
	
}
