/*
 * Lets the user write a travel diary entry with optional location, emoticons and one image, and
 * publish it or batch-upload gallery images. Clicks go through onClick, which either calls
 * checkCreateTravelThenPublish and publishDiary (posting through apiClient) or, without a usable
 * network, saveDiaryToCache stores the entry with flag "0" to send later. Leaving via back stores
 * a draft with flag "1". Images arrive through onActivityResult: gallery or camera results are
 * first sent to HandleImageActivity (request 300), whose result fills imageFile. On creation, when
 * a network is allowed, any entries cached with flag "0" are offered for sending.
 */
package com.quararia.travel;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.quararia.travel.db.DatabaseHelper;
import com.quararia.travel.db.DbColumns;
import com.quararia.travel.db.DbTables;
import com.quararia.travel.bean.NoPublishedDiaryBean;
import com.quararia.travel.bean.TravelBean;
import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;
import com.quararia.travel.util.DialogUtils;
import com.quararia.travel.util.HttpRequestTask;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 发表笔记：可定位、输入表情、添加相册或拍照图片、批量上传图片，
 * 无网络时缓存笔记，返回时保存草稿
 */
public class DiaryPublishActivity extends BaseActivity implements View.OnClickListener {

    private TextView travelNameView;
    TextView addressView;
    private Button publishButton;
    /**
     * locationButton's tag holds "1" while locating is on and "0" once the user turns it off;
     * onClick reads it to toggle.
     */
    private ImageButton backButton,locationButton,faceButton,addImageButton,clearButton;
    EditText diaryContent;
    ImageView contentImageView;
    /**
     * The image attached to the entry; null means text only, and both publish and clear treat
     * empty text with a null imageFile as having nothing.
     */
    File imageFile;
    private Uri imageUri;
    private TravelBean travel;

    /**
     * Trimmed text captured when publish is clicked, so publishDiary sends the same text even if
     * it runs later from a dialog callback.
     */
    private String diaryText="";
    /**
     * Zero latitude stands for "no location": saving and publishing only include coordinates when
     * latitude != 0, and turning locating off resets both to 0.
     */
    double latitude=0,longitude=0;

    /**
     * Read from preferences in onCreate; when true, publishing and sending cached entries need
     * network type 1.
     */
    private boolean wifiOnly=false;

	/**
	 * Set in onCreate to storageDir + "TravelDiary/temp.jpg", the same file openCamera asks the
	 * camera to write.
	 */
	String tempImagePath;
	/**
	 * Kept so publishDiary can refuse to start a second post while this one is still pending or
	 * running.
	 */
	HttpRequestTask publishTask;


    private static Handler handler= new NotifyHandler();

    /**
     * 批量上传选中的图片，微博授权过期时提示重新授权
     */
    static void uploadImages(DiaryPublishActivity activity, String[] paths) {
        // The posts start only when isExpired() is false; otherwise the user is asked to
        // re-authorise and PublishMethodClickListener handles the confirm button.
        if (!activity.isExpired()) {
            Notification statusNotify = new Notification();
            statusNotify.icon = R.drawable.dongtai_p;
            statusNotify.tickerText = "正在为您上传图片...";
            statusNotify.contentView = new RemoteViews(activity.getPackageName(), R.layout.remote_views1);
            statusNotify.contentIntent = PendingIntent.getActivity(activity.activity, 0, new Intent(), 0);

            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.notify(0, statusNotify);
            notificationManager.cancel(0);

            // One map is shared by every post in the loop, with empty content, so each image is
            // sent as its own image-only diary entry.
            HashMap imageMap = new HashMap();
            imageMap.put("method_name", "diary");
            imageMap.put("uid", activity.userId);
            imageMap.put("username", activity.userName);
            imageMap.put("oid", activity.travelId);
            imageMap.put("content", "");
            // Each image gets a separate post whose listener carries its index i and the whole
            // path array, so each response can be matched to its file.
            for (int i = 0; i < paths.length; i++) {
                activity.apiClient.post(imageMap, new File(paths[i]), null, new UploadResponseListener(activity, i, paths));
            }
        } else {
            String userTypeName = activity.userType.equals("1") ? "新浪微博" : "腾讯微博";
            Dialog dialog = DialogUtils.showConfirmDialog(activity.activity, "账号授权过期",
                    "当前使用的" + userTypeName + "账号授权已经过期，需再次授权，否则您发布的笔记将不会同步到微博中。要授权吗?",
                    "授权", "取消");
            View yesButton = dialog.findViewById(R.id.bt1);
            yesButton.setOnClickListener(new PublishMethodClickListener(activity, dialog));
        }
    }

