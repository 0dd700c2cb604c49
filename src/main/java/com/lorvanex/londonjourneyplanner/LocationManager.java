package com.lorvanex.londonjourneyplanner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import com.lorvanex.londonjourneyplanner.util.GetAddressTask;
import com.lorvanex.londonjourneyplanner.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's one source of location fixes, on the platform's location service: it hands each fix
 * to its listeners and looks up the address of the last one.
 */
public class LocationManager implements LocationListener {

	public interface OnLocationUpdatedListener {
		public void OnLocationUpdated(Location location);
	}

	public interface OnAddressRequestCallback {
		public void onAddressRequestSuccessful(String address);
		public void onAddressRequestFailed(String message);
	}

	/** The code of the location permission request; on its grant MainActivity starts updates again. */
	public static final int LOCATION_PERMISSION_REQUEST = 1;

	private final FragmentActivity activity;
	private final android.location.LocationManager platformManager;
	private final List<OnLocationUpdatedListener> listeners = new ArrayList<OnLocationUpdatedListener>();
	private Location lastLocation;

	public LocationManager(FragmentActivity activity) {
		this.activity = activity;
		this.platformManager = (android.location.LocationManager) activity.getSystemService(FragmentActivity.LOCATION_SERVICE);
	}

	public void AddListener(OnLocationUpdatedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Without the location permission, asks the user for it and returns. Else asks every enabled
	 * provider but the passive one, which repeats the others' fixes, for updates; with none enabled,
	 * a dialog says location is off.
	 */
	public void startUpdates() {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST);
			return;
		}
		List<String> providers = platformManager.getProviders(true);
		providers.remove(android.location.LocationManager.PASSIVE_PROVIDER);
		if (providers.isEmpty()) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(new AlertDialog.Builder(activity).setMessage(R.string.location_off)
					.setPositiveButton(R.string.ok, null).create());
			errorFragment.show(activity.getSupportFragmentManager(), "locationError");
			return;
		}
		for (String provider : providers) {
			platformManager.requestLocationUpdates(provider, Utils.UPDATE_INTERVAL_IN_MILLISECONDS, 0, this);
		}
	}

	public void stopUpdates() {
		platformManager.removeUpdates(this);
	}

	/**
	 * The newest fix received, else the newest last known fix of the providers, else null.
	 */
	public Location getLastLocation() {
		if (lastLocation != null) {
			return lastLocation;
		}
		Location best = null;
		for (String provider : platformManager.getProviders(true)) {
			Location location = platformManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	public void requestAddress(final OnAddressRequestCallback callback) {
		Location location = getLastLocation();
		if (location == null) {
			callback.onAddressRequestFailed(activity.getString(R.string.no_location));
		} else if (!Geocoder.isPresent()) {
			callback.onAddressRequestFailed(activity.getString(R.string.no_geocoder));
		} else {
			new GetAddressTask(activity) {
				@Override
				public void LocationResult(String address) {
					callback.onAddressRequestSuccessful(address);
				}
			}.execute(location);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		lastLocation = location;
		for (OnLocationUpdatedListener listener : new ArrayList<OnLocationUpdatedListener>(listeners)) {
			listener.OnLocationUpdated(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
