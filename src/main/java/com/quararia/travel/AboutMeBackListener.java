/*
 * Closes the about screen when its back control is clicked, by calling finish on the
 * AboutMeActivity it holds.
 */
package com.quararia.travel;

import android.view.View;

final class AboutMeBackListener implements View.OnClickListener {
    final AboutMeActivity activity;
    
    AboutMeBackListener(AboutMeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
    	activity.finish();
    }

}
