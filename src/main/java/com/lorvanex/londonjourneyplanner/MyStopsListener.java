/*
 * Callbacks for saving a chosen stop as the home stop or the work stop.
 */
package com.lorvanex.londonjourneyplanner;

import com.lorvanex.londonjourneyplanner.model.MyStop;

public interface MyStopsListener {

	public void onSaveHomeStop(MyStop myStop);
	
	public void onSaveWorkStop(MyStop myStop);
}
