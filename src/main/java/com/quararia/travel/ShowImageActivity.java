/*
 * Shows one diary image, or pages through a list of diary images, with buttons for previous and
 * next, a thumbnail grid, commenting, opening the diary's travel and downloading the original
 * picture. onCreate filters the incoming list to items that have a display image and finds the
 * start page. It then shows either a single zoomable view or a ViewPager with one inflated page
 * per image. diary is the entry that comment, travel and download act on; in pager mode it is
 * reset to the item on the start page. The grid is opened for result with request code 10, and its
 * result code can move the pager. On back, this screen returns resultPosition as its own result
 * code.
 */
package com.quararia.travel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quararia.travel.app.App;
import com.quararia.travel.bean.DiaryBean;
import com.quararia.travel.util.DialogUtils;
import com.quararia.travel.view.MultiTouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowImageActivity extends BaseActivity implements View.OnClickListener {

	DiaryBean diary;
	@SuppressWarnings("rawtypes")
	ArrayList<DiaryBean> diaries;
	@SuppressWarnings("rawtypes")
	ArrayList<View> pageViews = new ArrayList<View>();
	private ViewPager viewPager;
	TextView titleView;
	private ImagePagerAdapter pagerAdapter;
	/**
	 * Index of the current page within the filtered diaries list.
	 */
	int position = 0;

	/**
	 * Number of images left after filtering; 0 or 1 selects the single-view layout.
	 */
	int count = 0;

	// 当此页面销毁后回到上一页面时的位置
	int resultPosition = 0;

	private ImageButton backButton;
	private ImageButton gridButton;
	ImageButton previousButton;
	ImageButton nextButton;
	private ImageButton commentButton;
	ImageButton travelButton;
	private ImageButton moreButton;

	EditText commentInput;
	Button commentSubmitButton;

	private MultiTouchImageView imageView;

	/**
	 * 获取sd卡可用空间
	 * 
	 * @return 可用字节数，sd卡不可用时返回-1
	 */
	public static long getAvailableSdSize() {
		// Returns -1 when external storage is not mounted; otherwise free blocks times block size,
		// e.g. 1000 blocks of 4096 bytes give 4,096,000. Both factors are long, so a large card
		// does not overflow int.
		long available = -1;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			StatFs sf = new StatFs(Environment.getExternalStorageDirectory()
					.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			available = availCount * blockSize; // available
		}
		return available;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	void sendComment(String content) {
		Dialog dialog = DialogUtils.showMessageDialog(activity, "正在发送评论...");
		// The user may dismiss the progress dialog while waiting; the callback still receives it.
		dialog.setCancelable(true);
		HashMap map = new HashMap();
		map.put("method_name", "commentDiary");
		map.put("uid", userId);
		map.put("did", diary.getId());
		map.put("content", content);
		apiClient.request(map, new CommentResultCallback(this, dialog));
	}

	// 将当前图片的原图下载到sd卡
	void downloadOriginalImage() {
		String pic_phone_org = diary.pic_phone_org;
		if (getAvailableSdSize() == -1) {
			showToast("SD卡不可用");
		} else {
			File sdDir = Environment.getExternalStorageDirectory();
			String dirPath = sdDir + "/TravelDiary/download";
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name comes from the hash of the original-image string, so the same picture
			// always maps to the same file and a second request is reported as already present.
			// The hash can be negative, giving a name like -12345.jpg.
			File file = new File(dirPath + "/" + pic_phone_org.hashCode() + ".jpg");
			if (file.exists()) {
				showToast("图片已经存在");
			} else {
				showToast("开始下载...");
				new ImageDownloadTask(this, pic_phone_org, file).execute();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10 is the thumbnail grid. RESULT_OK (-1) means the grid was left with back and
		// the page stays; any other code is taken as the page index to show.
		if (requestCode == 10) {
			if (resultCode != RESULT_OK) {
				position = resultCode;
				viewPager.setCurrentItem(resultCode);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The caller receives resultPosition as the result code, not a standard result constant.
		setResult(resultPosition);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == gridButton) {
			Intent intent = new Intent(activity,
					ShowImageThumbnailActivity.class);
			// Without a list, the grid gets a one-item list holding the current diary.
			if (diaries == null) {
				ArrayList list = new ArrayList();
				list.add(diary);
				intent.putParcelableArrayListExtra("list", list);
			} else {
				intent.putParcelableArrayListExtra("list", diaries);
			}
			startActivityForResult(intent, 10);
		} else if (v == previousButton) {
			viewPager.setCurrentItem(position - 1);
		} else if (v == nextButton) {
			viewPager.setCurrentItem(position + 1);
		} else if (v == commentButton) {
			// A userId of "0" cannot comment and only gets a login notice.
			if (!userId.equals("0")) {
				// 弹出发表评论的对话框
				View[] views = DialogUtils.showPublishDialog(activity,
						"发表评论", "输入评论内容", "");
				commentInput = (EditText) views[0];
				commentSubmitButton = (Button) views[1];
				commentSubmitButton.setOnClickListener(new CommentSubmitListener(this));
			} else {
				showToast("请登录后操作");
			}
		} else if (v == travelButton) {
			Intent intent = new Intent(activity, TravelContentActivity.class);
			intent.putExtra("travel_name", diary.travelname);
			intent.putExtra("oid", diary.oid);
			startActivity(intent);
		} else if (v == moreButton) {
			PopupWindow pw = DialogUtils.showPopupList(activity, v, new String[] { "下载原图" });
			ListView lv = (ListView) pw.getContentView().findViewById(R.id.lv_pw);
			lv.setOnItemClickListener(new ImageMenuItemListener(this, pw));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		diary = getIntent().getParcelableExtra("db");
		@SuppressWarnings("rawtypes")
		ArrayList list = getIntent().getParcelableArrayListExtra("list");
		if (list != null) {

			/*
			 * 先将列表中pic_phone_616字段为空的图片数据去掉
			 */
			diaries = new ArrayList();
			// Keeps only items with a non-empty pic_phone_616 and sets position to the filtered
			// index of the item whose value equals the passed diary's. For example, [A empty, B,
			// C=diary] gives diaries [B, C] and position 1. With several matches the last one
			// wins; with none, position stays 0.
			for (int i = 0; i < list.size(); i++) {
				DiaryBean db = (DiaryBean) list.get(i);
				String pic_phone_616 = db.pic_phone_616;
				if (pic_phone_616 != null && !pic_phone_616.equals("")) {
					if (pic_phone_616.equals(diary.pic_phone_616)) {
						position = diaries.size();
					}
					diaries.add(db);
				}
			}
			count = diaries.size();
		}
		setContentView(R.layout.show_image);

		titleView = (TextView) findViewById(R.id.tv_title);
		imageView = (MultiTouchImageView) findViewById(R.id.imageviewer_multitouchimageview);
		imageView.setContentDescription(App.screenWidth + "");

		viewPager = (ViewPager) findViewById(R.id.vp);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		gridButton = (ImageButton) findViewById(R.id.ib_view_as_grid);
		previousButton = (ImageButton) findViewById(R.id.ib_previous);
		nextButton = (ImageButton) findViewById(R.id.ib_next);
		commentButton = (ImageButton) findViewById(R.id.ib_comment);
		travelButton = (ImageButton) findViewById(R.id.ib_travel);
		moreButton = (ImageButton) findViewById(R.id.ib_more);

		backButton.setOnClickListener(this);
		gridButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		travelButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);

		// 一开始的时候设置各按钮可用性
		previousButton.setEnabled(true);
		nextButton.setEnabled(true);
		travelButton.setEnabled(false);

		// Previous is disabled on the first image. Next is disabled on the last image, or when
		// there is only a single diary or none.
		if (position == 0) {
			previousButton.setEnabled(false);
		}
		// With an empty filtered list, size - 1 is -1, so position 0 still disables next.
		if (diaries == null || (diaries != null && position >= (diaries.size() - 1))) {
			nextButton.setEnabled(false);
		}
		// A single image, or a list left empty by the filter, uses the zoomable view directly and
		// hides the pager.
		if (diaries == null || (diaries != null && count <= 1)) {
			// 第一种情况：传入的参数里并未传入日记列表
			// 第二种情况：传入了日记列表但只有一张图片(或一张都没有)
			// 以上两种情况均直接使用MultiTouchImageView来展示
			imageLoader.display(diary.pic_phone_616, imageView, new View(
					activity), null, null);
			// In this layout the image shown is the intent's diary and the title is fixed to 1 /
			// 1.
			imageView.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);

			titleView.setText("1 / 1");
			// The travel button is enabled only when travelname is not 新鲜事.
			if (diary.travelname.equals("新鲜事")) {
				travelButton.setEnabled(false);
			} else {
				travelButton.setEnabled(true);
			}
		} else {
			/*
			 * viewPager的初始化
			 */
			imageView.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(activity);
			// One inflated page view per filtered image, all created before the adapter is set.
			for (int i = 0; i < count; i++) {
				pageViews.add(inflater.inflate(R.layout.show_image_item, null));
			}

			pagerAdapter = new ImagePagerAdapter(this);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(pageChangeListener);
			// Jumps straight to the start page found during filtering.
			viewPager.setCurrentItem(position);

			titleView.setText((position + 1) + " / " + count);
			// From here diary is the item on the start page, so comment, travel and download act
			// on the image shown.
			diary = diaries.get(position);
			if (diary.travelname.equals("新鲜事")) {
				travelButton.setEnabled(false);
			} else {
				travelButton.setEnabled(true);
			}
		}
	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate, so this listener
	 * already exists when the pager is set up.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ImagePageChangeListener(
			this);
}
