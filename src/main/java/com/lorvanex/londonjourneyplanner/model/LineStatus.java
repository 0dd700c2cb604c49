package com.lorvanex.londonjourneyplanner.model;

import java.io.Serializable;

/**
 * Represents tube line status.
 * 
 */
public class LineStatus implements Serializable {

	private static final long	serialVersionUID	= -2896229143127527454L;

	/**
	 * Returns the tube line identifier.
	 */
	public int					ID;

	/**
	 * Returns the tube line name.
	 */
	public String				lineName;

	/**
	 * Returns the tube line status.
	 */
	public String				status;

	/**
	 * Returns the details about the reason for any delays etc.
	 */
	public String				statusDetails;

	/**
	 * Returns true if this line is reported to run a good service.
	 */
	public boolean isGoodService() {
		// Comparison ignores case, and a null status counts as not good.
		return status != null && status.equalsIgnoreCase("Good Service");
	}
}
