/*
 * Serializable pairing of a type and usage string with an ODVName, used by TripRequest.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;

/**
 * Represents the journey details.
 * 
 */
public class OriginDestinationVia implements Serializable {

	private static final long	serialVersionUID	= -2799779230355206684L;

	public String				type;

	public String				usage;

	public ODVName				odvName;

}