    /**
     * 保存笔记到本地数据库
     */
    private void saveDiaryToCache(boolean isSaveDraft) {
        // Content that is empty or only whitespace saves no draft, even when an image is attached;
        // a diary to be sent later is kept with its image alone.
        String content=diaryContent.getText().toString().trim();
        // Unlike drafts, an entry queued for later sending is stored even if its text is empty, as
        // long as an image is attached.
        if (!content.equals("") || (!isSaveDraft && imageFile != null)) {
            DatabaseHelper dbHelper = new DatabaseHelper(activity);
            NoPublishedDiaryBean npdb = new NoPublishedDiaryBean();
            npdb.npd_user_name = userName;
            npdb.npd_user_id = userId+"";
            npdb.npd_travel_id = travelId;
            npdb.npd_diary_content = content;

            String address = addressView.getText().toString().trim();
            // Skips the two placeholder texts that startLocating writes into addressView, so only
            // a real address is stored.
            if (!address.equals("正在获取您的位置...") && !address.equals("无法获得地址信息")) {
                npdb.npd_address = address;
            }

            if (latitude != 0) {
                npdb.npd_latitude = latitude + "";
                npdb.npd_longitude = longitude + "";
            }

            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            npdb.npd_datetime = sdf.format(date);

            if (imageFile != null) {
                // The cached image name is the hashCode of a yyyyMMddHHmmss timestamp, taken from
                // the same Date as npd_datetime; the image is copied into image_cache so the
                // stored path does not depend on the temp or gallery file.
                sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String imageName = sdf.format(date).hashCode() + ""; // 取到文件名
                String cacheDiaryImagePath = storageDir + "TravelDiary/image_cache";

                CommonUtils.copyFile(imageFile, cacheDiaryImagePath, imageName);

                npdb.npd_image_path = cacheDiaryImagePath + "/" + imageName;
            }

            // Flag "1" marks a draft and "0" an entry to be sent later; onCreate offers only rows
            // with flag "0" for sending.
            if (isSaveDraft) {
                npdb.npd_flag = "1";
            } else {
                // After queuing for later sending, the editor and image are cleared so the same
                // entry cannot be published again right away; a draft leaves the screen untouched.
                npdb.npd_flag = "0";
                diaryContent.setText("");
                imageFile = null;
                contentImageView.setVisibility(View.GONE);
                contentImageView.setImageBitmap(null);
            }

            dbHelper.insert(DbTables.NO_PUBLISHED_DIARY, npdb);
            dbHelper.database.close();
        }
    }

    /**
     * Clears the proxy so the next startLocating asks LocationManagerProxy for a new instance.
     */
    static void resetLocationManager(DiaryPublishActivity activity) {
        activity.locationManager = null;
    }

    LocationManagerProxy locationManager;
    Thread locationThread=null;

    /**
     * Prefers the "lbs" provider over "gps"; when neither is enabled it shows an error and starts
     * LocationWaitThread once, guarded by the null check on locationThread.
     */
    final void startLocating() {
        locationButton.setTag("1");
        addressView.setText("正在获取您的位置...");

        if (locationManager == null) {
            locationManager = LocationManagerProxy.getInstance(this);
        }

        String locationProvider = null;
        if (locationManager.isProviderEnabled("lbs")) {
            locationProvider = "lbs";
        } else if (locationManager.isProviderEnabled("gps")) {
            locationProvider = "gps";
        } else {
            addressView.setText("无法定位(请连接网络或打开GPS)");
			if(locationThread==null) {
				locationThread = new LocationWaitThread(this);
				locationThread.start();
			}
        }

        if (locationProvider != null && locationManager != null) {
            try {
                // Asks for updates at least 2000 ms apart and after at least 10 m of movement; a
                // failure here is printed and the address text stays at its placeholder.
                locationManager.requestLocationUpdates(locationProvider, 2000, 10, locationListener);
            } catch (Exception e) {
				e.printStackTrace();
            }
        }
    }

	private AMapLocationListener locationListener = new LocationUpdateListener(this);

