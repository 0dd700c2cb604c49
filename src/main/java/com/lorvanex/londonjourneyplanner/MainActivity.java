/*
 * Acts as the hub between screens. onCreate builds the location manager, the database helper, the
 * drawer and the ad view, then shows the planner. The drawer is rebuilt in full by refreshDrawer
 * from four fixed entries, the home and work stops saved in shared preferences, and the recent
 * journeys, buses and stations in the database. Every callback that records a search or saves a
 * stop calls refreshDrawer afterwards, so the drawer matches the stored data. Result screens are
 * pushed onto the back stack. plannerFragment lets a result screen pop back and hand its choice to
 * the planner.
 */
package com.lorvanex.londonjourneyplanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorvanex.londonjourneyplanner.db.JourneyPlannerDbHelper;
import com.lorvanex.londonjourneyplanner.listview.EntryItem;
import com.lorvanex.londonjourneyplanner.listview.Item;
import com.lorvanex.londonjourneyplanner.listview.ItemAdapter;
import com.lorvanex.londonjourneyplanner.listview.SectionItem;
import com.lorvanex.londonjourneyplanner.logger.Log;
import com.lorvanex.londonjourneyplanner.logger.LogWrapper;
import com.lorvanex.londonjourneyplanner.model.BusDeparture;
import com.lorvanex.londonjourneyplanner.model.Journey;
import com.lorvanex.londonjourneyplanner.model.MyStop;
import com.lorvanex.londonjourneyplanner.model.TubeDeparture;
import com.lorvanex.londonjourneyplanner.util.LogAdListener;
import com.lorvanex.londonjourneyplanner.util.ToastAdListener;
import com.lorvanex.londonjourneyplanner.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The app's one activity: it holds the screens, the navigation drawer and the ad view, and joins
 * each screen's results to the next screen.
 */
