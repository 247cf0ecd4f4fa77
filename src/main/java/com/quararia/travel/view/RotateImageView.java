/*
 * Shows an image rotated by an accumulated angle, scaled down around the view center so it fits
 * the view in its turned orientation. rotate() adds to the angle and records whether it is an odd
 * multiple of 90. onDraw builds a scale-then-rotate matrix and applies it to the canvas before the
 * normal image drawing. Sizes come from setImageBitmap, so no transform is applied until a bitmap
 * is set that way.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 
 * 类名：RotateImageView.java<br>
 * 功能：可旋转的图片控件<br>
 */
public class RotateImageView extends ImageView {

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int rotation = 0;
	
	private float bitmapWidth = 0;
	
	private float bitmapHeight = 0;
	
	private float viewWidth = 0;
	
	private float viewHeight = 0;
	
	private boolean sideways = false;

	public final int rotate(int value) {
		rotation += value;
		
		// Integer division decides the orientation. 90 and −270 give the odd quotients 1 and 3, so
		// the image is sideways; 180 gives 2, and 45 gives 0, so both count as upright.
		int i = Math.abs(rotation / 90);
		if (i%2 == 1) {
			sideways = true;
		} else {
			sideways = false;
		}
		
		invalidate();
		
		return rotation;
	}

	/**
	 *  绘制该View,按旋转角度缩放并旋转图片<br>
	 *	@param canvas the canvas on which to draw the view 要被渲染的画布
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 如果图片宽度不为0,执行以下操作,否则说明图片没有加载,就不旋转
		if (bitmapWidth != 0) {
			Matrix localMatrix = new Matrix();
			
			// 如果没有旋转90度或270度
			if (!sideways) {
				// 如果图片宽度大于图片高度
				if (bitmapWidth > bitmapHeight) {					
					// 如果图片宽度大于View的宽度
					if (bitmapWidth > viewWidth) {					
						// For an upright wide image, only the width is checked. An 800 × 400
						// bitmap in a 480-wide view is scaled by 0.6.
						localMatrix.postScale(viewWidth / bitmapWidth, viewWidth / bitmapWidth, viewWidth / 2, viewHeight / 2);
					} else {
						localMatrix.postScale(1.0f, 1.0f, viewWidth / 2, viewHeight / 2);
					}
				} 
				// 如果图片高度大于图片的宽度
				else {					
					if (bitmapWidth > viewWidth && bitmapHeight > viewHeight) {						
						float f = Math.min(viewWidth / bitmapWidth, viewHeight
								/ bitmapHeight);
						localMatrix.postScale(f, f, viewWidth / 2, viewHeight / 2);
					} 
					// 图片宽度大于View的宽度
					else if (bitmapWidth > viewWidth) {					
						localMatrix.postScale(viewWidth / bitmapWidth, viewWidth / bitmapWidth, viewWidth / 2, viewHeight / 2);
					} 
					// 图片高度大于View的高度
					else if (bitmapHeight > viewHeight) {					
						localMatrix.postScale(viewHeight / bitmapHeight, viewHeight / bitmapHeight, viewWidth / 2, viewHeight / 2);
					} else {
						localMatrix.postScale(1.0f, 1.0f,viewWidth / 2, viewHeight / 2);
					}
				}
			} 
			// 如果旋转了90度或270度
			else {
				// 图片宽度大于高度
				if (bitmapWidth > bitmapHeight) {
					// 如果图片宽度大于View的高度 && 图片高度大于View的宽度
					if (bitmapWidth > viewHeight && bitmapHeight > viewWidth) {						
						// Turned by 90°, the bitmap's width spans the view's height, so width is
						// compared with viewHeight and height with viewWidth. The smaller ratio
						// keeps both inside the view.
						float f = Math.min(viewHeight / bitmapWidth, viewWidth / bitmapHeight);
						localMatrix.postScale(f, f, viewWidth / 2, viewHeight / 2);
					} 
					// 图片宽度大于View的高度
					else if (bitmapWidth > viewHeight) {					
						localMatrix.postScale(viewHeight / bitmapWidth, viewHeight / bitmapWidth, viewWidth / 2, viewHeight / 2);
					} 
					// 图片高度大于View的宽度
					else if (bitmapHeight > viewWidth) {
						localMatrix.postScale(viewWidth / bitmapHeight, viewWidth / bitmapHeight, viewWidth / 2, viewHeight / 2);
					} else {
						localMatrix.postScale(1.0f, 1.0f, viewWidth / 2, viewHeight / 2);
					}
				} 
				// 图片高度大于图片宽度
				else {					
					// 图片高度大于View的宽度
					if (bitmapHeight > viewWidth) {						
						localMatrix.postScale(viewWidth / bitmapHeight, viewWidth / bitmapHeight, viewWidth / 2, viewHeight / 2);
					} else {
						localMatrix.postScale(1.0f, 1.0f, viewWidth / 2, viewHeight / 2);
					}
				}
			}

			// Rotation about the center follows the scaling, since both are post-concatenated.
			localMatrix.postRotate(rotation, viewWidth / 2, viewHeight / 2);
			// 将矩阵合并到Canvas
			canvas.concat(localMatrix);
		}

		super.onDraw(canvas);
	}

	/**
	 *  设置图片并记录View与图片的尺寸<br>
	 *	@param bitmap 图片
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		
		// The view size is captured when the bitmap is set, and later size changes do not update
		// it.
		viewWidth = getWidth();
		viewHeight = getHeight();
		
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		
		invalidate();
	}
}
