/*
 * Builds the custom info window for map markers. The view is inflated once and reused: each
 * getInfoWindow call rebinds the avatar, name and content from the marker, and attaches a fresh
 * MarkerGotoClickListener for that marker's index.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.quararia.travel.app.App;
import com.quararia.travel.util.CommonUtils;

final class MapInfoWindowAdapter implements AMap.InfoWindowAdapter {
	final MapRouteActivity activity;
	private ImageView avatarView;
	private ImageButton gotoButton;
	private final View infoView;
	private TextView nameView;
	private TextView contentView;
	@Override
	public final View getInfoContents(final Marker marker) {
		// Returning null here lets the map use the complete view from getInfoWindow.
		return null;
	}

	@Override
	public final View getInfoWindow(final Marker marker) {
		// The title holds "<index> <username> <avatar url>"
		final String value = marker.getTitle();
		// The title is split on its first and last space, so the username may contain spaces but
		// the avatar value may not. For example, "5 ab cd x.png" gives key "5", username "ab cd"
		// and avatar "x.png".
		final int firstSpace = value.indexOf(" ");
		final int lastSpace = value.lastIndexOf(" ");
		final String key = value.substring(0, firstSpace);
		final String username = value.substring(firstSpace + 1, lastSpace);
		final String avatar = value.substring(lastSpace + 1);
		activity.imageLoader.display(avatar, avatarView, infoView, null, null);
		nameView.setText(username);
		activity.faceSpanner.setText(contentView,
				CommonUtils.unescapeHtml(marker.getSnippet()), 1);
		gotoButton.setOnClickListener(new MarkerGotoClickListener(this, key));
		return infoView;
	}
	public MapInfoWindowAdapter(final MapRouteActivity activity) {
		this.activity = activity;
        infoView = activity.getLayoutInflater().inflate(R.layout.map_tap_view, null);
		avatarView = (ImageView) infoView.findViewById(R.id.iv_avatar);
		nameView = (TextView) infoView.findViewById(R.id.tv_username);
		contentView = (TextView) infoView.findViewById(R.id.tv_content);
		gotoButton = (ImageButton) infoView.findViewById(R.id.ib_goto);
		// The content description carries 48 dp in pixels as text, for example "96.0" at density
		// 2.
		avatarView.setContentDescription(String.valueOf(
				48.0F * App.density));
	}
}
