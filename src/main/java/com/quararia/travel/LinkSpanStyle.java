/*
 * A character style that only recolors text with one fixed ARGB color; CommentAdapter uses it on
 * the replied-to name.
 */
package com.quararia.travel;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

final class LinkSpanStyle extends CharacterStyle {
    final CommentAdapter adapter;
    
    LinkSpanStyle(CommentAdapter adapter) {
        this.adapter = adapter;
    }
    
    public final void updateDrawState(TextPaint paint) {
        paint.setColor(-16750891);
    }
}
