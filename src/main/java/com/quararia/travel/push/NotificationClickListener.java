/*
 * Click handler for the details screen's Ok button that opens the notification's link in a viewing
 * app, but only when it begins with http:, https:, tel: or geo:; a null, empty or other value
 * makes the click do nothing.
 */
package com.quararia.travel.push;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class NotificationClickListener implements android.view.View.OnClickListener {

    final NotificationDetailsActivity activity;
    private final String uri;

    NotificationClickListener(NotificationDetailsActivity activity, String uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    public final void onClick(View view) {
        // The scheme match is case sensitive, so a link starting "HTTP:" is ignored.
        if (uri != null && uri.length() > 0 && (uri.startsWith("http:") || uri.startsWith("https:") || uri.startsWith("tel:") || uri.startsWith("geo:"))) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(uri)));
        }
    }

}
