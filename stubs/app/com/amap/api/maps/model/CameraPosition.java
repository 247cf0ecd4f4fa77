// Stands in for the AMap camera position; the stand-in map always fits its view to its markers and lines.
package com.amap.api.maps.model;

public class CameraPosition {
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
	}
}
