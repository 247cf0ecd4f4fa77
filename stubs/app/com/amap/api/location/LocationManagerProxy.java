// Stands in for the AMap location manager: fixes come from Android's own LocationManager ("lbs" is its network provider).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.HashMap;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final HashMap<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	private static String platformProvider(String provider) {
		return "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}

	public boolean isProviderEnabled(String provider) {
		return manager.isProviderEnabled(platformProvider(provider));
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener platformListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, context));
			}
		};
		listeners.put(listener, platformListener);
		manager.requestLocationUpdates(platformProvider(provider), minTime, minDistance, platformListener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = listeners.remove(listener);
		if (platformListener != null) {
			manager.removeUpdates(platformListener);
		}
	}

	public void destory() {
		for (LocationListener platformListener : listeners.values()) {
			manager.removeUpdates(platformListener);
		}
		listeners.clear();
	}
}
