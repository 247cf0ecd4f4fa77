// Stands in for the AMap drive step; the stand-in route search makes none.
package com.amap.api.search.route;

import com.amap.api.search.core.LatLonPoint;

public abstract class DriveSegment extends Segment {
	DriveSegment(LatLonPoint[] shapes, int length) {
		super(shapes, length);
	}

	public abstract String getActionDescription();

	public abstract String getRoadName();
}
