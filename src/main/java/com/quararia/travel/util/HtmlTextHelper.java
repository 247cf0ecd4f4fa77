/*
 * Static helpers for the UI: toSpanned renders small HTML snippets for Android text, colorText and
 * getIndent build markup meant to go through toSpanned, and the rest format distances and test for
 * blank strings.
 */
package com.quararia.travel.util;

import android.text.Html;
import android.text.Spanned;

import java.text.DecimalFormat;

public final class HtmlTextHelper {
	public static Spanned toSpanned(String html) {
		if (html == null) {
			return null;
		}
		// Html.fromHtml treats plain newlines as whitespace, so they are turned into explicit
		// breaks first to keep the line layout.
		return Html.fromHtml(html.replace("\n", "<br />"));
	}

	/**
	 * Three &nbsp; entities, meant for text that later goes through toSpanned.
	 */
	public static String getIndent() {
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			indent.append("&nbsp;");
		}
		return indent.toString();
	}

	public static String formatDistance(int distance) {
		String showText;
		// The distance is rounded to a coarser unit as it grows. 12345 gives 12 with the kilometre
		// suffix by integer division, 2500 gives 2.5 kilometres, 234 becomes 4*50 = 200 metres,
		// and 7 becomes 0 and then 10 metres. Exactly 10000 takes the decimal branch and gives
		// 10.0.
		if (distance > 10000) {
			showText = (distance / 1000) + "公里";
		} else if (distance > 1000) {
			showText = new DecimalFormat("##0.0").format((float) distance / 1000) + "公里";
		} else if (distance > 100) {
			distance = distance / 50 * 50;
			showText = distance + "米";
		} else {
			distance = distance / 10 * 10;
			distance = (distance == 0) ? 10 : distance;
			showText = distance + "米";
		}
		return showText;
	}

	public static String colorText(String text, String color) {
		StringBuffer content = new StringBuffer();
		content.append("<font color=").append(color).append(">").append(text).append("</font>");
		return content.toString();
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
