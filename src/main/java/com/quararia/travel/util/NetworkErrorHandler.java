/*
 * Shows a network error toast for message 0 at most once every 3 seconds, using the context last
 * stored by CommonUtils.getNetworkType.
 */
package com.quararia.travel.util;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 网络错误提示信息处理器,3秒内只提示一次
 *
 */
final class NetworkErrorHandler extends Handler
{
    long lastToastTime = 0;
    
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        
        // lastToastTime starts at 0, so the first message always shows a toast.
        if(msg.what == 0 && System.currentTimeMillis() - lastToastTime > 3000)
        {
            lastToastTime = System.currentTimeMillis();
            Toast.makeText(CommonUtils.appContext, "网络连接有误", Toast.LENGTH_SHORT).show();
        }
    }
}
