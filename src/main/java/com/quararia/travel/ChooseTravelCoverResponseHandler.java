/*
 * Parses one page of the cover list for ChooseTravelCoverActivity and adds each diary's non-empty
 * pic_phone_616 URL to the activity's covers. The JSON is walked through diarys, then diary, then
 * each entry's detail, and Gson maps each detail entry to a DiaryBean. A page that leaves covers
 * empty while more diaries remain moves page forward and calls loadCovers again, so empty pages
 * are passed over without any user action.
 */
package com.quararia.travel;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.util.ResultCallback;

import java.util.Map.Entry;
import java.util.Set;

final class ChooseTravelCoverResponseHandler implements ResultCallback {
    final ChooseTravelCoverActivity activity;
    
    ChooseTravelCoverResponseHandler(ChooseTravelCoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(String result) {
        if (result != null) {
            try {
                JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                String status = json.getAsJsonPrimitive("status").getAsString();
                // Only status "1" is handled; any other status goes straight to hiding the
                // progress bar and shows no message.
                if (status != null && status.equals("1")) {
                    JsonElement diarysElment = json.getAsJsonObject("diarys");
                    if (diarysElment != null) {
                        JsonObject diaryObject = ((JsonObject) diarysElment).getAsJsonObject("diary");
						for (Entry<String, JsonElement> entry : diaryObject.entrySet()) {
                            JsonElement diaryArryElement = entry.getValue();
                            Gson gson = new Gson();
                            Set<Entry<String, JsonElement>> set = diaryArryElement.getAsJsonObject().getAsJsonObject("detail").entrySet();
							for (Entry<String, JsonElement> entrySub : set) {
								DiaryBean db = gson.fromJson(entrySub.getValue().getAsJsonObject().toString(), DiaryBean.class);
								if (db.pic_phone_616 != null && !db.pic_phone_616.equals("")) {
									this.activity.covers.add(db.pic_phone_616);
								}
							}
                        }
                    }
                    // covers grows across pages, so coverCount is the running total and not this
                    // page's count; zero means no page so far has had a cover.
                    this.activity.coverCount = this.activity.covers.size();
                    if (this.activity.coverCount == 0) {
                        // page * 20 is compared with diary_count. For example, a diary_count of 45
                        // on page 2 gives 45 > 40, so page 3 is requested; on page 3, 45 > 60
                        // fails and the toast appears. A non-numeric diary_count throws and is
                        // caught below.
                        if (Integer.valueOf(this.activity.travel.diary_count).intValue() > this.activity.page * 20) {
                            this.activity.page++;
                            ChooseTravelCoverActivity.loadCovers(this.activity);
                        } else {
                            this.activity.showToast("没有可用封面");
                        }
                    } else {
                        this.activity.coverAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The progress bar is hidden on every path, including a null result.
        this.activity.progressBar.setVisibility(View.GONE);
    }

    
}
