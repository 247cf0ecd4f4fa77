/*
 * Builds the custom info window shown over a footprint marker on the map. One inflated view is
 * reused for every marker and is filled from the marker's title and snippet. It has a button that
 * opens the diary at the marker's index. The title must hold an index, a username and an avatar
 * URL, separated by spaces.
 */
package com.quararia.travel;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.model.Marker;
import com.quararia.travel.app.App;
import com.quararia.travel.util.CommonUtils;

/**
 * 显示信息窗口
 */
final class FootprintsInfoWindowAdapter implements InfoWindowAdapter {

	final FootprintsActivity activity;

	/**
	 * Inflated once in the constructor and returned for every marker, so its child views are
	 * overwritten each time a window opens.
	 */
	private final View infoView; // 信息窗口
	private ImageView avatarView;
	private TextView usernameView;
	private TextView contentView;
	private ImageButton gotoButton;

	public FootprintsInfoWindowAdapter(final FootprintsActivity activity) {
		this.activity = activity;

		infoView = activity.getLayoutInflater().inflate(
				R.layout.map_tap_view, null);

		avatarView = (ImageView) infoView.findViewById(R.id.iv_avatar);
		usernameView = (TextView) infoView.findViewById(R.id.tv_username);
		contentView = (TextView) infoView.findViewById(R.id.tv_content);
		gotoButton = (ImageButton) infoView.findViewById(R.id.ib_goto);
		// Stores 48 dp converted to pixels, as text, in the avatar's content description; for
		// example, density 2.0 gives "96.0".
		avatarView.setContentDescription(String.valueOf(48.0F * App.density));
	}

	@Override
	public View getInfoWindow(final Marker marker) {

		// 根据Marker的title构建文本信息
		final String information = marker.getTitle();

		// 解析information字符串，获取标记序号，用户名，用户头像url等信息
		final int firstSpaceIndex = information.indexOf(" ");
		// Example: the title "3 Li Wei avatar.png" gives index "3", username "Li Wei" and avatar
		// URL "avatar.png"; only the first and last spaces split the title, so the username may
		// itself contain spaces.
		final int lastSpaceIndex = information.lastIndexOf(" ");
		final String index = information.substring(0, firstSpaceIndex);
		final String username = information.substring(firstSpaceIndex + 1,
				lastSpaceIndex);
		final String avatarUrl = information.substring(lastSpaceIndex + 1);
		activity.imageLoader.display(avatarUrl, avatarView, infoView, null,
				null);
		usernameView.setText(username);

		activity.faceSpanner.setText(contentView,
				CommonUtils.unescapeHtml(marker.getSnippet()), 1);
		// A new listener is made on each call and carries this marker's index, replacing the one
		// set for the previous marker.
		gotoButton.setOnClickListener(new FootprintsMarkerClickListener(this, index));
		return infoView;
	}

	@Override
	public View getInfoContents(final Marker marker) {
		return null;
	}

}
