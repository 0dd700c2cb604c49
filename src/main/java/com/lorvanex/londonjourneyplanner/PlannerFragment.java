/*
 * Collects the two ends of a journey, their kinds, a date and time and walking or cycling options,
 * then builds a journey-planner query URL and downloads and parses the trip response in a
 * background task. Input comes from the user, or in onStart from a "journey" argument. A "current
 * location" choice takes coordinates from the shared LocationManager, then asks for an address to
 * show as text. The plan menu item builds a Journey in planJourney and passes it to requestData,
 * whose task reports back through the host's OnJourneyResultsListener or shows an alert. The
 * handlers share the date and time calendars (null means now), coordinate strings,
 * current-location flags and last spinner positions, and ignoreSelection mutes selection and
 * location callbacks while fields are being restored.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorvanex.londonjourneyplanner.logger.Log;
import com.lorvanex.londonjourneyplanner.model.Journey;
import com.lorvanex.londonjourneyplanner.model.TripRequest;
import com.lorvanex.londonjourneyplanner.util.DownloadXmlTask;
import com.lorvanex.londonjourneyplanner.util.JourneyPlannerXmlParser;
import com.lorvanex.londonjourneyplanner.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * The host activity must implement OnJourneyResultsListener, extend ActionBarActivity and be a
 * MainActivity, because the casts in onAttach, onCreateView and onActivityCreated assume all
 * three.
 */
