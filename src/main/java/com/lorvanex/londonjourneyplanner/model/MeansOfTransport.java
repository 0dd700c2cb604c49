/*
 * Serializable bag of public fields describing the mode of transport used by a PartialRoute leg;
 * it holds no logic, so every field starts as zero or null.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;

/**
 * Represents means of transport.
 * 
 */
public class MeansOfTransport implements Serializable {

	private static final long	serialVersionUID	= 506539138595184085L;

	public int					type;
	
	public int                  motType;

	public String				shortname;

	public String				name;

	public String				network;
	
	public String				symbol;
	
	public String				destination;
	
	public String				productName;
	
}
