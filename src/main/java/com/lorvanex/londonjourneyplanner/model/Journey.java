/*
 * Serializable search criteria for a journey: for each end a type, stop, street and
 * fromPoiID/toPoiID identifiers and a display name, plus the requested dateTime and three option
 * flags. It holds no logic and sets no defaults.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Represents the journey search criteria (origin station, destination station).
 * 
 */
public class Journey implements Serializable {

	private static final long	serialVersionUID	= -3368109740919110038L;

	public String				fromType;
	public String				fromStopID;
	public String				fromStreetID;
	public String				fromPoiID;
	public String				from;

	public String				toType;
	public String				toStopID;
	public String				toStreetID;
	public String				toPoiID;
	public String				to;

	public Calendar				dateTime;
	
	public boolean				isArriving;
	
	public boolean 				showWalking;
	
	public boolean				showCycling;
	
}
