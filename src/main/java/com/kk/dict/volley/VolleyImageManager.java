/*
 * Loads images into views through Volley in three modes for each view kind: memory plus disk
 * cache, disk only, or no cache at all. The ImageView and NetworkImageView families keep separate
 * disk folders and memory caches, so each evict method clears only its own family. Both no-disk
 * methods share one queue and one loader.
 */
package com.kk.dict.volley;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageMemoryBasedCache;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.NoImageCache;

import java.io.File;

/**
 * Every cache, queue and loader is static and built lazily on first use, so all instances share
 * them. The network-image methods have their own "volley_dynamic" queue and loaders, apart from
 * those of the plain display methods.
 */
public class VolleyImageManager {

    private static final String DEFAULT_CACHE_NAME = "volley";

    private static final String DYNAMIC_CACHE_NAME = "volley_dynamic";

    private static VolleyImageManager instance;

    /**
     * Holds the application context taken in the constructor, so this static reference does not
     * hold on to an Activity. It also supplies getCacheDir for every disk cache.
     */
    private static Context appContext;

    private static RequestQueue requestQueue;

    private static RequestQueue noDiskRequestQueue;

    private static RequestQueue dynamicRequestQueue;

    private static ImageLoader imageLoader;

    private static ImageLoader noCacheImageLoader;

    private static ImageLoader noDiskImageLoader;

    private static ImageLoader dynamicImageLoader;

    private static ImageLoader noCacheDynamicImageLoader;

    private static ImageMemoryBasedCache imageCache;

    private static ImageMemoryBasedCache dynamicImageCache;

    private static Cache diskCache;

    private static Cache dynamicDiskCache;

