/*
 * Finds a route between the activity's start and end points and draws the first result on its map.
 * onPreExecute checks the "lbs" provider. If it is enabled, location updates start and a progress
 * dialog shows; otherwise the state becomes -9 and the search is skipped. searchState carries the
 * outcome to onPostExecute: 1 draws the route and -1 shows a no-route toast.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.route.Route;
import com.quararia.travel.util.DialogUtils;
import com.quararia.travel.util.RouteOverlay;

final class RouteSearchTask extends AsyncTask<Void, Integer, Void> {
	final MapRouteActivity activity;
	/**
	 * -10 is the starting value. It stays unchanged when the search returns no routes, so
	 * onPostExecute then only closes the dialog.
	 */
	private int searchState = -10;
	private Dialog progressDialog;
	RouteSearchTask(MapRouteActivity activity) {
		this.activity = activity;
	}
	private Void searchRoute() {
		if ( searchState != -9 ){
			// waits until the start point has been located
			while( activity.startPoint == null ){ 
				
			}
			Route.FromAndTo fromAndTo = new Route.FromAndTo( activity.startPoint, activity.endPoint );
			try {
			    // 12 is the route mode passed to the search API
			    activity.routeList = Route.calculateRoute(activity.self, fromAndTo, 12);
			    // A null or empty route list leaves searchState unchanged.
			    if( activity.routeList != null && activity.routeList.size() > 0 )
					searchState = 1;
			} catch (AMapException e) {
				searchState = -1;
			}
		}
		return null;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return searchRoute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// progressDialog is null when the provider was off, because no dialog was shown then.
		if( progressDialog != null )
		   progressDialog.dismiss();
		if( searchState == 1 ){
			Route route = (Route) activity.routeList.get(0);
			if ( route != null && activity.map != null ){
				RouteOverlay overlay = new RouteOverlay(activity.self, activity.map, route );
				overlay.clearRoute();
				overlay.showRoute();
			}
		}
		else if ( searchState == -1 ){
			Toast.makeText(activity.self, "没有相关路线", Toast.LENGTH_SHORT).show();
			
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if( activity.locationManager == null )
			activity.locationManager = LocationManagerProxy.getInstance( activity.self );
		if( activity.locationManager.isProviderEnabled("lbs") ){
			activity.startLocationUpdates();
			progressDialog = DialogUtils.showMessageDialog(activity.self, "正在搜索路线...");
		}
		else {
			searchState = -9;
			Toast.makeText(activity.self, "需要连接网络", Toast.LENGTH_SHORT).show();
		}
	}
	
}
