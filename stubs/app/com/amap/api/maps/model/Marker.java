// Stands in for the AMap marker: a recorded point on the stand-in map.
package com.amap.api.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.amap.api.maps.AMap;

public class Marker {
	private final AMap map;
	private final MarkerOptions options;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public LatLng getPosition() {
		return options.position;
	}

	/** The icon to draw, or null for a plain dot. */
	public Bitmap getIcon(Resources resources) {
		return options.icon == null ? null : options.icon.getBitmap(resources);
	}

	public float getAnchorU() {
		return options.anchorU;
	}

	public float getAnchorV() {
		return options.anchorV;
	}
}
