/*
 * Departure subclass adding line and station codes and names; lastUpdated and from come from
 * Departure.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;

/**
 * Represents a tube departure.
 * 
 */
public class TubeDeparture extends Departure implements Serializable {

	private static final long	serialVersionUID	= -4641345890850464210L;

	public String				lineCode;

	public String				line;

	public String				stationCode;

	public String				station;

}
