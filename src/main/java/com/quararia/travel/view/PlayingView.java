package com.quararia.travel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**  
 *   
 * 类名：PlayingView.java<br>
 * 功能：播放当前歌曲TextView 动画<br>
 */
public class PlayingView extends TextView implements Runnable{
	/** 
	 * playing_view动画颜色
	 */
	private int arcColor=0xff2e8b57;
	/**
	 * Draws a growing pie sector clockwise from 12 o'clock. Nothing is drawn while degree is above
	 * 360, and it starts at 361.
	 */
	private Paint paint;
	/**
	 * playing_view当前绘制角度
	 */
	private int degree=361;
	/**
	 * playing_view绘制区域宽度
	 */
	private int width=0;
	/**
	 * playing_view绘制区域高度
	 */
	private int height=0;
	/**
	 * playing_view每次增加角度/半秒
	 */
	private int increaseDegree=0;
	/**
	 * 线程开关
	 */
	private volatile boolean running=true;
	/**
	 * The current ticker thread. One that no longer matches ends at its next tick.
	 */
	private volatile Thread ticker;

	public PlayingView(Context context) {
		super(context);
		initPaint();
		// The ticker thread starts at construction and runs until setFlag(false) or until the view
		// is detached. Attaching the view again starts a new one.
		Thread thread = new Thread(this);
		ticker = thread;
		thread.start();
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public PlayingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		Thread thread = new Thread(this);
		ticker = thread;
		thread.start();
	}

	/**
	 * 初始画笔
	 */
	private void initPaint() {
		paint = new Paint();
		paint.setDither(true);
		paint.setAntiAlias(true);
		paint.setColor(arcColor);
		paint.setStyle(Paint.Style.FILL);
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (degree<=360) {
			// The sector uses the sizes from setW and setH, inset 2 px. It is not sized from
			// layout, so both are 0 until those setters are called.
			canvas.drawArc(new RectF(2,2,width-2,height-2), -90, degree, true, paint);
		}else {
			// Colour 0 is fully transparent.
			canvas.drawColor(0);
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		while (running && ticker == Thread.currentThread()) {
			try {
				// Every 500 ms the angle grows by increaseDegree. With 12, a sector starting at 0
				// is full after 30 ticks, or 15 s. Growth stops once the angle passes 360.
				Thread.sleep(500);	
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (degree<=360) {
				degree+=increaseDegree;
				// This call must be postInvalidate because run() is off the UI thread.
				postInvalidate();
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts a ticker that a detach stopped, unless setFlag(false) stopped it.
		if (running && ticker == null) {
			ticker = new Thread(this);
			ticker.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The ticker ends at its next tick, so it no longer holds the detached view.
		ticker = null;
		super.onDetachedFromWindow();
	}

	/**
	 * @param degree the degree to set
	 */
	public void setDegree(int degree) {
		this.degree = degree;
	}

	/**
	 * @param flag the running to set
	 */
	public void setFlag(boolean flag) {
		this.running = flag;
	}

	/**
	 * @param h the height to set
	 */
	public void setH(int h) {
		this.height = h;
	}

	/**
	 * @param increaseDegree the increaseDegree to set
	 */
	public void setIncreaseDegree(int increaseDegree) {
		this.increaseDegree = increaseDegree;
	}

	/**
	 * @param w the width to set
	 */
	public void setW(int w) {
		this.width = w;
	}
}
