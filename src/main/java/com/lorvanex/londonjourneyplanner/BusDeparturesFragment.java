/*
 * Shows bus departure results passed in the fragment arguments as a list, and lets the user save
 * the searched stop as home or work. onStart reads the "departure" and "buses" arguments and turns
 * each bus into list rows through ItemAdapter. It also shows the search text and the time of the
 * download. The options menu then builds a MyStop from the same departure and hands it to the host
 * activity, which onAttach requires to implement MyStopsListener.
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
import com.lorvanex.londonjourneyplanner.model.Bus;
import com.lorvanex.londonjourneyplanner.model.BusDeparture;
import com.lorvanex.londonjourneyplanner.model.Buses;
import com.lorvanex.londonjourneyplanner.model.MyStop;
import com.lorvanex.londonjourneyplanner.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusDeparturesFragment extends Fragment {
	/**
	 * Host activity, set in onAttach; it receives the stops saved from the menu.
	 */
	private MyStopsListener mCallback;
	private TextView titleText, lastUpdatedText;
	private ListView busesLV;
	private ItemAdapter arrayAdapter;
	private BusDeparture departure;
	/**
	 * One short, locale-dependent time format shared by all instances, used for due times and for
	 * the last-updated stamp.
	 */
	private static DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is rethrown with the activity's name, so a host without the interface fails at
		// attach time rather than on a menu tap.
		try {
			mCallback = (MyStopsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement MyStopsListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bus_departures, container, false);
		titleText = (TextView) v.findViewById(R.id.textViewStopName);
		lastUpdatedText = (TextView) v.findViewById(R.id.textViewBusUpdated);
		busesLV = (ListView) v.findViewById(R.id.listViewBuses);
		// Starts empty; rows are filled in onStart once the arguments are read.
		arrayAdapter = new ItemAdapter(getActivity(), new ArrayList<Item>());
		busesLV.setAdapter(arrayAdapter);
		setHasOptionsMenu(true);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		if (args != null) {
			// departure is kept in a field because onOptionsItemSelected later uses its from text
			// as the stop name.
			departure = (BusDeparture) args.getSerializable("departure");
			Buses buses = (Buses) args.getSerializable("buses");

			List<Item> items = new ArrayList<Item>();

			// A route-number search gives one flat list without sections, where each row holds the
			// stop name and, for example, "12:05 to X".
			if (departure.isLineName) {
				arrayAdapter.leftRightStyle = false;
				for (Bus bus : buses) {
					String dueTimeString = dateFormat.format(bus.dueTime);
					EntryItem ei = new EntryItem(bus.stopName, dueTimeString + " to " + bus.destination);
					items.add(ei);
				}
			} else {
				// Two-column rows are used only for a stop-name search; a location search leaves
				// from null and gets single-column rows.
				arrayAdapter.leftRightStyle = departure.from != null;

				// Group the buses by route
				Map<String, List<Bus>> dict = new HashMap<String, List<Bus>>();
				for (Bus bus : buses) {
					List<Bus> routeBuses = dict.get(bus.route);
					if (routeBuses == null) {
						routeBuses = new ArrayList<Bus>();
						dict.put(bus.route, routeBuses);
					}
					routeBuses.add(bus);
				}

				// Sections follow HashMap iteration order, which is not sorted by route, while
				// buses keep their incoming order within a route.
				for (String key : dict.keySet()) {
					SectionItem si = new SectionItem(key);
					items.add(si);
					List<Bus> routeBuses = dict.get(key);
					for (Bus bus : routeBuses) {
						String dueTimeString = dateFormat.format(bus.dueTime);
						// With no from text (a location search) each row names both route and
						// stop, e.g. "73 - Stop A" / "12:05 to X". A stop-name search already
						// shows the stop in the title, so its rows read "73 to X" / "12:05".
						if (departure.from == null) {
							EntryItem ei = new EntryItem(bus.route + " - " + bus.stopName, dueTimeString + " to " + bus.destination);
							items.add(ei);
						} else {
							EntryItem ei = new EntryItem(bus.route + " to " + bus.destination, dueTimeString);
							items.add(ei);
						}
					}
				}
			}
			titleText.setText(departure.from);
			// Clearing first means a repeated onStart replaces the rows instead of appending a
			// second copy.
			arrayAdapter.clear();
			arrayAdapter.addAll(items);
			arrayAdapter.notifyDataSetChanged();

			// lastUpdated is the moment the download result arrived, stamped by the task that
			// built these arguments.
			String lastUpdated = getResources().getString(R.string.last_updated) + " " + dateFormat.format(departure.lastUpdated);
			lastUpdatedText.setText(lastUpdated);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.my_stops, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// The stop is built before the switch so that both dialog listeners can capture it. Its
		// name is the searched text, whatever kind of search produced it.
		final MyStop stop = new MyStop();
		stop.stopName = departure.from;
		stop.stopType = Utils.BUS_STOP_TYPE;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		switch (item.getItemId()) {
		case R.id.menu_mystops_home:
			builder.setTitle(R.string.select_home)
					.setMessage(departure.from)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mCallback.onSaveHomeStop(stop);
						}
					})
					.setNegativeButton(R.string.cancel, null);
			builder.show();
			handled = true;
			break;
		case R.id.menu_mystops_work:
			builder.setTitle(R.string.select_work)
					.setMessage(departure.from)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							mCallback.onSaveWorkStop(stop);
						}
					})
					.setNegativeButton(R.string.cancel, null);
			builder.show();
			handled = true;
			break;
		default:
			// Any other item goes to the default handling.
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
}
