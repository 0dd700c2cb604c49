/*
 * Serializable departure entry for one train; platform can refer back to the Platform whose trains
 * list holds it.
 */
package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;

/**
 * Represents departure information for a train.
 * 
 */
public class Train implements Serializable {

	private static final long	serialVersionUID	= -3360827492326812512L;

	public String				timeTo;

	public String				destination;

	public String				location;

	public Platform				platform;

}
