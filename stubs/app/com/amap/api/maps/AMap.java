// Stands in for the AMap map: no tiles; it records markers and lines, draws them fitted to its view,
// passes taps to the listeners and shows info windows from the adapter the code sets.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;

public class AMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final ArrayList<Marker> markers = new ArrayList<Marker>();
	final ArrayList<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private Marker shownMarker;
	private View infoWindow;
	private final UiSettings uiSettings = new UiSettings();
	final MapView view;

	AMap(Context context) {
		view = new MapView(context);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		view.invalidate();
	}

	/** The view always shows every marker and line, so the camera is not needed. */
	public void moveCamera(CameraUpdate update) {
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		hideInfoWindow(shownMarker);
		view.invalidate();
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Called by Marker: shows the adapter's window (or its contents) at the top of the map. */
	public void showInfoWindow(Marker marker) {
		hideInfoWindow(shownMarker);
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		// With no adapter, or an adapter giving null for both views, this stub shows nothing,
		// whereas AMap falls back to its default window with the marker's title and snippet.
		if (window != null) {
			// The window is pinned to the top centre of the map view here, and a contents view is
			// shown bare; AMap draws the window above its marker and wraps contents in its default
			// frame.
			view.addView(window, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
			infoWindow = window;
			shownMarker = marker;
		}
	}

	/** Called by Marker: hides the window if it is the marker's. */
	public void hideInfoWindow(Marker marker) {
		if (marker != null && marker == shownMarker) {
			view.removeView(infoWindow);
			infoWindow = null;
			shownMarker = null;
		}
	}

	final class MapView extends FrameLayout {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private double centerLat, centerLng, scale;
		private final float padding;

		MapView(Context context) {
			super(context);
			setWillNotDraw(false);
			setBackgroundColor(0xFFE8E4D8);
			padding = 32 * context.getResources().getDisplayMetrics().density;
		}

		/** Fits the bounds of every marker and line point into the view. */
		private void fit() {
			double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
			ArrayList<LatLng> points = new ArrayList<LatLng>();
			for (Marker marker : markers) {
				points.add(marker.getPosition());
			}
			for (PolylineOptions line : polylines) {
				points.addAll(line.getPoints());
			}
			for (LatLng point : points) {
				minLat = Math.min(minLat, point.latitude);
				maxLat = Math.max(maxLat, point.latitude);
				minLng = Math.min(minLng, point.longitude);
				maxLng = Math.max(maxLng, point.longitude);
			}
			double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 0.001);
			scale = Math.min(getWidth() - 2 * padding, getHeight() - 2 * padding) / span;
			centerLat = (minLat + maxLat) / 2;
			centerLng = (minLng + maxLng) / 2;
		}

		private float x(LatLng point) {
			return (float) (getWidth() / 2 + (point.longitude - centerLng) * scale);
		}

		private float y(LatLng point) {
			return (float) (getHeight() / 2 - (point.latitude - centerLat) * scale);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			fit();
			paint.setStyle(Paint.Style.STROKE);
			for (PolylineOptions line : polylines) {
				paint.setColor(line.getColor());
				paint.setStrokeWidth(line.getWidth());
				LatLng last = null;
				for (LatLng point : line.getPoints()) {
					if (last != null) {
						canvas.drawLine(x(last), y(last), x(point), y(point), paint);
					}
					last = point;
				}
			}
			paint.setStyle(Paint.Style.FILL);
			for (Marker marker : markers) {
				Bitmap icon = marker.getIcon(getResources());
				float x = x(marker.getPosition()), y = y(marker.getPosition());
				if (icon != null) {
					canvas.drawBitmap(icon, x - icon.getWidth() * marker.getAnchorU(), y - icon.getHeight() * marker.getAnchorV(), paint);
				} else {
					paint.setColor(0xFFFF0000);
					canvas.drawCircle(x, y, padding / 4, paint);
				}
			}
		}

		/** A tap near a marker goes to the marker listener (or shows its window), elsewhere to the map listener. */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			fit();
			Marker nearest = null;
			float best = padding * padding;
			for (Marker marker : markers) {
				float dx = x(marker.getPosition()) - event.getX(), dy = y(marker.getPosition()) - event.getY();
				if (dx * dx + dy * dy < best) {
					best = dx * dx + dy * dy;
					nearest = marker;
				}
			}
			if (nearest != null) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(nearest)) {
					nearest.showInfoWindow();
				}
			} else if (mapClickListener != null) {
				mapClickListener.onMapClick(new LatLng(centerLat + (getHeight() / 2 - event.getY()) / scale, centerLng + (event.getX() - getWidth() / 2) / scale));
			}
			return true;
		}
	}
}
