/*
 * Shows the server's msg field as a toast after a praise request. A null result does nothing, JSON
 * that cannot be parsed is only logged, and a missing msg gives an empty toast.
 */
package com.quararia.travel;

import org.json.JSONException;
import org.json.JSONObject;

import com.quararia.travel.util.ResultCallback;

final class PraiseCallback implements ResultCallback {
    final DiaryContentActivity activity;
    
    PraiseCallback(DiaryContentActivity activity) {
        this.activity = activity;
    }
    
    public final void onResult(String result) {
        if (result != null)
            try {
                this.activity.showToast(new JSONObject(result).optString("msg"));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
    }
}
