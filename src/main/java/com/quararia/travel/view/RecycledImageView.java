/*
 * Keeps a display flag on recycling bitmap drawables in step with what the view shows. The new
 * drawable is marked displayed and the replaced one is marked not displayed. Detaching clears the
 * image, so its drawable is marked as well.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 扩展ImageView类支持自动处理回收
 */
public class RecycledImageView extends ImageView {
    public RecycledImageView(Context context) {
    	super(context);
    }

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecycledImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置图像回收标志
     * 
     * @param drawable
     * @param flag
     */
    private static void setRecycleFlag(Drawable drawable, boolean flag) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setDisplayed(flag);
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	this.setImageDrawable(null);
    	super.onDetachedFromWindow();
    }

    /**
     * Each bitmap gets a fresh wrapper.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // 包装为可回收的Drawable
        setImageDrawable(new RecyclingBitmapDrawable(getResources(), bitmap));
    }

    /**
     * The old drawable is read before the swap. Setting the same drawable again changes no flag,
     * and null or drawables of other types are left alone.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();
        //调用父类方法
        super.setImageDrawable(drawable);
        // 新旧Drawable不同时更新显示标志
        if (previousDrawable != drawable) {
            // 新Drawable标记为显示
            setRecycleFlag(drawable, true);
            // 旧Drawable标记为不再显示
            setRecycleFlag(previousDrawable, false);
        }
    }
}
