/*
 * One platform of a StationDeparture with its trains; station and Train.platform link back,
 * forming cycles that Java serialization follows without looping.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents the train departures for a station.
 * 
 */
public class Platform implements Serializable {

	private static final long	serialVersionUID	= 8586400854156573158L;

	public StationDeparture		station;

	public String				name;

	public List<Train>			trains				= new ArrayList<Train>();

}
