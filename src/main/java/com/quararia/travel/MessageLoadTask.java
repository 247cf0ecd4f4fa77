/*
 * Fetches one page of comment notifications (type 1) or private letters (any other type) from the
 * API and turns each entry into a string map. On the UI thread it appends the maps to the matching
 * list in MessageActivity and updates the "more" button and the loading view. The first Integer
 * parameter is the message type and the second is the page number; both must be given. A null
 * result means the request failed or the JSON could not be parsed.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.view.View;

import com.quararia.travel.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class MessageLoadTask extends AsyncTask<Integer, Integer, String> {
	final MessageActivity activity;
	private int messageType;
	/**
	 * Counts the rows on this page plus those already in the list; it stays 0 when the response
	 * yields no entries.
	 */
	private int itemCount = 0;
	// The page read in the background; it joins the tab's list on the UI thread.
	private ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
	MessageLoadTask(MessageActivity activity) {
		this.activity = activity;
	}
	
	private String loadMessages( Integer... params ){
		String response = null;
		messageType = params[0];
		Map<String,String> data = new HashMap<String,String>();
		data.put("uid", activity.userId);
		data.put("page", params[1]+"");
		// method_name picks the server call: unread notifications for type 1, messages otherwise.
		if ( messageType == 1 )
		    data.put("method_name", "getUnreadNotifiction");
		else
			data.put("method_name", "showMessage");
		response = activity.requestServer( AppConfig.apiBaseUrl, data, null );
		if ( response != null ){
			try {
				JSONObject json = new JSONObject( response );
				if ( messageType == 1 ){
					// Only status 1 yields rows. Any other status still returns the response, so
					// onPostExecute treats it as an empty answer rather than a failure.
					if ( json.optInt("status") == 1 ){
						JSONObject messages = json.optJSONObject("origin");
						int allNum = json.optInt( "count" );
						int len = messages == null ? 0 : messages.length();
						// Entries are read under the keys "1" to the object's length, for example
						// "1", "2" and "3" when it has three entries.
						for( int i = 1; i <= len; i++ ){
							JSONObject message = messages.optJSONObject(i+"");
							HashMap<String,String> map = new HashMap<String,String>();
							// Every row carries the page's total so onPostExecute can read it from
							// the list's first row.
							map.put("count", allNum+"");
							map.put("dateline", message.optString("dateline"));
							// Id fields default to "0" when missing; the other fields default to
							// an empty string.
							map.put("did", message.optString("did", "0"));
							map.put("uid", message.optString("uid", "0"));
							map.put("author", message.optString("author"));
							map.put("from_site", message.optString("from_site"));
							map.put("avatar_url", message.optString("avatar_url"));
							map.put("note", message.optString("note"));
							map.put("commentbycontent", message.optString("commentbycontent"));
							map.put("commentbyauthorid", message.optString("commentbyauthorid", "0"));
							map.put("commentbyauthor", message.optString("commentbyauthor"));
							map.put("commenttype", message.optString("commenttype"));
							map.put("commentexist", message.optString("commentexist"));
							rows.add(map);
						}
						itemCount = rows.size() + ( activity.commentList == null ? 0 : activity.commentList.size() );
					}
					// When pendingType is 0 or 1, the comments are saved to the local database
					// here, on the background thread.
					if ( activity.pendingType == 1 || activity.pendingType == 0 )
					     activity.saveToSqliteDB();
				}
				else {
					if ( json.optInt("status") == 1 ){
						JSONObject letters = json.optJSONObject("pms");
						int pmNum = json.optInt("pms_num");
						if ( letters != null ){
							int len = letters.length();
							for( int i = 1; i <= len; i++ ){
								JSONObject letter = letters.optJSONObject(i+"");
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("pms_num", pmNum+"");
								map.put("message", letter.optString("message"));
								map.put("to_uid", letter.optString("to_uid", "0"));
								map.put("to_username", letter.optString("to_username"));
								map.put("authorid", letter.optString("authorid", "0"));
								map.put("by_username", letter.optString("by_username"));
								map.put("plid", letter.optString("plid", "0"));
								map.put("pmnum", letter.optString("pmnum", "0"));
								map.put("avatar_url", letter.optString("avatar_url"));
								map.put("create_at", letter.optString("create_at"));
								rows.add(map);
							}
							itemCount = rows.size() + ( activity.letterList == null ? 0 : activity.letterList.size() );
						}
					}
					// When pendingType is 0 or 2, the letters are written to the database here,
					// also on the background thread.
					if ( activity.pendingType == 2 || activity.pendingType == 0 )
					     activity.updatePmlistIntoDb();
				}
			} catch (JSONException e) {
				// Clearing the response sends onPostExecute to the reload branch whenever
				// itemCount is 0.
				response = null;
				e.printStackTrace();
			}
		}
		return response;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return loadMessages(params);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The rows join the tab's list here, on the UI thread; a list is made only for a first row.
		if ( !rows.isEmpty() && messageType == 1 ){
			if ( activity.commentList == null )
				activity.commentList = new ArrayList<HashMap<String, String>>();
			activity.commentList.addAll(rows);
		}
		else if ( !rows.isEmpty() ){
			if ( activity.letterList == null )
				activity.letterList = new ArrayList<HashMap<String, String>>();
			activity.letterList.addAll(rows);
		}
		
		// When there are rows, the total stored in the first row decides the button. For example,
		// a total of 25 with 20 rows enables "load more", while a total of 20 with 20 rows shows
		// the end.
		if ( itemCount > 0 ){
			int allNum = 0;
			if ( messageType == 1 )
				allNum = Integer.valueOf(activity.commentList.get(0).get("count"));
			else
				allNum = Integer.valueOf(activity.letterList.get(0).get("pms_num"));
			if ( allNum > itemCount ){
				activity.moreButton.setText("点击查看更多");
				activity.moreButton.setEnabled(true);
			}
			else
				activity.moreButton.setText("已到结尾");
			// The adapter is refreshed only when the loaded type is the tab on screen, so loading
			// the other tab leaves the visible list alone.
			if ( messageType == activity.listType )
				activity.adapter.notifyDataSetChanged();
		}
		else if ( result != null )
		{
			// A non-null result with no rows means an empty answer, so the button names the empty
			// list and is disabled.
			if ( messageType == 1 )
				activity.moreButton.setText("没有评论");
			else
				activity.moreButton.setText("没有私信");
			activity.moreButton.setEnabled(false);
		}
		else
		{
			// A failed request leaves the button enabled as a reload prompt.
			activity.moreButton.setText("点击重新加载");
			activity.moreButton.setEnabled(true);
		}
		// The loading view is swapped back for the button only on the visible tab, matching the
		// swap made in onPreExecute.
		if ( messageType == activity.listType ){
			activity.loadingView.setVisibility(View.GONE);
			activity.moreButton.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only loadingState 1 replaces the button with the loading view before the request.
		if ( activity.loadingState == 1 ){
			activity.moreButton.setVisibility(View.GONE);
			activity.loadingView.setVisibility(View.VISIBLE);
		}
	}
	
}
