package com.quararia.travel.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.quararia.travel.R;
import com.quararia.travel.bean.Face;

/**
 * Shows text with its face names drawn as the face images.
 */
public final class FaceSpanner {
	private final Context context;

	public FaceSpanner(Context context) {
		this.context = context;
	}

	/**
	 * Puts text into tv with every name of face set 1 or 2 (bean/Face) as an image; spans already
	 * on text stay. An EditText gets its cursor back from its R.id.tag_selection tag.
	 */
	public void setText(TextView tv, CharSequence text, int set) {
		String[] names = set == 2 ? Face.face2Names : Face.face1Names;
		Integer[] ids = set == 2 ? Face.face2Ids : Face.face1Ids;
		SpannableString spannable = new SpannableString(text);
		String plainText = text.toString();
		int size = tv.getLineHeight();
		for (int i = 0; i < names.length; i++) {
			for (int start = plainText.indexOf(names[i]); start != -1; start = plainText.indexOf(names[i], start + names[i].length())) {
				Drawable drawable = context.getResources().getDrawable(ids[i]);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), start, start + names[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(spannable);
		Object selection = tv.getTag(R.id.tag_selection);
		if (tv instanceof EditText && selection != null) {
			((EditText) tv).setSelection((Integer) selection);
		}
	}
}
