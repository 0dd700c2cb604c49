/*
 * Shows one trip's routes under a "from to to" title and a last-updated time. It lets the user
 * pick a route, save an end of the journey as home or work, or move the journey time by 40
 * minutes. The host Activity must implement OnRouteSelectedListener, checked in onAttach, and
 * every action goes out through it. onCreateView builds the views with an empty adapter, and
 * onStart fills them from the "journey" and "result" arguments. The menu handlers read
 * currentJourney, so they depend on onStart having set it.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.model.Journey;
import com.lorvanex.londonjourneyplanner.model.MyStop;
import com.lorvanex.londonjourneyplanner.model.Route;
import com.lorvanex.londonjourneyplanner.model.TripRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class RoutesFragment extends Fragment {

	/**
	 * Adds route selection and journey-time changes to the home and work stop saving of
	 * MyStopsListener.
	 */
	public interface OnRouteSelectedListener extends MyStopsListener {
		public void onRouteSelected(Bundle args);
		public void onJourneyChanged(Journey journey, Calendar time);
	}
	
	private OnRouteSelectedListener mCallback;
	
	/**
	 * Static, so all instances share it; it formats times in the default locale's short style.
	 */
	private static DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
	
	private RoutesArrayAdapter arrayAdapter;
	private TextView titleText;
	private TextView lastUpdatedText;
	private ListView routesLV;
	private Journey currentJourney;
	private TripRequest currentTrip;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
            mCallback = (OnRouteSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRouteSelectedListener");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_routes, container, false);
		
		titleText = (TextView) v.findViewById(R.id.textRoutesTitle);
		lastUpdatedText = (TextView) v.findViewById(R.id.textRoutesLastUpdated);
		
		routesLV = (ListView) v.findViewById(R.id.listViewRoutes);
		arrayAdapter = new RoutesArrayAdapter(getActivity(), new ArrayList<Route>());
		routesLV.setAdapter(arrayAdapter);
		routesLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The bundle passed on carries the chosen Route under "route" and the current
				// title text under "title".
				Route route = (Route) parent.getItemAtPosition(position);
				
				Bundle args = new Bundle();
				args.putSerializable("route", route);
				args.putCharSequence("title", titleText.getText());
				
				mCallback.onRouteSelected(args);
			}
		});
		
		setHasOptionsMenu(true);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Arguments are read on every start, so the list is rebuilt each time the fragment starts.
		// With no arguments the views keep their contents and currentJourney is not set.
		Bundle args = getArguments();
		if (args != null) {
			currentTrip = (TripRequest) args.getSerializable("result");
			currentJourney = (Journey) args.getSerializable("journey");
			
			// A null origin shows as "null" rather than failing.
			titleText.setText(currentJourney.from + " to " + currentJourney.to);
			
			// Clearing first keeps a restart from appending the same routes twice.
			arrayAdapter.clear();
			arrayAdapter.addAll(currentTrip.itinerary);
			arrayAdapter.notifyDataSetChanged();
			
			String lastUpdated = getResources().getString(R.string.last_updated) + " " + dateFormat.format(currentTrip.lastUpdated);
			lastUpdatedText.setText(lastUpdated);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both menu resources go into one menu, so it holds the previous/next items and the
		// home/work items.
		inflater.inflate(R.menu.routes, menu);
		inflater.inflate(R.menu.my_stops, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isAction = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		switch (item.getItemId()) {
		case R.id.menu_mystops_home:
			// Offers the origin and destination names; item 0 picks the origin and any other index
			// the destination.
			builder.setTitle(R.string.select_home)
			.setItems(new CharSequence[]{currentJourney.from, currentJourney.to}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// The journey's type is compared with these resource strings to pick the stop
					// code. A point of interest gives the POI id, a station or stop gives the stop
					// id, and the current location gives the street id. Any other type leaves
					// stopCode unset by this code.
					String currentLocation = getResources().getString(R.string.current_location);
					String poi = getResources().getString(R.string.poi);
					String stationOrStop = getResources().getString(R.string.station_or_stop);
					
					MyStop args = new MyStop();
					if (which == 0) {
						args.stopName = currentJourney.from;
						args.stopType = currentJourney.fromType;
						if (poi.equals(currentJourney.fromType)) {
							args.stopCode = currentJourney.fromPoiID;
						} else if (stationOrStop.equals(currentJourney.fromType)) {
							args.stopCode = currentJourney.fromStopID;
						} else if (currentLocation.equals(currentJourney.fromType)) {
							args.stopCode = currentJourney.fromStreetID;
						}
					} else {
						args.stopName = currentJourney.to;
						args.stopType = currentJourney.toType;
						if (poi.equals(currentJourney.toType)) {
							args.stopCode = currentJourney.toPoiID;
						} else if (stationOrStop.equals(currentJourney.toType)) {
							args.stopCode = currentJourney.toStopID;
						} else if (currentLocation.equals(currentJourney.toType)) {
							args.stopCode = currentJourney.toStreetID;
						}
					}
					
					mCallback.onSaveHomeStop(args);
				}
			})
			.setNegativeButton(R.string.cancel, null);				
			builder.show();
			break;
		case R.id.menu_mystops_work:
			// Unlike the home dialog, only the name and type are saved here; no stop code is set.
			builder.setTitle(R.string.select_work)
			.setItems(new CharSequence[]{currentJourney.from, currentJourney.to}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					MyStop args = new MyStop();
					if (which == 0) {
						args.stopName = currentJourney.from;
						args.stopType = currentJourney.fromType;
					} else {
						args.stopName = currentJourney.to;
						args.stopType = currentJourney.toType;
					}
					
					mCallback.onSaveWorkStop(args);
				}
			})
			.setNegativeButton(R.string.cancel, null);
			builder.show();
			break;
		case R.id.menu_routes_prev:
			// Cloned so that adding minutes leaves currentJourney's own time unchanged; 09:30
			// becomes 08:50, and the listener gets the unchanged journey with this new time.
			Calendar prevTime = (Calendar) currentJourney.dateTime.clone();
			prevTime.add(Calendar.MINUTE, -40);
			mCallback.onJourneyChanged(currentJourney, prevTime);
			break;
		case R.id.menu_routes_next:
			// Forty minutes later, so 09:30 becomes 10:10; Calendar.add carries into the date, so
			// 23:50 becomes 00:30 of the next day.
			Calendar nextTime = (Calendar) currentJourney.dateTime.clone();
			nextTime.add(Calendar.MINUTE, 40);
			mCallback.onJourneyChanged(currentJourney, nextTime);
			break;
		default:
			// Items not handled here go to the superclass, and its result is returned.
			isAction = super.onOptionsItemSelected(item);
		}
		return isAction;
	}
	
}
