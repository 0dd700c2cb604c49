package com.lorvanex.londonjourneyplanner;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker dialog preset from an optional "calendar" argument; setDateSetListener must be
 * called before the dialog is created to take effect.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	private DatePickerDialog.OnDateSetListener dateSetListener = this;

	public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
		this.dateSetListener = dateSetListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the given calendar, or today, as the default values for the picker
		final Bundle args = getArguments();
		Calendar c;
		if (args != null && args.containsKey("calendar")) {
			c = (Calendar)args.get("calendar");
		} else {
			c = Calendar.getInstance();
		}

		return new DatePickerDialog(getActivity(), dateSetListener, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

	}
}
