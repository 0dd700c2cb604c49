/*
 * Binds each TubeLine to a list row showing its name in the line's colour, its status text and a
 * status icon. Rows are recycled through convertView, with a ViewHolder cached in the row's tag,
 * so findViewById runs only when a row is first inflated.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.model.TubeLine;

import java.util.List;

public class TubeStatusArrayAdapter extends ArrayAdapter<TubeLine> {
	private final Activity activity;
	/**
	 * This is the same list handed to ArrayAdapter, so positions here follow any sort applied
	 * through the adapter.
	 */
	private final List<TubeLine> objects;

	static class ViewHolder {
		protected TextView title;
		protected TextView subtitle;
		protected ImageView statusImage;
	}

	public TubeStatusArrayAdapter(Activity activity, List<TubeLine> objects) {
		super(activity, R.layout.service_list_item, objects);

		this.objects = objects;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder viewHolder;
		TubeLine tubeLine = objects.get(position);

		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.service_list_item, null);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView)view.findViewById(R.id.textTitle);
			viewHolder.subtitle = (TextView)view.findViewById(R.id.textSubtitle);
			viewHolder.statusImage = (ImageView)view.findViewById(R.id.imageStatus);
			view.setTag(viewHolder);

			// The icon's tag holds the line currently bound to the row; it is reset on every bind
			// because a recycled row may now show a different line.
			viewHolder.statusImage.setTag(tubeLine);
		}
		else {
			view = convertView;
			((ViewHolder)view.getTag()).statusImage.setTag(tubeLine);
		}

		ViewHolder holder = (ViewHolder)view.getTag();

		holder.title.setText(tubeLine.name);
		holder.title.setTextColor(tubeLine.color);

		holder.subtitle.setText(tubeLine.currentStatus.status);

		int statusResId;
		boolean isGoodService = tubeLine.currentStatus.isGoodService();
		// A missing status or the placeholder "Loading..." (in any case) shows no icon and black
		// text; otherwise good service gets a check mark with black text, and anything else gets a
		// warning icon with blue text.
		if (tubeLine.currentStatus.status == null || tubeLine.currentStatus.status.equalsIgnoreCase("Loading...")) {
			holder.statusImage.setImageDrawable(null);
			holder.subtitle.setTextColor(activity.getResources().getColor(android.R.color.black));
		}
		else {
			statusResId = isGoodService ? R.drawable.blue_checkmark : R.drawable.red_warning;
			holder.statusImage.setImageResource(statusResId);

			int statusColor = isGoodService ? android.R.color.black : R.color.status_blue;
			holder.subtitle.setTextColor(activity.getResources().getColor(statusColor));
		}

		return view;
	}
}
