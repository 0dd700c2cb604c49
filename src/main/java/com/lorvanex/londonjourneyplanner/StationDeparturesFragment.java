/*
 * Lists a station's departures grouped by platform: each platform is a section, followed by one
 * entry per train with its destination and minutes to arrival. The station name and a last-updated
 * time sit above the list. The host Activity must implement MyStopsListener, checked in onAttach.
 * onCreateView attaches an empty ItemAdapter, and onStart fills it from the "departure" argument.
 * The home and work menu items save this station and line, using the departure that onStart set.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.listview.EntryItem;
import com.lorvanex.londonjourneyplanner.listview.Item;
import com.lorvanex.londonjourneyplanner.listview.ItemAdapter;
import com.lorvanex.londonjourneyplanner.listview.SectionItem;
import com.lorvanex.londonjourneyplanner.model.MyStop;
import com.lorvanex.londonjourneyplanner.model.Platform;
import com.lorvanex.londonjourneyplanner.model.StationDeparture;
import com.lorvanex.londonjourneyplanner.model.Train;
import com.lorvanex.londonjourneyplanner.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class StationDeparturesFragment extends Fragment {

	private static DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
	
	private MyStopsListener mCallback;
	
	private ItemAdapter arrayAdapter;
	private TextView titleText;
	private TextView lastUpdatedText;
	private ListView platformsLV;
	private StationDeparture departure;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
            mCallback = (MyStopsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyStopsListener");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_station_departures, container, false);
		
		titleText = (TextView) v.findViewById(R.id.textViewStationName);
		lastUpdatedText = (TextView) v.findViewById(R.id.textViewPlatformUpdated);
		
		platformsLV = (ListView) v.findViewById(R.id.listViewPlatforms);
		arrayAdapter = new ItemAdapter(getActivity(), new ArrayList<Item>());
		arrayAdapter.leftRightStyle = true;
		platformsLV.setAdapter(arrayAdapter);
		
		setHasOptionsMenu(true);
		
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		Bundle args = getArguments();
		if (args != null) {
			departure = (StationDeparture) args.getSerializable("departure");
			
			// Items are flattened in order: a platform "P1" with trains to A and B gives section
			// P1, entry A, entry B, then the next platform's section.
			ArrayList<Item> items = new ArrayList<Item>();
			
			for (Platform p:departure.platforms) {
				SectionItem si = new SectionItem(p.name);
				items.add(si);
				for (Train t:p.trains) {
					// Keeps only the text before the first colon, so a timeTo of "3:30" shows as
					// "3 min(s)". A value with no colon is shown whole.
					String timeTo = t.timeTo.split(":")[0] + " min(s)";
					EntryItem ei = new EntryItem(t.destination, timeTo);
					items.add(ei);
				}
			}
			
			titleText.setText(departure.name);
			
			// Cleared first so that a restart of the fragment does not append the same platforms
			// again.
			arrayAdapter.clear();
			arrayAdapter.addAll(items);
			arrayAdapter.notifyDataSetChanged();
			
			String lastUpdated = getResources().getString(R.string.last_updated) + " " + dateFormat.format(departure.tubeDeparture.lastUpdated);
			lastUpdatedText.setText(lastUpdated);
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_stops, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isAction = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Built before the switch on every menu selection, including items passed to the
		// superclass, so departure must already be set by onStart.
		final MyStop args = new MyStop();
		// A null station is saved as "null"; a station "X" on line "Y" is saved as "X - Y".
		args.stopName = departure.tubeDeparture.station + Utils.STATION_LINE_SEPARATOR + departure.tubeDeparture.line;
		// Stored as this constant, unlike RoutesFragment, which stores the journey's own type
		// strings.
		args.stopType = Utils.STATION_STOP_TYPE;
		// Both the station code and the line code are saved, pairing the stop with one line.
		args.stopCode = departure.tubeDeparture.stationCode;
		args.lineCode = departure.tubeDeparture.lineCode;
		
		switch (item.getItemId()) {
		case R.id.menu_mystops_home:
			// The dialog only confirms: the stop is saved when OK is pressed, and cancelling saves
			// nothing.
			builder.setTitle(R.string.select_home)
				.setMessage(departure.tubeDeparture.station)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   mCallback.onSaveHomeStop(args);
		               }
		        })
		        .setNegativeButton(R.string.cancel, null);		
			builder.show();				
			break;
		case R.id.menu_mystops_work:
			builder.setTitle(R.string.select_work)
				.setMessage(departure.tubeDeparture.station)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   mCallback.onSaveWorkStop(args);
		               }
		        })
		        .setNegativeButton(R.string.cancel, null);	
			builder.show();				
			break;
		default:
			isAction = super.onOptionsItemSelected(item);
		}
		return isAction;
	}

}
