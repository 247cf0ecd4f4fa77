/*
 * Lets the user pick photos for upload. PhotoLoadTask fills albums through loadAlbums. The grid
 * shows albums in mode 0 and one album's photos in mode 1, and ok returns the checked file paths
 * with result 401. The adapter and the grid's listeners are all built with this activity, whose
 * selectMode, itemCount and currentItems fields hold the grid's state.
 */
package com.quararia.travel;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quararia.travel.app.App;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 批量上传：列出手机中的相册，进入相册后勾选要上传的图片
 */
public class PhotoAlbumActivity extends BaseActivity implements View.OnClickListener {
	View backButton;
	View progressView;
	private View okButton;
	TextView titleView;
	private GridView gridView;
	PhotoGridAdapter photoAdapter;
	int thumbSize;
	int itemCount = 0;
	/** 0 shows the albums, 1 the photos of the opened album */
	int selectMode = 0;
	ArrayList albums = new ArrayList();
	ArrayList currentItems;

	/**
	 * Reads the device's photos through MediaStore, newest first, grouped into albums by folder.
	 * Runs off the UI thread (PhotoLoadTask).
	 */
	static void loadAlbums(PhotoAlbumActivity activity) {
		// LinkedHashMap keeps albums in order of first appearance; because rows come newest first,
		// albums are ordered by their newest photo.
		LinkedHashMap<String, PhotoAlbumBean> albumMap = new LinkedHashMap<String, PhotoAlbumBean>();
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Columns follow the projection order: 0 DATA, 1 DISPLAY_NAME, 2 BUCKET_ID as the
				// folder key, 3 BUCKET_DISPLAY_NAME.
				PhotoAlbumBean album = albumMap.get(cursor.getString(2));
				if (album == null) {
					album = new PhotoAlbumBean(activity);
					album.albumKey = cursor.getString(2);
					album.albumName = cursor.getString(3);
					// The cover is the first row seen for the bucket, which is its most recently
					// modified photo.
					album.coverUrl = cursor.getString(0);
					album.photos = new ArrayList();
					albumMap.put(album.albumKey, album);
				}
				PhotoItem item = new PhotoItem(activity);
				item.filePath = item.thumbUrl = cursor.getString(0);
				item.fileName = cursor.getString(1);
				album.photos.add(item);
				// photoCount is a string rewritten after each add; for example, three photos in a
				// bucket leave it at "3".
				album.photoCount = album.photos.size() + "";
			}
			cursor.close();
		}
		// albums is replaced in one assignment at the end; a null cursor leaves it an empty list.
		activity.albums = new ArrayList(albumMap.values());
	}

	static void enterAlbum(PhotoAlbumActivity activity) {
		activity.selectMode = 1;
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			// back to the album list; the album's checks are dropped with it
			for (Object item : currentItems) {
				((PhotoItem) item).checked = false;
			}
			selectMode = 0;
			// Album mode shows one cell per album, so itemCount goes back to albums.size().
			itemCount = albums.size();
			titleView.setText("相册");
			backButton.setVisibility(View.GONE);
			photoAdapter.notifyDataSetChanged();
		} else if (v == okButton) {
			ArrayList<String> paths = new ArrayList<String>();
			// The selectMode check yields no paths in album mode, so ok there shows the 还没有选中图片
			// toast.
			for (int i = 0; selectMode != 0 && i < currentItems.size(); i++) {
				if (((PhotoItem) currentItems.get(i)).checked) {
					paths.add(((PhotoItem) currentItems.get(i)).filePath);
				}
			}
			if (paths.isEmpty()) {
				showToast("还没有选中图片");
				return;
			}
			// DiaryPublishActivity uploads the checked photos on result 401.
			setResult(401, new Intent().putStringArrayListExtra("data", paths));
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album);
		backButton = findViewById(R.id.ib_back);
		okButton = findViewById(R.id.bt_ok);
		titleView = (TextView) findViewById(R.id.tv_title);
		progressView = findViewById(R.id.pb);
		gridView = (GridView) findViewById(R.id.gv);
		// three columns of square cells
		thumbSize = (int) (App.screenWidth / 3.0F);
		gridView.setNumColumns(3);
		photoAdapter = new PhotoGridAdapter(this);
		gridView.setAdapter(photoAdapter);
		gridView.setOnItemClickListener(new PhotoItemClickListener(this));
		gridView.setOnScrollListener(new PhotoScrollListener(this));
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		new PhotoLoadTask(this).execute();
	}
}
