/*
 * Fetches one user's diaries from the server in the background and turns them into map markers.
 * doInBackground posts a personDiary request and converts each entry of the response's diary
 * object into a DiaryBean, which it appends to the activity's list. It then reports 1 (loaded), 0
 * (no diary object) or -1 (no response or any exception) through publishProgress. onProgressUpdate
 * runs on the UI thread, dismisses the loading dialog, and either shows a toast or builds one
 * position per diary and asks the activity to add markers.
 */
package com.quararia.travel;

import android.os.AsyncTask;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.bean.RouteBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取足迹信息
 */
final class FootprintsLoadTask extends AsyncTask<Object, Integer, Void> {
	final FootprintsActivity footprints;

	FootprintsLoadTask(FootprintsActivity footprints) {
		this.footprints = footprints;
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		Integer[] result = values;
		super.onProgressUpdate(result);
		footprints.loadingDialog.dismiss();
		// The -1 and 0 cases only show a toast; diaries added before an exception stay in the
		// list.
		if (result[0] == -1) {
			Toast.makeText(footprints.activity, "加载失败", Toast.LENGTH_SHORT)
					.show();
		} else if (result[0] == 0) {
			Toast.makeText(footprints.activity, "没有记录", Toast.LENGTH_SHORT)
					.show();
		} else if (result[0] == 1) {
			footprints.diaryCount = footprints.diaries.size();
			// Positions and markers are rebuilt only when the list is non-empty, so an empty
			// result leaves the previous positions in place.
			if (footprints.diaryCount != 0) {
				// 获取全部足迹的地点
				footprints.positions = new LatLng[footprints.diaryCount];
				for (int i = 0; i < footprints.diaryCount; i++) {
					// Latitude and longitude are held as strings and parsed here with
					// Double.valueOf, one LatLng per diary in list order, so positions[i] matches
					// diaries.get(i).
					footprints.positions[i] = new LatLng(
							Double.valueOf(((DiaryBean) footprints.diaries.get(i)).latitude),
							Double.valueOf(((DiaryBean) footprints.diaries.get(i)).longitude));
				}
				footprints.addMarkers();
			}
		}
	}

	@Override
	protected final Void doInBackground(Object... params) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("method_name", "personDiary");
		data.put("uid", footprints.userId);
		try {
			String responseString = HttpHelper.postMultipart(
					footprints.activity.getApplicationContext(), AppConfig.apiBaseUrl,
					data, null, null);
			if (responseString != null) {
				// 解析服务器返回的信息
				DiaryBean diaryInfo = null;
				JsonObject response = new JsonParser().parse(responseString)
						.getAsJsonObject();
				JsonObject diary = response.getAsJsonObject("diary");
				if (diary != null) {
					Gson gson = new Gson();
					// 逐条解析为RouteBean对象，再转换成DiaryBean加入列表
					for (Map.Entry<String, JsonElement> entry : diary.entrySet()) {
						RouteBean info = gson.fromJson(entry.getValue(),
								RouteBean.class);
						diaryInfo = new DiaryBean();
						diaryInfo.pic_phone_616 = info.thumb_url_big;
						diaryInfo.pic_phone_org = info.pic;
						diaryInfo.id = info.did;
						diaryInfo.uid = info.uid;
						diaryInfo.oid = info.oid;
						diaryInfo.travelname = info.travelname;
						diaryInfo.longitude = info.longitude;
						diaryInfo.latitude = info.latitude;
						diaryInfo.username = info.username;
						diaryInfo.content = info.content;
						diaryInfo.create_at = info.create_at;
						diaryInfo.avatar_url = info.avatar_url;
						diaryInfo.comments = info.comments;
						diaryInfo.location = info.location;
						diaryInfo.google_static_map = info.google_static_map;
						footprints.diaries.add(diaryInfo);
					}
					// Reported even when the diary object has no entries, in which case
					// onProgressUpdate finds no new diaries to place.
					publishProgress(1);
				} else {
					// 没有数据
					publishProgress(0);
				}
			} else {
				// 加载失败
				publishProgress(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			publishProgress(-1);
		}
		return null;
	}
}
