/*
 * Lets the user look up live departures in three ways: by a typed bus route or stop name, by the
 * device location, or by tapping a station in an expandable list of Tube lines. Each path builds a
 * request URL for a public prediction feed and starts a download task with a matching parser. When
 * a non-null result arrives, the task packs the query and the result into a Bundle and passes it
 * to the host's OnDepartureResultsListener. The station-name-to-code map loaded in onCreate
 * supplies the code the Tube request needs, and location fixes come in through LocationManager
 * callbacks.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.lorvanex.londonjourneyplanner.model.BusDeparture;
import com.lorvanex.londonjourneyplanner.model.Buses;
import com.lorvanex.londonjourneyplanner.model.StationDeparture;
import com.lorvanex.londonjourneyplanner.model.TubeDeparture;
import com.lorvanex.londonjourneyplanner.model.TubeLine;
import com.lorvanex.londonjourneyplanner.util.BusDeparturesParser;
import com.lorvanex.londonjourneyplanner.util.DownloadXmlTask;
import com.lorvanex.londonjourneyplanner.util.StationDepartureXmlParser;
import com.lorvanex.londonjourneyplanner.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeparturesFragment extends Fragment implements View.OnClickListener, ExpandableListView.OnChildClickListener, LocationManager.OnLocationUpdatedListener {
	
	/**
	 * Host activity, checked in onAttach, that receives every finished result Bundle.
	 */
	private OnDepartureResultsListener mCallback;
	private ExpandableListView tubeListView;
	/**
	 * Tube lines in display order; group positions from the list view index into it.
	 */
	private List<TubeLine> groups;
	private ImageButton searchButton;
	private EditText editBus;
	private LocationManager mLocationManager;
	/**
	 * Maps each station name to its station code; filled once in onCreate.
	 */
	private Map<String, String> stationCodes;
	/**
	 * Keeps the search in the arguments from running again on later onStart calls.
	 */
	private boolean argumentsRead;
	
	/**
	 * Implemented by the host to show results; each method gets the Bundle built by one of the
	 * download tasks below.
	 */
	public interface OnDepartureResultsListener {
		public void OnBusDepartures(Bundle args);
		public void OnStationDepartures(Bundle args);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (OnDepartureResultsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnDepartureResultsListener");
		}
		// Keeps this instance across configuration changes, so onCreate does not run again and
		// both argumentsRead and stationCodes survive.
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_departures, container, false);
		tubeListView = (ExpandableListView) v.findViewById(R.id.expandableListTube);
		searchButton = (ImageButton) v.findViewById(R.id.imageButtonSearchBus);
		editBus = (EditText) v.findViewById(R.id.editBus);
		// groups must be built before the adapter that reads it.
		createTubeLines();

		TubeExpandableListAdapter adapter = new TubeExpandableListAdapter(getActivity(), groups);
		tubeListView.setAdapter(adapter);
		tubeListView.setOnChildClickListener(this);
		searchButton.setOnClickListener(this);
		setHasOptionsMenu(true);
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadStationCodes();
		argumentsRead = false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be MainActivity; registering here means location fixes arrive in
		// OnLocationUpdated.
		mLocationManager = ((MainActivity) getActivity()).getLocationManager();
		mLocationManager.AddListener(this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.nearby, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch(item.getItemId()) {
		case R.id.menu_nearby:
			Location lastLocation = mLocationManager.getLastLocation();
			// With no fix yet, updates are started and the search happens later in
			// OnLocationUpdated; otherwise the last fix is searched at once.
			if(lastLocation == null) {
				mLocationManager.startUpdates();
			} else {
				requestData(lastLocation);
			}
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onStart() {
		super.onStart();
		Bundle args = getArguments();
		// Arguments are acted on only once. A "departure" argument fills the search box and
		// searches as if the button were pressed, and a "tubeDeparture" argument repeats a station
		// request.
		if(args == null || argumentsRead) return;
		if(args.containsKey("departure")) {
			BusDeparture bus = (BusDeparture) args.getSerializable("departure");
			editBus.setText(bus.from);
			requestData(null);
		} else if(args.containsKey("tubeDeparture")) {
			TubeDeparture tube = (TubeDeparture) args.getSerializable("tubeDeparture");
			requestTubeData(tube);
		}
		argumentsRead = true;
	}
	
	private void createTubeLines() {
		groups = new ArrayList<TubeLine>();
		
		// Each line's stations are loaded from its raw resource, and its colour is passed along
		// with it.
		TubeLine bakerloo = new TubeLine("Bakerloo", R.raw.bakerloo, getResources().getColor(R.color.bakerloo));
		bakerloo.loadStations(getActivity());
		groups.add(bakerloo);
		
		TubeLine central = new TubeLine("Central", R.raw.central, getResources().getColor(R.color.central));
		central.loadStations(getActivity());
		groups.add(central);
		
		TubeLine circle= new TubeLine("Circle", R.raw.circle, getResources().getColor(R.color.circle));
		circle.loadStations(getActivity());
		groups.add(circle);
		
		TubeLine district= new TubeLine("District", R.raw.district, getResources().getColor(R.color.district));
		district.loadStations(getActivity());
		groups.add(district);
		
		TubeLine hammersmithAndCity= new TubeLine("Hammersmith & City", R.raw.hammersmith_and_city, getResources().getColor(R.color.hammersmith_and_city));
		hammersmithAndCity.loadStations(getActivity());
		groups.add(hammersmithAndCity);
		
		TubeLine jubilee= new TubeLine("Jubilee", R.raw.jubilee, getResources().getColor(R.color.jubilee));
		jubilee.loadStations(getActivity());
		groups.add(jubilee);
		
		TubeLine metropolitan= new TubeLine("Metropolitan", R.raw.metropolitan, getResources().getColor(R.color.metropolitan));
		metropolitan.loadStations(getActivity());
		groups.add(metropolitan);
		
		TubeLine northern= new TubeLine("Northern", R.raw.northern, getResources().getColor(R.color.northern));
		northern.loadStations(getActivity());
		groups.add(northern);
		
		TubeLine piccadilly= new TubeLine("Picadilly", R.raw.piccadilly, getResources().getColor(R.color.piccadilly));
		piccadilly.loadStations(getActivity());
		groups.add(piccadilly);
		
		TubeLine victoria= new TubeLine("Victoria", R.raw.victoria, getResources().getColor(R.color.victoria));
		victoria.loadStations(getActivity());
		groups.add(victoria);
		
		TubeLine waterlooAndCity= new TubeLine("Waterloo & City", R.raw.waterloo_and_city, getResources().getColor(R.color.waterloo_and_city));
		waterlooAndCity.loadStations(getActivity());
		groups.add(waterlooAndCity);
	}
	
	// Each line of the resource is "code,name"; the map goes from name to code
	private void loadStationCodes() {
		stationCodes = new HashMap<String, String>();
		InputStream inputStream = getActivity().getResources().openRawResource(R.raw.station_codes);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		
		try {
			while ((line=buffreader.readLine()) != null) {
				// Each line must contain a comma. A later line with the same name overwrites the
				// earlier code.
				String[] components = line.split(",");
				stationCodes.put(components[1], components[0]);
			}
		} catch (IOException e) {
			Log.e("DeparturesFragment", e.getMessage(), e);
		} finally {
			// Closing the BufferedReader also closes the wrapped reader and the raw stream.
			try {
				buffreader.close();
			} catch (IOException e) {
				Log.e("DeparturesFragment", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.imageButtonSearchBus:
			// A null location means the typed text in the box is searched.
			requestData(null);
			break;
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// groupPosition and childPosition index groups and the line's stations, in the order the
		// adapter shows them.
		TubeLine line = groups.get(groupPosition);
		String station = line.stations.get(childPosition);
		TubeDeparture td = new TubeDeparture();
		td.line = line.name;
		// The line code is the first character of the name, for example "Bakerloo" gives "B"; the
		// Circle shares "H" with the Hammersmith & City, as "C" is the Central's.
		td.lineCode = line.name.equals("Circle") ? "H" : line.name.substring(0, 1);
		td.station = station;
		td.stationCode = stationCodes.get(station);
		// from joins the station and line names with the shared separator, giving a label for the
		// result.
		td.from = station + Utils.STATION_LINE_SEPARATOR + line.name;
		requestTubeData(td);
		return true;
	}
	
	@Override
	public void OnLocationUpdated(Location location) {
		// Fixes that arrive while the fragment is hidden are ignored, and updates keep running. A
		// visible fix stops them first, so one tap yields one search.
		if(isVisible()) {
			mLocationManager.stopUpdates();
			requestData(location);
		}
	}
	
	private void requestTubeData(TubeDeparture td) {
		// The request path is the line code followed by the station code.
		String url = "http://cloud.tfl.gov.uk/TrackerNet/PredictionDetailed/" + td.lineCode + "/" + td.stationCode;
		StationDepartureDownloadXmlTask xmlTask = new StationDepartureDownloadXmlTask(td);
		xmlTask.execute(url);
	}
	
	private void requestData(Location location) {
		String param = null;
		BusDeparture departure = new BusDeparture();

		if(location == null) {
			String from = editBus.getText().toString();
			// Empty text sends no request.
			if(from == null || from.length() == 0) return;
			departure.from = from;
			// Input containing a digit is treated as a route number, otherwise as a stop name
			departure.isLineName = from.matches(".*\\d+.*");
			try {
				// URL-encoding keeps spaces and symbols valid, e.g. "Oxford Street" becomes
				// "Oxford+Street".
				if(departure.isLineName)
					param = "LineName=" + URLEncoder.encode(departure.from, "UTF-8");
				else
					param = "StopPointName=" + URLEncoder.encode(departure.from, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("DeparturesFragment", e.getMessage(), e);
			}
		} else {
			// A location search leaves departure.from null and isLineName false, which
			// BusDeparturesFragment shows as single-column rows. The coordinates are formatted by
			// a string resource and followed by ",100".
			param = "Circle=" + getActivity().getString(R.string.latitude_longitude, location.getLatitude(), location.getLongitude()) + ",100";
		}
		// ReturnList names the fields requested for each prediction.
		String url = "http://countdown.api.tfl.gov.uk/interfaces/ura/instant_V1?" + param +
				"&ReturnList=StopPointName,LineName,DestinationText,EstimatedTime,ExpireTime";
		Log.d(Utils.APPTAG, url);
		BusesDownloadTask downloadTask = new BusesDownloadTask(departure);
		downloadTask.execute(url);
	}

	/**
	 * Carries the query so it can be sent along with the parsed buses; its Bundle keys match what
	 * BusDeparturesFragment reads.
	 */
	public class BusesDownloadTask extends DownloadXmlTask<Buses> {
		private final BusDeparture departure;
		
		public BusesDownloadTask(BusDeparture departure) {
			super(new BusDeparturesParser(), getActivity());
			this.departure = departure;
		}
		
		@Override
		protected void ExecutionResult(Buses result) {
			// A null result sends nothing, so the current screen stays as it is.
			if(result != null) {
				// The time shown as "last updated" is the moment the result was received.
				departure.lastUpdated = new Date();
				Bundle args = new Bundle();
				args.putSerializable("departure", departure);
				args.putSerializable("buses", result);
				mCallback.OnBusDepartures(args);
			}
		}
	}
	
	/**
	 * Same flow for a Tube station; the parser is also given the query.
	 */
	private class StationDepartureDownloadXmlTask extends DownloadXmlTask<StationDeparture> {
		private final TubeDeparture tubeDeparture;
		
		public StationDepartureDownloadXmlTask(TubeDeparture tubeDeparture) {
			super(new StationDepartureXmlParser(tubeDeparture), getActivity());
			this.tubeDeparture = tubeDeparture;
		}
		
		@Override
		protected void ExecutionResult(StationDeparture departure) {
			if(departure != null) {
				Bundle args = new Bundle();
				args.putSerializable("tubeDeparture", tubeDeparture);
				// Here the "departure" key holds a StationDeparture, unlike the bus Bundle, where
				// it holds a BusDeparture.
				args.putSerializable("departure", departure);
				mCallback.OnStationDepartures(args);
			}
		}
	}
}