public class MainActivity extends ActionBarActivity
		implements PlannerFragment.OnJourneyResultsListener,
				LocationNamesFragment.OnLocationNameSelectedListener,
				RoutesFragment.OnRouteSelectedListener,
				OnShowRouteMapListener,
				DeparturesFragment.OnDepartureResultsListener {

	// Tags of the drawer's fixed entries
	private static final String TAG_PLANNER = "planner";
	private static final String TAG_DEPARTURES = "departures";
	private static final String TAG_TUBE_STATUS = "tubeStatus";
	private static final String TAG_TUBE_MAP = "tubeMap";
	/**
	 * Home and work entries appear only when shared preferences hold a stop name for them.
	 */
	private static final String TAG_HOME = "home";
	private static final String TAG_WORK = "work";

	/**
	 * One instance serves the whole activity; screens reach it through getLocationManager, and a
	 * granted permission restarts its updates.
	 */
	private LocationManager mLocationManager;
	private JourneyPlannerDbHelper dbHelper;
	/**
	 * The planner currently in the content frame; onLocationNameSelected and onJourneyChanged call
	 * requestData on it after popping back to it.
	 */
	private PlannerFragment plannerFragment;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;
	private ItemAdapter drawerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The node must be set before anything logs, since Log drops every message while no node
		// is set.
		Log.setLogNode(new LogWrapper());
		setContentView(R.layout.activity_main);

		mLocationManager = new LocationManager(this);
		dbHelper = new JourneyPlannerDbHelper(this);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		// Starts empty; refreshDrawer fills it just below and after every change.
		drawerAdapter = new ItemAdapter(this, new ArrayList<Item>());
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDrawerEntry(drawerAdapter.getItem(position));
			}
		});
		drawerList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returns true only when the entry was a recent search and was deleted, leaving
				// the long press unconsumed for the other entries.
				return deleteRecentEntry(drawerAdapter.getItem(position));
			}
		});
		// The toggle listens to the drawer, and home-as-up shows its icon; onOptionsItemSelected
		// passes the home press to it so it opens or closes the drawer.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		refreshDrawer();

		AdView adView = (AdView) findViewById(R.id.adView);
		// Debug builds show ad events as toasts, while other builds only log them.
		adView.setAdListener(BuildConfig.DEBUG ? new ToastAdListener(this) : new LogAdListener());
		adView.loadAd(new AdRequest.Builder().build());

		// On recreation the fragment manager restores the shown screen itself, so only the planner
		// reference is found again by the tag that showScreen gave it.
		if (savedInstanceState == null) {
			showScreen(new PlannerFragment(), false);
		} else {
			plannerFragment = (PlannerFragment) getSupportFragmentManager().findFragmentByTag(TAG_PLANNER);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Called after state restore so the drawer indicator matches whether the drawer was left
		// open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}

	/** With the location permission granted, starts the updates that asked for it. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The results array can be empty, for example when the request was cut short, so its
		// length is checked before the first result, for fine location, is read.
		if (requestCode == LocationManager.LOCATION_PERMISSION_REQUEST && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			mLocationManager.startUpdates();
		}
	}

	public LocationManager getLocationManager() {
		return mLocationManager;
	}

	/**
	 * Shows a screen in the content frame; a result screen goes on the back stack, a screen opened
	 * from the drawer starts afresh.
	 */
	private void showScreen(Fragment fragment, boolean onBackStack) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (!onBackStack) {
			// Popping with a null name and the inclusive flag empties the whole back stack, so a
			// screen opened from the drawer has no old result screens behind it.
			fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		String tag = null;
		// Only the planner gets a tag, because onCreate looks it up by that tag after recreation.
		if (fragment instanceof PlannerFragment) {
			plannerFragment = (PlannerFragment) fragment;
			tag = TAG_PLANNER;
		}
		if (onBackStack) {
			// A result screen goes on the back stack so that back, or a popBackStackImmediate
			// call, returns to the screen that asked for it.
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).addToBackStack(null).commit();
		} else {
			fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
		}
	}

	/**
	 * Wraps one serializable value in the arguments and shows the fragment as a fresh drawer
	 * screen, not as a result screen.
	 */
	private void showScreen(Fragment fragment, String argumentKey, java.io.Serializable argument) {
		Bundle args = new Bundle();
		args.putSerializable(argumentKey, argument);
		fragment.setArguments(args);
		showScreen(fragment, false);
	}

	private void refreshDrawer() {
		List<Item> items = new ArrayList<Item>();
		// The fixed entries carry string tags; recent entries below carry their model object, and
		// openDrawerEntry and deleteRecentEntry branch on that.
		items.add(new EntryItem(getString(R.string.title_planner), null, BitmapFactory.decodeResource(getResources(), R.drawable.roundel), TAG_PLANNER));
		items.add(new EntryItem(getString(R.string.title_departures), null, BitmapFactory.decodeResource(getResources(), R.drawable.icon_buses), TAG_DEPARTURES));
		items.add(new EntryItem(getString(R.string.title_tube_status), null, BitmapFactory.decodeResource(getResources(), R.drawable.icon_tube), TAG_TUBE_STATUS));
		items.add(new EntryItem(getString(R.string.title_tube_map), null, BitmapFactory.decodeResource(getResources(), R.drawable.overground_roundel), TAG_TUBE_MAP));

		SharedPreferences prefs = getSharedPreferences(Utils.SHARED_PREFERENCES, MODE_PRIVATE);
		String homeStop = prefs.getString(Utils.PREF_HOME_STOP, null);
		String workStop = prefs.getString(Utils.PREF_WORK_STOP, null);
		// The "my stops" header is added only when at least one of the two stops is saved.
		if (homeStop != null || workStop != null) {
			items.add(new SectionItem(getString(R.string.section_my_stops)));
			if (homeStop != null)
				items.add(new EntryItem(getString(R.string.home), homeStop, null, TAG_HOME));
			if (workStop != null)
				items.add(new EntryItem(getString(R.string.work), workStop, null, TAG_WORK));
		}

		List<Journey> journeys = dbHelper.queryRecentJourneys();
		if (!journeys.isEmpty()) {
			items.add(new SectionItem(getString(R.string.section_recent_journeys)));
			for (Journey journey : journeys)
				items.add(new EntryItem(journey.from, journey.to, null, journey));
		}
		List<BusDeparture> buses = dbHelper.queryRecentBuses();
		if (!buses.isEmpty()) {
			items.add(new SectionItem(getString(R.string.section_recent_buses)));
			for (BusDeparture bus : buses)
				items.add(new EntryItem(bus.from, null, null, bus));
		}
		List<TubeDeparture> tubes = dbHelper.queryRecentTubes();
		if (!tubes.isEmpty()) {
			items.add(new SectionItem(getString(R.string.section_recent_stations)));
			for (TubeDeparture tube : tubes)
				items.add(new EntryItem(tube.station, tube.line, null, tube));
		}

		// The adapter's list is replaced as a whole on each refresh rather than patched entry by
		// entry.
		drawerAdapter.clear();
		drawerAdapter.addAll(items);
		drawerAdapter.notifyDataSetChanged();
	}

	private void openDrawerEntry(Item item) {
		Object tag = item.getTag();
		// Section headers, and any entry built without a tag, do nothing when pressed.
		if (item.isSection() || tag == null) {
			return;
		}
		drawerLayout.closeDrawer(drawerList);
		if (TAG_PLANNER.equals(tag)) {
			showScreen(new PlannerFragment(), false);
		} else if (TAG_DEPARTURES.equals(tag)) {
			showScreen(new DeparturesFragment(), false);
		} else if (TAG_TUBE_STATUS.equals(tag)) {
			showScreen(new TubeServiceFragment(), false);
		} else if (TAG_TUBE_MAP.equals(tag)) {
			showScreen(new TubeMapFragment(), false);
		} else if (TAG_HOME.equals(tag)) {
			openMyStop(Utils.PREF_HOME_STOP, Utils.PREF_HOME_STOP_TYPE, Utils.PREF_HOME_STOP_CODE, Utils.PREF_HOME_LINE_CODE);
		} else if (TAG_WORK.equals(tag)) {
			openMyStop(Utils.PREF_WORK_STOP, Utils.PREF_WORK_STOP_TYPE, Utils.PREF_WORK_STOP_CODE, Utils.PREF_WORK_LINE_CODE);
		} else if (tag instanceof Journey) {
			// The argument keys "journey", "departure" and "tubeDeparture" are the same keys that
			// onShowRoutes, OnBusDepartures and OnStationDepartures read from the result bundles.
			showScreen(new PlannerFragment(), "journey", (Journey) tag);
		} else if (tag instanceof BusDeparture) {
			showScreen(new DeparturesFragment(), "departure", (BusDeparture) tag);
		} else if (tag instanceof TubeDeparture) {
			showScreen(new DeparturesFragment(), "tubeDeparture", (TubeDeparture) tag);
		}
	}

	/**
	 * Only recent searches can be deleted; the fixed entries and saved stops fall through to
	 * return false.
	 */
	private boolean deleteRecentEntry(Item item) {
		Object tag = item.getTag();
		if (tag instanceof Journey) {
			dbHelper.deleteJourney((Journey) tag);
		} else if (tag instanceof BusDeparture) {
			dbHelper.deleteBusDeparture((BusDeparture) tag);
		} else if (tag instanceof TubeDeparture) {
			dbHelper.deleteTubeDeparture((TubeDeparture) tag);
		} else {
			return false;
		}
		// The drawer is rebuilt so the deleted search disappears from it.
		refreshDrawer();
		return true;
	}

	/**
	 * A bus stop opens its departures, a station its trains, and any other place the planner with
	 * that place as destination.
	 */
	private void openMyStop(String nameKey, String typeKey, String codeKey, String lineCodeKey) {
		// Unsaved keys read back as null; a null type matches neither stop type and falls into the
		// planner branch.
		SharedPreferences prefs = getSharedPreferences(Utils.SHARED_PREFERENCES, MODE_PRIVATE);
		String name = prefs.getString(nameKey, null);
		String type = prefs.getString(typeKey, null);
		String code = prefs.getString(codeKey, null);

		if (Utils.BUS_STOP_TYPE.equals(type)) {
			BusDeparture bus = new BusDeparture();
			bus.from = name;
			showScreen(new DeparturesFragment(), "departure", bus);
		} else if (Utils.STATION_STOP_TYPE.equals(type)) {
			// The station entry's name holds the station and the line joined by the separator, so
			// the split puts the station at index 0 and the line at index 1. String.split treats
			// its argument as a regular expression.
			String[] stationAndLine = name.split(Utils.STATION_LINE_SEPARATOR);
			TubeDeparture tube = new TubeDeparture();
			tube.from = name;
			tube.station = stationAndLine[0];
			tube.line = stationAndLine[1];
			tube.stationCode = code;
			tube.lineCode = prefs.getString(lineCodeKey, null);
			showScreen(new DeparturesFragment(), "tubeDeparture", tube);
		} else {
			Journey journey = new Journey();
			// Only the destination is filled in, and the origin is left as an empty
			// station-or-stop for the user to enter. The code goes into the ID field that matches
			// the type: a point of interest sets toPoiID, a station or stop sets toStopID, and any
			// other type sets toStreetID.
			journey.fromType = getString(R.string.station_or_stop);
			journey.from = "";
			journey.toType = type;
			journey.to = name;
			if (getString(R.string.poi).equals(type)) {
				journey.toPoiID = code;
			} else if (getString(R.string.station_or_stop).equals(type)) {
				journey.toStopID = code;
			} else {
				journey.toStreetID = code;
			}
			showScreen(new PlannerFragment(), "journey", journey);
		}
	}

	private void saveMyStop(MyStop myStop, String nameKey, String typeKey, String codeKey, String lineCodeKey) {
		// All four keys are written in one edit. apply updates the in-memory preferences at once,
		// so refreshDrawer reads the new stop straight away.
		getSharedPreferences(Utils.SHARED_PREFERENCES, MODE_PRIVATE).edit()
				.putString(nameKey, myStop.stopName)
				.putString(typeKey, myStop.stopType)
				.putString(codeKey, myStop.stopCode)
				.putString(lineCodeKey, myStop.lineCode)
				.apply();
		refreshDrawer();
	}

	@Override
	public void onSaveHomeStop(MyStop myStop) {
		saveMyStop(myStop, Utils.PREF_HOME_STOP, Utils.PREF_HOME_STOP_TYPE, Utils.PREF_HOME_STOP_CODE, Utils.PREF_HOME_LINE_CODE);
	}

	@Override
	public void onSaveWorkStop(MyStop myStop) {
		saveMyStop(myStop, Utils.PREF_WORK_STOP, Utils.PREF_WORK_STOP_TYPE, Utils.PREF_WORK_STOP_CODE, Utils.PREF_WORK_LINE_CODE);
	}

	/**
	 * Result screens always go on the back stack, unlike the screens opened from the drawer.
	 */
	private void showResult(Fragment fragment, Bundle args) {
		fragment.setArguments(args);
		showScreen(fragment, true);
	}

	@Override
	public void onShowNames(Bundle result) {
		showResult(new LocationNamesFragment(), result);
	}

	@Override
	public void onShowRoutes(Bundle result) {
		// The journey is deleted and then inserted, and the drawer refreshed, before the routes
		// are shown, so the search appears under recent journeys.
		Journey journey = (Journey) result.getSerializable("journey");
		dbHelper.deleteJourney(journey);
		dbHelper.insertJourney(journey);
		refreshDrawer();
		showResult(new RoutesFragment(), result);
	}

	@Override
	public void onLocationNameSelected(Journey currentJourney) {
		// The names screen was pushed on top of the planner; popping it makes the planner current
		// again before it asks for data with the chosen name.
		getSupportFragmentManager().popBackStackImmediate();
		plannerFragment.requestData(currentJourney);
	}

	@Override
	public void onRouteSelected(Bundle args) {
		showResult(new PartialRoutesFragment(), args);
	}

	@Override
	public void onJourneyChanged(Journey journey, Calendar time) {
		// Same order as onLocationNameSelected, with the new time passed along.
		getSupportFragmentManager().popBackStackImmediate();
		plannerFragment.requestData(journey, time);
	}

	@Override
	public void showMap(String mapLink) {
		// Handed to whichever app handles a view intent for the link.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mapLink)));
	}

	@Override
	public void OnBusDepartures(Bundle args) {
		BusDeparture departure = (BusDeparture) args.getSerializable("departure");
		// A nearby search has no text and is not recorded
		if (departure.from != null) {
			dbHelper.deleteBusDeparture(departure);
			dbHelper.insertBusDeparture(departure);
			refreshDrawer();
		}
		showResult(new BusDeparturesFragment(), args);
	}

	@Override
	public void OnStationDepartures(Bundle args) {
		TubeDeparture tubeDeparture = (TubeDeparture) args.getSerializable("tubeDeparture");
		// Unlike bus searches, every station search is recorded.
		dbHelper.deleteTubeDeparture(tubeDeparture);
		dbHelper.insertTubeDeparture(tubeDeparture);
		refreshDrawer();
		showResult(new StationDeparturesFragment(), args);
	}
}
