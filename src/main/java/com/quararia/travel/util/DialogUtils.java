/*
 * Builds the app's dialogs and its popup list. Each dialog follows one order: create it, make the
 * window background transparent, request no title, show it, then inflate a layout and set it as
 * content. The feature request has to come before content is set. Callers get back the dialog, the
 * popup, or the input and publish views, and attach any action these methods leave unset.
 * showFaceDialog stores the chosen face arrays in static fields that FaceItemClickListener reads
 * by grid position.
 */
package com.quararia.travel.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quararia.travel.R;
import com.quararia.travel.bean.Face;

/**
 * 
 * 弹出对话框相关工具类
 *
 */
public final class DialogUtils
{
    /**
     * Shared with FaceItemClickListener, which indexes faceNames by the clicked grid position;
     * both stay null until showFaceDialog runs with source 1 or 2.
     */
    static Integer[] faceIds;// 表情id集合
    static String[] faceNames;// 表情名字集合
    
    /**
     * 提示信息对话框
     * 
     * @param activity Activity
     * @param messageStr 提示信息
     * @return 产生的对话框对象
     */
    public static Dialog showMessageDialog(Activity activity, String messageStr)
    {
        // Unlike the other dialogs, no cancel-on-outside-touch is set here; the caller closes it
        // through the returned object.
        Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 把背景变为透明
        window.requestFeature(Window.FEATURE_NO_TITLE);// 去除标题

        dialog.show();// 窗口显示

        View view = LayoutInflater.from(activity).inflate(R.layout.content_view1, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);

        tv_content.setText(messageStr);

        dialog.setContentView(view);
        return dialog;
    }
    
