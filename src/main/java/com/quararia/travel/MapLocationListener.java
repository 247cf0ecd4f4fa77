/*
 * One-shot location listener for the route map. Only the AMapLocation callback does any work, and
 * the other callbacks are empty.
 */
package com.quararia.travel;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.search.core.LatLonPoint;

final class MapLocationListener implements AMapLocationListener {
	final MapRouteActivity activity;

	@Override
	public final void onLocationChanged(final AMapLocation location) {
		// The first non-null fix stops updates, destroys the manager, clears the activity's field
		// and stores the start point. A null fix leaves the listener registered.
		if (location != null) {
			activity.locationManager.removeUpdates(this);
			activity.locationManager.destory();
			activity.locationManager = null;
			activity.startPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
		}		
	}

	@Override
	public final void onProviderDisabled(final String provider) {
		
	}

	@Override
	public final void onProviderEnabled(final String provider) {
		
	}

	@Override
	public final void onStatusChanged(final String provider, final int status,
			final Bundle extras) {
		
	}

	@Override
	public final void onLocationChanged(final Location location) {
	}
	
	MapLocationListener(final MapRouteActivity activity) {
		this.activity = activity;
	}
}