    /**
     * The first call's context is the one kept; contexts passed to later calls are ignored.
     */
    public static VolleyImageManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyImageManager(context);
        }
        return instance;
    }

    private VolleyImageManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 使用硬盘缓存和内存缓存加载图片。
     */
    public void displayImage(String url, ImageView imageView, int defaultImageResId) {

        // Each piece is built only if missing, in dependency order: disk cache, queue, memory
        // cache, loader. The disk cache lives in the "volley" folder under the app cache dir.
        if (diskCache == null) {
            File imageCacheDir = new File(appContext.getCacheDir(), DEFAULT_CACHE_NAME);
            diskCache = new DiskBasedCache(imageCacheDir);
        }
        if (requestQueue == null) {
            // The cache passed here takes effect only if VolleyRequestQueues has no shared queue
            // yet; otherwise the existing queue and its cache are returned.
            requestQueue = VolleyRequestQueues.getRequestQueue(appContext, diskCache);
        }
        if (imageCache == null) {
            // 8388608 is 8 × 1024 × 1024, the size limit handed to the memory cache.
            imageCache = new ImageMemoryBasedCache(8388608);
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, imageCache);
        }

        // The default resource is shown both while loading and on error.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                defaultImageResId, defaultImageResId);
        imageLoader.get(url, listener);
    }

    /**
     * 只使用硬盘缓存，不使用内存缓存。
     */
    public void displayImageDiskOnly(String url, ImageView imageView, int defaultImageResId) {

        if (diskCache == null) {
            File imageCacheDir = new File(appContext.getCacheDir(), DEFAULT_CACHE_NAME);
            diskCache = new DiskBasedCache(imageCacheDir);
        }
        if (requestQueue == null) {
            requestQueue = VolleyRequestQueues.getRequestQueue(appContext, diskCache);
        }
        if (noCacheImageLoader == null) {
            // NoImageCache leaves this loader without a memory cache. It still uses requestQueue,
            // so responses go through the same "volley" disk cache as displayImage.
            noCacheImageLoader = new ImageLoader(requestQueue, new NoImageCache());
        }

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                defaultImageResId, defaultImageResId);
        noCacheImageLoader.get(url, listener);
    }

    /**
     * 既不用内存缓存，也不用硬盘缓存。
     */
    public void displayImageNoDiskCache(String url, ImageView imageView, int defaultImageResId) {

        if (noDiskRequestQueue == null) {
            // The queue is backed by NoDiskBasedCache, so responses stay off disk, and the queue
            // is shared with displayNetworkImageNoDiskCache.
            noDiskRequestQueue = VolleyRequestQueues.getNoDiskRequestQueue(appContext);
        }
        if (noDiskImageLoader == null) {
            noDiskImageLoader = new ImageLoader(noDiskRequestQueue, new NoImageCache());
        }

        ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
                defaultImageResId, defaultImageResId);
        noDiskImageLoader.get(url, listener);
    }

    /**
     * Caches not built yet hold nothing, so they are skipped. The dynamic caches are left alone;
     * evictDynamicImage clears those.
     */
    public void evictImage(String url) {
        if (imageCache != null) {
            imageCache.remove(url);
        }
        if (diskCache != null) {
            diskCache.remove(url);
        }
    }

    /**
     * 使用Dynamic硬盘缓存和内存缓存加载NetworkImageView。
     */
    public void displayNetworkImage(String url, NetworkImageView networkImageView, int defaultImageResId) {

        if (dynamicDiskCache == null) {
            File dynamicCacheDir = new File(appContext.getCacheDir(), DYNAMIC_CACHE_NAME);
            dynamicDiskCache = new DiskBasedCache(dynamicCacheDir);
        }
        if (dynamicRequestQueue == null) {
            // A queue of its own, apart from the shared one that keeps the "volley" disk cache.
            dynamicRequestQueue = VolleyRequestQueues.newRequestQueue(dynamicDiskCache);
        }
        if (dynamicImageCache == null) {
            dynamicImageCache = new ImageMemoryBasedCache(8388608);
        }
        if (dynamicImageLoader == null) {
            dynamicImageLoader = new ImageLoader(dynamicRequestQueue, dynamicImageCache);
        }

        // The default is set before setImageUrl, so the view already has it when the load starts.
        networkImageView.setDefaultImageResId(defaultImageResId);
        networkImageView.setImageUrl(url, dynamicImageLoader);
    }

    /**
     * 只使用Dynamic硬盘缓存加载NetworkImageView，不使用内存缓存。
     */
    public void displayNetworkImageDiskOnly(String url, NetworkImageView networkImageView, int defaultImageResId) {

        if (dynamicDiskCache == null) {
            File dynamicCacheDir = new File(appContext.getCacheDir(), DYNAMIC_CACHE_NAME);
            dynamicDiskCache = new DiskBasedCache(dynamicCacheDir);
        }
        if (dynamicRequestQueue == null) {
            // Uses the same lazily built queue as displayNetworkImage, so both dynamic methods
            // share the "volley_dynamic" disk cache and differ only in the memory cache.
            dynamicRequestQueue = VolleyRequestQueues.newRequestQueue(dynamicDiskCache);
        }
        if (noCacheDynamicImageLoader == null) {
            noCacheDynamicImageLoader = new ImageLoader(dynamicRequestQueue, new NoImageCache());
        }

        networkImageView.setDefaultImageResId(defaultImageResId);
        networkImageView.setImageUrl(url, noCacheDynamicImageLoader);
    }

    public void displayNetworkImageNoDiskCache(String url, NetworkImageView networkImageView, int defaultImageResId) {

        // Reuses the no-disk queue and loader of displayImageNoDiskCache, not the dynamic ones.
        if (noDiskRequestQueue == null) {
            noDiskRequestQueue = VolleyRequestQueues.getNoDiskRequestQueue(appContext);
        }
        if (noDiskImageLoader == null) {
            noDiskImageLoader = new ImageLoader(noDiskRequestQueue, new NoImageCache());
        }

        networkImageView.setDefaultImageResId(defaultImageResId);
        networkImageView.setImageUrl(url, noDiskImageLoader);
    }

    /**
     * Counterpart of evictImage for the "volley_dynamic" disk cache and the dynamic memory cache.
     */
    public void evictDynamicImage(String url) {
        if (dynamicImageCache != null) {
            dynamicImageCache.remove(url);
        }
        if (dynamicDiskCache != null) {
            dynamicDiskCache.remove(url);
        }
    }
}
