/*
 * Feeds ShowImageActivity's pager with the prebuilt page views in activity.pageViews and starts an
 * image load for each page. A PagerImageLoadCallback hides the page's spinner when the load
 * finishes. Pages are the same View objects the activity holds, so destroyItem clears the image
 * before detaching the view, and instantiateItem returns the view itself for the identity check.
 */
package com.quararia.travel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quararia.travel.app.App;
import com.quararia.travel.util.ImageLoadCallback;

final class ImagePagerAdapter extends PagerAdapter {

	final ShowImageActivity activity;
	/**
	 * Both are overwritten on every instantiateItem call, so they refer to the last page the pager
	 * built, which may be a neighbour rather than the page on screen.
	 */
	private View currentView;
	private ImageView currentImage;

	ImagePagerAdapter(ShowImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		ImageView ivContent = (ImageView) ((View) object).findViewById(R.id.mtiv_content);
		ivContent.setImageDrawable(null);
		container.removeView((View) object);
	}

	@Override
	public final int getCount() {
		return activity.count;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		currentView = activity.pageViews.get(position);
		container.addView(currentView);
		currentImage = (ImageView) currentView.findViewById(R.id.mtiv_content);
		currentImage.setContentDescription(App.screenWidth + "");
		final ProgressBar pb = (ProgressBar) currentView.findViewById(R.id.pb);
		pb.setVisibility(View.VISIBLE);
		activity.imageLoader.display(activity.diaries.get(position).pic_phone_616, currentImage, container, new PagerImageLoadCallback(this, pb), null);

		return currentView;
	}
	
	@Override
	public final boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

}
