/*
 * Draws one search Route on an AMap and explains its steps in marker info windows. The constructor
 * registers the object as the map's marker click, info window and map click handler, and converts
 * the start and target to LatLng. showRoute then adds a start marker, one marker for each step
 * after the first, one red polyline per step and an end marker. Every marker's title is its index
 * as a string, from 0 for the start through getStepCount() for the end; onMarkerClick and
 * getInfoContents parse that title back to pick the step to describe.
 */
package com.quararia.travel.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.BusSegment;
import com.amap.api.search.route.DriveSegment;
import com.amap.api.search.route.Route;
import com.amap.api.search.route.WalkSegment;
import com.quararia.travel.R;
import com.quararia.travel.app.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 路线相关工具类
 *
 */
public final class RouteOverlay implements InfoWindowAdapter, OnMapClickListener, OnMarkerClickListener
{

	private static int defaultZoom = 15;
	/**
	 * Set from the clicked marker's title and reset to 0 by clearRoute.
	 */
	private int selectedIndex = 0;// 当前选择的路段索引
    private AMap map;// 地图控制器
    private Route route;// 路线
    private LatLng startLatLng;// 起点经纬度
    private LatLng endLatLng;// 目的地经纬度
    /**
     * Starts as the start marker in showRoute; onMapClick hides its info window.
     */
    private Marker selectedMarker;// 当前选择的覆盖物对象
    /**
     * Raw map from Integer step index to Marker, filled by showRoute for 0 through getStepCount().
     */
    private Map markers;// 路段索引和覆盖物的集合,用于查询指定索引的覆盖物
    private Context context;// 上下文对象

    public RouteOverlay(Context context, AMap map, Route route)
    {
        this.context = context;
        this.map= map;
        this.route = route;
        // All three callbacks go to this object, so its index-title scheme applies to every marker
        // click and info window on this map.
        this.map.setOnMarkerClickListener(this);
        this.map.setInfoWindowAdapter(this);
        this.map.setOnMapClickListener(this);
        startLatLng = toLatLng(route.getStartPos());
        endLatLng = toLatLng(route.getTargetPos());
        markers = new HashMap();
    }

    private static LatLng toLatLng(LatLonPoint point)
    {
        // Copies latitude and longitude from the search API's point into the maps API's LatLng.
        return new LatLng(point.getLatitude(), point.getLongitude());
    }

    /**
     * Converts each point in order into a new ArrayList for PolylineOptions.addAll.
     */
    private static ArrayList toLatLngList(LatLonPoint points[])
    {
        ArrayList list = new ArrayList();
        int i = 0;
        for(int j = points.length; i < j; i++)
            list.add(toLatLng(points[i]));

        return list;
    }