    /**
     * Asks whether to create a travel only when the reminder preference is on and the entry is not
     * tied to a travel (travelId "0"); every other case publishes directly.
     */
    private void checkCreateTravelThenPublish(){
        if (preferences.getBoolean(AppConfig.remindCreateTravelPrefKey, false)&&travelId.equals("0")) {
            String [] items= new String[]{"创建旅行","下次提醒","不再提醒","取消"};

            Dialog dialog=DialogUtils.showListDialog(activity,"是否创建旅行？",items);

            ListView lv=(ListView)dialog.findViewById(R.id.lv_content);
            lv.setOnItemClickListener(new CreateOptionItemClickListener(this, dialog));
        }else{
            publishDiary();
        }
    }

    /**
     * 发表笔记，微博授权过期时提示重新授权
     */
    final void publishDiary() {
        // When isExpired() is true nothing is posted here; PublishModeClickListener decides what
        // happens after the re-authorisation prompt.
        if (isExpired()) {
            String userTypeName = userType.equals("1") ? "新浪微博" : "腾讯微博";
            Dialog dialog = DialogUtils.showConfirmDialog(activity, "账号授权过期",
                    "当前使用的" + userTypeName + "账号授权已经过期，需再次授权，否则您发布的笔记将不会同步到微博中。要授权吗?",
                    "授权", "取消");
            View yesButton = dialog.findViewById(R.id.bt1);
            yesButton.setOnClickListener(new PublishModeClickListener(this, dialog));
        } else {
			// A task that is still pending or running blocks a new post, so repeated taps do not
			// send the entry twice.
			if(publishTask==null||publishTask.getStatus()==AsyncTask.Status.FINISHED) {
                Notification statusNotify = new Notification();
                statusNotify.icon = R.drawable.dongtai_p;
                statusNotify.tickerText = "正在为您发表笔记...";
                RemoteViews   contentView = new RemoteViews(getPackageName(), R.layout.remote_views1);
				PendingIntent       intent= PendingIntent.getActivity(activity, 0, new Intent(), 0);
                statusNotify.contentView = contentView;
                statusNotify.contentIntent = intent;

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.notify(0, statusNotify);
				notificationManager.cancel(0);

                HashMap diaryMap = new HashMap();
                diaryMap.put("method_name", "diary");
                diaryMap.put("uid", userId);
                diaryMap.put("username", userName);
                diaryMap.put("oid", travelId);
                diaryMap.put("content", diaryText);
                diaryMap.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                // Coordinates and the address text are sent only when a location was obtained; the
                // address is read from the view at post time.
                if (latitude != 0) {
                    diaryMap.put("lat", latitude + "");
                    diaryMap.put("lon", longitude + "");
                    diaryMap.put("address", addressView.getText().toString());
                }
                // The returned task is stored so the status check above can see it; imageFile may
                // be null for a text-only entry.
                publishTask=apiClient.post(diaryMap, imageFile, new DiaryPublishListener(this), new PublishResponseListener(this));
            }
        }
    }