public class PlannerFragment extends Fragment 
		implements View.OnClickListener,
				TimePickerDialog.OnTimeSetListener,
				DatePickerDialog.OnDateSetListener,
				AdapterView.OnItemSelectedListener,
				LocationManager.OnLocationUpdatedListener,
				LocationManager.OnAddressRequestCallback {

	private ImageButton dateButton;
	private ImageButton timeButton;
	private ImageButton nowButton;
	private Spinner fromSpinner;
	private Spinner toSpinner;
	private EditText fromEditText;
	private EditText toEditText;
    private RadioButton arrivingRadio;
    private CheckBox walkingToggle;
    private CheckBox cyclingToggle;
    private TextView textDate;
    private TextView textTime;
    
    /**
     * Comes from the host MainActivity and is shared with it; this fragment registers itself for
     * location updates and uses it for cached fixes and address lookups.
     */
    private LocationManager mLocationManager;
    /**
     * Null means today; requestData reads only its year, month and day fields.
     */
    private Calendar journeyDate;
    /**
     * Null means now; requestData reads only its hour and minute fields.
     */
    private Calendar journeyTime;

    /**
     * Coordinates are kept as strings formatted with R.string.latlon_format; planJourney joins
     * them as "lat,lon" into the Journey's street ID, and onStart splits that back apart.
     */
    private String fromLatitude;
    private String fromLongitude;
    private String toLatitude;
    private String toLongitude;
    /**
     * Marks which end uses the device location; the location and address callbacks test the "to"
     * flag first, so when both are set only the destination is filled.
     */
    private boolean currentLocationFrom;
    private boolean currentLocationTo;
    /**
     * Spinner positions last acted on; onItemSelected ignores a callback whose position matches,
     * and onStart and reverseJourney preset them so their own setSelection calls are not treated
     * as user choices.
     */
    private int lastFromSpinnerPos;
    private int lastToSpinnerPos;

    /**
     * True only while onStart restores a saved journey; it makes onItemSelected and
     * OnLocationUpdated return at once.
     */
    private boolean ignoreSelection;
    private OnJourneyResultsListener mCallback;
    
    /**
     * onShowNames gets a Bundle with "odv" (the ambiguous end) and "journey"; onShowRoutes gets
     * "result" (the TripRequest) and "journey".
     */
    public interface OnJourneyResultsListener {
        public void onShowNames(Bundle result);
        public void onShowRoutes(Bundle result);
    }
    
    
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    
	    try {
	        // The cast fails early with a clearer message if the host does not implement the
	        // listener.
	        mCallback = (OnJourneyResultsListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnJourneyResultsListener");
	    }

	    // Retaining the instance keeps fields such as the calendars and coordinates across
	    // activity recreation while the views are rebuilt, which is why onStart writes the date
	    // and time labels back.
	    setRetainInstance(true);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_planner, container, false);
        
		// Shows the Up arrow in the action bar; this needs the host to be an ActionBarActivity.
		ActionBarActivity activity = (ActionBarActivity) getActivity();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		dateButton = (ImageButton) v.findViewById(R.id.imageButtonDate);
		dateButton.setOnClickListener(this);
		
		timeButton = (ImageButton) v.findViewById(R.id.imageButtonTime);
		timeButton.setOnClickListener(this);
		
		nowButton = (ImageButton) v.findViewById(R.id.imageButtonNow);
		nowButton.setOnClickListener(this);
        
		fromSpinner = (Spinner) v.findViewById(R.id.spinnerFrom);
		fromSpinner.setOnItemSelectedListener(this);
		
		toSpinner = (Spinner) v.findViewById(R.id.spinnerTo);
		toSpinner.setOnItemSelectedListener(this);
		
		fromEditText = (EditText) v.findViewById(R.id.editTextFrom);
		toEditText = (EditText) v.findViewById(R.id.editTextTo);
		arrivingRadio = (RadioButton) v.findViewById(R.id.radioArriving);
        walkingToggle = (CheckBox) v.findViewById(R.id.checkBoxWalking);
        cyclingToggle = (CheckBox) v.findViewById(R.id.checkBoxCycling);
		textDate = (TextView) v.findViewById(R.id.textDate);
		textTime = (TextView) v.findViewById(R.id.textTime);
		
		
        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
		
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Because the instance is retained, this runs when the fragment is first created but not
		// when the activity is recreated, so these values survive rotation.
		ignoreSelection = false;
		currentLocationTo = false;
		fromLatitude = null;
        fromLongitude = null;
        toLatitude = null;
        toLongitude = null;
        lastFromSpinnerPos = 0;
        lastToSpinnerPos = 0;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registers for location fixes, which arrive in OnLocationUpdated.
		mLocationManager = ((MainActivity) getActivity()).getLocationManager();
        mLocationManager.AddListener(this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.planner, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
			case R.id.menu_reverse_journey:
				reverseJourney();
                result = true;
				break;
			case R.id.menu_plan_journey:
				// Planning needs text in both fields; when one is empty the item is still consumed
				// and nothing happens.
				boolean fromAndToSet = fromEditText.getText().length() > 0 && toEditText.getText().length() > 0;
				if (fromAndToSet) {
				    planJourney();
				}
                result = true;
				break;
	        default:
	            result = super.onOptionsItemSelected(item);
	    }
	    
		return result;
	}

	
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Puts the chosen date and time back into the rebuilt labels; when either is null the
		// label keeps its layout text.
		if (journeyDate != null)
		    textDate.setText(displayDateFormat.format(journeyDate.getTime()));
		if (journeyTime != null)
            textTime.setText(displayTimeFormat.format(journeyTime.getTime()));
		
		Bundle args = getArguments();
		if (args != null) {
		    if (args.containsKey("journey")) {
	            Journey currentJourney = (Journey) args.getSerializable("journey");
	            // Setting the spinners would otherwise clear the texts or start location lookups
	            // through onItemSelected. Presetting the last positions also makes a later,
	            // deferred selection callback see no change and return.
	            ignoreSelection = true;
	            ArrayAdapter<String> fromSpinnerAdapter = (ArrayAdapter<String>) fromSpinner.getAdapter();
	            lastFromSpinnerPos = fromSpinnerAdapter.getPosition(currentJourney.fromType);
	            fromSpinner.setSelection(lastFromSpinnerPos, false);
	            ArrayAdapter<String> toSpinnerAdapter = (ArrayAdapter<String>) toSpinner.getAdapter();
	            lastToSpinnerPos = toSpinnerAdapter.getPosition(currentJourney.toType);
	            toSpinner.setSelection(lastToSpinnerPos, false);
	            fromEditText.setText(currentJourney.from);
	            toEditText.setText(currentJourney.to);
	            walkingToggle.setChecked(currentJourney.showWalking);
	            cyclingToggle.setChecked(currentJourney.showCycling);
	            
	            String currentLocation = getActivity().getResources().getString(R.string.current_location);
	            if (currentLocation.equals(currentJourney.fromType)) {
	                // For a current-location end, planJourney stored the street ID as "lat,lon",
	                // so "51.5,-0.1" splits into latitude "51.5" and longitude "-0.1".
	                String[] latLon = currentJourney.fromStreetID.split(",");
                    fromLatitude = latLon[0];
                    fromLongitude = latLon[1];
                }
	            if (currentLocation.equals(currentJourney.toType)) {
                    String[] latLon = currentJourney.toStreetID.split(",");
                    toLatitude = latLon[0];
                    toLongitude = latLon[1];
                }
	            ignoreSelection = false;
		    }
		}		
	}

    @Override
    public void onClick(View v) {
    	// Routes the three image buttons: date picker, time picker, and reset to now.
    	switch (v.getId()) {
			case R.id.imageButtonDate:
				showDatePickerDialog();
				break;
			case R.id.imageButtonTime:
				showTimePickerDialog();
				break;
			case R.id.imageButtonNow:
				setTimeNow();
				break;
    	}
    }

	/**
	 * The picker gets the current time under "calendar" when one was chosen, so it can open at
	 * that value; with no arguments it opens without one. The result comes back through onTimeSet.
	 */
	private void showTimePickerDialog() {
		TimePickerFragment timeFragment = new TimePickerFragment();
		timeFragment.setTimeSetListener(this);
		if (journeyTime != null) {
            Bundle args = new Bundle();
            args.putSerializable("calendar", journeyTime);
		    timeFragment.setArguments(args);
		}
	    timeFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
	}

	/**
	 * Passes the chosen date under "calendar" in the same way; the result comes back through
	 * onDateSet.
	 */
	private void showDatePickerDialog() {
		DatePickerFragment dateFragment = new DatePickerFragment();
		if (journeyDate != null) {
            Bundle args = new Bundle();
            args.putSerializable("calendar", journeyDate);
		    dateFragment.setArguments(args);
		}
		dateFragment.setDateSetListener(this);
	    dateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
	}
	
	/**
	 * The two query formatters use a fixed UK locale, giving an 8-digit year-month-day and a
	 * 4-digit 24-hour time. The display formats follow the device locale.
	 */
	private static final SimpleDateFormat itdDateFormatter =
            new SimpleDateFormat("yyyyMMdd", Locale.UK);
	private static final SimpleDateFormat itdTimeFormatter =
            new SimpleDateFormat("HHmm", Locale.UK);
	private static final DateFormat displayDateFormat =
	        SimpleDateFormat.getDateInstance(DateFormat.MEDIUM);
	private static final DateFormat displayTimeFormat =
	        SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
    

    /**
     * Clearing both calendars makes requestData use the clock at the time of the request.
     */
    private void setTimeNow() {
		journeyDate = null;
		journeyTime = null;
		textDate.setText(getResources().getString(R.string.text_today));
		textTime.setText(getResources().getString(R.string.text_now));
	}
	   
    /**
     * monthOfYear is zero-based, as Calendar expects, so it is passed on unchanged.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    	if (journeyDate == null)
    		journeyDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
    	else {
    		journeyDate.set(Calendar.DATE, dayOfMonth);
    		journeyDate.set(Calendar.MONTH, monthOfYear);
    		journeyDate.set(Calendar.YEAR, year);
    	}
    	textDate.setText(displayDateFormat.format(journeyDate.getTime()));
    }

	/**
	 * A new calendar starts at the current instant; only hour and minute are overwritten and later
	 * read.
	 */
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		if (journeyTime == null)
			journeyTime = new GregorianCalendar();
		journeyTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
		journeyTime.set(Calendar.MINUTE, minute);
        textTime.setText(displayTimeFormat.format(journeyTime.getTime()));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    
	    // Returns when there is no item view or while onStart is restoring selections.
	    if (view == null || ignoreSelection)
            return;
	    
		String item = (String) parent.getItemAtPosition(position);
		String currentLocation = getResources().getString(R.string.current_location);
        boolean isCurrentLocation = currentLocation.equals(item);
		
		switch (parent.getId()) {
			case R.id.spinnerFrom:
				// A spinner reports its first layout at position 0, which matches the initial
				// lastFromSpinnerPos of 0, so that callback is ignored and only a real change
				// clears the field.
				if (lastFromSpinnerPos != parent.getSelectedItemPosition()) {
					lastFromSpinnerPos = parent.getSelectedItemPosition();
	                currentLocationFrom = isCurrentLocation;
	                // The old text belonged to the previous location kind, so it is cleared.
	                fromEditText.setText("");
				} else {
				    return;
				}
				break;
			case R.id.spinnerTo:
				if (lastToSpinnerPos != parent.getSelectedItemPosition()) {
					lastToSpinnerPos = parent.getSelectedItemPosition();
	                currentLocationTo = isCurrentLocation;
	                toEditText.setText("");
				} else {
				    return;
				}
				break;
		}
		
		// A cached fix is used at once. Otherwise updates start, and the next fix arrives in
		// OnLocationUpdated, which then asks for an address.
		if (isCurrentLocation) {
		    Location lastLocation = mLocationManager.getLastLocation();
		    if (lastLocation == null) {
        		mLocationManager.startUpdates();
		    } else {
		        OnLocationUpdated(lastLocation);
		    }
		}		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
    /**
     * Builds a Journey from the current widget state. Both branches copy the text, but a
     * current-location end also records its coordinates as "lat,lon" in the street ID so a later
     * onStart can restore them.
     */
    private void planJourney() {
		Journey journey = new Journey();
		
		journey.fromType = (String) fromSpinner.getSelectedItem();
		if (journey.fromType.equals(getResources().getString(R.string.current_location))) {
			journey.from = fromEditText.getText().toString();
			journey.fromStreetID = fromLatitude + "," + fromLongitude; 
		} else {
			journey.from = fromEditText.getText().toString();
		}
		
		journey.toType = (String) toSpinner.getSelectedItem();
		if (journey.toType.equals(getResources().getString(R.string.current_location))) {
			journey.to = toEditText.getText().toString();
			journey.toStreetID = toLatitude + "," + toLongitude; 
		} else {
			journey.to = toEditText.getText().toString();
		}
		
		journey.isArriving = arrivingRadio.isChecked();
		
		journey.showCycling = cyclingToggle.isChecked();
		journey.showWalking = walkingToggle.isChecked();
		
		requestData(journey);
    }

	private void reverseJourney() {
		// Kept before the from field is overwritten by the to text.
		Editable from = fromEditText.getText();

		// Kept so the to spinner can take the old from position after the from spinner is changed.
		int fromType = fromSpinner.getSelectedItemPosition();
		// Selections are set with animation off, and lastFromSpinnerPos and lastToSpinnerPos
		// follow them so that the swap is not taken for a user's choice that clears the texts.
		lastFromSpinnerPos = toSpinner.getSelectedItemPosition();
		lastToSpinnerPos = fromType;
		fromSpinner.setSelection(lastFromSpinnerPos, false);
		toSpinner.setSelection(lastToSpinnerPos, false);
		
		fromEditText.setText(toEditText.getText());
		toEditText.setText(from);
		// A current-location end takes its flag and coordinates with it.
		boolean fromIsCurrentLocation = currentLocationFrom;
		currentLocationFrom = currentLocationTo;
		currentLocationTo = fromIsCurrentLocation;
		String latitude = fromLatitude;
		String longitude = fromLongitude;
		fromLatitude = toLatitude;
		fromLongitude = toLongitude;
		toLatitude = latitude;
		toLongitude = longitude;
	}
	
	/**
	 * Replans for a given instant. The clones keep later picker edits from changing the caller's
	 * calendar, and the same instant supplies both the date and the time.
	 */
	public void requestData(Journey currentJourney, Calendar journeyDateTime) {
	    journeyDate = (Calendar) journeyDateTime.clone();
	    journeyTime = (Calendar) journeyDateTime.clone();
	    requestData(currentJourney);
	}
	
	public void requestData(Journey currentJourney) {

	    // Without both end names no request is sent.
	    if (currentJourney.from == null || currentJourney.to == null)
	        return;
	        
		String sessionId = "&sessionID=0";
		String language = "language=en";
		
		String from = null;
        String to = null;
        // If encoding fails, the raw text is used in the query.
        String name_origin = currentJourney.from;
        String name_destination = currentJourney.to;
        try {
            name_origin = URLEncoder.encode(currentJourney.from, "UTF-8");
            name_destination = URLEncoder.encode(currentJourney.to, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Should never happen.
            Log.e("Journey Planner", "Encoding error", e);
        }
		// Each end fills one of these templates with its role name. For example, the stop template
		// with "origin" and "Bank" gives "place_origin=London&type_origin=stop&name_origin=Bank".
		// The ID and coordinate templates also take the place as an argument.
		String addressFormatString = "place_%s=London&type_%s=address&name_%s=%s";
		String locatorFormatString = "place_%s=London&type_%s=locator&name_%s=%s";
		String stationFormatString = "place_%s=London&type_%s=stop&name_%s=%s";
        String stationIdFormatString = "place_%s=London&type_%s=stopID&name_%s=%s";
		String placeFormatString = "place_%s=London&type_%s=poi&name_%s=%s";
        String placeIdFormatString = "place_%s=%s&type_%s=poiID&name_%s=%s";
        String coordinateFormatString = "place_%s=%s&type_%s=coord&name_%s=%s:%s:WGS84[DD.ddddd]:%s"; // longitude:latitude:CRS
		
		// A stop or POI ID, when the Journey carries one, is sent in place of the free text.
		// Current and old locations both use the stored coordinate strings, longitude first.
		if (currentJourney.fromType.equals(getResources().getString(R.string.station_or_stop))) {
		    if (currentJourney.fromStopID == null)
		        from = String.format(stationFormatString, "origin", "origin", "origin", name_origin);
		    else
		        from = String.format(stationIdFormatString, "origin", "origin", "origin", currentJourney.fromStopID);
		} else if (currentJourney.fromType.equals(getResources().getString(R.string.postcode))) {
			from = String.format(locatorFormatString, "origin", "origin", "origin", name_origin);
		} else if (currentJourney.fromType.equals(getResources().getString(R.string.address))) {
			from = String.format(addressFormatString, "origin", "origin", "origin", name_origin);
		} else if (currentJourney.fromType.equals(getResources().getString(R.string.poi))) {
	        if (currentJourney.fromPoiID == null)
	            from = String.format(placeFormatString, "origin", "origin", "origin", name_origin);
	        else
	            from = String.format(placeIdFormatString, "origin", "London", "origin", "origin", currentJourney.fromPoiID);
		} else if (currentJourney.fromType.equals(getResources().getString(R.string.current_location)) ||
				   currentJourney.fromType.equals(getResources().getString(R.string.old_location))) {
	        // With longitude "-0.1", latitude "51.5" and the text "Home", the name part becomes
	        // "-0.1:51.5:WGS84[DD.ddddd]:Home".
	        from = String.format(coordinateFormatString, "origin", "London", "origin", "origin", fromLongitude, fromLatitude, name_origin);
		}

		if (currentJourney.toType.equals(getResources().getString(R.string.station_or_stop))) {
            if (currentJourney.toStopID == null)
                to = String.format(stationFormatString, "destination", "destination", "destination", name_destination);
            else
                to = String.format(stationIdFormatString, "destination", "destination", "destination", currentJourney.toStopID);
		} else if (currentJourney.toType.equals(getResources().getString(R.string.postcode))) {
			to = String.format(locatorFormatString, "destination", "destination", "destination", name_destination);
		} else if (currentJourney.toType.equals(getResources().getString(R.string.address))) {
			to = String.format(addressFormatString, "destination", "destination", "destination", name_destination);
		} else if (currentJourney.toType.equals(getResources().getString(R.string.poi))) {
		    if (currentJourney.toPoiID == null)
		        to = String.format(placeFormatString, "destination", "destination", "destination", name_destination);
		    else
		        to = String.format(placeIdFormatString, "destination", "London", "destination", "destination", currentJourney.toPoiID);
		} else if (currentJourney.toType.equals(getResources().getString(R.string.current_location)) ||
		           currentJourney.toType.equals(getResources().getString(R.string.old_location))) {
            to = String.format(coordinateFormatString, "destination", "London", "destination", "destination", toLongitude, toLatitude, name_destination);
		}
		
        // Starts from now and overwrites only what was chosen. With a date but no time, the query
        // uses the chosen day at the current clock time; seconds always stay those of now.
        currentJourney.dateTime = new GregorianCalendar();
		if (journeyDate != null)
			currentJourney.dateTime.set(journeyDate.get(Calendar.YEAR), journeyDate.get(Calendar.MONTH), journeyDate.get(Calendar.DATE));
		if (journeyTime != null) {
			currentJourney.dateTime.set(Calendar.HOUR_OF_DAY, journeyTime.get(Calendar.HOUR_OF_DAY));
			currentJourney.dateTime.set(Calendar.MINUTE, journeyTime.get(Calendar.MINUTE));
		}
		
		// Each parameter already starts with "&", so the format below joins them with no
		// separator.
		String date = "&itdDate=" + itdDateFormatter.format(currentJourney.dateTime.getTime());
		String time = "&itdTime=" + itdTimeFormatter.format(currentJourney.dateTime.getTime());
		
		String baseUrl = "http://journey-planner.example/tfl.php?" + language + sessionId;
		
		// The two end strings are separated by "&", and the date and time are appended directly.
		String url = String.format(baseUrl + "&%s&%s%s%s", from, to, date, time);
		if( currentJourney.isArriving ) {
			url += "&itdTripDateTimeDepArr=arr";
		} 
		
		// Both modes share this block of option flags, which is added only once even when both are
		// on; the mode-specific parameters follow.
		if( currentJourney.showCycling || currentJourney.showWalking ) {
			url += "&advOptActive_2=1&advOpt_2=1&ptAdvancedOptions=1&itOptionsActive=1&ptOptionsActive=1";
		}
		
		if( currentJourney.showWalking )	{
			url += "&trlTMOT=100";
		}
		
		if( currentJourney.showCycling ) {
			url += "&cyclingActive=1&cycleType=107";
		}

		url += "&imageFormat=png";

        Log.d(Utils.APPTAG, url);
		
		// The task downloads the URL and parses it; the parsed TripRequest comes back through
		// ExecutionResult together with the Journey given here.
		JourneyPlannerDownloadXmlTask downloadXmlTask = new JourneyPlannerDownloadXmlTask(currentJourney);
		downloadXmlTask.execute(url);
	}
	
	/**
	 * Holds the Journey that produced the request so it can be bundled with every result passed to
	 * the host.
	 */
	private class JourneyPlannerDownloadXmlTask extends DownloadXmlTask<TripRequest> {

        private final Journey currentJourney;
        
	    public JourneyPlannerDownloadXmlTask(Journey currentJourney) {
            super(new JourneyPlannerXmlParser(), getActivity());
            this.currentJourney = currentJourney;
        }
		
		protected void ExecutionResult(TripRequest currentTripRequest) {

			// A null result produces neither a callback nor a dialog.
			if( currentTripRequest != null ) {

				// The origin is checked before the destination, so when both ends are ambiguous
				// the user picks the origin first and the destination list comes on a later
				// request.
				if( currentTripRequest.origin.odvName.state.equals("list")) {
				    Bundle newArgs = new Bundle();
				    newArgs.putSerializable("odv", currentTripRequest.origin);
					newArgs.putSerializable("journey", currentJourney);
					mCallback.onShowNames(newArgs);
				}
				else if( currentTripRequest.destination.odvName.state.equals("list")) {
                    Bundle newArgs = new Bundle();
                    newArgs.putSerializable("odv", currentTripRequest.destination);
                    newArgs.putSerializable("journey", currentJourney);
                    mCallback.onShowNames(newArgs);
				}
				else if (currentTripRequest.origin.odvName.state.equals("identified") &&
				        currentTripRequest.destination.odvName.state.equals("identified")) {
				    Bundle newArgs = new Bundle();
                    newArgs.putSerializable("result", currentTripRequest);
                    newArgs.putSerializable("journey", currentJourney);
                    mCallback.onShowRoutes(newArgs);
                } else {
				    String message;
                    // Builds a message naming the end or ends reported as not identified.
                    boolean unidentifiedFrom = currentTripRequest.origin.odvName.state.equals("notidentified");
                    boolean unidentifiedTo = currentTripRequest.destination.odvName.state.equals("notidentified");
				    if (unidentifiedFrom && unidentifiedTo) {
				        message = "Could not identify the 'From' and 'To' locations. Check that these are valid locations in London.";
				    } else if (unidentifiedFrom) {
		                message = "Could not identify the 'From' location. Check that this is a valid location in London.";
				    } else {
	                    message = "Could not identify the 'To' location. Check that this is a valid location in London.";
				    }

	                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
	                alertBuilder.setMessage(message);
	                AlertDialog dialog = alertBuilder.create();
	                dialog.show();
				}
			}
		}
    }

    @Override
    public void OnLocationUpdated(Location location) {
        // Ignores fixes while the fragment is hidden or restoring. The destination is tested
        // before the origin, matching onAddressRequestSuccessful.
        if (!isVisible() || ignoreSelection)
            return;
        
        if (currentLocationTo) {
            // Coordinates are stored as formatted strings because they are inserted into the query
            // and the street ID as text.
            toLatitude = getActivity().getString(R.string.latlon_format, location.getLatitude());
            toLongitude = getActivity().getString(R.string.latlon_format, location.getLongitude());
        } else if (currentLocationFrom) {
            fromLatitude = getActivity().getString(R.string.latlon_format, location.getLatitude());
            fromLongitude = getActivity().getString(R.string.latlon_format, location.getLongitude());
        }
        
        // Asks for the address of the fix; the answer arrives in onAddressRequestSuccessful or
        // onAddressRequestFailed.
        mLocationManager.requestAddress(this);
    }
    
    @Override
    public void onAddressRequestSuccessful(String address) {
        Log.d(Utils.APPTAG, address);
        // One address is enough, so updates stop whether the lookup succeeds or fails.
        mLocationManager.stopUpdates();
        if (currentLocationTo) {
            // Fills the field of the end that asked for the current location.
            toEditText.setText(address);
        } else if (currentLocationFrom) {
            fromEditText.setText(address);
        }
    }
    
    @Override
    public void onAddressRequestFailed(String message) {
        // Updates stop here as well, and the failure message is shown to the user in a plain
        // dialog.
        mLocationManager.stopUpdates();
        
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(message);
        AlertDialog dialog = alertBuilder.create();
        dialog.show();
    }
	
}
