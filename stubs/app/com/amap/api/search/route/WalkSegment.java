// Stands in for the AMap walk step; the stand-in route search makes none.
package com.amap.api.search.route;

import com.amap.api.search.core.LatLonPoint;

public abstract class WalkSegment extends Segment {
	WalkSegment(LatLonPoint[] shapes, int length) {
		super(shapes, length);
	}

	public abstract String getActionDescription();

	public abstract String getRoadName();
}
