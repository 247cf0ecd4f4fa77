/*
 * Renders the travel detail list from TravelContentActivity's diaries. Position 0 is the travel
 * header, rows whose bean has a null id are date separators, and the rest are diary entries with
 * text and an optional picture. Every row inflates one layout that holds all three sections, and
 * getView hides them all before showing the one the position needs, because a recycled view may
 * carry any section. Pictures go through the activity's shared image loader.
 */
package com.quararia.travel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.util.CommonUtils;

final class TravelContentAdapter extends BaseAdapter {
    final TravelContentActivity activity;
    /**
     * These view fields are reassigned on every getView call and only refer to the row being bound
     * during that call; they keep no per-row state.
     */
    private View headerLayout;
    private TextView dateFlagText;
    private View footerLayout;
    private ImageView coverImage;
    private Button alterButton;
    private TextView creatorText;
    private TextView dateRangeText;
    private TextView diaryCountText;
    private ImageView routeImage;
	private ImageView contentImage;
	private TextView contentText;
	private TextView dateText;
	private TextView commentCountText;

    TravelContentAdapter(TravelContentActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final int getCount()
    {
        // rowCount rather than diaries.size(), so rows count only once a page has finished
        // parsing.
        return activity.rowCount;
    }

    public final Object getItem(int position)
    {
        return position;
    }

    public final long getItemId(int position)
    {
        return position;
    }

    public final int getItemViewType(int position)
    {
        if(activity.diaries.get(position).getId() == null)
            return 1;
        else
            return 0;
    }

    public final View getView(final int position, View convertView, final ViewGroup parent)
    {

    	if (convertView == null) {
    		convertView = activity.getLayoutInflater().inflate(R.layout.travel_content_item, null);
    	}
        headerLayout = convertView.findViewById(R.id.ll_up);
		dateFlagText = (TextView) convertView.findViewById(R.id.tv_date_flag);
		footerLayout = convertView.findViewById(R.id.ll_down);
		// Listeners are cleared because only the header branch sets them, and a view recycled from
		// position 0 would otherwise keep them.
		headerLayout.setOnClickListener(null);
		dateFlagText.setOnClickListener(null);
		headerLayout.setVisibility(View.GONE);
		dateFlagText.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		
		// Position 0 is the header whatever bean sits there; TravelDetailLoadTask adds a
		// placeholder bean first, so real rows start at index 1.
		if(position == 0)
        {
        	headerLayout.setVisibility(View.VISIBLE);
        	coverImage = (ImageView) headerLayout.findViewById(R.id.iv_cover);
        	alterButton = (Button) headerLayout.findViewById(R.id.bt_alter_travel);
			creatorText = (TextView) headerLayout.findViewById(
					R.id.tv_travel_creater);
			dateRangeText = (TextView) headerLayout.findViewById(
					R.id.tv_date_range);
			diaryCountText = (TextView) headerLayout.findViewById(
					R.id.tv_diary_count);
			routeImage = (ImageView) headerLayout.findViewById(R.id.iv_roadmap);
			// The cover's content description holds 100 dp in pixels as text; for example, density
			// 2.0 gives "200.0". The route image gets the screen width the same way.
			coverImage.setContentDescription(100.0f * App.density +"");
			routeImage.setContentDescription(App.screenWidth+"");
			// Only the organizer gets a working edit button; for other users no listener is set
			// here.
			if(activity.travelBean.organizer_id.equals(activity.userId)){
				alterButton.setOnClickListener(new AlterTravelClickListener(this));
			}
			String url ;
			// pic is used when it is non-empty; otherwise cover is used, even if it is empty or
			// null.
			if(activity.travelBean.pic != null && !activity.travelBean.pic.equals("")){
				url = activity.travelBean.pic;
			}else{
				url = activity.travelBean.cover;
			}
			activity.imageLoader.display(url, coverImage, parent, null, null);
			creatorText.setText(activity.travelBean.organizer);
			dateRangeText.setText(activity.travelBean.start_date + " - "
					+ activity.travelBean.end_date + " " + activity.travelBean.days + "天");
			diaryCountText.setText(activity.travelBean.diary_count + "篇");
			if (activity.staticMapUrl != null && !activity.staticMapUrl.equals("")) {
				routeImage.setVisibility(View.VISIBLE);
				activity.imageLoader.display(activity.staticMapUrl, routeImage, parent, null, null);
			} else {
				routeImage.setVisibility(View.GONE);
			}
			routeImage.setOnClickListener(new MapRouteClickListener(this));
        }else{
       		DiaryBean bean = activity.diaries.get(position);
        	// Date separator rows show only date_flag; TravelDetailLoadTask creates them with that
        	// field alone set.
        	if(bean.getId() == null){
        		dateFlagText.setVisibility(View.VISIBLE);
        		dateFlagText.setText(bean.date_flag);
        	}else{
        		footerLayout.setVisibility(View.VISIBLE);
        		contentImage = (ImageView) footerLayout.findViewById(R.id.iv_content);
        		contentImage.setContentDescription(App.screenWidth + "");
        		contentText = (TextView) footerLayout.findViewById(R.id.tv_content);
				dateText = (TextView) footerLayout.findViewById(R.id.tv_date);
				commentCountText = (TextView) footerLayout.findViewById(
						R.id.tv_comment_count);
				ProgressBar progressBar = (ProgressBar) footerLayout.findViewById(R.id.pb_loading);
				// Reset to 0 so a recycled row does not start from the previous picture's
				// progress.
				progressBar.setProgress(0);
        		String content = bean.content;
        		if (content == null || content.equals("")) {
					contentText.setVisibility(View.GONE);
				} else {
					contentText.setVisibility(View.VISIBLE);
					// HTML entities are unescaped first, then faceSpanner sets the result into
					// contentText with the flag 1.
					activity.faceSpanner.setText(contentText, CommonUtils.unescapeHtml(content), 1);
				}
        		dateText.setText(bean.create_at);
        		commentCountText.setText(bean.comments);
        		String pic = bean.pic_phone_616;
				if (pic != null && !pic.equals("")) {
					progressBar.setVisibility(View.VISIBLE);
					contentImage.setVisibility(View.VISIBLE);
					// With both dimensions known, the view is sized before loading so the picture
					// keeps its aspect ratio at the screen width minus 16 dp. For example, a 720
					// px screen at density 2.0 gives a width of 688, and a 1376 by 1000 picture
					// then has a zoom of 0.5 and a height of 500. Without dimensions, the view
					// matches the parent width and wraps its height.
					if(bean.pic_w!=null && bean.pic_h!=null){
						float originHeight = Float.valueOf(bean.pic_h);
						float originWidth = Float.valueOf(bean.pic_w);
						int width = (int) (App.screenWidth - 16 * App.density);
						float zoom = width / originWidth;
						int height = (int) (originHeight * zoom);
						contentImage.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
					}else{
						contentImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					}
					activity.imageLoader.display(pic, contentImage, parent, new ItemImageLoadCallback(this, progressBar), new ImageProgressCallback(this, progressBar));
				} else {
					progressBar.setVisibility(View.GONE);
					contentImage.setVisibility(View.GONE);
					// The drawable is cleared so a recycled row does not keep showing its previous
					// picture.
					contentImage.setImageDrawable(null);
				}
			}
        }
        
        return convertView;
    }

}