    /**
     * Writes the photo to storageDir + "TravelDiary/temp.jpg" (creating the folder first) and uses
     * request code 200, which onActivityResult forwards to HandleImageActivity without reading
     * data.
     */
    final void openCamera() {
        String cacheFilePath =storageDir + "TravelDiary";
        File dirFile = new File(cacheFilePath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File imageCache = new File(dirFile, "temp.jpg");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageCache));
        startActivityForResult(intent, 200);
    }



	/**
	 * Re-runs onResume so travelName and travelId are refreshed from travel.
	 */
	public final void loadUser() {
		this.onResume();
	}
	
    static NotificationManager notificationManager;





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Tencent authorisation page (request 3) answers 2, and the batch picker returns
        // resultCode 401 with a path list, so neither is a RESULT_OK branch.
        if (resultCode == Activity.RESULT_OK || requestCode == 3) {
            if (requestCode == 3) {//当前帐户授权
                // 获取微博的用户信息
                if(resultCode == 2){
					// The Tencent result carries an OAuthV2 whose getMsg() is a query string such
					// as "access_token=abc&expires_in=604800&name=x"; each pair is split on "=", a
					// key with no value maps to "", and any text after a second "=" is dropped.
					Bundle extras = data.getExtras();
					OAuthV2 oauth=(OAuthV2) extras.getSerializable("oauth");
					
			        String oauthString=oauth.getMsg();
		            String params[]=oauthString.split("&");
		            Map<String,String> paramsMap=new HashMap<String, String>();
		            for(int i=0;i<params.length;i++){
		            	String values[]=params[i].split("=");
		            	if(values.length==1){
		            		paramsMap.put(values[0],"");
		            	}else{
		            		paramsMap.put(values[0],values[1]);
		            	}
		            }

		            user.u_access_token = paramsMap.get("access_token");
		            user.u_refresh_token= paramsMap.get("refresh_token");
		            String expiresIn = paramsMap.get("expires_in");
		            user.u_expires_in   = expiresIn;
		            
		            // expires_in is in seconds, so expires_in 604800 gives an absolute expiry
		            // 604,800,000 ms after the current time; a missing or non-numeric value makes
		            // Long.valueOf throw.
		            long expires = Long.valueOf(expiresIn)*1000+System.currentTimeMillis();
		            user.u_expires=expires+"";
		            
		            try {
		            	user.u_weibo_name=URLDecoder.decode(paramsMap.get("name"), "UTF-8");
		            	user.u_weibo_nick=URLDecoder.decode(paramsMap.get("nick"),"UTF-8");
		            } catch (UnsupportedEncodingException e) {
		                e.printStackTrace();
		            }
		            
		            // The refreshed token and names are written to the USER table before onResume
		            // refreshes the screen.
		            DatabaseHelper dbHelper = new DatabaseHelper(activity);
		            dbHelper.insert(DbTables.USER, user);
		            dbHelper.database.close();
		            
					onResume();
					Toast.makeText(activity, "授权成功", Toast.LENGTH_SHORT).show();
				}
            } else if (requestCode == 300) {
				// HandleImageActivity returns a preview bitmap plus an "ok" flag; the file that is
				// published is always the temp image path, not the bitmap.
				if(data.getBooleanExtra("ok",false)) {
					Bitmap contentImage=(Bitmap)data.getParcelableExtra("bitmap");
					contentImageView.setVisibility(View.VISIBLE);
					contentImageView.setImageBitmap(contentImage);

					imageFile = new File(tempImagePath);// 获得File对象
				}
            }else {
				// Gallery (100) passes its content Uri on; for the camera the image is already in
				// the temp file, so only the request code is forwarded.
				Intent intent = new Intent(activity, HandleImageActivity.class);
				if(requestCode == 100) {
					imageUri = data.getData();
					intent.setData(imageUri);
				}
				intent.putExtra("activity", "DiaryPublishActivity");//来源activity
				intent.putExtra("requestCode",requestCode);
				startActivityForResult(intent, 300);
			}
        }else if(resultCode==401){
        	
        	// Batch-picker result: the path list is copied into an array and uploaded only after
        	// the user confirms in the dialog.
        	final ArrayList<String> paths=data.getStringArrayListExtra("data");
        	
        	final int count=paths.size();
        	final String strPaths[] = new String[count];
        	for(int i=0;i<count;i++){
        		strPaths[i]=paths.get(i);
        	}
        	
        	Dialog dialog = DialogUtils.showConfirmDialog(activity, "上传图片",
                    "你选择了" + count + "张图片，确定要现在上传吗？",
                    "上传", "取消");
            
        	View yesButton = dialog.findViewById(R.id.bt1);
            yesButton.setOnClickListener(new UploadClickListener(this, dialog, strPaths));
        	
        }
    }

    @Override
    public void onBackPressed() {
        // Saving as a draft happens before the location updates are removed and the proxy is
        // destroyed and nulled, so a new screen starts locating from scratch.
        saveDiaryToCache(true);

        if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.destory();
			locationManager=null;
        }

        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
          onBackPressed();
        } else if (v == publishButton) {
            diaryText = diaryContent.getText().toString().trim();

            if(diaryText.equals("")&&imageFile==null){
                showToast("内容不能为空");
                return;
            }

            // -1 means no network and is the only case that caches immediately; with wifiOnly set,
            // any type other than 1 also caches instead of publishing.
            int networkType=CommonUtils.getNetworkType(this,"");

            if(networkType!=-1){
                if(wifiOnly){
                    if(networkType==1){
                        checkCreateTravelThenPublish();
                    }else{
                        saveDiaryToCache(false);
						showToast("仅WIFI下发送，笔记已缓存");
                    }
                }else{
                    checkCreateTravelThenPublish();
                }
            }else{
				saveDiaryToCache(false);
				showToast("无网络连接，笔记已缓存");
            }
        } else if (v == locationButton) {
            // Turning location off hides the address and zeroes the coordinates, so neither the
            // saved entry nor the post will include a location.
            if (locationButton.getTag().equals("1")) {
                locationButton.setTag("0");
                addressView.setVisibility(View.GONE);
                latitude = 0;
                longitude = 0;
            } else {
                addressView.setVisibility(View.VISIBLE);
                startLocating();
            }
        } else if (v == faceButton) {
            DialogUtils.showFaceDialog(activity, diaryContent, 1);
        } else if (v == addImageButton) {

            final String source[]=new String[]{"手机相册","手机拍照","批量上传"};

            Dialog dialog = DialogUtils.showListDialog(activity, "添加图片",source);

            ListView listView=(ListView)dialog.findViewById(R.id.lv_content);
            listView.setOnItemClickListener(new PhotoSourceItemClickListener(this,dialog));
			
        } else if (v == clearButton) {
            // Clearing is confirmed by dialog; ClearDraftClickListener performs the actual reset.
            String content = diaryContent.getText().toString().trim();
            if(content.equals("")&&imageFile==null){
                showToast("没有可清除的内容");
            }else{
            	Dialog dialog = DialogUtils.showConfirmDialog(activity, "清除内容",
                        "此操作将会清除您已经输入的笔记内容(文字和图片)。确定要清除吗？",
                        "清除", "取消");
                View yesButton = dialog.findViewById(R.id.bt1);
                yesButton.setOnClickListener(new ClearDraftClickListener(this, dialog));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.diary_publish);

        // When a travel is passed in, its name and id replace the inherited travelName and
        // travelId; otherwise the inherited values are used.
        travel = getIntent().getParcelableExtra("tb");
        if(travel!=null){
        	travelName = travel.name;
        	travelId = travel.oid;
        }

        tempImagePath = storageDir + "TravelDiary/temp.jpg";

        wifiOnly=preferences.getBoolean(AppConfig.onlyWifiPrefKey,false);
        backButton = (ImageButton)findViewById(R.id.ib_back);
        publishButton = (Button)findViewById(R.id.bt_publish);
        addressView = (TextView)findViewById(R.id.tv_address);
        diaryContent = (EditText)findViewById(R.id.et_diary_content);
        locationButton = (ImageButton)findViewById(R.id.ib_location);
        faceButton = (ImageButton)findViewById(R.id.ib_face);
        addImageButton = (ImageButton)findViewById(R.id.ib_add_image);
        clearButton = (ImageButton)findViewById(R.id.ib_clear);
        travelNameView = (TextView)findViewById(R.id.tv_travel_name);
        contentImageView = (ImageView)findViewById(R.id.iv_content_image);

        locationButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);

        travelNameView.setText(travelName);

        // Locating starts on every open, whichever branch follows.
        startLocating();

        // The camera opens directly only when both the intent extra and the user preference ask
        // for it, and only with external storage mounted; that path skips loading the draft and
        // the cached-entry prompt.
        if (getIntent().getBooleanExtra("open_camera", false)
                &&preferences.getBoolean(AppConfig.openCameraOnStartPrefKey, false)) {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                openCamera();
			}else{
				showToast("存储卡不可用，请检查存储卡连接状态");
            }
        } else {
		    new LoadDraftTask(this).execute(new Void[0]);

			int networkType=CommonUtils.getNetworkType(this,"");
			if(networkType!=-1){//若有网络
            	// The cache prompt follows the same network rule as publishing: any network when
            	// wifiOnly is off, otherwise only type 1.
            	if(!wifiOnly||(wifiOnly&&networkType==1)){
                    DatabaseHelper dbHelper = new DatabaseHelper(activity);
                    // Only flag "0" rows (entries queued for sending) are offered; drafts with
                    // flag "1" are left for LoadDraftTask.
                    ArrayList notPublishedList = dbHelper.query(DbTables.NO_PUBLISHED_DIARY,DbColumns.NPD_FLAG+"=0",null);
                    dbHelper.database.close();

                    if(notPublishedList!=null){
						Dialog dialog = DialogUtils.showConfirmDialog(activity, "发送缓存笔记",
								"您有" + notPublishedList.size() + "条缓存笔记待发送，您要现在发送吗？",
								"发送", "取消");
			            
						Button yesButton = (Button) dialog.findViewById(R.id.bt1);
			            yesButton.setOnClickListener(new SendDraftsClickListener(this, dialog, notPublishedList));
						
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-reading travel here keeps the title right after loadUser or the authorisation result
        // call onResume.
        if(travel!=null){
        	travelName = travel.name;
        	travelId = travel.oid;
        }
        travelNameView.setText(travelName);
    }


}
