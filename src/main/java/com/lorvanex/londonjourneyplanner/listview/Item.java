/*
 * A list row's title, section flag, tag and optional bitmap.
 */
package com.lorvanex.londonjourneyplanner.listview;

import android.graphics.Bitmap;

public interface Item {	
	String getTitle();

	boolean isSection();
	
	Object getTag();
	
	Bitmap getImage();
}
