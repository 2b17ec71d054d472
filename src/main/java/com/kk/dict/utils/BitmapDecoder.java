/*
 * Decodes image files in two passes: a bounds-only pass reads the size, then a power-of-two sample
 * size is chosen and the real decode runs with it.
 */
package com.kk.dict.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按大小限制解码图片文件。
 */
public class BitmapDecoder {

	/**
	 * 解码并按 2 的幂缩小，使位图不超过 maxBytes 字节；文件不可读时为 null。
	 */
	public static Bitmap decodeScaled(String path, int maxBytes, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Any config other than ARGB_8888 is counted as 2 bytes per pixel.
		int bytesPerPixel = config == Bitmap.Config.ARGB_8888 ? 4 : 2;
		int sampleSize = 1;
		// Example: a 4000x3000 ARGB_8888 image with maxBytes 8,000,000 needs 48M at 1 and 12M at
		// 2, and fits at 4 (1000x750x4 = 3M). The long cast keeps the product from overflowing.
		while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) * bytesPerPixel > maxBytes) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 解码并按 2 的幂缩小到不超过 width x height（像素）；文件不可读时为 null。
	 */
	public static Bitmap decodeWithinBounds(String path, int width, int height, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Example: a 4000x3000 image limited to 1000x1000 needs sample 4, giving 1000x750.
		while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}
}
