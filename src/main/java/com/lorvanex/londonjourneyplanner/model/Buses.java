/*
 * An ArrayList of Bus entries that can be serialized; BusDeparturesParser fills one per feed.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Represents a list of buses.
 * 
 */
public class Buses extends ArrayList<Bus> implements Serializable {

	private static final long	serialVersionUID	= 2220793817762176056L;

}
