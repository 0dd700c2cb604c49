/*
 * Shows live service status for thirteen Tube, DLR and Overground lines in a sortable list, and
 * opens a dialog with a line's status details when it is tapped. onCreateView builds the lines
 * into a name-keyed map and gives the adapter a list holding the same TubeLine objects, so
 * statuses written through the map show up in the list. Each onStart and each refresh tap starts a
 * new download task whose callback stores every LineStatus on its line, updates the bad-service
 * counter and the last-updated time, then re-sorts the list.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.AlertDialog;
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

import com.lorvanex.londonjourneyplanner.model.LineStatus;
import com.lorvanex.londonjourneyplanner.model.TubeLine;
import com.lorvanex.londonjourneyplanner.util.DownloadXmlTask;
import com.lorvanex.londonjourneyplanner.util.LineStatusXmlParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class TubeServiceFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Short time style, shared by all instances; it stamps the last-updated text.
	 */
	private static DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

	/**
	 * Keys must match the exact line names the status feed returns in LineStatus.lineName, because
	 * the download callback looks lines up by that name.
	 */
	private final Map<String, TubeLine> tubeLines = new HashMap<String, TubeLine>();
	private StatusTubeLineComparator comparator = new StatusTubeLineComparator();

	private TextView lastUpdatedText;
	private TextView badServiceCountText;
	private ListView lv;
	private TubeStatusArrayAdapter arrayAdapter;

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service, container, false);

		lastUpdatedText = (TextView)view.findViewById(R.id.textViewServiceLastUpdated);
		lv = (ListView)view.findViewById(R.id.listViewService);
		badServiceCountText = (TextView)view.findViewById(R.id.textViewBadService);

		// Runs on every view creation; since the map is keyed by name, a second run replaces each
		// line with a freshly built object instead of adding duplicates.
		createTubeLines();
		// The list holds the same TubeLine objects as the map, so the callback's writes through
		// the map reach the rows, while sorting reorders only this list.
		arrayAdapter = new TubeStatusArrayAdapter(getActivity(), new ArrayList<TubeLine>(tubeLines.values()));

		lv.setAdapter(arrayAdapter);
		lv.setOnItemClickListener(this);

		setHasOptionsMenu(true);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.refresh, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			updateStatus();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	public void onStart() {
		super.onStart();

		// Runs after onCreateView, so the map, adapter and text views exist before any download
		// result is applied.
		updateStatus();
	}

	private void createTubeLines() {
		// Each line gets its display name, a raw resource id and a colour; the adapter uses the
		// colour for the line's title text.
		TubeLine bakerlooLine = new TubeLine("Bakerloo", R.raw.bakerloo, getResources().getColor(R.color.bakerloo));
		bakerlooLine.loadStations(getActivity());
		tubeLines.put("Bakerloo", bakerlooLine);
		
		TubeLine centralLine = new TubeLine("Central", R.raw.central, getResources().getColor(R.color.central));
		centralLine.loadStations(getActivity());
		tubeLines.put("Central", centralLine);
		
		TubeLine circleLine = new TubeLine("Circle", R.raw.circle, getResources().getColor(R.color.circle));
		circleLine.loadStations(getActivity());
		tubeLines.put("Circle", circleLine);
		
		TubeLine districtLine = new TubeLine("District", R.raw.district, getResources().getColor(R.color.district));
		districtLine.loadStations(getActivity());
		tubeLines.put("District", districtLine);
		
		TubeLine dlrLine = new TubeLine("DLR", R.raw.dlr, getResources().getColor(R.color.dlr));
		dlrLine.loadStations(getActivity());
		tubeLines.put("DLR", dlrLine);
		
		TubeLine hammersmithAndCityLine = new TubeLine("Hammersmith and City", R.raw.hammersmith_and_city, getResources().getColor(R.color.hammersmith_and_city));
		hammersmithAndCityLine.loadStations(getActivity());
		tubeLines.put("Hammersmith and City", hammersmithAndCityLine);
		
		TubeLine jubileeLine = new TubeLine("Jubilee", R.raw.jubilee, getResources().getColor(R.color.jubilee));
		jubileeLine.loadStations(getActivity());
		tubeLines.put("Jubilee", jubileeLine);
		
		TubeLine metropolitanLine = new TubeLine("Metropolitan", R.raw.metropolitan, getResources().getColor(R.color.metropolitan));
		metropolitanLine.loadStations(getActivity());
		tubeLines.put("Metropolitan", metropolitanLine);
		
		TubeLine northernLine = new TubeLine("Northern", R.raw.northern, getResources().getColor(R.color.northern));
		northernLine.loadStations(getActivity());
		tubeLines.put("Northern", northernLine);
		
		TubeLine overgroundLine = new TubeLine("Overground", R.raw.overground, getResources().getColor(R.color.overground));
		overgroundLine.loadStations(getActivity());
		tubeLines.put("Overground", overgroundLine);
		
		TubeLine piccadillyLine = new TubeLine("Piccadilly", R.raw.piccadilly, getResources().getColor(R.color.piccadilly));
		piccadillyLine.loadStations(getActivity());
		tubeLines.put("Piccadilly", piccadillyLine);
		
		TubeLine victoriaLine = new TubeLine("Victoria", R.raw.victoria, getResources().getColor(R.color.victoria));
		victoriaLine.loadStations(getActivity());
		tubeLines.put("Victoria", victoriaLine);
		
		TubeLine waterlooAndCityLine = new TubeLine("Waterloo and City", R.raw.waterloo_and_city, getResources().getColor(R.color.waterloo_and_city));
		waterlooAndCityLine.loadStations(getActivity());
		tubeLines.put("Waterloo and City", waterlooAndCityLine);
	}

	private void updateStatus() {
		ServiceUpdateDownloadXmlTask downloadXmlTask = new ServiceUpdateDownloadXmlTask();
		downloadXmlTask.execute("http://cloud.tfl.gov.uk/TrackerNet/LineStatus");
	}

	/**
	 * As an inner class, it reads the fragment's map, views and adapter directly when its parsed
	 * result arrives in ExecutionResult.
	 */
	private class ServiceUpdateDownloadXmlTask extends DownloadXmlTask<ArrayList<LineStatus>> {

		public ServiceUpdateDownloadXmlTask() {
			// getActivity is read when the task is built, so the task has to be created while the
			// fragment is attached, as it is from onStart and the menu.
			super(new LineStatusXmlParser(), getActivity());
		}

		@Override
		protected void ExecutionResult(ArrayList<LineStatus> result) {
			// A result arriving after the screen was left is dropped; onStart asks again when it
			// is shown.
			if (!isAdded()) return;
			// A null result is treated as a failed download.
			if (result != null) {
				int badServiceCount = 0;
				for (LineStatus ls : result) {
					// The new status replaces whatever the line held before, so a line absent from
					// this result keeps its earlier status.
					TubeLine line = tubeLines.get(ls.lineName);
					line.currentStatus = ls;
					// Example: three lines not in good service give a count of 3 in the counter; a
					// count of zero hides the counter.
					if (!ls.isGoodService()) {
						badServiceCount++;
					}
				}

				if (badServiceCount == 0) {
					badServiceCountText.setVisibility(View.GONE);
				}
				else {
					badServiceCountText.setText(String.valueOf(badServiceCount));
					badServiceCountText.setVisibility(View.VISIBLE);
				}

				// The time shown is when the result was applied on the device.
				String lastUpdated = getResources().getString(R.string.last_updated) + " " + dateFormat.format(Calendar.getInstance().getTime());
				lastUpdatedText.setText(lastUpdated);
				// Order after sorting: lines without a status, then disrupted lines, then
				// good-service lines, each group alphabetical by name.
				arrayAdapter.sort(comparator);
				arrayAdapter.notifyDataSetChanged();
			}
			else {
				// The no-network message reuses the counter view, so a later successful refresh
				// overwrites it with a number or hides it.
				badServiceCountText.setText(getResources().getString(R.string.no_network)); 
				badServiceCountText.setVisibility(View.VISIBLE);
			}
		}
	}

	private class StatusTubeLineComparator implements Comparator<TubeLine> {

		@Override
		public int compare(TubeLine lhs, TubeLine rhs) {
			int result = -1;

			if (lhs.currentStatus == null && rhs.currentStatus == null) {
				result = lhs.name.compareTo(rhs.name);
			}
			else if ((lhs.currentStatus == null && rhs.currentStatus != null) ||
					(lhs.currentStatus != null && rhs.currentStatus == null)) {
				// Exactly one status is null here, and that line sorts first: lhs null against rhs
				// set gives -1.
				result = (lhs.currentStatus != null && rhs.currentStatus == null) ? 1 : -1;
			}
			else if (lhs.currentStatus.isGoodService() && !rhs.currentStatus.isGoodService()) {
				result = 1;
			}
			else if (!lhs.currentStatus.isGoodService() && rhs.currentStatus.isGoodService()) {
				result = -1;
			}
			else {
				// Both lines are in the same status group, so they fall back to name order, e.g.
				// Central before Victoria.
				result = lhs.name.compareTo(rhs.name);
			}

			return result;
		}
	}

	/**
	 * Lines whose status details are null or empty do nothing when tapped.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TubeLine line = (TubeLine)parent.getItemAtPosition(position);

		if (line.currentStatus.statusDetails != null && line.currentStatus.statusDetails.length() > 0) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
			alertBuilder.setMessage(line.currentStatus.statusDetails);
			alertBuilder.create().show();
		}
	}
}
