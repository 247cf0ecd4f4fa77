/*
 * Loads images into ImageViews using a memory cache, files on disk and one background loader
 * thread. display serves a cached drawable at once, or else puts an ImageRequest in pendingTasks
 * keyed by the view, replacing any earlier one for that view, and wakes the loader through
 * pauseLock unless paused. loadBitmap prefers a cached file, or downloads to disk, or wraps the
 * live stream when disk lacks room, then decodes at a reduced sample size. showBitmap posts the
 * result to the activity's UI thread. viewTags keeps each view's latest url and tag so stale
 * downloads report no progress.
 */
package com.quararia.travel.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.quararia.travel.view.RecyclingBitmapDrawable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

import org.apache.http.HttpStatus;

public final class ImageLoader {

    private static ImageCacheFiles diskCache;

    /**
     * Keyed by url plus tag, sized in bytes through BitmapCache.
     */
    private static final LruCache memoryCache;

    /**
     * Views are weak keys, so an entry alone does not keep a discarded view alive.
     */
    static final WeakHashMap viewTags;

    static boolean paused;
    static Object pauseLock;
    private static String placeholderUrl = AppConfig.defaultAvatarUrl;
    private static ImageLoaderThread loaderThread;
    /**
     * One request per view; a later display for the same view overwrites the waiting one.
     */
    static final LinkedHashMap<ImageView, ImageRequest> pendingTasks;

    /**
     * Path of the disk file already holding this url's image, or null when none.
     */
    public static String getCachePath(String url) {
        return ImageCacheFiles.findCachedFile(url);
    }

    public static void clearMemoryCache() {
        memoryCache.evictAll();
    }

    static {
        viewTags = new WeakHashMap();
        // Access order moves an entry to the end whenever it is put again or read.
        pendingTasks = new LinkedHashMap(0, 0.75F, true);
        // A quarter of the heap limit in bytes; with a 64 MB limit the cache holds 16 MB of
        // pixels.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 4);
        memoryCache = new BitmapCache(maxSize);
        paused = false;
        pauseLock = new Object();
    }

    public static void cacheBitmap(String url, RecyclingBitmapDrawable drawable) {
        // Marks the drawable as held by the cache; BitmapCache clears this when the entry leaves.
        drawable.setLoading(true);
        memoryCache.put(url, drawable);
    }

    /**
     * Returns null when the image is neither on disk nor downloadable. After an OutOfMemoryError
     * the memory cache is emptied and the whole lookup retried, but a completed download is kept
     * in downloaded and not fetched again.
     */
    private Bitmap loadBitmap(ImageRequest request, Object cached) {
        String cachedFile;
        Object downloaded = cached;
        while (true) {
            try {
                cachedFile = ImageCacheFiles.findCachedFile(request.url);
                if (cachedFile != null) {
                    return decodeBitmap(cachedFile, null, request.imageView);
                }
                if (downloaded == null) {
                    downloaded = downloadImage(request);
                }
                if (downloaded != null) {
                    // A String is the path of a freshly written cache file; an InputStream is the
                    // live connection, used when disk space fell short.
                    if (downloaded instanceof String) {
                        return decodeBitmap((String) downloaded, null, request.imageView);
                    }
                    if (downloaded instanceof InputStream) {
                        return decodeBitmap(null, (InputStream) downloaded, request.imageView);
                    }
                }
                return null;
            } catch (OutOfMemoryError outOfMemoryError) {
                // free the memory cache and try again
                memoryCache.evictAll();
            }
        }
    }

    // Used by the loader thread.
    Bitmap loadBitmap(ImageRequest request) {
        return loadBitmap(request, null);
    }

    // Hands a loaded bitmap to the UI thread of the view's activity.
    void showBitmap(ImageRequest request, Bitmap bitmap) {
        ((Activity) request.imageView.getContext()).runOnUiThread(new ImageDisplayTask(this, request, bitmap));
    }

