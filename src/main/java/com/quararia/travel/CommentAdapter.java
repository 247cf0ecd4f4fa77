/*
 * Feeds the diary detail list: row 0 shows the open diary itself (author, text, photo, place,
 * route map, travel name, date, comment total), and every later row shows one comment from the
 * activity's comments list. The row count is the activity's commentCount, which includes a blank
 * placeholder at index 0, so list positions index comments directly. Row views are looked up again
 * on each getView call and kept in shared fields, which therefore point at the row bound last. The
 * header's click listeners read the activity's currentDiary when clicked.
 */
package com.quararia.travel;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.CommentBean;
import com.quararia.travel.util.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CommentAdapter extends BaseAdapter {
    final DiaryContentActivity activity;
    private TextView addressView;
    private View downLayout;
    private ImageView contentImage;
    private ImageView headerImage;
    private TextView contentView;
    private TextView dateView;
    private TextView replyerView;
    private TextView commentCountView;
    private TextView travelNameView;
    private TextView replyTimeView;
    private TextView replyContentView;
    private ImageView routeImage;
    private RelativeLayout topLayout;
    private TextView usernameView;
    private View upLayout;

    CommentAdapter(DiaryContentActivity activity) {
        this.activity = activity;
    }

    /**
     * There are no rows until a diary has loaded; after that the count is whatever the comment
     * callback stored in commentCount.
     */
    public final int getCount() {
        int i = 0;
        if (activity.currentDiary != null)
            i = activity.commentCount;
        return i;
    }

    public final Object getItem(int position) {
        return position;
    }

    public final long getItemId(int position) {
        return position;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, which is why the branches below clear images and toggle both halves'
        // visibility rather than assume a fresh layout.
        if (convertView == null)
            convertView = LayoutInflater.from(activity.activity).inflate(
                    R.layout.diary_content_item, null);
        this.upLayout = convertView.findViewById(R.id.ll_up);
        this.downLayout = convertView.findViewById(R.id.ll_down);
        this.upLayout.setEnabled(false);
        // Once a diary exists, any row but the first is a comment row; the first row is the diary
        // header.
        if ((position != 0) || (activity.currentDiary == null)) {
            // A commentCount of 1 means the list holds only the index-0 placeholder, so there is
            // no comment to bind.
            if (activity.commentCount != 1) {
                this.upLayout.setVisibility(View.GONE);
                this.downLayout.setVisibility(View.VISIBLE);
                this.replyerView = ((TextView) this.downLayout.findViewById(R.id.tv_replyer));
                this.replyTimeView = ((TextView) this.downLayout
                        .findViewById(R.id.tv_reply_time));
                this.replyContentView = ((TextView) this.downLayout
                        .findViewById(R.id.tv_reply_content));
                // Fields are read by position; the blank placeholder at index 0 is skipped because
                // row 0 takes the header branch.
                this.replyerView.setText(((CommentBean) activity.comments.get(position)).author);
                this.replyTimeView.setText(((CommentBean) activity.comments.get(position)).dateline);
                String fromSite = ((CommentBean) activity.comments.get(position)).from_site;
                String message = CommonUtils.unescapeHtml(((CommentBean) activity.comments.get(position)).message);
                SpannableString spannable = new SpannableString(message);
                // Replies start with the two-character reply prefix. Their target name gets a link
                // color, and for site "1" replies to an @ name the prefix is drawn as a logo.
                if (message.startsWith("回复")) {
                    // The lazy group stops at the first colon, so the match is the prefix, the
                    // target name and that colon.
                    Matcher matcher = Pattern.compile("(回复)(.*?)(:)").matcher(
                            message);
                    if (matcher.find()) {
                        String replyPrefix = matcher.group(0);
                        // Offsets count from the message start and skip the two prefix characters
                        // and the trailing colon: a match of prefix + "@abc" + ":" has length 7,
                        // so the span covers indexes 2 to 6, exactly "@abc".
                        spannable.setSpan(new LinkSpanStyle(this), 2,
                                replyPrefix.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (replyPrefix.startsWith("回复@")&& fromSite.equals("1")) {
                            Drawable drawable = activity.getResources().getDrawable(
                                    R.drawable.src_sina_logo);
                            // A drawable draws only inside its bounds, so the logo gets a square
                            // of height_16 pixels before it replaces characters 0 to 2, the
                            // prefix.
                            drawable
                                    .setBounds(
                                            0,
                                            0,
                                            activity.getResources().getDimensionPixelSize(
                                                    R.dimen.height_16),
                                            activity.getResources().getDimensionPixelSize(
                                                    R.dimen.height_16));
                            ImageSpan imageSpan = new ImageSpan(drawable);
                            spannable.setSpan(imageSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    // Replies never show the separate site logo view; for site "1" replies to an @
                    // name the logo is already inline.
                    this.downLayout.findViewById(R.id.iv_site_logo).setVisibility(View.GONE);
                } else {
                    // Non-replies from site "1" show the separate logo view instead; others hide it.
                    if (fromSite.equals("1"))
                        this.downLayout.findViewById(R.id.iv_site_logo).setVisibility(View.VISIBLE);
                    else
                        this.downLayout.findViewById(R.id.iv_site_logo).setVisibility(View.GONE);
                }
                // The spannable carrying the link and logo spans is passed, not the plain message
                // string.
                this.activity.faceSpanner.setText(this.replyContentView, spannable, 1);
            }
        } else {
            // Header row: only the upper half is shown, and its views are looked up from upLayout
            // each time.
            this.upLayout.setVisibility(View.VISIBLE);
            this.downLayout.setVisibility(View.GONE);
            this.topLayout = ((RelativeLayout) this.upLayout.findViewById(R.id.rl_top));
            this.addressView = ((TextView) this.upLayout.findViewById(R.id.tv_address));
            this.headerImage = ((ImageView) this.upLayout.findViewById(R.id.iv_header));
            this.usernameView = ((TextView) this.upLayout.findViewById(R.id.tv_username));
            this.contentView = ((TextView) this.upLayout.findViewById(R.id.tv_content));
            this.contentImage = ((ImageView) this.upLayout.findViewById(R.id.iv_content));
            this.routeImage = ((ImageView) this.upLayout.findViewById(R.id.iv_route));
            this.travelNameView = ((TextView) this.upLayout.findViewById(R.id.tv_travel_name));
            this.dateView = ((TextView) this.upLayout.findViewById(R.id.tv_date));
            this.commentCountView = ((TextView) this.upLayout.findViewById(R.id.tv_count_comment));
            // Sizes are stored as text in content descriptions: 48 scaled by App.density for the
            // avatar (96.0 at density 2), and the screen width for the photo and the map.
            this.headerImage.setContentDescription(48.0F * App.density + "");
            this.contentImage.setContentDescription(App.screenWidthF + "");
            this.routeImage.setContentDescription(App.screenWidthF + "");
            // New listeners are attached on every bind; each holds this adapter and reads
            // currentDiary only when clicked.
            this.topLayout.setOnClickListener(new OpenUserInfoClickListener(this));
            this.contentImage.setOnClickListener(new OpenImageClickListener(this));
            this.routeImage.setOnClickListener(new OpenMapRouteClickListener(this));
            activity.imageLoader.display(activity.currentDiary.avatar_url,
                    this.headerImage, parent, null, null);
            this.usernameView.getPaint().setFakeBoldText(true);
            this.usernameView.setText(activity.currentDiary.username);
            String content = activity.currentDiary.content;
            if ((content == null) || (content.equals("")))
                this.contentView.setVisibility(View.GONE);
            else {
                this.contentView.setVisibility(View.VISIBLE);
                String unescaped = CommonUtils.unescapeHtml(content);
                this.activity.faceSpanner.setText(this.contentView, unescaped, 1);
            }
            String picUrl = activity.currentDiary.pic_phone_616;
            if ((picUrl == null) || (picUrl.equals("")))
                {
                // The drawable is cleared as well as hidden, so a recycled row cannot show a photo
                // from an earlier binding.
                this.contentImage.setImageDrawable(null);
                this.contentImage.setVisibility(View.GONE);
            }
            else {
                this.contentImage.setVisibility(View.VISIBLE);
                activity.imageLoader.display(picUrl, this.contentImage, parent,
                        null, null);
            }
            String location = activity.currentDiary.location;
            // A place of "0" counts as no place; a place that is shown gets a leading space before
            // the text.
            if ((location.length() > 0) && (!location.equals("0"))) {
                this.addressView.setVisibility(View.VISIBLE);
                this.addressView.setText(" " + location);
            }
            else
                this.addressView.setVisibility(View.GONE);
            String staticMapUrl = activity.currentDiary.google_static_map;
            if ((staticMapUrl == null) || (staticMapUrl.equals(""))) {
                this.routeImage.setImageDrawable(null);
                this.routeImage.setVisibility(View.GONE);
            } else {
                this.routeImage.setVisibility(View.VISIBLE);
                activity.imageLoader.display(staticMapUrl, this.routeImage, parent,
                        null, null);
            }
            this.travelNameView.setText(activity.currentDiary.travelname);
            // A missing travel name, or the one fixed name checked here, stays plain text; any
            // other name is underlined, green, given a link background and opens the travel on
            // click.
            if ((activity.currentDiary.travelname == null)
                    || (activity.currentDiary.travelname.equals("新鲜事")))
                this.travelNameView.setText("新鲜事");
            else {
                this.travelNameView.setText(Html.fromHtml("<u>"
                        + activity.currentDiary.travelname + "</u>"));
                this.travelNameView.setTextColor(activity.getResources().getColor(
                        R.color.text_color_green));
                this.travelNameView.setBackgroundResource(R.drawable.tv_linked);
                this.travelNameView.setOnClickListener(new TravelLinkClickListener(
                        this));
            }
            this.dateView.setText(activity.currentDiary.create_at);
            // The comment total comes from the diary's comments string, which the comment callback
            // overwrites with the server's comment_count.
            this.commentCountView.setText(activity.currentDiary.comments);
        }
        return convertView;
    }
}
