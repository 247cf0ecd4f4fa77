// Stands in for the AMap bus step; the stand-in route search makes none.
package com.amap.api.search.route;

import com.amap.api.search.core.LatLonPoint;

public abstract class BusSegment extends Segment {
	BusSegment(LatLonPoint[] shapes, int length) {
		super(shapes, length);
	}

	public abstract String getLineName();

	public abstract String getLastStationName();

	public abstract String getOnStationName();

	public abstract String getOffStationName();

	public abstract int getStopNumber();
}
