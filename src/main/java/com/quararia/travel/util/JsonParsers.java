/*
 * Turns server JSON responses into beans and maps. Each list parser walks the members of one JSON
 * object and lets Gson map each member value, apart from skipped bookkeeping keys, to a bean.
 * Member names are therefore discarded, and list order follows the object's entry order. A parse
 * failure is printed and becomes null, while some well-formed responses give an empty list, so
 * callers must check for both.
 */
package com.quararia.travel.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.bean.ForumBean;
import com.quararia.travel.bean.RouteBean;
import com.quararia.travel.bean.TravelBean;
import com.quararia.travel.bean.TravellerBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParsers {
	/**
	 * @param data
	 * @return ArrayList<ForumBean>
	 */
	public static ArrayList parseForumList(JsonElement data) {
		try {
			Gson gson = new Gson();
			ArrayList list = new ArrayList();
			// A null argument or a non-object element throws here. The exception is caught, and
			// the method returns null.
			JsonObject json = data.getAsJsonObject();
			Set<Entry<String, JsonElement>> entries = json.entrySet();
			for (Entry entry : entries) {
				JsonElement element = (JsonElement) entry.getValue();
				ForumBean forum = gson.fromJson(element, ForumBean.class);
				list.add(forum);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param json
	 * @return Map[status,isfirst,username,password,travelname,oid,uid,avatar_url,msg]
	 */
	public static Map parseLoginResponse(String json) {
		try {
			JSONObject rest = new JSONObject(json);
			Map map = new HashMap();
			// optString gives an empty string for missing keys. travelname falls back to a fixed
			// default name, and oid and uid fall back to "0".
			map.put("status", rest.optString("status"));
			map.put("isfirst", rest.optString("isfirst"));
			map.put("username", rest.optString("username"));
			map.put("password", rest.optString("password"));
			map.put("travelname", rest.optString("travelname", "新鲜事"));
			map.put("oid", rest.optString("oid", "0"));
			map.put("uid", rest.optString("uid", "0"));
			map.put("avatar_url", rest.optString("avatar_url"));
			map.put("msg", rest.optString("msg"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param jsonstr
	 * @return ArrayList<DiaryBean>
	 */
	public static ArrayList parseDiaryList(String jsonstr) {
		ArrayList list = new ArrayList();
		try {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(jsonstr).getAsJsonObject();
			// If the response has no "diary" member, this is null and the method returns the empty
			// list rather than null. A "diary" that is not an object throws a cast exception and
			// yields null.
			JsonObject data = json.getAsJsonObject("diary");
			if (data != null) {
				Set<Entry<String, JsonElement>> entries = data.entrySet();
				for (Entry entry : entries) {
					JsonElement element = (JsonElement) entry.getValue();
					DiaryBean diary = gson.fromJson(element, DiaryBean.class);
					list.add(diary);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Null marks a parse failure, while an empty list marks a response with no diary
			// entries.
			list = null;
		}
		return list;
	}

	/**
	 * @param data
	 * @return DiaryBean
	 */
	public static DiaryBean parseDiary(String data) {
		try {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(data).getAsJsonObject();
			// If "status" is missing, this is null and the next line throws, so the method returns
			// null.
			JsonPrimitive status = json.getAsJsonPrimitive("status");
			// getAsString makes a numeric 1 and a string "1" match alike.
			if (status.getAsString().equals("1")) {
				// The whole response, not a nested member, is mapped, so the diary's fields sit at
				// the top level next to status.
				return gson.fromJson(data, DiaryBean.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param jsonstr
	 * @return ArrayList<RouteBean>
	 */
	public static ArrayList parseRouteList(String jsonstr) {
		try {
			Gson gson = new Gson();
			ArrayList list = new ArrayList();
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(jsonstr).getAsJsonObject();
			Set<Entry<String, JsonElement>> entries = json.entrySet();
			for (Entry<String, JsonElement> entry : entries) {
				// For example, {"count":2,"a":{...},"b":{...}} yields two RouteBeans, because
				// every key other than count is treated as a route.
				if (!entry.getKey().equals("count")) {
					JsonElement data = entry.getValue();
					RouteBean route = gson.fromJson(data, RouteBean.class);
					list.add(route);
				}
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param jsonstr
	 * @return ArrayList<TravelBean>
	 */
	public static ArrayList parseTravelList(String jsonstr) {
		ArrayList list = new ArrayList();
		try {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(jsonstr).getAsJsonObject();
			// As in parseDiaryList, a missing "organize" member gives an empty list.
			JsonObject data = json.getAsJsonObject("organize");
			if (data != null) {
				Set<Entry<String, JsonElement>> entries = data.entrySet();
				for (Entry entry : entries) {
					JsonElement element = (JsonElement) entry.getValue();
					TravelBean travel = gson.fromJson(element, TravelBean.class);
					list.add(travel);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * @param jsonstr
	 * @return ArrayList<TravellerBean>
	 */
	public static ArrayList parseTravellerList(String jsonstr) {
		ArrayList list = new ArrayList();
		try {
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonObject json = parser.parse(jsonstr).getAsJsonObject();
			JsonPrimitive status = json.getAsJsonPrimitive("status");
			// Any status other than "1" returns the empty list. A missing status throws and
			// returns null.
			if (status.getAsString().equals("1")) {
				Set<Entry<String, JsonElement>> entries = json.entrySet();
				for (Entry<String, JsonElement> entry : entries) {
					// Travellers sit as top-level members next to status and count, so those two
					// keys are skipped.
					if (!entry.getKey().equals("status") && !entry.getKey().equals("count")) {
						JsonElement data = entry.getValue();
						TravellerBean traveller = gson.fromJson(data, TravellerBean.class);
						list.add(traveller);
					}
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
}
