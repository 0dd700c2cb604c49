/*
 * Renders the legs of a route as list rows, each with departure, arrival and duration times, the
 * departure stop, a description, an icon, and map and info buttons. Rows are recycled through a
 * ViewHolder kept in the row's tag. The buttons' click handlers are attached once per inflated row
 * and read the leg to act on from the button's own tag, which getView resets on every bind. The
 * map button sends the leg's departure map link to the host activity, which the constructor
 * requires to implement OnShowRouteMapListener. The info button shows the leg's info texts in a
 * dialog.
 */
package com.lorvanex.londonjourneyplanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.model.PartialRoute;

import java.util.List;

/**
 * Rows are inflated with no parent view, which this lint suppression accepts.
 */
@SuppressLint("InflateParams")
public class PartialRouteArrayAdapter extends ArrayAdapter<PartialRoute> {

	private final Activity activity;
	/**
	 * The same list handed to the superclass; getView reads each row's leg from it by position.
	 */
	private final List<PartialRoute> objects;
	private OnShowRouteMapListener mRouteMapListener;

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		protected TextView textPartialRouteDepartTime;
		protected TextView textPartialRouteArriveTime;
		protected TextView textPartialRouteDurationTime;
		protected TextView textPartialRouteStop;
		protected TextView textPartialRouteDescription;
		protected ImageView imagePartialRouteIcon;
		protected TextView textAdditionalInfo;
		protected ImageButton mapButton;
		protected ImageButton infoButton;
	}

	public PartialRouteArrayAdapter(Activity activity, List<PartialRoute> objects) {
		super(activity, R.layout.partial_route_list_item, objects);
		this.activity = activity;
		this.objects = objects;

        try {
            mRouteMapListener = (OnShowRouteMapListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnShowRouteMapListener");
        }
	}
	
	/**
	 * Adds the legs one at a time through add; a null list adds nothing.
	 */
	public void addAll(List<PartialRoute> objects) {
		if (objects != null) {
			for (PartialRoute pr : objects) {
				add(pr);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		PartialRoute pr = objects.get(position);
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.partial_route_list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.textPartialRouteDepartTime = (TextView) view
					.findViewById(R.id.textPartialRouteDepart);
			viewHolder.textPartialRouteArriveTime = (TextView) view
					.findViewById(R.id.textPartialRouteArrive);
			viewHolder.textPartialRouteDurationTime = (TextView) view
					.findViewById(R.id.textPartialRouteDuration);
			viewHolder.textPartialRouteStop = (TextView) view
					.findViewById(R.id.textPartialRouteStop);
			viewHolder.textPartialRouteDescription = (TextView) view
					.findViewById(R.id.textPartialRouteDescription);
			viewHolder.imagePartialRouteIcon = (ImageView) view
					.findViewById(R.id.imagePartialRouteIcon);
			viewHolder.textAdditionalInfo = (TextView) view
					.findViewById(R.id.textPartialRouteInfo);
			viewHolder.mapButton = (ImageButton) view
					.findViewById(R.id.imageButtonPartialRouteMap);
			viewHolder.infoButton = (ImageButton) view
					.findViewById(R.id.imageButtonPartialRouteInfo);
			// The buttons' tags hold the route currently shown in this (possibly recycled) row
			viewHolder.mapButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PartialRoute route = (PartialRoute) v.getTag();
					mRouteMapListener.showMap(route.departurePoint.mapLink);
				}
			});
			viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PartialRoute route = (PartialRoute) v.getTag();
					long infoCount = route.infoTexts.size();
					StringBuilder info = new StringBuilder();
					// Each text is followed by two CR LF pairs, leaving a blank line after it;
					// texts A and B give A, line break, blank line, B, line break, blank line.
					for (int i = 0; i < infoCount; i++) {
						info.append(route.infoTexts.get(i));
						info.append("\r\n\r\n");
					}
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
					alertBuilder.setMessage(info);
					alertBuilder.create().show();
				}
			});
			view.setTag(viewHolder);
			if (pr != null) {
				viewHolder.mapButton.setTag(pr);
				viewHolder.infoButton.setTag(pr);
			}
		} else {
			view = convertView;
			// A recycled row still carries the previous leg in its button tags, so both tags are
			// pointed at this row's leg.
			if (pr != null) {
				((ViewHolder) view.getTag()).mapButton.setTag(pr);
				((ViewHolder) view.getTag()).infoButton.setTag(pr);
			}
		}

		ViewHolder holder = (ViewHolder) view.getTag();
		if (pr != null) {
			// Visibility is set in both directions because a recycled row may keep the state left
			// by a leg whose info texts differed.
			if (pr.infoTexts.size() == 0) {
				holder.textAdditionalInfo.setVisibility(View.GONE);
				holder.infoButton.setVisibility(View.GONE);
			} else {
				holder.textAdditionalInfo.setVisibility(View.VISIBLE);
				holder.infoButton.setVisibility(View.VISIBLE);
			}
			holder.textPartialRouteDepartTime.setText(pr.departurePointTime);
			holder.textPartialRouteArriveTime.setText(pr.arrivalPointTime);
			holder.textPartialRouteDurationTime.setText(pr.timeMinutes);
			holder.textPartialRouteStop.setText(pr.departurePointName);
			holder.textPartialRouteDescription.setText(pr.motDescription);
			Resources r = activity.getResources();
			holder.imagePartialRouteIcon.setImageBitmap(getBitmap(r, pr.iconDrawable));
		} else {
			holder.textPartialRouteDepartTime.setText(null);
			holder.textPartialRouteArriveTime.setText(null);
			holder.textPartialRouteDurationTime.setText(null);
			holder.textPartialRouteStop.setText(null);
			holder.textPartialRouteDescription.setText(null);
			holder.imagePartialRouteIcon.setImageBitmap(null);
		}
		return view;
	}

	private Bitmap getBitmap(Resources r, int id) {
		Bitmap pic = null;
		// A resource id of 0 means no icon, so nothing is decoded and the image is cleared with
		// null.
		if (id != 0) {
			pic = BitmapFactory.decodeResource(r, id);
		}
		return pic;
	}
}
