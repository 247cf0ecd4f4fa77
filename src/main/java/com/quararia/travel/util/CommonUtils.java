/*
 * Static helpers for network checks, the soft keyboard, file copying, logging and text processing.
 * getNetworkType stores its context in appContext and, when nothing is connected, posts message 0
 * to handler. NetworkErrorHandler then shows its toast with that stored context, so the toast
 * depends on getNetworkType having run first. The other methods keep no state.
 */
package com.quararia.travel.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 静态工具类
 *
 */
public final class CommonUtils
{
    public static Context appContext;
    /**
     * Created when the class is initialised, so it is bound to that thread's Looper; message 0
     * triggers the throttled error toast.
     */
    public static Handler handler = new NetworkErrorHandler();
    
    /**
     * 返回网络类型
     * 
     * @param context 上下文
     * @param flag 是否需要弹出toast提示信息,若有参数,表示无需提示
     * @return 1:wifi,0:2G/3G,-1:未知
     */
    public static int getNetworkType(Context context, String...flag)
    {
        // Saved before any check so the handler's later toast has a context to use.
        CommonUtils.appContext = context;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //wifi; a device without the radio has no info for it
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Wifi is checked first, so with both wifi and mobile connected the result is 1.
        if(wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)
        {
            return 1;
        }
        //2G/3G
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
        {
            return 0;
        }
        
        //未知
        if(flag.length == 0)
        {
            // Any extra argument suppresses the toast; -1 is returned either way.
            handler.sendEmptyMessage(0);
        }
        return -1;
    }
    
    /**
     * 显示软键盘
     * 
     * @param activity Activity
     * @param et 目标EditText对象
     */
    public static void showKeyboard(Activity activity, View et)
    {
        InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        methodManager.showSoftInput(et, 0);
    }

    /**
     * 复制文件到指定位置
     * 
     * @param src 源文件
     * @param targetDir 目标目录
     * @param targetName 目标文件的名字
     */
    public static void copyFile(File src, String targetDir, String targetName)
    {
        // 检查路径是否存在
        File dir = new File(targetDir);
        // The mkdirs result is not checked; if the directory cannot be made, opening the output
        // below throws and is caught.
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel fic = null;
        FileChannel foc = null;
        try
        {
            fi = new FileInputStream(src);
            // An existing file with this name is overwritten.
            fo = new FileOutputStream(targetDir + "/" + targetName);
            fic = fi.getChannel();
            foc = fo.getChannel();
            // 复制
            fic.transferTo(0, fic.size(), foc);
        }
        catch (Exception e)
        {
            // Errors are only printed; the method returns normally and callers get nothing to
            // check.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Channels are closed before their streams, each only if it was opened before any
                // failure.
                if (foc != null)
                    foc.close();
                if (fic != null)
                    fic.close();
                if (fo != null)
                    fo.close();
                if (fi != null)
                    fi.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 输出相关信息
     * 
     * @param msg 输出的消息信息
     */
    public static void logInfo(String msg)
    {
        Log.i("00000", msg);
    }
    
    /**
     * 将文本内容中的相应图片链接扩展成img标签
     * 
     * @param text 被处理的文本
     * @return 处理后的文本
     */
    public static String wrapImageUrls(String text)
    {
        String result = "";
        String regex = "((src=(\"|'))?(https|http|ftp)?://)+(([0-9]{1,3}\\.){3}[0-9]{1,3}|([0-9a-z_!~*'()-]+\\.)([0-9a-z][0-9a-z-]{0,61})?[0-9a-z]\\.[a-z]{2,6})(:[0-9]{1,4})?(:[0-9]{1,4})?(/[0-9a-zA-Z_-]+)+(\\.swf|\\.jpg|\\.png|\\.bmp|\\.gif|\\.jpeg|\\.SWF|\\.JPG|\\.PNG|\\.BMP|\\.GIF|\\.JPEG)";
        String imgOpenPart = "<img src=\"";
        String imgClosePart = "\">";

        String tmpText = text;
        int tmpIndex = 0;
        for (Matcher matcher = Pattern.compile(regex).matcher(tmpText); matcher
                .find(); matcher = Pattern.compile(regex).matcher(tmpText))
        {
            String imgUrl = matcher.group();
            String tmpPart = tmpText.substring(0, matcher.start());

            // The next search starts just past this match, so the same URL is never matched twice.
            tmpIndex = matcher.start() + imgUrl.length();
            tmpText = tmpText.substring(tmpIndex);
            if (!imgUrl.startsWith("src="))
            {
                imgUrl = imgOpenPart + imgUrl + imgClosePart;
            }
            result += (tmpPart + imgUrl);
        }
        // Text after the last match is appended unchanged; with no match the result equals the
        // input.
        result += tmpText;
        return result;
    }

    /**
     * 隐藏输入法界面
     * 
     * @param activity Activity
     * @param et 目标EditText对象
     */
    public static void hideKeyboard(Activity activity, View et)
    {
        InputMethodManager methodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The token comes from et's window, so et must be attached to a window for the keyboard to
        // be hidden.
        methodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }
    
    /**
     * 对文本进行反转义处理
     * 
     * @param src 被处理的文本
     * @return 经过反转义处理后的文本
     */
    public static String unescapeHtml(String src)
    {
        String result = src.replace("&lt;", "<");
        result = result.replace("&gt;", ">");
        result = result.replace("&amp;quot;", "\"");
        result = result.replace("&#039;", "'");
        // Runs before "&amp;" is decoded; afterwards this text would read "&#039;", whose
        // replacement has already run.
        result = result.replace("&amp;#039;", "'");
        result = result.replace("&nbsp;", " ");
        // &amp; is replaced after &lt; and &gt;, so "&amp;lt;" comes out as "&lt;", not "<".
        // &quot; is replaced after it, so "&amp;quot;" becomes a quote either way.
        result = result.replace("&amp;", "&");
        result = result.replace("&quot;", "\"");
        
        return result;
    }
    
    /**
     * 以80个字母数限制截断文本,一个中文占两个字母
     * 
     * @param text 被处理的文本
     * @return 处理后的文本
     */
    public static String truncateByWidth(String text)
    {
        // j counts width: chars below 256 add 1, others add 2. 79 narrow chars then a wide one
        // reach 81, so 79 chars are kept; 78 narrow plus a wide one reach exactly 80 and the cut
        // falls at the next char.
        int j = 0;
        String result = text;
        for(int i = 0; i < text.length(); i++)
        {
            if(j == 80)
            {
                result = text.substring(0, i);
                break;
            }
            
            if(text.charAt(i) < 256)
            {
                j++;
            }
            else
            {
                j += 2;
                // Only a wide char can overshoot, and only from 79 to 81, because j == 80 is
                // caught at the top of the loop first.
                if(j - 80 == 1)
                {
                    result = text.substring(0, i);
                    break;
                }
            }
        } 
        
        // Text of width 80 or less is returned unchanged.
        return result;
    }
    
    /**
     * 检查用户名的合法性
     * 
     * @param username 用户名
     * @return 1:合法,-2:非法
     */
    public static int validateUsername(String username)
    {
        // Accepts one or more letters, digits, underscores or CJK ideographs U+4E00 to U+9FA5,
        // with no leading or trailing underscore: "ab_c" gives 1, while "_ab" and "ab_" give -2.
        Pattern pattern = Pattern.compile("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$");
        Matcher matcher = pattern.matcher(username);
        if(matcher.matches())
        {
            return 1;
        }
        else
        {
            return -2;
        }
    }
}
