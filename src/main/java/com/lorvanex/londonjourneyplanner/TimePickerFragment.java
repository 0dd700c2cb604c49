/*
 * Shows a time picker that starts at the time in the "calendar" argument, or at the current time
 * when that argument is absent, using the device's 12- or 24-hour setting. The chosen time goes to
 * the listener given through setTimeSetListener. Without one, this fragment's own onTimeSet
 * receives the time and does nothing with it.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    
	/**
	 * Defaults to this fragment, so the dialog always gets a callback even when no listener was
	 * set.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = this;
	
	/**
	 * Must be called before the dialog is created; onCreateDialog reads the field only once.
	 */
	public void setTimeSetListener(TimePickerDialog.OnTimeSetListener timeSetListener) {
		this.timeSetListener = timeSetListener;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the given calendar, or the current time, as the default values for the picker
        final Bundle args = getArguments();
        Calendar c;
        if (args != null && args.containsKey("calendar")) {
        	c = (Calendar)args.get("calendar");
        } else {
        	c = Calendar.getInstance();
        }
        
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), timeSetListener, hour, minute, 
                DateFormat.is24HourFormat(getActivity()));    
    }
    
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        
    }
}
