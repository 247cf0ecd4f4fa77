package com.quararia.travel;

import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
    final RegisterActivity activity;

    RegisterClickListener(RegisterActivity paramRegisterActivity) {
        activity = paramRegisterActivity;
    }

    /**
     * Registration is submitted only when checkInput accepts the form.
     */
    public final void onClick(View paramView) {
        if (activity.checkInput())
            activity.register();
    }
}
