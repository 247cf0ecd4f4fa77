/*
 * Shows a set of diary entries on an AMap map: one marker per entry, a red polyline joining them
 * in order, and an info window for the tapped marker. onCreate fills the parallel diaryList and
 * points either from a list of RouteBean extras converted to DiaryBean, or from a single
 * DiaryBean. In the single case the go button appears and endPoint holds that entry's position for
 * RouteSearchTask. A result with code 200 replaces both lists and redraws. drawMarkers needs
 * diaryList to hold at least as many entries as points, since marker i reads entry i.
 */
package com.quararia.travel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.search.core.LatLonPoint;
import com.quararia.travel.app.App;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.bean.RouteBean;
import com.quararia.travel.util.FaceSpanner;
import com.quararia.travel.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线查看界面
 */
public class MapRouteActivity extends FragmentActivity implements View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {
	Activity self = this;
	/** 帮助类 */
	FaceSpanner faceSpanner;
	ImageLoader imageLoader;
	/** 地图类 */
	AMap map;
	List routeList;
	/**
	 * volatile, so a value written on one thread is visible to reads on others.
	 */
	volatile LatLonPoint startPoint;
	LatLonPoint endPoint;
	/** 坐标点 */
	private LatLng[] points = new LatLng[0];
	private int pointCount;
	ArrayList diaryList = new ArrayList();
	LocationManagerProxy locationManager;
	/** 界面控件 */
	private ImageButton backButton;
	private Button goButton;
	private Marker selectedMarker;
	/** 单点下地图 */
	boolean singleDiary = false;

	private void drawMarkers() {
		int length = points.length;
		if (length > 0) {
			// Fewer than 10 points zoom to level 12 on the last point; 10 or more keep level 0,
			// the widest view. E.g. 3 points centre on points[2] at level 12.
			int zoomLevel = 0;
			if (length < 10) {
				zoomLevel = 12;
			}
			map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(points[length - 1], zoomLevel, 0, 0)));
			for (int i = 0; i < length; i++) {
				// The icon is decoded and scaled for each marker to 25 density units square; at
				// density 2.0 that is 50 by 50 pixels.
				Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
				bm = Bitmap.createScaledBitmap(bm, (int)(25 * App.density), (int)(25 * App.density), false);
				map.addMarker(new MarkerOptions()
						.position(points[i])
						.title(i + " " + ((DiaryBean)diaryList.get(i)).username
								+ " " + ((DiaryBean)diaryList.get(i)).avatar_url)
						.snippet(((DiaryBean)diaryList.get(i)).content)
						.icon(BitmapDescriptorFactory.fromBitmap(bm)));
			}
		}
		// The polyline and the listeners are set up even when there are no points.
		drawPolyline();
		//信息窗口适配器、地图点击和Marker点击事件监听器
		map.setInfoWindowAdapter(new MapInfoWindowAdapter(this));
		map.setOnMapClickListener(this);
		map.setOnMarkerClickListener(this);
	}

	private void drawPolyline() {
		int len = points.length;
		PolylineOptions options = new PolylineOptions();
		for (int i = 0; i < len; i++) {
			options.add(points[i]);
		}
		// Width equals App.density pixels, one density unit; e.g. 1.5 px at density 1.5.
		options.color(Color.RED).width(App.density);
		map.addPolyline(options);
	}

	void startLocationUpdates() {
		// Requests updates from the "lbs" provider with a 2000 ms minimum interval and a 10 m
		// minimum distance, delivered to MapLocationListener.
		locationManager.requestLocationUpdates("lbs", 2000L, 10.0F, new MapLocationListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Code 200 with data replaces the entries; the map is cleared first, so old markers and
		// the polyline go even if the new list is empty.
		if (resultCode == 200 && intent != null) {
			map.clear();
			diaryList = intent.getParcelableArrayListExtra("db_list");
			pointCount = diaryList.size();
			if (pointCount != 0) {
				points = new LatLng[pointCount];
				for (int i = pointCount - 1; i >= 0; i--) {
					// Coordinates are stored as strings; Double.valueOf throws
					// NumberFormatException on non-numeric values.
					points[i] = new LatLng(Double.valueOf(((DiaryBean)diaryList.get(i)).latitude), Double.valueOf(((DiaryBean)diaryList.get(i)).longitude));
				}
				drawMarkers();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
		if (v == goButton) {
			new RouteSearchTask(this).execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_route_activity);
		
		faceSpanner = new FaceSpanner(self);
		imageLoader = new ImageLoader();
		
		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
		map = fragment.getMap();

		backButton = (ImageButton) findViewById(R.id.ib_back);
		goButton = (Button) findViewById(R.id.bt_how_go);
		
		backButton.setOnClickListener(this);
		goButton.setOnClickListener(this);
		
		//地图控制设置
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setScaleControlsEnabled(true);

		// A "data" list takes precedence; "db_data" is only read when no list was passed.
		ArrayList routes = getIntent().getParcelableArrayListExtra("data");
		if (routes != null) {
			pointCount = routes.size();
			if (pointCount != 0) {
				points = new LatLng[pointCount];
				for (int i = 0; i < pointCount; i++) {
					// Each RouteBean is copied into a DiaryBean so both entry modes share
					// diaryList and drawMarkers.
					DiaryBean diaryBean = new DiaryBean();
					RouteBean bean = (RouteBean) routes.get(i);
					diaryBean.pic_phone_616 = bean.thumb_url_big;
					diaryBean.pic_phone_org = bean.pic;
					diaryBean.id = bean.did;
					diaryBean.uid = bean.uid;
					diaryBean.oid = bean.oid;
					diaryBean.travelname = bean.travelname;
					diaryBean.longitude = bean.longitude;
					diaryBean.latitude = bean.latitude;
					diaryBean.username = bean.username;
					diaryBean.content = bean.content;
					diaryBean.create_at = bean.create_at;
					diaryBean.avatar_url = bean.avatar_url;
					diaryBean.comments = bean.comments;
					diaryBean.location = bean.location;
					diaryBean.google_static_map = bean.google_static_map;
					
					this.diaryList.add(diaryBean);
					points[i] = new LatLng(Double.valueOf(diaryBean.latitude), Double.valueOf(diaryBean.longitude));
				}
			}
		} else {
			DiaryBean selectedDiary = getIntent().getParcelableExtra("db_data");
			if (selectedDiary != null) {
				goButton.setVisibility(View.VISIBLE);
				singleDiary = true;
				pointCount = 1;
				points = new LatLng[pointCount];
				this.diaryList.add(selectedDiary);
				points[0] = new LatLng(Double.valueOf(selectedDiary.latitude), Double.valueOf(selectedDiary.longitude));
				// endPoint keeps the single entry's position for the route search started by the
				// go button.
				endPoint = new LatLonPoint(points[0].latitude, points[0].longitude);
			}
		}


		drawMarkers();
	}

	@Override
	public void onMapClick(LatLng point) {
		// Hides the window of the last selected marker; selectedMarker itself is not cleared.
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.showInfoWindow();
		selectedMarker = marker;
		// Returning true marks the click as handled, so the map's default marker handling does not
		// run; the window is shown explicitly and the marker remembered for onMapClick.
		return true;
	}
}
