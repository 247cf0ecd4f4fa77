/*
 * Takes the first non-null AMapLocation fix for the publish screen. It unregisters itself,
 * destroys and resets the activity's location manager, stores latitude and longitude, and writes
 * the address from the fix's "desc" extra into the address view. The android.location callbacks do
 * nothing.
 */
package com.quararia.travel;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

final class LocationUpdateListener implements AMapLocationListener {
	final DiaryPublishActivity activity;

	LocationUpdateListener(DiaryPublishActivity activity) {
		this.activity = activity;
	}

	public final void onLocationChanged(Location location) {
	}

	public final void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			// A null fix leaves the listener registered, so updates keep coming until a real fix
			// arrives.
			activity.locationManager.removeUpdates(this);
			activity.locationManager.destory();
			DiaryPublishActivity.resetLocationManager(activity);
			activity.latitude = aMapLocation.getLatitude();
			activity.longitude = aMapLocation.getLongitude();
			Bundle bundle = aMapLocation.getExtras();
			if (bundle != null) {
				String desc = bundle.getString("desc");
				if (desc != null && !desc.equals("")) {
					// 有地址信息
					activity.addressView.setText(desc.replace(" ", "").replace("靠近", ""));
				} else {
					activity.addressView.setText("无法获得地址信息");
				}
			} else {
				activity.addressView.setText("无法获得地址信息");
			}
		}
	}

	public final void onProviderDisabled(String provider) {
	}

	public final void onProviderEnabled(String provider) {
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
