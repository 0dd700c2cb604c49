/*
 * Reverse-geocodes a Location into one address string off the UI thread, showing a progress dialog
 * the user cannot dismiss meanwhile, then passes the string to the subclass through LocationResult
 * on the UI thread. Failures do not throw to the caller; they become message strings, so
 * LocationResult gets either an address, a no-address message or an error text.
 */
package com.lorvanex.londonjourneyplanner.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.lorvanex.londonjourneyplanner.R;
import com.lorvanex.londonjourneyplanner.logger.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * An {@link AsyncTask} that calls getFromLocation() in the background. The class uses the 
 * {@link Geocoder} framework class to get the address for a supplied {@link Location}.
 *
 */
public abstract class GetAddressTask extends AsyncTask<Location, Void, String> {

	private final Context localContext;
	
	private ProgressDialog progressDialog;

	public GetAddressTask(Context context) {
		localContext = context;
	}

	@Override
	protected String doInBackground(Location... params) {
		// Both branches below overwrite this empty default, so it is never returned as is.
		String addressText = "";

		Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

		// Only the first Location is used; extra ones are ignored, and calling with none fails
		// with an index error.
		Location location = params[0];

		List<Address> addressList = null;

		try {
			// Asks for at most one match; the geocoder may give null or an empty list, both
			// handled below.
			addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException ioException) {
			Log.e(Utils.APPTAG, localContext.getString(R.string.IO_Exception_getFromLocation));
			ioException.printStackTrace();
			// The error text is returned as the result itself, so LocationResult gets it the same
			// way as an address.
			return localContext.getString(R.string.IO_Exception_getFromLocation);
		} catch (IllegalArgumentException argException) {
			// Thrown for latitude or longitude out of range, so the message carries both values.
			String errorString = localContext.getString(R.string.illegal_argument_exception, 
					location.getLatitude(), location.getLongitude());
			Log.e(Utils.APPTAG, errorString);
			argException.printStackTrace();
			return errorString;
		}

		if (addressList != null && addressList.size() > 0) {
			Address address = addressList.get(0);

			String addressLine1 = "";

			// getMaxAddressLineIndex() is -1 when the address has no lines
			if (address.getMaxAddressLineIndex() >= 0) {
				addressLine1 = address.getAddressLine(0);
			}

			// Formats the first address line with the postal code; a blank first line occurs when
			// the address has no lines.
			addressText = localContext.getString(R.string.address_output_string, addressLine1,
					address.getPostalCode());
		} else {
			addressText = localContext.getString(R.string.no_address_found);
		}

		return addressText;
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog is made non-cancellable, so only onPostExecute removes it.
		if(progressDialog==null){
			progressDialog = new ProgressDialog(localContext);
			progressDialog.setMessage("Getting address...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	@Override
	protected void onPostExecute(String address) {
		// The dialog is dismissed before handing over the result, and the field is cleared so the
		// reference is not kept.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		LocationResult(address);
	}
	
	/**
	 * Called on the UI thread with the address or error text; subclasses decide how to show it.
	 */
	public abstract void LocationResult(String address);

}
