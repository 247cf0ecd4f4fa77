/*
 * Shows a user's profile: avatar, name, city, a top image and four count buttons for diaries,
 * travels, follows and fans. onCreate takes the viewed user from a DiaryBean, a TravellerBean, a
 * uid extra or the logged-in session, then starts MemberInfoTask. For any other user it also shows
 * follow and message and starts BothInterestTask. The top image path is kept in preferences under
 * userTopPathPrefKey; onResume reloads it every time, and onActivityResult replaces it with a
 * picked or captured image. Follow taps start AddInterestTask or RemoveInterestTask and lock the
 * button, and setFollowCount unlocks it and reloads the counts.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.bean.TravellerBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;
import com.quararia.travel.view.RecyclingBitmapDrawable;

import java.io.File;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Builds a count button's two-line label: the text, a line break, then the count in bold
	 * green, parsed as HTML. Html.fromHtml turns the br into "\n", and onClick reads the count
	 * back after that character; for example ("Fans", "12") reads back as "12".
	 */
	static Spanned buildCountText(String text, String count) {
		StringBuilder countText = new StringBuilder();
		countText.append(text);
		countText.append("<br><font color=#829A3C><b>");
		countText.append(count);
		countText.append("</b></font>");
		return Html.fromHtml(countText.toString());
	}

	private Button alterInfoButton;
	private DiaryBean diaryBean;

	Button diaryCountButton;
	Button fansCountButton;
	Button followButton;
	Button followCountButton;
	private Button footprintsButton;
	/**
	 * Fixed file path under storageDir, set in onCreate; a request 200 result reads the image from
	 * here.
	 */
	String tempImagePath;

	Handler handler = new HeaderResizeHandler(this);
	ImageView topImageView;

	private View.OnTouchListener touchListener = new HeaderDragListener(this);

	Button travelCountButton;
	private ImageButton backButton;
	private Button indexButton;
	private Button messageButton;
	private View scrollView;
	private TravellerBean travellerBean;

	/**
	 * The profile being shown. It is compared with userId to choose between own-profile and
	 * other-user behaviour, and onCreate and onResume both call equals on it.
	 */
	String viewedUserId;

	TextView usernameView;
	TextView cityView;
	/**
	 * Sizes topImageView to topImageHeight and a width taken from the image's aspect, then sets
	 * the decoded bitmap and caches it in imageLoader. An empty path uses the bundled src_user_top
	 * drawable, and a path whose file is missing falls back to that drawable and blanks the
	 * preference. On OutOfMemoryError it frees memory and calls itself again with the same path.
	 * The return value is always null.
	 */
	private Object loadTopImage(String path) {
		try {
			if(path.equals("")){
				//default top image
				BitmapFactory.Options options=new BitmapFactory.Options();
	            // inJustDecodeBounds fills only outWidth and outHeight and does not allocate a
	            // bitmap.
	            options.inJustDecodeBounds=true;
	            BitmapFactory.decodeResource(getResources(), R.drawable.src_user_top,options);
	            // Width is scaled so the image height maps to topImageMaxHeight, and is never narrower
	            // than App.screenWidth. For example, 1000x750 with topImageMaxHeight 400 gives a ratio of 1.875
	            // and a width of 533.
	            double heightRatio=((double)options.outHeight)/topImageMaxHeight;
	            double actualWidth=  options.outWidth/heightRatio;
	            int topWidth = (int) (actualWidth);
				if (topWidth < App.screenWidth) {
					topWidth  =  App.screenWidth;
				}
				topImageView.setLayoutParams(new LinearLayout.LayoutParams(topWidth , topImageHeight));
				RecyclingBitmapDrawable recyclingBitmapDrawable = new RecyclingBitmapDrawable(getResources(),BitmapFactory.decodeResource(getResources(), R.drawable.src_user_top));
				topImageView.setImageDrawable(recyclingBitmapDrawable);
				imageLoader.cacheBitmap("2130837789", recyclingBitmapDrawable);
			}else if (new File(path).exists()) {
	            BitmapFactory.Options options=new BitmapFactory.Options();
	            options.inJustDecodeBounds=true;
	            BitmapFactory.decodeFile(path, options);
	            double imageWidth = (double)options.outWidth;
	            double imageHeight = (double)options.outHeight;
	            // be is the power-of-two sample size; inSampleSize is left at its default when no
	            // halving is needed. With a screenWidth of 720 the limit is 777,600 pixels, so a
	            // 2000x1500 image (3,000,000) halves once to 1000x750 (750,000), giving a be of 2.
	            int be=1;
	            // halve the sample until the image fits within 1.5 screens of pixels
	            while(imageWidth*imageHeight>App.screenWidth*App.screenWidth*1.5)
	            {
	            	imageWidth/=2;imageHeight/=2;be*=2;
	            	options.inSampleSize=be;
	            }
	            // The ratio uses the sampled size. For example, 1000x500 with a topImageMaxHeight
	            // of 320 gives a ratio of 1.5625 and a width of 640, which is widened to 720 when
	            // screenWidth is 720.
	            double heightRatio=imageHeight/topImageMaxHeight;
	            double actualWidth=  imageWidth/heightRatio;
	            int topWidth = (int) (actualWidth);
				if (topWidth < App.screenWidth) {
					topWidth  =  App.screenWidth;
				}
				topImageView.setLayoutParams(new LinearLayout.LayoutParams(topWidth , topImageHeight));
				// The second decode returns pixels because inJustDecodeBounds is now false, and it
				// keeps the inSampleSize chosen in the loop.
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inJustDecodeBounds = false;
				RecyclingBitmapDrawable bd = new RecyclingBitmapDrawable(getResources(),BitmapFactory.decodeFile(path, options));
				topImageView.setImageDrawable(bd);
				imageLoader.cacheBitmap(path, bd);
				return null;
			}else{
				// A saved path whose file is gone shows the default image and blanks the
				// preference, so later resumes go straight to the default.
				loadTopImage("");
				saveString(AppConfig.userTopPathPrefKey, "");
			}
		} catch (OutOfMemoryError e) {
			// The current drawable and the loader's memory cache are dropped to free space before
			// the same path is tried again.
			topImageView.setImageDrawable(null);
			imageLoader.clearMemoryCache();
			return loadTopImage(path);
		}
		return null;
	}

	/**
	 * Only RESULT_OK matters. Request 100 brings a content Uri in data, request 200 uses the file
	 * at tempImagePath, and both load the image and save its path to preferences.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 100 || requestCode == 200) {
				if (requestCode == 100) {
					String filePath = null;
					Uri imageUri = data.getData();
					// The Uri is resolved to a file path through the MediaStore DATA column of the
					// cursor's first row.
					Cursor cursor = getContentResolver().query(imageUri, null,
							null, null, null);
					cursor.moveToFirst();
					filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					loadTopImage(filePath);
					saveString(AppConfig.userTopPathPrefKey, filePath);
				} else {
					// The image at tempImagePath is shown, then copied into
					// TravelDiary/image_cache under storageDir, named by the path's hashCode. The
					// saved preference points at this copy, not at the fixed temp path that every
					// request 200 reads from.
					String filePath = tempImagePath;
					loadTopImage(filePath);
					String fakeFileName = filePath.hashCode() + "";
					String concretePath = storageDir + "TravelDiary/image_cache/"+fakeFileName;
					CommonUtils.copyFile(new File(filePath), storageDir + "TravelDiary/image_cache", fakeFileName);
					saveString(AppConfig.userTopPathPrefKey, concretePath);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Each field is checked with its own if. The four count buttons return early, with a toast,
	 * when their count reads 0.
	 */
	@Override
	public void onClick(View view) {
		if (view == backButton) {
			onBackPressed();
		}
		if(view == indexButton){
			// A sessionCount of 0 opens MyActivityGroup with the count in the action, for example
			// "0,"; otherwise IndexActivity opens. CLEAR_TOP together with SINGLE_TOP brings an
			// existing instance forward and removes the screens above it.
			if (AppConfig.sessionCount == 0) {
	            Intent intent = new Intent(this, MyActivityGroup.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	            intent.setAction(AppConfig.sessionCount+"," );
	            startActivity(intent);
	        }else{
	           Intent intent = new Intent(this, IndexActivity.class);
	           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	           intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	           startActivity(intent);
	        }
		}
		if (view == topImageView) {
			Dialog listDialog = DialogUtils.showListDialog(this.activity, "选择图片",
					new String[] { "手机相册", "手机拍照" });
			ListView lv = (ListView) listDialog.findViewById(R.id.lv_content);
			lv.setOnItemClickListener(new ImagePickListener(this, listDialog));
		}
		if (view == alterInfoButton) {
			Intent intent = new Intent(this,AlterUserInfosActivity.class);
			startActivity(intent);
		}
		if (view == followButton) {
			// canFollow stops a second tap while a change is pending; setFollowCount sets it true
			// again. The label flips at once, and the old label picks between the add task and the
			// remove task.
			if (canFollow) {
				canFollow = false;
				if (followButton.getText().equals("关注")) {
					followButton.setText("取消关注");
					new AddInterestTask(this).execute(new Void[0]);
				} else {
					followButton.setText("关注");
					new RemoveInterestTask(this).execute(new Void[0]);
				}
			} else {
				showToast("请稍等");
			}
		}
		if (view == messageButton) {
			View[] views = DialogUtils.showPublishDialog(this.activity, "写信",
					"输入私信内容", this.defaultMessage);
			// views[0] is the message input and views[1] the submit button; both go to
			// SendMessageClickListener.
			final EditText editText = (EditText) views[0];
			Button submitButton = (Button) views[1];
			submitButton.setOnClickListener(new SendMessageClickListener(this,
					editText));
		}
		if (view == diaryCountButton) {
			// The count is the text after the first "\n" that buildCountText produces; a "0" there
			// shows a toast instead of opening the list. Without a "\n", indexOf gives -1 and the
			// whole text is compared.
			String diaryCountText = this.diaryCountButton.getText().toString();
			int start = diaryCountText.indexOf("\n");
			if (diaryCountText.substring(start + 1).equals("0")) {
				showToast("没有笔记");
				return;
			}
			Intent diaryListIntent = new Intent(this.activity,
					DiaryListActivity.class);
			diaryListIntent.putExtra("userId", this.viewedUserId);
			diaryListIntent.putExtra("username", this.usernameView.getText()
					.toString());
			this.startActivity(diaryListIntent);
		}
		// Same count check as above, opening TravelListActivity for the viewed user.
		if (view == travelCountButton) {
			String travelCountText = this.travelCountButton.getText().toString();
			int start = travelCountText.indexOf("\n");
			if (travelCountText.substring(start + 1).equals("0")) {
				showToast("没有旅行");
				return;
			}
			Intent travelListIntent = new Intent(this.activity,
					TravelListActivity.class);
			travelListIntent.putExtra("userId", this.viewedUserId);
			travelListIntent.putExtra("username", this.usernameView.getText()
					.toString());
			this.startActivity(travelListIntent);
		}
		if (view == followCountButton) {
			String followCountText = this.followCountButton.getText()
					.toString();
			// Same parsing as the diary button; the type extra tells TravellerListActivity which
			// list this is, "gz" here and "fs" for the fans button.
			int start = followCountText.indexOf("\n");
			if (followCountText.substring(start + 1).equals("0")) {
				showToast("没有关注");
				return;
			}
			Intent travellerListIntent = new Intent(this.activity,
					TravellerListActivity.class);
			travellerListIntent.putExtra("userId", this.viewedUserId);
			travellerListIntent.putExtra("type", "gz");
			travellerListIntent.putExtra("username", this.usernameView.getText()
					.toString());
			this.startActivity(travellerListIntent);
		}
		if (view == fansCountButton) {
			String fansCountText = this.fansCountButton.getText().toString();
			int start = fansCountText.indexOf("\n");
			if (fansCountText.substring(start + 1).equals("0")) {
				showToast("没有粉丝");
				return;
			}
			Intent travellerListIntent = new Intent(this.activity,
					TravellerListActivity.class);
			travellerListIntent.putExtra("userId", this.viewedUserId);
			travellerListIntent.putExtra("type", "fs");
			travellerListIntent.putExtra("username", this.usernameView.getText()
					.toString());
			this.startActivity(travellerListIntent);
		}
		if(view == footprintsButton){
			// FootprintsActivity opens only when getNetworkType does not return -1; otherwise the
			// tap does nothing.
			int networkType = CommonUtils.getNetworkType(this);
			if(networkType != -1){
				Intent intent = new Intent(this.activity,FootprintsActivity.class);
				intent.putExtra("userId", this.viewedUserId);
				startActivity(intent);
			}
		}
	}

	String defaultMessage = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		tempImagePath = storageDir + "TravelDiary/temp.jpg";
		// db and tb are Parcelable extras; onCreate uses the DiaryBean first and the TravellerBean
		// only when no DiaryBean was sent.
		this.diaryBean = getIntent().getParcelableExtra("db");
		this.travellerBean = getIntent().getParcelableExtra("tb");
		this.viewedUserId = getIntent().getStringExtra("uid");
		this.backButton = (ImageButton) findViewById(R.id.ib_back);
		indexButton = (Button)findViewById(R.id.bt_index);
		this.scrollView = findViewById(R.id.sv);
		this.topImageView = (ImageView) findViewById(R.id.iv_top);
		this.avatarView = (ImageView) findViewById(R.id.avatar);
		// The avatar's content description holds 80 * density as text, for example "160.0" at a
		// density of 2.
		avatarView.setContentDescription((80.0F*App.density)+"");
		this.usernameView = (TextView) findViewById(R.id.td_username);
		this.cityView = (TextView) findViewById(R.id.tv_city);
		this.alterInfoButton = (Button) findViewById(R.id.bt_alter);
		this.followButton = (Button) findViewById(R.id.bt_follow);
		this.messageButton = (Button) findViewById(R.id.bt_codewords);
		this.diaryCountButton = (Button) findViewById(R.id.bt_diaries);
		this.travelCountButton = (Button) findViewById(R.id.bt_travels);
		this.followCountButton = (Button) findViewById(R.id.bt_follows);
		this.fansCountButton = (Button) findViewById(R.id.bt_fans);
		// All counts start at "0", so the labels and the zero checks in onClick work before any
		// data arrives.
		this.diaryCountButton.setText(buildCountText("笔记", "0"));
		this.travelCountButton.setText(buildCountText("旅行", "0"));
		this.followCountButton.setText(buildCountText("关注", "0"));
		this.fansCountButton.setText(buildCountText("粉丝", "0"));
		this.footprintsButton = (Button) findViewById(R.id.bt_my_footprints);
		// The viewed user comes from, in order: a DiaryBean, a TravellerBean that also fills the
		// counts, no uid extra meaning the logged-in session user, or a uid extra with a user_name
		// extra.
		if (this.diaryBean != null) {
			imageLoader.display(this.diaryBean.avatar_url, this.avatarView, null, null, null); 
			this.usernameView.setText(this.diaryBean.username);
			this.viewedUserId = this.diaryBean.uid;
		} else if (this.travellerBean != null) {
			imageLoader.display(this.travellerBean.avatar_url, this.avatarView, null, null, null); 
			this.usernameView.setText(this.travellerBean.getUsername());
			this.viewedUserId = this.travellerBean.getUid();
			this.diaryCountButton.setText(buildCountText("笔记",
					this.travellerBean.diary_number));
			this.travelCountButton.setText(buildCountText("旅行",
					this.travellerBean.travel_number));
			this.followCountButton.setText(buildCountText("关注",
					this.travellerBean.interest_number));
			this.fansCountButton.setText(buildCountText("粉丝",
					this.travellerBean.follower_number));

		} else if (this.viewedUserId == null) {
			this.viewedUserId = userId;
			this.usernameView.setText(userName);
			String cityText = user.u_user_city;
			// One fixed city value is shown as empty text, and a null city leaves the view
			// unchanged.
			if (cityText != null){
				if(cityText.equals("未知")){
					cityText = "";
				}
				this.cityView.setText(cityText);
			}
			// Each count missing from the session user falls back to "0".
			String diaryCountText = user.u_diary_count;
			if (diaryCountText == null){
				diaryCountText = "0";
			}
			this.diaryCountButton.setText(buildCountText("笔记",
					diaryCountText));
			String travelCountText = user.u_travel_count;
			if (travelCountText == null){
				travelCountText = "0";
			}
			this.travelCountButton.setText(buildCountText("旅行",
					travelCountText));
			String followCountText = user.u_attention_count;
			if (followCountText == null){
				followCountText = "0";
			}
			this.followCountButton.setText(buildCountText("关注",
					followCountText));
			String fansCountText = user.u_fans_count;
			if (fansCountText == null){
				fansCountText = "0";
			}
			this.fansCountButton.setText(buildCountText("粉丝",
					fansCountText));
		} else {
			String username = getIntent().getStringExtra("user_name");
			this.usernameView.setText(username);
			// The avatar URL is built from serverBaseUrl and the uid, and is loaded only for
			// another user; onResume shows the user's own avatar.
			String url = AppConfig.serverBaseUrl + "uc_server/avatar.php?uid=" + this.viewedUserId + "&size=middle";
			if (!this.viewedUserId.equals(userId)) {
				imageLoader.display(url, this.avatarView, null, null, null); 
			}
		}
		this.backButton.setOnClickListener(this);
		this.indexButton.setOnClickListener(this);
		this.alterInfoButton.setOnClickListener(this);
		this.followButton.setOnClickListener(this);
		this.messageButton.setOnClickListener(this);
		this.diaryCountButton.setOnClickListener(this);
		this.travelCountButton.setOnClickListener(this);
		this.followCountButton.setOnClickListener(this);
		this.fansCountButton.setOnClickListener(this);
		this.footprintsButton.setOnClickListener(this);
		this.topImageView.setOnClickListener(this);
		this.scrollView.setOnTouchListener(this.touchListener);
		// MemberInfoTask runs for every profile, the user's own included.
		new MemberInfoTask(this).execute(new Void[0]);
		if (!this.viewedUserId.equals(userId)) {
			// Editing is hidden and follow and message are shown for
			// other users.
			this.alterInfoButton.setVisibility(View.GONE);
			this.followButton.setVisibility(View.VISIBLE);
			this.messageButton.setVisibility(View.VISIBLE);
			// For other users the follow button starts locked and answers every tap with a wait
			// toast until canFollow becomes true again.
			this.canFollow = false;
			new BothInterestTask(this).execute(new Void[0]);
		}
	}
	
	/**
	 * Field initializers run at construction, before onCreate, so App.screenHeight must already be set.
	 * loadTopImage uses both values.
	 */
	int topImageMaxHeight = (int)(App.screenHeight/2.5);
	int topImageHeight = (int)(App.screenHeight/5.0F);

	private ImageView avatarView = null;
	/**
	 * Guards follow taps; it is false while a follow change or the first follow check is pending.
	 */
	boolean canFollow = true;

	/**
	 * Lets the follow button be used again once a follow task is done and reloads the counts; the
	 * tasks call it off the UI thread, so the reload starts on the UI thread.
	 */
	void setFollowCount() {
		canFollow = true;
		runOnUiThread(new Runnable() {
			public void run() {
				new MemberInfoTask(UserInfoActivity.this).execute(new Void[0]);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		String topImagePath = preferences.getString(AppConfig.userTopPathPrefKey,"");
		loadTopImage(topImagePath);
		// On the user's own profile the city is shown as stored, without the blanking done in
		// onCreate. The memory cache is cleared before the avatar is displayed again from
		// avatarUrl.
		if (viewedUserId.equals(userId)) {
			String cityText = user.u_user_city;
			if (cityText != null){
				this.cityView.setText(cityText);
			}
			this.imageLoader.clearMemoryCache();
			imageLoader.display(avatarUrl, this.avatarView, null, null, null); 
		}
	}
}
