/*
 * Repositions a popup once its content has been laid out. The background step polls the content
 * height; the UI-thread step then dismisses the popup, shows it again centred above the anchor,
 * and makes the content visible. DialogUtils.showPopupList first shows the popup invisible at 0,0
 * so that layout can happen.
 */
package com.quararia.travel.util;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 
 * 显示PopupWindow控制好位置的AsyncTask
 *
 */
public final class PopupPositionTask extends AsyncTask<Void, Void, Void>
{
    private final View popupContent;
    private final PopupWindow popupWindow;
    private final View anchorView;
    
    public PopupPositionTask(View popupContent, PopupWindow popupWindow, View anchorView)
    {
        this.popupContent = popupContent;
        this.popupWindow = popupWindow;
        this.anchorView = anchorView;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        //控制与阻塞该线程，等待布局完成
        // The pause makes every pass read the height again; an empty loop may never see the layout.
        while(popupContent.getHeight() == 0) { SystemClock.sleep(10); }
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        popupWindow.dismiss();
        
        //锚点View显示的位置
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // For an anchor at x 100, y 500 and 200 wide, with a popup 120 wide and 300 high, the
        // popup is shown at x 140, y 200.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + (anchorView.getWidth() - popupContent.getWidth()) / 2, location[1] - popupContent.getHeight());
        popupContent.setVisibility(View.VISIBLE);
    }
}
