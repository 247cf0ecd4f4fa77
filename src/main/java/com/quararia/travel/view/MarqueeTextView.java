/*
 * A TextView that reports itself focused at all times; TextView's marquee ellipsizing scrolls only
 * while the view is focused or selected.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView{

	 
	  
	 public MarqueeTextView(Context context, AttributeSet attrs) {
	  super(context, attrs);
	 }
	  //process get focus  
	 @Override
	    public boolean isFocused() {
	        return true;
	    }
	}