    /**
     * 确认信息对话框,该对话框需要自己关闭
     * 
     * @param activity Activity
     * @param titleStr 对话框的标题
     * @param contentStr 对话框的内容
     * @param bt1Str 第一个按钮的文字
     * @param bt2Str 第二个按钮的文字
     * @return 产生的对话框对象
     */
    public static Dialog showConfirmDialog(Activity activity, String titleStr, String contentStr, String bt1Str, String bt2Str)
    {
        Dialog dialog = new Dialog(activity);
        // 设置点击窗口外其他部位自动消失
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Must come before setContentView, which is called last here; Android throws if a window
        // feature is requested after content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE); 
        // 把背景变为透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        View view = LayoutInflater.from(activity).inflate(R.layout.content_view2, null);
        
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        // Only bt2 gets a listener here, and it closes the dialog; bt1's action must be attached
        // by the caller, for example through dialog.findViewById(R.id.bt1).
        final Button bt1 = (Button) view.findViewById(R.id.bt1);
        final Button bt2 = (Button) view.findViewById(R.id.bt2);

        tv_title.setText(titleStr);
        tv_content.setText(contentStr);
        bt1.setText(bt1Str);
        bt2.setText(bt2Str);

        // 退出
        bt2.setOnClickListener(new DismissOnClickListener(dialog));

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 列表对话框
     * 
     * @param activity Activity
     * @param titleStr 对话框标题
     * @param strs 列表内容
     * @return 产生的对话框对象
     */
    public static Dialog showListDialog(Activity activity, String titleStr, String[] strs)
    {
        Dialog dialog = new Dialog(activity);
        // 设置点击窗口外其他部位自动消失
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // 把背景变为透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        
        dialog.show();

        // 加载布局
        View view = LayoutInflater.from(activity).inflate(R.layout.content_view6, null);
        // A null title leaves whatever text the layout defines.
        if(titleStr != null)
        {
            // 对话框标题
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_title.setText(titleStr);
        }
        
        // 列表内容
        ListView lv_content = (ListView) view.findViewById(R.id.lv_content);
        // Items get no click handling here; the caller finds lv_content in the returned dialog to
        // add it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.content_view6_item, R.id.tv_item, strs);
        lv_content.setAdapter(adapter);

        dialog.setContentView(view);
        return dialog;
    }
    
    /**
     * 显示PopupWindow形式的列表选项
     * 
     * @param activity Activity
     * @param anchor 需要添加PopupWindow的View
     * @param strArr 列表内容
     * @return 产生的PopupWindow对象
     */
    public static PopupWindow showPopupList(Activity activity,
            View anchor, String[] strArr)
    {
        //显示选项列表
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View pwView = layoutInflater.inflate(R.layout.popupwindow, null);
        PopupWindow pw = new PopupWindow(pwView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The content is shown invisible at 0,0 first so it gets laid out and measured.
        // PopupPositionTask waits for a non-zero height, then moves the popup above the anchor and
        // makes it visible.
        pwView.setVisibility(View.INVISIBLE);
        
        ListView listView = (ListView) pwView.findViewById(R.id.lv_pw);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.popupwindow_item, R.id.tv_pw, strArr);
        listView.setAdapter(adapter);
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        // A non-null background lets the focusable, outside-touchable popup close on touches
        // outside it.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.update();
        
        pw.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        //通过AsyncTask控制好位置
        new PopupPositionTask(pwView, pw, anchor).execute();
        return pw;
    }
    
    /**
     * 表情对话框
     * 
     * @param activity Activity
     * @param et 目标EditText对象
     * @param resId 表情源,1或2
     */
    public static void showFaceDialog(final Activity activity, final EditText et, final int resId)
    {
        // Any other resId keeps the arrays from the previous call, or null on the first call.
        if(resId == 1)
        {
            faceIds = Face.face1Ids;
            faceNames = Face.face1Names;
        }
        else if(resId == 2)
        {
            faceIds = Face.face2Ids;
            faceNames = Face.face2Names;
        }
        
        final Dialog dialog = new Dialog(activity);
        // 设置点击窗口外其他部位自动消失
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // 把背景变为透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.requestFeature(Window.FEATURE_NO_TITLE);
        
        dialog.show();

        // The dialog is handed to FaceItemClickListener so that a face tap closes it; this method
        // returns nothing.
        View view = LayoutInflater.from(activity).inflate(R.layout.content_view4, null);
        // 显示表情的列表
        GridView gv_face = (GridView) view.findViewById(R.id.gv_show_faces);
        
        // 表情图片适配器
        gv_face.setAdapter(new ImageGridAdapter(activity));
        // 点击表情时插入到输入框
        gv_face.setOnItemClickListener(new FaceItemClickListener(et, activity, resId, dialog));

        dialog.setContentView(view);
    }
    
    /**
     * 发布对话框
     * 
     * @param activity Activity
     * @param titleStr 发布对话框的标题
     * @param hintStr 发布对话框的输入提示文字
     * @param contentStr 发布对话框输入框的初始文字
     * @return 存放{输入框对象,发布按钮对象}
     */
    public static View[] showPublishDialog(Activity activity, String titleStr, String hintStr, String contentStr)
    {
        Dialog dialog = new Dialog(activity, R.style.Dialog);
        Window window = dialog.getWindow();
        // ADJUST_RESIZE resizes the dialog window when the keyboard opens instead of panning it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 把背景变为透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 去除标题
        window.requestFeature(Window.FEATURE_NO_TITLE);
        
        dialog.show();

        // 发布对话框
        View view = LayoutInflater.from(activity).inflate(R.layout.content_view5, null);
        ImageButton ib_back = (ImageButton) view.findViewById(R.id.ib_back);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final EditText et_content = (EditText) view.findViewById(R.id.et_content);
        ImageButton ib_face = (ImageButton) view.findViewById(R.id.ib_face);
        // bt_publish gets no listener here; the caller receives it as the second array element and
        // attaches the publish action.
        Button bt_publish = (Button) view.findViewById(R.id.bt_publish);

        tv_title.setText(titleStr);
        et_content.setHint(hintStr);
        et_content.setText(contentStr);

        // 退出
        ib_back.setOnClickListener(new CloseDialogListener(dialog));

        // 点击表情按钮时,显示表情对话框
        ib_face.setOnClickListener(new FaceButtonClickListener(activity, et_content));

        dialog.setContentView(view);
        // Index 0 is the EditText and index 1 the publish Button; the dialog itself is not
        // returned.
        return new View[] { et_content, bt_publish };
    }
}
