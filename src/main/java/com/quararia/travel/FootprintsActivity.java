/*
 * Shows the user's located diary entries as markers on an AMap map and shows an info window for a
 * tapped marker. onCreate sets up the map and starts FootprintsLoadTask behind a loading dialog,
 * and onActivityResult can replace the whole set from a returned "db_list". addMarkers turns
 * positions and diaries, which must stay index-aligned, into markers, then attaches the info
 * window adapter and click listeners. The marker click and map click handlers share
 * selectedMarker, so a tap on empty map hides the last opened window.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quararia.travel.app.App;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.util.DialogUtils;
import com.quararia.travel.util.FaceSpanner;
import com.quararia.travel.util.ImageLoader;

import java.util.ArrayList;

/**
 * 在地图上显示带有位置信息的笔记足迹
 */
public class FootprintsActivity extends FragmentActivity implements View.OnClickListener,AMap.OnMapClickListener,AMap.OnMarkerClickListener{

	Activity activity=this;
	private ImageButton backButton;

	FaceSpanner faceSpanner;
	ImageLoader imageLoader;

	/**地图相关*/
	private AMap map;                                                      // 高德地图
	/**
	 * positions[i] is built from diaries.get(i), so a marker title's leading index also selects
	 * its diary.
	 */
	LatLng[] positions;                                                    // 位置序列
	int diaryCount;                                                        // 具有位置信息的笔记的数目

	String userId;
	ArrayList diaries=new ArrayList();                              // 带有位置信息的笔记

	
	Dialog loadingDialog;
	

	/*------OnClickListener implements------*/

	@Override
	public void onClick(View v) {
		if(v==backButton){
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 200 with data replaces the markers; the map is cleared first, and an
		// empty list leaves it blank without calling addMarkers.
		if(resultCode==200&&data!=null){
            map.clear();
            diaries = data.getParcelableArrayListExtra("db_list");

			diaryCount = diaries.size();
			if(diaryCount!=0){
                positions = new LatLng[diaryCount];
				for(int i = 0;i<diaryCount;i++){
                    // Coordinates are stored as strings and parsed with Double.valueOf; a
                    // non-numeric value throws NumberFormatException.
                    positions[i]=new LatLng(Double.valueOf(((DiaryBean)diaries.get(i)).latitude),
                                            Double.valueOf(((DiaryBean)diaries.get(i)).longitude));
				}
				addMarkers();
            }
		}
	}
	

	private Marker selectedMarker=null;

	/*--------------Map stuff------------------*/
	/**
	 * 创建轨迹点并加入到地图上
	 */
	final void addMarkers() {

	    int length=positions.length;
	    
		if(length>0){
			// Fewer than 10 points zoom to level 12 around the first point; 10 or more keep level
			// 0, the widest view.
			int zoomLevel=0;
			if(length<10){
				zoomLevel=12;
			}
			
			map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(positions[0], zoomLevel, 0, 0)));
			
			for(int i=0;i<length;i++){
				Bitmap markerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.marker);
				// The icon is scaled to 25 density-independent pixels, e.g. 50×50 px at density
				// 2.0, and decoded once for every marker.
				int imageSize = (int)(App.density * 25.0f);
				Bitmap textImage = Bitmap.createScaledBitmap(markerBitmap,imageSize,imageSize,false);
				
				map.addMarker(new MarkerOptions()
						.position(positions[i])
						.title(i+" "
							   +((DiaryBean)diaries.get(i)).username+" "
							   +((DiaryBean)diaries.get(i)).avatar_url)
						.snippet(((DiaryBean)diaries.get(i)).content)
						.icon(BitmapDescriptorFactory.fromBitmap(textImage)));
			}
		}
		
        // The adapter and both click listeners are attached only here, so taps are handled only
        // after addMarkers has run.
        map.setInfoWindowAdapter(new FootprintsInfoWindowAdapter(this));
        map.setOnMapClickListener(this);
        map.setOnMarkerClickListener(this);
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		/** 点击地图空白处,已点击的地图文字标记隐藏文本显示*/
        if (selectedMarker != null) {
        	selectedMarker.hideInfoWindow();
        }
	}

	@Override
	public boolean onMarkerClick(Marker marker) {		
		marker.showInfoWindow();
		
		/*记录上一个点击的标记*/
		selectedMarker = marker;
        
        // Returning true consumes the tap, so the map's default marker behaviour does not run
        // after the window is shown.
        return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_route_activity);

		faceSpanner=new FaceSpanner(activity);
		imageLoader=new ImageLoader();
		
		userId=getIntent().getStringExtra("userId");

		SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        map = fragment.getMap();
		
		backButton=(ImageButton)findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		
		map.getUiSettings().setZoomControlsEnabled(true);
		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setScaleControlsEnabled(true);
		
		// The dialog is kept in loadingDialog while FootprintsLoadTask loads the entries.
		loadingDialog=DialogUtils.showMessageDialog(activity,"正在加载...");
	    new FootprintsLoadTask(this).execute(new Void[0]);
	}

}
