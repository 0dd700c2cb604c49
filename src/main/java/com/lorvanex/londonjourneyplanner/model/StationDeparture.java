/*
 * Serializable departure board for a station: its name, current time, TubeDeparture and
 * per-platform lists.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents service departures for a station.
 * 
 */
public class StationDeparture implements Serializable {

	private static final long	serialVersionUID	= 5415587040680074224L;

	public String				name;

	public String				currentTime;

	public TubeDeparture		tubeDeparture;

	/**
	 * Starts empty, so a station with no platforms gives an empty list, not null.
	 */
	public List<Platform>		platforms			= new ArrayList<Platform>();

}
