// Stands in for the AMap route search: one route, one step going straight from start to target.
package com.amap.api.search.route;

import android.content.Context;
import android.location.Location;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Route {
	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	private final FromAndTo fromAndTo;
	private final int mode;
	private final Segment step;

	private Route(FromAndTo fromAndTo, int mode) {
		this.fromAndTo = fromAndTo;
		this.mode = mode;
		float[] distance = new float[1];
		Location.distanceBetween(fromAndTo.from.getLatitude(), fromAndTo.from.getLongitude(), fromAndTo.to.getLatitude(), fromAndTo.to.getLongitude(), distance);
		step = new Segment(new LatLonPoint[] { fromAndTo.from, fromAndTo.to }, (int) distance[0]);
	}

	public static List<Route> calculateRoute(Context context, FromAndTo fromAndTo, int mode) throws AMapException {
		List<Route> routes = new ArrayList<Route>();
		routes.add(new Route(fromAndTo, mode));
		return routes;
	}

	public LatLonPoint getStartPos() {
		return fromAndTo.from;
	}

	public LatLonPoint getTargetPos() {
		return fromAndTo.to;
	}

	public int getStepCount() {
		return 1;
	}

	/**
	 * The index is ignored: every index gives the one straight step, where the AMap route returns
	 * the step at that position.
	 */
	public Segment getStep(int index) {
		return step;
	}

	/** The target's coordinates, as the search knows no place names. */
	public String getTargetPlace() {
		return String.format("%.5f,%.5f", fromAndTo.to.getLatitude(), fromAndTo.to.getLongitude());
	}

	public int getMode() {
		return mode;
	}
}
