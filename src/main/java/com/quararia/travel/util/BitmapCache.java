/*
 * Memory cache of RecyclingBitmapDrawables sized in bytes of pixel data; whenever a drawable
 * leaves by eviction, removal or replacement, it has setLoading(false) called on it.
 */
package com.quararia.travel.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.quararia.travel.view.RecyclingBitmapDrawable;

final class BitmapCache extends LruCache {

    BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        RecyclingBitmapDrawable drawable = (RecyclingBitmapDrawable) oldValue;
        if (drawable != null) {
            drawable.setLoading(false);
        }
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        Bitmap bitmap = ((RecyclingBitmapDrawable) value).getBitmap();
        if (bitmap == null) {
            return 0;
        } else {
            // Row bytes times height; for example, a 100×50 ARGB_8888 bitmap typically weighs 400
            // × 50 = 20000 bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

}
