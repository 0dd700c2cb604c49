/*
 * Serializable result for one origin, destination or via entry: candidate names, info texts and
 * identifiers.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a origin, destination, via name.
 * 
 */
public class ODVName implements Serializable {
	
	private static final long serialVersionUID = -5439791318423580284L;

	/**
	 * Both lists start empty rather than null, so callers can add to them without a null check.
	 */
	public ArrayList<ODVNameElem> names = new ArrayList<ODVNameElem>();
	
	public ArrayList<String> infoTexts = new ArrayList<String>();
	
	public String				poiID;

	public String				stopID;

	public String				input;

	public String				state;
	
}
