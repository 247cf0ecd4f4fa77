/*
 * A MyButton styled in its constructor with light text, 15sp type, a one-pixel shadow offset down
 * and right, the green button background and centered text.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import com.quararia.travel.R;

public class ShadowGreenButton extends MyButton {

	public ShadowGreenButton(Context context, AttributeSet atts) {
		super(context, atts);
		setTextColor(0xffe6f3e1);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		setShadowLayer(1f, 1f, 1f, getResources().getColor(R.color.text_color_shadow));

		setBackgroundResource(R.drawable.bt_green);
		setGravity(Gravity.CENTER);
	}

}
