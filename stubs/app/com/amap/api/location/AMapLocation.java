// Stands in for the AMap fix: a platform fix whose extras carry its address ("desc") from Android's Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import java.io.IOException;
import java.util.List;

public class AMapLocation extends Location {
	AMapLocation(Location location, Context context) {
		super(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(context).getFromLocation(getLatitude(), getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Bundle extras = new Bundle();
					extras.putString("desc", addresses.get(0).getAddressLine(0));
					setExtras(extras);
				}
			} catch (IOException e) {
				// no address for this fix
			}
		}
	}
}
