/*
 * Binds each Route to a list row showing its depart, arrive and duration times, nine leg icon
 * slots, an info line and a map button. The constructor requires the hosting Activity to implement
 * OnShowRouteMapListener. getView reuses recycled rows through a ViewHolder kept in the row's tag.
 * It stores the bound Route in the map button's tag, so the one click listener made per row serves
 * whatever route the row shows later.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.Activity;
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
import com.lorvanex.londonjourneyplanner.model.Route;

import java.util.List;

public class RoutesArrayAdapter extends ArrayAdapter<Route> {
	
	private final Activity activity;
	/**
	 * getView reads routes from this reference by position rather than through getItem.
	 */
	private final List<Route> objects;
	
	private OnShowRouteMapListener mRouteMapListener;
	
	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups; one holder
	 * is made per inflated row and stored as its tag.
	 */
	static class ViewHolder {
		protected TextView textRouteDepartTime;
		protected TextView textRouteArriveTime;
		protected TextView textRouteDurationTime;
		protected ImageView imagePartialRoute1;
		protected ImageView imagePartialRoute2;
		protected ImageView imagePartialRoute3;
		protected ImageView imagePartialRoute4;
		protected ImageView imagePartialRoute5;
		protected ImageView imagePartialRoute6;
		protected ImageView imagePartialRoute7;
		protected ImageView imagePartialRoute8;
		protected ImageView imagePartialRoute9;
		protected TextView textAdditionalInfo;
		protected ImageButton mapButton;
	}

	/**
	 * Throws a ClassCastException naming the activity if it does not implement
	 * OnShowRouteMapListener, so every later map click has a listener to call.
	 */
	public RoutesArrayAdapter(Activity activity, List<Route> objects) {
		super(activity, R.layout.route_list_item, objects);
		this.activity = activity;
		this.objects = objects;
		try {
			mRouteMapListener = (OnShowRouteMapListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnShowRouteMapListener");
        }
	}
	
	/**
	 * Adds routes one at a time through add; a null or empty list leaves the adapter unchanged.
	 */
	public void addAll(List<Route> items) {
		if(items != null) {
			for (Route item:items) {
				add(item);
			}
		}
	}
   
	/**
	 * A null convertView means a fresh row, which gets its holder filled and its click listener
	 * attached once. A recycled row only has its button tag replaced. Both paths then rebind every
	 * shown field, so nothing of the row's previous route remains.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		final Route route = objects.get(position);
		
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.route_list_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.textRouteDepartTime = (TextView) rowView.findViewById(R.id.textRouteDepartTime);			
			viewHolder.textRouteArriveTime = (TextView) rowView.findViewById(R.id.textRouteArriveTime);
			viewHolder.textRouteDurationTime = (TextView) rowView.findViewById(R.id.textRouteDurationTime);
			viewHolder.imagePartialRoute1 = (ImageView) rowView.findViewById(R.id.imagePartialRoute1);
			viewHolder.imagePartialRoute2 = (ImageView) rowView.findViewById(R.id.imagePartialRoute2);
			viewHolder.imagePartialRoute3 = (ImageView) rowView.findViewById(R.id.imagePartialRoute3);
			viewHolder.imagePartialRoute4 = (ImageView) rowView.findViewById(R.id.imagePartialRoute4);
			viewHolder.imagePartialRoute5 = (ImageView) rowView.findViewById(R.id.imagePartialRoute5);
			viewHolder.imagePartialRoute6 = (ImageView) rowView.findViewById(R.id.imagePartialRoute6);
			viewHolder.imagePartialRoute7 = (ImageView) rowView.findViewById(R.id.imagePartialRoute7);
			viewHolder.imagePartialRoute8 = (ImageView) rowView.findViewById(R.id.imagePartialRoute8);
			viewHolder.imagePartialRoute9 = (ImageView) rowView.findViewById(R.id.imagePartialRoute9);
			viewHolder.textAdditionalInfo = (TextView) rowView.findViewById(R.id.textRouteInfo);
			viewHolder.mapButton = (ImageButton) rowView.findViewById(R.id.imageButtonRouteMap);
			// The route is read from the button's tag at click time rather than captured here,
			// because the row may later be recycled for another position.
			viewHolder.mapButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View view) {
		        	// The button's tag holds the route currently shown in this (possibly recycled) row
		        	Route shownRoute = (Route) view.getTag();
		        	if (shownRoute != null)
		        		mRouteMapListener.showMap(shownRoute.mapLink);
		        }
		      });
			
			rowView.setTag(viewHolder);
			
			if (route != null) {
				viewHolder.mapButton.setTag(route);
			}
		} else {
			if (route != null) {
				ViewHolder holder = (ViewHolder) rowView.getTag();
				holder.mapButton.setTag(route);				
			}
		}
		
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		if (route != null) {
			
			holder.textRouteDepartTime.setText(route.departTime);
			holder.textRouteArriveTime.setText(route.arriveTime);
			holder.textRouteDurationTime.setText(route.duration);
			
			// Counts info texts over all legs; legs with 2, 0 and 1 texts give 3, which makes the
			// info view visible.
			int infoCount = 0;
			for (PartialRoute pr:route.partialRoutes) {
				infoCount += pr.infoTexts.size();
			}
			
			// Visibility is decided on every bind, so a recycled row follows the route it now
			// shows.
			if (infoCount == 0) {
				holder.textAdditionalInfo.setVisibility(View.GONE);
			} else {
				holder.textAdditionalInfo.setVisibility(View.VISIBLE);
			}
			
			// All nine slots are set on every bind: a route with change1 to change3 ids set and
			// the rest 0 shows three icons and clears slots 4 to 9.
			Resources res = activity.getResources();			
			holder.imagePartialRoute1.setImageBitmap(getBitmap(res, route.change1Drawable));
			holder.imagePartialRoute2.setImageBitmap(getBitmap(res, route.change2Drawable));
			holder.imagePartialRoute3.setImageBitmap(getBitmap(res, route.change3Drawable));
			holder.imagePartialRoute4.setImageBitmap(getBitmap(res, route.change4Drawable));
			holder.imagePartialRoute5.setImageBitmap(getBitmap(res, route.change5Drawable));
			holder.imagePartialRoute6.setImageBitmap(getBitmap(res, route.change6Drawable));
			holder.imagePartialRoute7.setImageBitmap(getBitmap(res, route.change7Drawable));
			holder.imagePartialRoute8.setImageBitmap(getBitmap(res, route.change8Drawable));
			holder.imagePartialRoute9.setImageBitmap(getBitmap(res, route.change9Drawable));
			
		} else {
			holder.textRouteDepartTime.setText(null);
			holder.textRouteArriveTime.setText(null);
			holder.textRouteDurationTime.setText(null);
			holder.textAdditionalInfo.setVisibility(View.GONE);
			holder.mapButton.setTag(null);
			
			holder.imagePartialRoute1.setImageBitmap(null);
			holder.imagePartialRoute2.setImageBitmap(null);
			holder.imagePartialRoute3.setImageBitmap(null);
			holder.imagePartialRoute4.setImageBitmap(null);
			holder.imagePartialRoute5.setImageBitmap(null);
			holder.imagePartialRoute6.setImageBitmap(null);
			holder.imagePartialRoute7.setImageBitmap(null);
			holder.imagePartialRoute8.setImageBitmap(null);
			holder.imagePartialRoute9.setImageBitmap(null);
		}

		return rowView;
	}
	
	/**
	 * Id 0 gives null, which clears the slot; any other id is decoded into a new bitmap on each
	 * call.
	 */
	private Bitmap getBitmap(Resources res, int drawable) {
		return drawable == 0 ? null : BitmapFactory.decodeResource(res, drawable);
	}
}
