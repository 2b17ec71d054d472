// Stand-in for a Volley image cache that stores nothing, so every load goes to the request queue.
package com.android.volley.toolbox;

import android.graphics.Bitmap;

public class NoImageCache implements ImageLoader.ImageCache {
	@Override
	public Bitmap getBitmap(String url) {
		return null;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
	}
}
