/*
 * Fetches one page of a travel's details for TravelContentActivity and appends it to the
 * activity's shared list state. In the background it fills the TravelBean from "organize" and
 * replaces the route list. It then walks "diarys" day by day, adding a date row the first time
 * each date is seen and one bean per diary. The outcome goes out as a progress code: 0 for
 * failure, 1 for no diaries or a status other than "1", and 2 for new rows. onProgressUpdate
 * applies the code on the UI thread, to the full-screen progress layout on a refresh or to the
 * list's footer state on a page load.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.bean.TravelBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.JsonParsers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONObject;

final class TravelDetailLoadTask extends AsyncTask {

	private final boolean isRefresh;
	final TravelContentActivity activity;
	
	TravelDetailLoadTask(TravelContentActivity activity, boolean isRefresh) {
		this.activity = activity;
		this.isRefresh = isRefresh;
		
	}
	
	
	private final Void loadTravelDetail()
    {
        HashMap map = new HashMap();
        map.put("method_name", "showTravelDetail");
        map.put("oid", activity.oid);
        // pageNumber is used as it stands; LoadMoreListener advances it beforehand, and
        // onProgressUpdate winds it back on failure.
        map.put("page", activity.pageNumber + "");
        String response = activity.requestServer(AppConfig.apiBaseUrl, map, null);
        if(response != null) {
        	try
            {
        		JSONObject responseObject = new JSONObject(response);
        		// optString gives "" when status is missing, which falls to code 1 like any other
        		// status that is not "1".
        		String status = responseObject.optString("status");
        		if(status.equals("1")) {
        			JSONObject organize = responseObject.optJSONObject("organize");
        			// A null travelBean marks the first load. A placeholder bean with id "" goes
        			// in first so the adapter's header sits at position 0, and a fresh TravelBean
        			// takes the oid.
        			if (activity.travelBean == null) {
        				//占位
        				DiaryBean diaryBean = new DiaryBean();
        				diaryBean.id = "";
        				activity.diaries.add(diaryBean);
        				activity.travelBean = new TravelBean();
        				activity.travelBean.oid = activity.oid;
        			}
        			if (organize != null) {
        				activity.travelBean.name = organize.optString("name");
        				activity.travelBean.diary_count = organize.optString("diary_count");
        				activity.travelBean.organizer = organize.optString("organizer");
        				activity.travelBean.organizer_id = organize.optString("uid");
        				activity.travelBean.start_date = organize.optString("start_date");
        				activity.travelBean.end_date = organize.optString("end_date");
        				activity.travelBean.days = organize.optString("days");
        				activity.travelBean.avatar_url = organize.optString("avatar_url");
        				activity.staticMapUrl = organize.optString("google_static_map");
        				activity.travelBean.google_static_map = activity.staticMapUrl;
        				activity.travelBean.diary_count = organize.optString("diary_count");
        				activity.travelBean.cover = organize.optString("cover");
        			}
        			
        			JsonParser parser = new JsonParser();
        			// The same response is parsed again with Gson for the route and diary
        			// sections; a section of the wrong JSON type throws and ends as code 0.
        			JsonObject json = parser.parse(response).getAsJsonObject();
        			JsonObject route = json.getAsJsonObject("route");
        			if (route != null) {
        				activity.routeList = JsonParsers.parseRouteList(route.toString());
					}
					JsonObject diarys = json.getAsJsonObject("diarys");
            		if (diarys != null) {
            			if(!isRefresh){
            				// On a page load, the list view is told of success before the rows are
            				// parsed.
            				activity.travelListView.setSuccessed(false);
						}
            			JsonObject diaryJson = diarys.getAsJsonObject("diary");
                		Set<Entry<String, JsonElement>> entryset = diaryJson.entrySet();
                		Gson gson = new Gson();
                		for (Iterator<Entry<String, JsonElement>> iterator = entryset.iterator(); iterator.hasNext();) {
                			JsonObject dayJson = iterator.next().getValue().getAsJsonObject();
            				String date = dayJson.getAsJsonPrimitive("date").getAsString();
            				// Set.add returns false for a date already seen, so a day split across
            				// two pages gets one date row, and its later diaries follow without a
            				// new one.
            				if (activity.seenDates.add(date)) {
            					DiaryBean bean = new DiaryBean();
    							bean.date_flag = date;
            					activity.diaries.add(bean);
    						}
                			JsonObject detailJson = dayJson.getAsJsonObject("detail");
                			Set<Entry<String, JsonElement>> detailJsonEntryset = detailJson.entrySet();
                			for (Iterator<Entry<String, JsonElement>> iterator2 = detailJsonEntryset.iterator(); iterator2.hasNext();) {
                				JsonObject entryJson = iterator2
    									.next().getValue().getAsJsonObject();
                				DiaryBean diaryBean = gson.fromJson(entryJson.toString(), DiaryBean.class);
                				diaryBean.date_flag = date;
    							// Each diary bean also gets the travel's diary count and name.
    							diaryBean.count = activity.travelBean.diary_count;
    							diaryBean.travelname = activity.travelBean.name;
    							activity.diaries.add(diaryBean);
    						}
    					}
                		publishProgress(new Integer[]{2});

            		}else{
            			//当前游记没有日记
            			publishProgress(new Integer[]{1});
            		}
        		}else{
        			publishProgress(new Integer[]{1});
        		}
            }
        	catch(Exception e)
            {
                e.printStackTrace();
                // Any exception, parsing included, reports failure; rows appended before it stay
                // in diaries, but rowCount is not raised for them.
                publishProgress(new Integer[]{0});
            }
        }else{
        	//加载失败
        	publishProgress(new Integer[]{0});
        }
        return null;
    }


	@Override
	protected final Object doInBackground(Object[] params) {
		return loadTravelDetail();
		
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Runs after every load, whatever the outcome, once the published progress codes have been
		// handled.
		activity.travelListView.resetDelayed();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if (isRefresh) {
			activity.progressLayout.setVisibility(View.VISIBLE);
			// The layout stays disabled while loading and is enabled again only by code 0, which
			// turns it into a tap-to-reload prompt.
			activity.progressLayout.setEnabled(false);
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressText.setText("加载笔记...");
		}
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		if (((Integer[]) values)[0] == 0) {
			if (isRefresh) {
				activity.progressText.setText("点击重新加载");
				activity.progressLayout.setEnabled(true);
				activity.progressBar.setVisibility(View.GONE);
			} else {
				// Undoes the increment made by LoadMoreListener, so the next attempt asks for the
				// same page.
				activity.pageNumber--;
				activity.travelListView.setFailed(false);
			}
		} else if (((Integer[]) values)[0] == 1) {
			if (isRefresh) {
				activity.progressText.setText("没有笔记");
				activity.progressLayout.setEnabled(false);
				activity.progressBar.setVisibility(View.GONE);
			} else {
				// A page load with no diaries or a status other than "1" marks the list as ended.
				activity.travelListView.setEnded();
			}
		} else if (((Integer[]) values)[0] == 2) {
			activity.progressLayout.setVisibility(View.GONE);
			// Set on the UI thread only after every row of the page is appended, right before the
			// list hears of it. The adapter reports this count, not diaries.size().
			activity.rowCount = activity.diaries.size();
			activity.travelAdapter.notifyDataSetChanged();
			activity.travelListView.resetState();
		}
	}
}
