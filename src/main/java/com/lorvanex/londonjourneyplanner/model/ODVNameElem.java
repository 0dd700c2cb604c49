/*
 * Serializable candidate name with street, stop and poi identifiers.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;

/**
 * Represents a origin, destination, via name elem.
 * 
 */
public class ODVNameElem implements Serializable {

	private static final long	serialVersionUID	= 2548690309977221748L;

	public String				streetID;

	public String				poiID;

	public String				stopID;

	public String				value;
	
	/**
	 * Returns value unchanged, so a null value gives null here.
	 */
	@Override
	public String toString() {
		return value;
	}
	
}
