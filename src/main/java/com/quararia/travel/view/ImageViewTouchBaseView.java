/*
 * Shows a bitmap through two matrices. baseMatrix rotates the bitmap, fits it and centres it in
 * the view, while supportMatrix holds user zoom and pan. Their product, combinedMatrix, is the
 * image matrix. Zooming, panning, flings and animated zoom all change supportMatrix and then call
 * clampToBounds, which centres the image on an axis where it is smaller than the view and
 * otherwise removes gaps at the edges. onLayout records the view size, runs any image set that was
 * waiting for a width, and rebuilds baseMatrix and maxScale. Setting a drawable without an
 * explicit rotation keeps the current rotation.
 */
package com.quararia.travel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class ImageViewTouchBaseView extends RecycledImageView  {
    /**
     * The bitmap of the current drawable, or null when there is none.
     */
    protected Bitmap bitmap = null;
    /**
     * Degrees, reduced modulo 360; negative values stay negative.
     */
    protected int rotation;
    private ImageTouchCallback recycler;
    /**
     * startFling and startZoomAnimation post their runnables here.
     */
    protected Handler handler = new Handler();
    protected Matrix baseMatrix = new Matrix();
    /**
     * Only ever scaled and translated here, so its MSCALE_X is the user zoom, with 1 meaning the
     * fitted size.
     */
    protected Matrix supportMatrix = new Matrix();
    /**
     * Reused buffer returned by getDisplayMatrix; each call overwrites it.
     */
    protected Matrix combinedMatrix = new Matrix();

    /**
     * Set when an image arrives before the view has a width; onLayout runs it once.
     */
    private Runnable pendingRunnable = null;

    protected float[] matrixValues = new float[9];
    /**
     * Stays -1 until the first layout.
     */
    protected int viewWidth = -1;
    protected int viewHeight = -1;
    protected float maxScale;

    public ImageViewTouchBaseView(Context context) {
        super(context);
        init();
    }

    public ImageViewTouchBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    protected void init() {
        // MATRIX scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }

    protected final void panBy(float dx, float dy) {
        panClamped(dx, dy);
    }

    /**
     * Caps the target at maxScale and converts the absolute scale into a ratio: from 2 to 3 it
     * post-scales by 1.5 around the given centre.
     */
    protected final void zoomTo(float scale, float centerX, float centerY) {
        if (scale > maxScale) {
            scale = maxScale;
        }

        float oldScale = getScale();
        float deltaScale = scale / oldScale;

        supportMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getDisplayMatrix());
        clampToBounds();
    }

    public final float getScale() {
        supportMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    protected final void startFling(float velocityX, float velocityY) {
        long startTime = System.currentTimeMillis();
        handler.post(new FlingAnimRunnable(this, startTime, velocityX, velocityY));
    }

    /**
     * Spreads the scale difference over 200 steps, so going from 1 to 3 gives 0.01 per step.
     */
    protected final void startZoomAnimation(float scale, float focalX, float focalY) {
        long startTime = System.currentTimeMillis();
        float deltaScale = (scale - getScale()) / 200F;
        float oldScale = getScale();
        handler.post(new AnimateZoomRunnable(this, startTime, oldScale, deltaScale, focalX, focalY));
    }

    protected final void resetZoom() {
        // Returns the user zoom to 1 around the view centre; clampToBounds then re-centres the
        // image.
        zoomTo(1F, getWidth() / 2F, getHeight() / 2F);
    }

    protected final void panClamped(float dx, float dy) {
        RectF rect;
        if (bitmap == null) {
            rect = null;
        } else {
            Matrix matrix = getDisplayMatrix();
            rect = new RectF(0F, 0F, getRotatedBitmapWidth(), getRotatedBitmapHeight());
            matrix.mapRect(rect);
        }
        RectF outlet = new RectF(dx, dy, 0F, 0F);

        float width = getWidth();
        float height = getHeight();

        if (null != rect) {
            if (rect.top >= 0 && rect.bottom <= height) {
                outlet.top = 0F;
            }
            if (rect.left >= 0 && rect.right <= width) {
                outlet.left = 0F;
            }
            if ((rect.top + outlet.top) >= 0 && rect.bottom > height) {
                outlet.top = (int) (0F - rect.top);
            }
            if ((rect.bottom + outlet.top) <= (height - 0F) && rect.top < 0) {
                outlet.top = (int) (height - 0F - rect.bottom);
            }
            if ((rect.left + outlet.left) >= 0) {
                outlet.left = (int) (0F - rect.left);
            }
            if ((rect.right + outlet.left) <= (width - 0F)) {
                outlet.left = (int) (width - 0F - rect.right);
            }
        }

        // Moves by the raw dx and dy, then clampToBounds pulls the image back to stay centred or
        // covering the view.
        postTranslateImage(dx, dy);
        clampToBounds();
    }

    /**
     * A 4000×3000 bitmap in a 1000×1000 view gives fitScale 4 and a maximum of 16. A 500×500
     * bitmap gives fitScale 0.5, raised to 1, so the maximum is 4. Before layout the view size of
     * -1 makes the ratios negative, which also yields 4.
     */
    protected final float computeMaxScale() {
        float maxScale = 1F;
        if (null != bitmap) {
            float fitScale = Math.max((float) bitmap.getWidth() / (float) viewWidth, (float) bitmap.getHeight() / (float) viewHeight);
            maxScale = Math.max(fitScale, 1F) * 4F;
        }
        return maxScale;
    }

    public final float getMaxScale() {
        return maxScale;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back while zoomed in resets the zoom and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && getScale() > 1F) {
            resetZoom();
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = right - left;
        viewHeight = bottom - top;

        // Cleared before running, so a runnable that defers itself again is not wiped out.
        Runnable r = pendingRunnable;
        if (null != r) {
            pendingRunnable = null;
            r.run();
        }

        if (null != bitmap) {
            computeBaseMatrix(baseMatrix);

            setImageMatrix(getDisplayMatrix());

            maxScale = computeMaxScale();
            clampToBounds();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Routed through setImageDrawable so the bitmap field and rotation stay in sync.
        setImageDrawable(new RecyclingBitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        setBitmapInternal(drawable, rotation);
    }

    public void setRecycler(ImageTouchCallback recycler) {
        this.recycler = recycler;
    }

    private void setBitmapInternal(Drawable drawable, int rotation) {
        Bitmap bitmap = null;
        if (null != drawable) {
            // Any non-null drawable must be a BitmapDrawable, or this cast throws.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap oldBitmap = this.bitmap;
        this.bitmap = bitmap;
        this.rotation = rotation % 360;

        if (null != oldBitmap && oldBitmap != bitmap && null != recycler) {
            ImageTouchCallback callback = recycler;
        }
    }

    public void setImageRotateBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        final int viewWidth = getWidth();

        // Before the first layout the call is deferred; a later deferred call replaces an earlier
        // one.
        if (viewWidth <= 0) {
            pendingRunnable = new ImageRotateRunnable(this, bitmap, rotation, reset);
            return;
        }

        if (bitmap != null) {
            Drawable drawable = new RecyclingBitmapDrawable(getResources(), bitmap);
            // super's, since this class's setImageDrawable would keep the old rotation.
            super.setImageDrawable(drawable);
            setBitmapInternal(drawable, rotation);
            computeBaseMatrix(baseMatrix);
        } else {
            baseMatrix.reset();
            super.setImageDrawable(null);
            setBitmapInternal(null, 0);
        }

        // reset discards user zoom and pan; otherwise they carry over to the new image.
        if (reset) {
            supportMatrix.reset();
        }

        setImageMatrix(getDisplayMatrix());
        maxScale = computeMaxScale();
    }

    /**
     * Fits the rotated bitmap inside the view without enlarging it more than twice, then centres
     * it. For a 1080×1920 view and a 4000×3000 bitmap turned 90 degrees, w = 3000 and h = 4000.
     * The scales are 0.36 and 0.48, so 0.36 is used, and the image is shifted by (0, 240).
     */
    private void computeBaseMatrix(Matrix matrix) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        final float w = getRotatedBitmapWidth();
        final float h = getRotatedBitmapHeight();

        matrix.reset();

        final float widthScale = Math.min(viewWidth / w, 2.0F);
        final float heightScale = Math.min(viewHeight / h, 2.0F);
        final float scale = Math.min(widthScale, heightScale);
        final Matrix rotateMatrix = new Matrix();

        if (rotation != 0 && bitmap != null) {
            int cx = bitmap.getWidth() / 2;
            int cy = bitmap.getHeight() / 2;
            // Moves the bitmap centre to the origin so the rotation turns it about its own middle.
            rotateMatrix.preTranslate(-cx, -cy);
            rotateMatrix.postRotate(rotation);
            // Puts the turned image, w by h, back at 0,0, where the scale and centring below expect it.
            rotateMatrix.postTranslate(w / 2F, h / 2F);
        }

        matrix.postConcat(rotateMatrix);
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
    }

    private boolean isRotated() {
        // True for 90 and 270, including their negative forms; false for 0 and 180.
        return rotation / 90 % 2 != 0;
    }

    private int getRotatedBitmapWidth() {
        // Needs a non-null bitmap; every caller here checks for one first.
        return isRotated() ? bitmap.getHeight() : bitmap.getWidth();
    }

    private int getRotatedBitmapHeight() {
        return isRotated() ? bitmap.getWidth() : bitmap.getHeight();
    }

    private void postTranslateImage(float dx, float dy) {
        supportMatrix.postTranslate(dx, dy);
        setImageMatrix(getDisplayMatrix());
    }

    /**
     * Base first, then support, so zoom and pan act in view coordinates on the already fitted
     * image.
     */
    private Matrix getDisplayMatrix() {
        combinedMatrix.set(baseMatrix);
        combinedMatrix.postConcat(supportMatrix);
        return combinedMatrix;
    }

    private void clampToBounds() {
        if (null != bitmap) {
            Matrix matrix = getDisplayMatrix();
            // Mapping the unrotated bitmap rectangle through the full matrix gives the bounds of
            // the rotated, scaled image on screen.
            RectF rect = new RectF(0F, 0F, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);

            final float height = rect.height();
            final float width = rect.width();

            float deltaX = 0F;
            float deltaY = 0F;

            // For example, with a view height of 1000, an image height of 600 and a top of 100,
            // deltaY is 200 - 100 = 100, which centres the image vertically.
            if (height < viewHeight) {
                deltaY = ((viewHeight - height) / 2F) - rect.top;
            } else if (rect.top > 0F) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }

            if (width < viewWidth) {
                deltaX = ((viewWidth - width) / 2F) - rect.left;
            } else if (rect.left > 0F) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }

            postTranslateImage(deltaX, deltaY);
            setImageMatrix(getDisplayMatrix());
        }
    }

}
