/*
 * Starts registration on click, but only after the activity's checkInput returns true; otherwise
 * register is not called.
 */
package com.quararia.travel;

import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterClickListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        if (activity.checkInput())
            activity.register();
    }
}
