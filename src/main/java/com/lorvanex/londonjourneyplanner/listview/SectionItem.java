/*
 * Marks a header row in a list: it has a title only, and isSection tells openDrawerEntry to ignore
 * presses on it.
 */
package com.lorvanex.londonjourneyplanner.listview;

import android.graphics.Bitmap;

/**
 * A section header of a list.
 */
public class SectionItem implements Item {

	private final String title;

	public SectionItem(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public boolean isSection() {
		return true;
	}

	@Override
	public Object getTag() {
		return null;
	}

	@Override
	public Bitmap getImage() {
		return null;
	}
}
