/*
 * Shows a list of candidate location names. When one is tapped, its POI, stop and street IDs are
 * copied into either the origin or the destination fields of a journey, and that journey is passed
 * to the host activity. onAttach binds the host as the listener, and onCreateView builds the empty
 * list and its click handler. onStart reads the fragment arguments to fill the list and set the
 * origin flag and the journey, so a tap depends on onStart having found arguments.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvanex.londonjourneyplanner.model.Journey;
import com.lorvanex.londonjourneyplanner.model.ODVNameElem;
import com.lorvanex.londonjourneyplanner.model.OriginDestinationVia;

public class LocationNamesFragment extends Fragment {
    private ListView namesLV;
	/**
	 * Each name is shown through its toString, because simple_list_item_1 holds a single text
	 * view.
	 */
	private ArrayAdapter<ODVNameElem> arrayAdapter;
	private OnLocationNameSelectedListener mCallback;
	/**
	 * True when the names are for the origin, so a tap fills the from fields; any other usage
	 * fills the to fields.
	 */
	private boolean isOrigin;
	/**
	 * Journey read from the arguments in onStart; each tap changes its fields in place and then
	 * hands it to the listener.
	 */
	private Journey currentJourney;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at once when the host cannot receive selections, rethrowing with the host
            // named in the message.
            mCallback = (OnLocationNameSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLocationNameSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_route_names, container, false);

        namesLV = (ListView)v.findViewById(R.id.listViewNames);
        arrayAdapter = new ArrayAdapter<ODVNameElem>(getActivity(), android.R.layout.simple_list_item_1);

        namesLV.setAdapter(arrayAdapter);
        namesLV.setOnItemClickListener(new ListView.OnItemClickListener() {
 
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {
                final ODVNameElem name =
                		(ODVNameElem) parent.getItemAtPosition(position);
                if (isOrigin) {
                	currentJourney.fromPoiID = name.poiID;
                	currentJourney.fromStopID = name.stopID;
                	currentJourney.fromStreetID = name.streetID;
                } else {
                	currentJourney.toPoiID = name.poiID;
                	currentJourney.toStopID = name.stopID;
                	currentJourney.toStreetID = name.streetID;
                }
                mCallback.onLocationNameSelected(currentJourney);
            }

        }); 

        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        Bundle args = getArguments();
        if (args != null) {
        	OriginDestinationVia odv = (OriginDestinationVia)args.getSerializable("odv");
        	// Only the exact value "origin" marks the origin list; any other usage is treated as
        	// the destination.
        	isOrigin = odv.usage.equals("origin");
        	currentJourney = (Journey)args.getSerializable("journey");
        	// onStart runs each time the fragment becomes visible again, so the list is cleared
        	// first or the same names would be added twice.
        	arrayAdapter.clear();
        	for (ODVNameElem name : odv.odvName.names) {
        		arrayAdapter.add(name);
        	}
            arrayAdapter.notifyDataSetChanged();
        }
    }

    // Container Activity must implement this interface
    public interface OnLocationNameSelectedListener {
        public void onLocationNameSelected(Journey currentJourney);
    }
}
