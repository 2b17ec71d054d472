// Stand-in for a Volley image cache kept in memory, least recently used first out, sized in bytes.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageMemoryBasedCache implements ImageLoader.ImageCache {
	private final LruCache<String, Bitmap> cache;

	public ImageMemoryBasedCache(int maxBytes) {
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String key) {
		return cache.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	/** Drops the url at every size: ImageLoader keys are the url behind "#W..#H..#S.." tags. */
	public void remove(String url) {
		for (String key : cache.snapshot().keySet()) {
			if (key.endsWith(url) && key.substring(0, key.length() - url.length()).matches("(#[A-Z]\\d+)*")) {
				cache.remove(key);
			}
		}
	}
}
