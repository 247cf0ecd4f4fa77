/*
 * Builds a screen in code for one push notification. The launching intent's id, API key, title,
 * message and uri extras are read and logged. The title and message are shown centred above a
 * centred Ok button. Only the uri goes further: it is handed, with this activity, to a
 * NotificationClickListener, which uses the activity to start the view intent.
 */
package com.quararia.travel.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An activity to show simple notification details
 *
 */
public class NotificationDetailsActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        // Each extra is null when the intent lacks it; a null title or message shows as empty
        // text, and a null uri leaves the button inert.
        String notificationId = intent.getStringExtra("NOTIFICATION_ID");
        Log.d("00000", "notificationId=" + notificationId);
        String notificationApiKey = intent.getStringExtra("NOTIFICATION_API_KEY");
        Log.d("00000", "notificationApiKey=" + notificationApiKey);
        String notificationTitle = intent.getStringExtra("NOTIFICATION_TITLE");
        Log.d("00000", "notificationTitle=" + notificationTitle);
        String notificationMessage = intent.getStringExtra("NOTIFICATION_MESSAGE");
        Log.d("00000", "notificationMessage=" + notificationMessage);
        String notificationUri = intent.getStringExtra("NOTIFICATION_URI");
        Log.d("00000", "notificationUri=" + notificationUri);
        // The outer column fills the window, and the light grey background covers all of it.
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(0xffeeeeee);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 5, 5, 5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.setLayoutParams(layoutParams);
        TextView textView = new TextView(this);
        textView.setText(notificationTitle);
        // setTextSize takes sp units here, so the title is 18 sp and the message 14 sp.
        textView.setTextSize(18);
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding are in pixels, not dp, so their visual size varies with screen
        // density.
        params.setMargins(30, 30, 30, 0);
        textView.setLayoutParams(params);
        layout.addView(textView);
        TextView messageTextView = new TextView(this);
        messageTextView.setText(notificationMessage);
        messageTextView.setTextSize(14);
        messageTextView.setTextColor(0xff333333);
        messageTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(30, 10, 30, 20);
        messageTextView.setLayoutParams(params1);
        layout.addView(messageTextView);
        Button button = new Button(this);
        button.setText("Ok");
        // Pixel width; the button can still grow if its text needs more room.
        button.setWidth(100);
        button.setOnClickListener(new NotificationClickListener(this, notificationUri));
        // The horizontal wrapper with centre gravity is what centres the button across the
        // column's width.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(button);
        layout.addView(linearLayout);
        setContentView(layout);
    }

}
