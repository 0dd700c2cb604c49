/*
 * Serializable leg of a Route: display strings for its two ends, times and transport, plus the
 * matching RoutePoint objects and MeansOfTransport.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a partial route leg of the trip.
 * 
 */
public class PartialRoute implements Serializable {

	private static final long	serialVersionUID	= 7903669650752618967L;

	public int					iconDrawable;

	public String				motDescription;

	/**
	 * Starts as an empty list, so legs without info texts never hold null here.
	 */
	public ArrayList<String>	infoTexts			= new ArrayList<String>();

	public String				departurePointName;

	public String				departurePointTime;

	public String				arrivalPointName;

	public String				arrivalPointTime;

	public String				timeMinutes;

	public MeansOfTransport		meansOfTransport;

	public int 					avgDuration;

	/**
	 * The structured ends sit beside the plain name and time strings above, and nothing here keeps
	 * the two in step.
	 */
	public RoutePoint			departurePoint;

	public RoutePoint			arrivalPoint;
}
