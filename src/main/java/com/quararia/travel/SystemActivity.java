/*
 * Settings screen built from the R.xml.setting preference resource. onCreate looks up each
 * preference by key. When the location checkbox is ticked, onPreferenceTreeClick asks
 * LocationManager for the best enabled provider. It unticks the box and shows a two-button dialog
 * if there is no provider, or if the provider is the network one while CommonUtils.getNetworkType
 * returns -1. When pendingPreferenceKey holds "location", onResume repeats the provider check and
 * sets the box from the result.
 */
package com.quararia.travel;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.quararia.travel.util.CommonUtils;

/**
 * 系统设置
 */
public class SystemActivity extends PreferenceActivity {

	PreferenceScreen cacheDiaryUploadPref;// 上传缓存足迹
	CheckBoxPreference locationPref;// 开启定位的键值
	ListPreference locationTimePref;// 定位时间间隔的键值
	ListPreference picUploadPref;// 上传图片大小的键值
	ListPreference picQualityPref;// 图片合成质量的键值
	PreferenceScreen cacheDiaryClearPref;// 清除足迹数据
	int pollInterval = 5;
	/**
	 * Only the value "location" makes onResume re-check the provider, and onResume empties it
	 * again after one use; the empty default skips that check.
	 */
	String pendingPreferenceKey = "";
	/**
	 * An empty Criteria sets no requirements, and enabledOnly true makes getBestProvider return an
	 * enabled provider's name, or null when none is enabled.
	 */
	private String getLocationProvider() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		return locationManager.getBestProvider(criteria, true);
	}
	
	@SuppressWarnings("deprecation")
	private void showLocationDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("设置",new LocationSettingsDialogListener(this) );
		builder.setNegativeButton("取消", new CheckboxResetDialogListener(this) );
		builder.show();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		locationPref = (CheckBoxPreference) findPreference("location");
		locationTimePref = (ListPreference) findPreference("location_time");
		picUploadPref = (ListPreference) findPreference("pic_upload");
		picQualityPref = (ListPreference) findPreference("pic_quality");
		cacheDiaryClearPref = (PreferenceScreen) findPreference("cache_diary_clear"); 
		cacheDiaryUploadPref = (PreferenceScreen) findPreference("cache_diary_upload");
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		if(key != null && key.equals("location")){
			String KEY = locationPref.getKey();
			// Only the ticked state is checked; unticking the box needs no provider.
			if(locationPref.isChecked()){
				String mode = getLocationProvider();
				Log.i("mode:", mode+"");
				// Two cases untick the box before the dialog: no enabled provider, or the network
				// provider while getNetworkType gives -1. GPS, or the network provider with any
				// other network type, leaves the box ticked.
				if(mode == null){
					locationPref.setChecked(false);
					String msg = "您还未开启定位模式(网络定位或GPS定位)，请选择定位模式:";
					showLocationDialog(msg);
				}else if(mode.equals(LocationManager.NETWORK_PROVIDER) && CommonUtils.getNetworkType(this) == -1){
					locationPref.setChecked(false);
					String msg = "请检查网络设置或开启GPS进行定位:";
					showLocationDialog(msg);
				}
				if(mode != null && (!mode.equals(LocationManager.NETWORK_PROVIDER) || CommonUtils.getNetworkType(this) == -1) && mode.equals(LocationManager.GPS_PROVIDER)){
				}
			}
		}else if(key.equals("location_time")){
			String KEY = locationTimePref.getKey();
			String time = locationTimePref.getValue();
		}else if(key.equals("pic_upload")){
			String KEY = picUploadPref.getKey();
			String size = picUploadPref.getValue();
		}else if(key.equals("pic_quality")){
			String KEY = picQualityPref.getKey();
			String quality = picQualityPref.getValue();
		}else if(key.equals("cache_diary_clear")){
			Toast.makeText(this, "清除成功", Toast.LENGTH_SHORT).show();
		}else if(key.equals("cache_diary_upload")){
		}
		// Returning false does not consume the click, so default preference handling still runs.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//监听返回时重新获取定位模式
		if(pendingPreferenceKey.equals("location")){
			pendingPreferenceKey = "";
			String mode = getLocationProvider();
			// Null unticks the box. The network provider with a network type other than -1, or
			// GPS, ticks it. The network provider with type -1 matches neither branch, so the box
			// keeps its state and only the toast below appears.
			if(mode == null){
				locationPref.setChecked(false);
			}else if((mode.equals(LocationManager.NETWORK_PROVIDER) && CommonUtils.getNetworkType(this) != -1 ) || mode.equals(LocationManager.GPS_PROVIDER) ){
				locationPref.setChecked(true);
			}
			if(mode != null && mode.equals(LocationManager.NETWORK_PROVIDER) && CommonUtils.getNetworkType(this) == -1){
				Toast.makeText(this, "定位服务未开启，请检查网络或开启GPS模式进行定位！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
