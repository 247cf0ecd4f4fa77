// Stands in for the AMap route step: a line of points and its length in metres.
package com.amap.api.search.route;

import com.amap.api.search.core.LatLonPoint;

public class Segment {
	private final LatLonPoint[] shapes;
	private final int length;

	Segment(LatLonPoint[] shapes, int length) {
		this.shapes = shapes;
		this.length = length;
	}

	public LatLonPoint getFirstPoint() {
		return shapes[0];
	}

	public LatLonPoint[] getShapes() {
		return shapes;
	}

	public int getLength() {
		return length;
	}
}
