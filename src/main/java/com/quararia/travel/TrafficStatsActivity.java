/*
 * Shows Wi-Fi and mobile traffic counters stored as a JSON object string in preferences under
 * AppConfig.trafficStatisticsPrefKey. onCreate parses that object and reads four byte counts. Each
 * count and the two sent-plus-received totals go through getFormatBytes. The clear button resets
 * the views and stores "{}", so the next load reads zeros.
 */
package com.quararia.travel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

import com.quararia.travel.util.AppConfig;
import com.quararia.travel.util.CommonUtils;

/**
 * 实时流量设置
 */
public class TrafficStatsActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;// 返回按钮
	private Button clearButton;// 清除数据按钮
	
	// 显示wifi接收，发送，总值
	private TextView wifiSendView;
	private TextView wifiReceiveView;
	private TextView wifiTotalView;
	
	// 显示移动网络的发送，接收，总值
	private TextView mobileSendView;
	private TextView mobileReceiveView;
	private TextView mobileTotalView;
	
	/**
	 * Chooses the unit by binary thresholds and prints two decimals. Zero or negative gives "0
	 * KB", 500 gives "0.49 KB", 1536 gives "1.50 KB", and 3145728 gives "3.00 MB". 1073741824 or
	 * more is shown in GB. DecimalFormat uses the default locale's decimal separator.
	 */
	private static String getFormatBytes(long num){
		double bytes = num;
		if (bytes <= 0.0D){
			return "0 KB";
		}else if (bytes < 1048576.0D){
			return new DecimalFormat("0.00").format(bytes / 1024.0D) + " KB";
		}else if ((bytes >= 1048576.0D) && (bytes < 1073741824.0D)){
			return new DecimalFormat("0.00").format(bytes / 1048576.0D) + " MB";
		}else	{
			return new DecimalFormat("0.00").format(bytes / 1073741824.0D) + " GB";
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		if(v == backButton){
			onBackPressed();
		}
		if(v == clearButton){
			wifiTotalView.setText("0 KB");
			wifiSendView.setText("0 KB");
			wifiReceiveView.setText("0 KB");
			mobileTotalView.setText("0 KB");
			mobileSendView.setText("0 KB");
			mobileReceiveView.setText("0 KB");
			// An empty object keeps the stored value parseable, and optLong on it yields 0 for
			// every key.
			saveString(AppConfig.trafficStatisticsPrefKey, "{}");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_stats);
		backButton = (ImageButton) findViewById(R.id.ib_back);
		clearButton = (Button) findViewById(R.id.bt_clear_stats);
		wifiTotalView = (TextView) findViewById(R.id.tv_wifi_total);
		mobileTotalView = (TextView) findViewById(R.id.tv_mobile_total);
		wifiSendView = (TextView) findViewById(R.id.tv_wifi_send);
		wifiReceiveView = (TextView) findViewById(R.id.tv_wifi_receive);
		mobileSendView = (TextView) findViewById(R.id.tv_mobile_send);
		mobileReceiveView = (TextView) findViewById(R.id.tv_mobile_receive);
		// 设置监听
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		try {
			// The "{}" default covers a missing entry, and optLong returns 0 for an absent or
			// non-numeric field, so that counter shows "0 KB". An unparseable stored string throws
			// JSONException before any view is set, so the views keep their layout text.
			JSONObject jo = new JSONObject(preferences.getString(AppConfig.trafficStatisticsPrefKey, "{}"));
			CommonUtils.logInfo("jo:"+jo);
			long wifiSend = jo.optLong("wifi_send");
			long wifiReceive = jo.optLong("wifi_receive");
			long mobileSend = jo.optLong("mobile_send");
			long mobileReceive = jo.optLong("mobile_receive");
			CommonUtils.logInfo("wifi_send:"+wifiSend);
			CommonUtils.logInfo("wifi_receive:"+wifiReceive);
			CommonUtils.logInfo("mobile_send:"+mobileSend);
			CommonUtils.logInfo("mobile_receive:"+mobileReceive);
			// Totals add send and receive before formatting; for example, 1024 sent plus 512
			// received shows "1.50 KB".
			wifiTotalView.setText(getFormatBytes(wifiSend+wifiReceive));
			mobileTotalView.setText(getFormatBytes(mobileSend+mobileReceive));
			wifiSendView.setText(getFormatBytes(wifiSend));
			wifiReceiveView.setText(getFormatBytes(wifiReceive));
			mobileSendView.setText(getFormatBytes(mobileSend));
			mobileReceiveView.setText(getFormatBytes(mobileReceive));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
