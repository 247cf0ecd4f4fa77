/*
 * Finds the image cache folder on external storage and maps an image name to the file cached for
 * it.
 */
package com.quararia.travel.util;

import android.os.Environment;

import java.io.File;

public final class ImageCacheFiles {
	final ImageLoader loader;

	public ImageCacheFiles(ImageLoader imageLoader) {
		loader = imageLoader;
	}

	/**
	 * Returns the image cache directory on external storage, creating it if needed,
	 * or null when external storage is not mounted.
	 */
	static String getCacheDir() {
		// Stays null when storage is not mounted, and callers such as findCachedFile treat that as
		// no cache.
		String path = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File externel = Environment.getExternalStorageDirectory();
			if (externel != null) {
				File imagecache = new File(externel + "/TravelDiary/image_cache");
				if (!imagecache.exists()) imagecache.mkdirs();
				path = externel + "/TravelDiary/image_cache";
			}
		}
		return path;
	}

	public static String findCachedFile(String fileName) {
		String path = null;
		String dir = ImageCacheFiles.getCacheDir();
		if (dir != null && fileName != null) {
			// Absolute paths are returned as given, without checking that the file exists.
			if (fileName.startsWith("/")) {
				path = fileName;
			} else {
				// Cached files are named by the decimal String.hashCode of the name; for example
				// "a" maps to dir + "/97".
				path = dir + "/" + fileName.hashCode();
				File file = new File(path);
				// A missing file yields null, meaning the image is not cached yet.
				if (!file.exists()) path = null;
			}
		}
		return path;
	}
}
