/*
 * Shows whatever Dialog was given to setDialog, since onCreateDialog returns it, so setDialog must
 * be called before the fragment is shown.
 */
package com.lorvanex.londonjourneyplanner;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public final class ErrorDialogFragment extends DialogFragment {
	private Dialog mDialog;
	
	public ErrorDialogFragment() {
		super();
		mDialog = null;
	}
	
	public void setDialog(Dialog dialog) {
		mDialog = dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return mDialog;
	}
}
