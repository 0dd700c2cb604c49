/*
 * Shows one route's legs in a list under a title and a last-updated time. onCreateView builds the
 * views with an empty PartialRouteArrayAdapter. When arguments are present, onStart fills them
 * from the "route" and "title" arguments.
 */
package com.lorvanex.londonjourneyplanner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvanex.londonjourneyplanner.model.PartialRoute;
import com.lorvanex.londonjourneyplanner.model.Route;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PartialRoutesFragment extends Fragment {
    private TextView titleText;
    private TextView lastUpdatedText;
    private ListView routesLV;
	private PartialRouteArrayAdapter arrayAdapter;
	/**
	 * Short time format for the default locale, shared by all instances; the same time may read
	 * 14:05 or 2:05 PM depending on locale.
	 */
	private static DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_routes, container, false);

        titleText = (TextView)v.findViewById(R.id.textRoutesTitle);
        lastUpdatedText = (TextView)v.findViewById(R.id.textRoutesLastUpdated);
        routesLV = (ListView)v.findViewById(R.id.listViewRoutes);
        arrayAdapter = new PartialRouteArrayAdapter(getActivity(), new ArrayList<PartialRoute>());

        routesLV.setAdapter(arrayAdapter);

        return v;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        Bundle args = getArguments();
        if (args != null) {
        	Route route = (Route)args.getSerializable("route");
        	CharSequence title = args.getString("title");
        	titleText.setText(title);
        	// onStart repeats whenever the fragment comes back into view, so the list is cleared
        	// first or the legs would be appended again.
        	arrayAdapter.clear();
        	arrayAdapter.addAll(route.partialRoutes);
            arrayAdapter.notifyDataSetChanged();
            // Joins the last_updated string resource and the formatted update time with a single
            // space.
            String lastUpdated = getResources().getString(R.string.last_updated) + " " + dateFormat.format(route.lastUpdated);
            lastUpdatedText.setText(lastUpdated);
        }
    }
}
