/*
 * Dialog button handler that unchecks the location preference on SystemActivity, whichever button
 * it is attached to.
 */
package com.quararia.travel;

import android.content.DialogInterface;

final class CheckboxResetDialogListener implements
		DialogInterface.OnClickListener {

	final SystemActivity activity;
	
	CheckboxResetDialogListener(SystemActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.locationPref.setChecked(false);
	}

}
