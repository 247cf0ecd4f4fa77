/*
 * Sends the user to the system location settings. It first records "location" as the activity's
 * pending preference key, so the key is already set when the settings screen takes over.
 */
package com.quararia.travel;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsDialogListener implements DialogInterface.OnClickListener {

	final SystemActivity activity;

	LocationSettingsDialogListener(SystemActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.pendingPreferenceKey = "location";
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        activity.startActivity(gpsOptionsIntent);
	}

}
