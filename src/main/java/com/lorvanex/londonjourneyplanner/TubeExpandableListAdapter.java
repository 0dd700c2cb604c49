/*
 * Backs an expandable list of tube lines. Each group is a line, drawn as its name in its own
 * colour, and its children are the line's station names, drawn as plain text rows, all read
 * directly from the list given to the constructor.
 */
package com.lorvanex.londonjourneyplanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.model.TubeLine;

import java.util.List;

/**
 * Shows each tube line as a group, its name in its colour, with its stations as children that can
 * be picked.
 */
public class TubeExpandableListAdapter extends BaseExpandableListAdapter {

	private final LayoutInflater inflater;
	private final List<TubeLine> lines;

	public TubeExpandableListAdapter(Context context, List<TubeLine> lines) {
		this.inflater = LayoutInflater.from(context);
		this.lines = lines;
	}

	@Override
	public int getGroupCount() {
		return lines.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return lines.get(groupPosition).stations.size();
	}

	@Override
	public TubeLine getGroup(int groupPosition) {
		return lines.get(groupPosition);
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		return lines.get(groupPosition).stations.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are just positions, which is why hasStableIds reports false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled row is reused when given. The platform's built-in rows are single TextViews,
		// so the cast holds.
		TextView view = (TextView) (convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
		TubeLine line = getGroup(groupPosition);
		view.setText(line.name);
		view.setTextColor(line.color);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every station row can be picked; groups only expand and collapse.
		return true;
	}
}
