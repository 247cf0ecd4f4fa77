/*
 * Shows the first-run guide pages and starts the shared session manager with the analytics app id.
 * The six point views and the green and white drawables go to GuideViewGroup, and the start button
 * is handled by GuideClickListener.
 */
package com.quararia.travel;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.quararia.travel.session.OAuthCallback;
import com.quararia.travel.session.SessionManager;
import com.quararia.travel.session.SessionManagerHolder;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.view.GuideViewGroup;

public class GuideActivity extends Activity implements OAuthCallback {

    private Button startButton;
    private ImageView point1View, point2View, point3View, point4View,
            point5View, point6View;
    private GuideViewGroup guideGroup;

    @Override
    public void onBackPressed() {
        // super already finishes the activity by default, so the following finish is a second
        // request to close.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        SessionManager sessionManager = SessionManagerHolder.getInstance();
        // The callback is assigned before init, so this activity is already set as the
        // OAuthCallback when init runs.
        sessionManager.callback = this;
        sessionManager.init(this, AppConfig.analyticsAppId);

        point1View = (ImageView) findViewById(R.id.iv_point1);
        point2View = (ImageView) findViewById(R.id.iv_point2);
        point3View = (ImageView) findViewById(R.id.iv_point3);
        point4View = (ImageView) findViewById(R.id.iv_point4);
        point5View = (ImageView) findViewById(R.id.iv_point5);
        point6View = (ImageView) findViewById(R.id.iv_point6);
        guideGroup = (GuideViewGroup) findViewById(R.id.gvg);
        startButton = (Button) findViewById(R.id.bt_start);

        ImageView[] imageViews = new ImageView[] { point1View, point2View,
                point3View, point4View, point5View, point6View };
        // The views are passed as point1 to point6 in that order, with the green drawable first
        // and the white one second.
        guideGroup.setViewsAndResources(imageViews, new int[] {
                R.drawable.iv_point_green, R.drawable.iv_point_white });

        startButton.setOnClickListener(new GuideClickListener(this));

    }

}
