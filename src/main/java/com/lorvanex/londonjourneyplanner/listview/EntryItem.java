package com.lorvanex.londonjourneyplanner.listview;

import android.graphics.Bitmap;

/**
 * A list entry with a title, a subtitle and, where given, an image and a tag.
 */
public class EntryItem implements Item {

	private final String title;
	private final String subtitle;
	private final Bitmap image;
	private final Object tag;

	public EntryItem(String title, String subtitle) {
		this(title, subtitle, null, null);
	}

	public EntryItem(String title, String subtitle, Bitmap image, Object tag) {
		this.title = title;
		this.subtitle = subtitle;
		this.image = image;
		this.tag = tag;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	@Override
	public boolean isSection() {
		return false;
	}

	@Override
	public Object getTag() {
		return tag;
	}

	@Override
	public Bitmap getImage() {
		return image;
	}
}
