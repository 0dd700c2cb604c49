package com.lorvanex.londonjourneyplanner.model;

/**
 * Represents the my favourite stops.
 * 
 */
public class MyStop {

	/**
	 * Not Serializable, unlike the other model classes.
	 */
	public String stopName;
	
	public String lineCode;
	
	public String stopCode;
	
	public String stopType;
	
}