    /**
     * 在地图上显示路线
     */
    public final void showRoute()
    {
        // The start marker shares index 0 with step 0, whose own marker the loop skips. Its info
        // window opens at once and describes step 0.
        Marker startMarker = map.addMarker((new MarkerOptions()).position(startLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)).title("0"));
        selectedMarker = startMarker;
        startMarker.showInfoWindow();
        // Zoom is 12 for fewer than 10 steps and 0 otherwise: 5 steps give 12, 12 steps give 0.
        int zoom = route.getStepCount() < 10 ? 12 : 0;
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(startLatLng, zoom));
        markers.put(Integer.valueOf(0), startMarker);
        for(int i = 0; i < route.getStepCount(); i++)
        {
            if(i != 0)
            {
                BitmapDescriptor icon = null;
                // A step that is none of the three types leaves icon null.
                if(route.getStep(i) instanceof BusSegment)
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.bus);
                else
                if(route.getStep(i) instanceof WalkSegment)
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.man);
                else
                if(route.getStep(i) instanceof DriveSegment)
                    icon = BitmapDescriptorFactory.fromResource(R.drawable.car);
                // anchor(0.5, 0.5) centres the icon on the step's first point, while the start and
                // end markers keep the default anchor.
                Marker marker = map.addMarker(new MarkerOptions().position(toLatLng(route.getStep(i).getFirstPoint())).icon(icon).anchor(0.5F, 0.5F).title(String.valueOf(i)));
                markers.put(Integer.valueOf(i), marker);
            }
            // Every step, step 0 included, gets a polyline from its shape points; the width is 3
            // scaled by App.density, so a density of 2 gives 6.
            map.addPolyline(new PolylineOptions().addAll(toLatLngList(route.getStep(i).getShapes())).color(Color.argb(200, 255, 0, 0)).width(3F * App.density));
        }

        // The end marker's title is getStepCount(), one past the last step index: 3 steps give
        // markers 0, 1, 2 and 3.
        Marker endMarker = map.addMarker(new MarkerOptions().position(endLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)).title(String.valueOf(route.getStepCount())));
        markers.put(Integer.valueOf(route.getStepCount()), endMarker);
    }

    /**
     * 清除地图上的路线
     */
    public final void clearRoute()
    {
        selectedIndex = 0;
        // map.clear removes every overlay on the map; the markers map and selectedMarker are left
        // as they were.
        map.clear();
    }
    
    /**
     * 点击地图时触发
     */
    /*
     * (non-Javadoc)
     * @see com.amap.api.maps.AMap.OnMapClickListener#onMapClick(com.amap.api.maps.model.LatLng)
     */
    @Override
    public final void onMapClick(LatLng latLng)
    {
        // Tapping the empty map closes the open info window; selectedMarker stays set.
        if(selectedMarker != null)
            selectedMarker.hideInfoWindow();
    }

    /**
     * 点击覆盖物时触发
     */
    /*
     * (non-Javadoc)
     * @see com.amap.api.maps.AMap.OnMarkerClickListener#onMarkerClick(com.amap.api.maps.model.Marker)
     */
    @Override
    public final boolean onMarkerClick(Marker marker)
    {
        selectedMarker = marker;
        selectedMarker.showInfoWindow();
        // The title must parse as an integer, or parseInt throws NumberFormatException for that
        // marker. Returning false leaves the click unconsumed.
        selectedIndex = Integer.parseInt(marker.getTitle());
        return false;
    }

    /**
     * 覆盖物需要显示对话框时触发
     */
    /*
     * (non-Javadoc)
     * @see com.amap.api.maps.AMap.InfoWindowAdapter#getInfoContents(com.amap.api.maps.model.Marker)
     */
    @Override
    public final View getInfoContents(Marker marker)
    {
        // The same title rule as in onMarkerClick applies; i selects which step's text is built.
        int i = Integer.parseInt(marker.getTitle());
        LinearLayout layout = null;
        
        // Indexes outside 0 through getStepCount() get null.
        if (i >= 0 && i <= route.getStepCount())
        {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.custom_info_bubble);
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(2);
            TextView titleView = new TextView(context);
            Spanned spanned;
            //路线的最后一步
            if (i == route.getStepCount()) 
            {
                // The end index describes arrival at getTargetPlace() instead of a step.
                spanned = HtmlTextHelper.toSpanned("\u5230\u8fbe" + route.getTargetPlace());
            }
            else
            {
                //公交路线
                if ((route.getStep(i) instanceof BusSegment))
                {
                    // The bus text gives the line name, the last station, the boarding and
                    // alighting stations, then the stop count and distance.
                    BusSegment busSegment = (BusSegment)route.getStep(i);
                    String lineName = HtmlTextHelper.colorText(busSegment.getLineName(), "#000000");
                    String indent = HtmlTextHelper.getIndent();
                    String lastStation = HtmlTextHelper.colorText(busSegment.getLastStationName(), "#000000");
                    String onStationPart = "\u65b9\u5411" + "<br />" + "\u4e0a\u8f66 : " + HtmlTextHelper.colorText(busSegment.getOnStationName(), "#000000");
                    String offStationPart = HtmlTextHelper.getIndent() + "<br />" + "\u4e0b\u8f66 : " + HtmlTextHelper.colorText(busSegment.getOffStationName(), "#000000");
                    // Shows getStopNumber() minus one, so a segment with 6 gives 5.
                    String stopsPart = String.format("%s%d%s , ", new Object[] { "\u516c\u4ea4", Integer.valueOf(busSegment.getStopNumber() - 1), "\u7ad9" });
                    String distancePart = "\u5927\u7ea6" + HtmlTextHelper.formatDistance(busSegment.getLength());
                    spanned = HtmlTextHelper.toSpanned(lineName + indent + lastStation + onStationPart + offStationPart + "<br />" + stopsPart + distancePart);
                }
                else
                {
                      //驾车路线
                    if ((route.getStep(i) instanceof DriveSegment))
                    {
                        DriveSegment driveSegment = (DriveSegment)route.getStep(i);
                        // Action and road name are concatenated directly; when both are non-blank
                        // they are joined with an arrow instead.
                        String action = driveSegment.getActionDescription() + driveSegment.getRoadName();
                        if ((!HtmlTextHelper.isBlank(driveSegment.getRoadName())) && (!HtmlTextHelper.isBlank(driveSegment.getActionDescription())))
                            action = driveSegment.getActionDescription() + " --> " + driveSegment.getRoadName();
                        // The grey action goes on the first line and the approximate distance
                        // after the <br />.
                        String actionLine = HtmlTextHelper.colorText(action, "#808080") + "<br />";
                        String aboutStr = "\u5927\u7ea6";
                        Object[] formatArgs = new Object[2];
                        formatArgs[0] = aboutStr;
                        formatArgs[1] = HtmlTextHelper.formatDistance(driveSegment.getLength());
                        String distanceLine = String.format("%s%s", formatArgs);
                        spanned = HtmlTextHelper.toSpanned(actionLine + distanceLine);
                    }
                    else
                    {
                        String action;
                        //步行路线
                        if (route.getMode() == 23)
                        {
                            // With mode 23, every step that is neither bus nor drive is cast to
                            // WalkSegment; other modes fall to the bus-route walking branch.
                            WalkSegment walkSegment = (WalkSegment)route.getStep(i);
                            action = walkSegment.getActionDescription() + walkSegment.getRoadName();
                            if ((!HtmlTextHelper.isBlank(walkSegment.getRoadName())) && (!HtmlTextHelper.isBlank(walkSegment.getActionDescription())))
                                action = walkSegment.getActionDescription() + " --> " + walkSegment.getRoadName();
                            String actionLine = HtmlTextHelper.colorText(action, "#808080") + "<br />";
                            String aboutStr = "\u5927\u7ea6";
                            Object[] formatArgs = new Object[2];
                            formatArgs[0] = aboutStr;
                            formatArgs[1] = HtmlTextHelper.formatDistance(walkSegment.getLength());
                            spanned = HtmlTextHelper.toSpanned(actionLine + String.format("%s%s", formatArgs));
                        }
                        else
                        {
                            StringBuilder builder = new StringBuilder();
                            // A walking leg in a bus route points to the destination if it is the
                            // last step, and otherwise to the next step's line. In that case the
                            // next step must be a BusSegment, or the cast throws
                            // ClassCastException.
                            String target;
                               
                            //公交路线的最后一步    
                            if (i == route.getStepCount() - 1)
                                target = "\u6b65\u884c\u53bb\u5f80" + HtmlTextHelper.colorText("\u76ee\u7684\u5730", "#808080");
                            else
                                target = "\u6b65\u884c\u53bb\u5f80" + HtmlTextHelper.colorText(((BusSegment) route.getStep(i + 1)).getLineName() + "\u8f66\u7ad9", "#808080");
                            String text = target + "<br />" + "\u5927\u7ea6" + HtmlTextHelper.formatDistance(route.getStep(i).getLength());
                            builder.append(text);
                        
                            spanned = HtmlTextHelper.toSpanned(builder.toString());
                        }
                    }
                }
            }

            // The text is split at its first newline only: the part before becomes the black
            // title, and the rest becomes the grey content under a 1-pixel divider.
            String[] lines = spanned.toString().split("\\n", 2);
            titleView.setTextColor(Color.BLACK);
            titleView.setText(HtmlTextHelper.toSpanned(lines[0]));
            titleView.setPadding(3, 0, 0, 3);
            titleLayout.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView divider = new TextView(context);
            divider.setBackgroundColor(Color.rgb(165, 166, 165));
            divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            TextView contentView = new TextView(context);
            // lines has length 2 only when the text contained a newline; only then are the divider
            // and content view added.
            if (lines.length == 2)
            {
                contentLayout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                contentView.setText(HtmlTextHelper.toSpanned(lines[1]));
                contentView.setTextColor(Color.rgb(82, 85, 82));
                contentLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout bottomLayout = new LinearLayout(context);
            bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
            bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Title, content and an empty bottom row are stacked vertically on the bubble
            // background.
            layout.addView(titleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(bottomLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    /**
     * 不更改整个覆盖物视图外观时调用
     */
    /*
     * (non-Javadoc)
     * @see com.amap.api.maps.AMap.InfoWindowAdapter#getInfoWindow(com.amap.api.maps.model.Marker)
     */
    @Override
    public final View getInfoWindow(Marker marker)
    {
        // Returning null leaves the window frame to the map, so getInfoContents supplies only the
        // contents.
        return null;
    }
}