    /**
     * Two passes: bounds only, then the real decode at a sample size from the view's content
     * description, read as a width. Any exception, a non-numeric description included, gives null.
     */
    private static Bitmap decodeBitmap(String filePath, InputStream is, ImageView imageView) {
        Bitmap bitmap = null;
        while (true) {
            BitmapFactory.Options ops;
            try {
                ops = new BitmapFactory.Options();
                ops.inJustDecodeBounds = true;
                if (filePath != null) {
                    BitmapFactory.decodeFile(filePath, ops);
                } else {
                    // The second pass rewinds to this point with reset, so the mark must hold all
                    // that the bounds pass reads.
                    is.mark(Integer.MAX_VALUE);
                    BitmapFactory.decodeStream(is, null, ops);
                }
                double ow = ops.outWidth;
                double oh = ops.outHeight;
                String tag = (String) imageView.getContentDescription();
                int w = (int) ow;
                int h = (int) oh;
                // Width is capped at two thirds of the description's value; for example, a
                // 2000×1000 image with "900" gets w = 600 and h = 300, so the sample size is
                // round((3.33 + 3.33) / 2) = 3, which the decoder rounds down to 2.
                if (tag != null && ow > (0.667 * Double.valueOf(tag))) {
                    w = (int) (0.667 * Double.valueOf(tag));
                    h = (int) (oh / (ow / w));
                }
                // Without a description, w and h equal the source size, so the sample size is 1.
                ops.inSampleSize = (int) Math.round(((ow / w) + (oh / h)) / 2.0);
                ops.inPurgeable = true;
                ops.inInputShareable = true;
                ops.inJustDecodeBounds = false;
                if (filePath != null) {
                    bitmap = BitmapFactory.decodeFile(filePath, ops);
                } else {
                    is.reset();
                    bitmap = BitmapFactory.decodeStream(is, null, ops);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = null;
            } catch (OutOfMemoryError outOfMemoryError) {
                // free the memory cache and decode again; with nothing left to free, give up
                if (memoryCache.size() == 0) {
                    return null;
                }
                memoryCache.evictAll();
                continue;
            }
            return bitmap;
        }
    }

    /**
     * Returns a cache file path, a progress-reporting stream, or null on a non-200 reply or any
     * exception.
     */
    private Object downloadImage(ImageRequest request) {
        Object downloadBitmap = null;
        try {
            URL url = new URL(request.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() == HttpStatus.SC_OK) {
                int bytesTotal = conn.getContentLength();

                long sdCardSize = 0;
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
                    // The cast to long keeps block size times block count from overflowing int on
                    // large cards.
                    sdCardSize = (long) stat.getBlockSize() * stat.getAvailableBlocks();
                } else {
                    // Long.MIN_VALUE makes the size check fail for any content length, -1 (unknown)
                    // included, so the stream path is taken.
                    sdCardSize = Long.MIN_VALUE;
                }

                // An unknown length of -1 still passes when storage is mounted, so such images go
                // to disk.
                if (sdCardSize >= bytesTotal) {
                    // The file is named by the url's hash code, so the same url always maps to the
                    // same path.
                    String cacheFile = ImageCacheFiles.getCacheDir() + "/" + request.url.hashCode();

                    BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile));
                    byte[] data = new byte[1024];
                    int number = 0;
                    int total = 0;
                    int percent = 0;

                    try {
                        while ((number = bis.read(data)) != -1) {
                            bos.write(data, 0, number);
                            if (request.progressListener != null) {
                                total += number;
                                // For example, 512 of 2048 bytes gives 25; the clamp covers
                                // servers whose stated length is short.
                                percent = total * 100 / bytesTotal;
                                if (percent > 100) {
                                    percent = 100;
                                }
                                String tag = (String) viewTags.get(request.imageView);
                                String currTag = request.url + request.tag;
                                // Progress is sent only while the view still wants this url and
                                // tag, so a reused view shows no other image's progress.
                                if (tag.equals(currTag)) {
                                    request.progressListener.onProgress(percent);
                                }
                            }
                        }

                        bos.flush();
                    } catch (Exception e) {
                        // A download cut short leaves no partial file for findCachedFile to take
                        // for the image.
                        new File(cacheFile).delete();
                        throw e;
                    } finally {
                        bos.close();
                        bis.close();
                    }

                    downloadBitmap = cacheFile;
                } else {
                    // The live stream is handed back unread; decodeBitmap marks and rewinds it
                    // between its two passes.
                    downloadBitmap = new ProgressInputStream(this, conn.getInputStream(), bytesTotal, request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadBitmap;
    }

    /**
     * Unpausing wakes every thread waiting on pauseLock; pausing only sets the flag.
     */
    public static void setPaused(boolean paused) {
        synchronized (pauseLock) {
            ImageLoader.paused = paused;
            if (paused == false) {
                pauseLock.notifyAll();
            }
        }
    }


    /**
     * The loader thread and disk cache are static, so only the first instance creates them; every
     * construction also clears the pause flag.
     */
    public ImageLoader() {

        if (loaderThread == null) {
            loaderThread = new ImageLoaderThread(this);
            loaderThread.setPriority(Thread.MIN_PRIORITY);
            loaderThread.start();
        }

        if (diskCache == null) {
            diskCache = new ImageCacheFiles(this);
        }

        paused = false;
    }

    /**
     * The optional view v distinguishes cache entries for the same url by its hash code.
     */
    public final void display(String url, ImageView imageView, View v, ImageLoadCallback imageLoadCallback, ProgressListener progressListener) {
        int tag = 0;
        if (v != null) {
            tag = v.hashCode();
        }

        // The tag is recorded before the url is checked, so even an empty url supersedes the
        // view's previous request.
        viewTags.put(imageView, url + tag);

        // A null or empty url, or the default avatar url, only clears the view and loads nothing.
        if ((url != null) && (!url.equals("")) && (!url.equals(placeholderUrl))) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) memoryCache.get(url + tag);
            if (bitmapDrawable != null) {
                imageView.setImageDrawable(bitmapDrawable);
                if (imageLoadCallback != null) {
                    imageLoadCallback.onLoaded();
                }
            } else {
                // The view is cleared so it shows nothing, not its previous image, until the load
                // finishes.
                imageView.setImageDrawable(null);
                synchronized (pendingTasks) {
                    pendingTasks.put(imageView, new ImageRequest(this, url, imageView, tag, imageLoadCallback, progressListener));
                }
                synchronized (pauseLock) {
                    // A paused loader is not woken here; setPaused(false) does that later.
                    if (!paused) {
                        pauseLock.notifyAll();
                    }
                }
            }
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
