/*
 * Builds list rows from Item objects, reading by position from the same list passed to the
 * ArrayAdapter base. getView draws each row as a section header or as an entry, and leftRightStyle
 * chooses the entry layout and its view ids. Every non-null row is inflated fresh, and convertView
 * is returned only for a null row.
 */
package com.lorvanex.londonjourneyplanner.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.R;

import java.util.List;

public class ItemAdapter extends ArrayAdapter<Item> {

	private List<Item> items;

	private LayoutInflater inflater;
	
	/**
	 * Read on every getView call, so it must be set before rows are drawn.
	 */
	public boolean leftRightStyle;

	public ItemAdapter(Context context, List<Item> items) {
		super(context, 0, items);
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends through add one item at a time, so each lands in the shared list; a null list is
	 * ignored.
	 */
	public void addAll(List<Item> list) {
		if(list != null) {
			for(Item item : list) {
				add(item);
			}
			
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Each id must exist in the layout inflated below for the same style, or findViewById
		// gives null and setText throws.
		int titleId = (leftRightStyle)?R.id.textViewEntryTitleLeft:R.id.textViewEntryTitleTop;
		int subtitleId = (leftRightStyle)?R.id.textViewEntrySubtitleRight:R.id.textViewEntrySubtitleBottom;
		int imageId = (leftRightStyle)?R.id.imageViewItemIcon:R.id.imageViewItemIconTop;
		
		final Item item = items.get(position);
		if (item != null) {
			// A section row must be a SectionItem and any other row an EntryItem, or the cast
			// throws.
			if(item.isSection()){
				SectionItem si = (SectionItem)item;
				v = inflater.inflate(R.layout.list_item_section, null);

				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v.findViewById(R.id.textViewSectionTitle);
				sectionView.setText(si.getTitle());
			}else{
				// Entry
				EntryItem ei = (EntryItem)item;
				if(leftRightStyle) {
					v = inflater.inflate(R.layout.list_item_entry_1, null);	
				}else {
					v = inflater.inflate(R.layout.list_item_entry_2, null);
				}
				

				final TextView title = (TextView) v.findViewById(titleId);
				final TextView subtitle = (TextView) v.findViewById(subtitleId);
				ImageView image = (ImageView) v.findViewById(imageId);

				title.setText(ei.getTitle());
				subtitle.setText(ei.getSubtitle());
				Bitmap itemImage = ei.getImage();
				// Without a bitmap the icon is set GONE, so it takes no space.
				if(itemImage != null)
					image.setImageBitmap(itemImage);
				else
					image.setVisibility(View.GONE);
			}
		}
		return v;
	}
}
