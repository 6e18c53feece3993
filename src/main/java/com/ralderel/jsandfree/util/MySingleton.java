/*
 * Keeps one process-wide pair of Volley request queues and an ImageLoader, built on the first
 * getInstance call. General requests go through addToRequestQueue into a queue with no response
 * cache. The ImageLoader uses a second queue with an on-disk cache and also keeps an in-memory LRU
 * of bitmaps keyed by URL. Each queue is started as soon as it is created, over its own
 * HttpClientStack.
 */
package com.ralderel.jsandfree.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.support.v4.util.LruCache;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

import java.io.File;

public class MySingleton {
    private static MySingleton mInstance;
    private RequestQueue mRequestQueue;
    private RequestQueue mImageLoaderQueue;
    private ImageLoader mImageLoader;
    private static Context mCtx;
    private static final String TAG = MySingleton.class.getSimpleName();
    /** Default on-disk cache directory. */
    public static final String DEFAULT_CACHE_DIR = "volley";
    /**
     * Capacity of the bitmap LRU: 10 * 1024 * 1024 = 10,485,760.
     */
    int maxSize = 10 * 1024 * 1024;

    private MySingleton(Context context) {
        // Must come first: both queue getters call getHttpStack, which reads mCtx.
        mCtx = context;
        mRequestQueue = getRequestQueue();
        mImageLoaderQueue = getImageLoaderQueue();
        mImageLoader = new ImageLoader(mImageLoaderQueue,
                new ImageLoader.ImageCache() {
                    // Once the summed sizes exceed maxSize, the least recently used entries are
                    // evicted. For example, a 1000x1000 ARGB_8888 bitmap counts 4,000,000, so two
                    // fit and a third pushes out the oldest.
                    private final LruCache<String, Bitmap>
                            cache = new LruCache<String, Bitmap>(maxSize) {
                        // maxSize counts bytes, so each bitmap counts by its size.
                        @Override
                        protected int sizeOf(String key, Bitmap value) {
                            return value.getByteCount();
                        }
                    };

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }
    
    private HttpStack getHttpStack() {
        // Used if the package lookup fails. Otherwise the agent is packageName/versionCode, e.g.
        // com.ralderel.jsandfree/12.
        String userAgent = "volley/0";
        try {
            String packageName = mCtx.getPackageName();
            PackageInfo info = mCtx.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
    }
    
    private RequestQueue getImageLoaderQueue() {
        if (mImageLoaderQueue == null) {
            // Image responses are stored on disk in a volley folder under the app's cache
            // directory.
            File cacheDir = new File(mCtx.getCacheDir(), DEFAULT_CACHE_DIR);
            LogUtils.LOGI(TAG, cacheDir.getAbsolutePath());
            HttpStack stack = getHttpStack();
        	Network network = new BasicNetwork(stack);
        	// start() launches the queue's dispatcher threads; without it, added requests would
        	// never be processed.
        	mImageLoaderQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        	mImageLoaderQueue.start();
        }
        return mImageLoaderQueue;
    }

    /**
     * synchronized so concurrent first calls create only one instance. Only the first caller's
     * Context is kept; later arguments are ignored.
     */
    public static synchronized MySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            HttpStack stack = getHttpStack();
        	Network network = new BasicNetwork(stack);
        	// NoCache means every request on this queue goes to the network and no response is
        	// stored.
        	mRequestQueue = new RequestQueue(new NoCache(), network);
        	mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * Adds to the uncached queue; image requests made through getImageLoader use the disk-cached
     * queue instead.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
