/*
 * Holds one cache keyed by asset path. A miss starts the caller's ImageLoadTask, which decodes the
 * asset and writes it back through put, so later calls for that path hit. LruCache synchronizes
 * its own operations, so the put from the pool thread can overlap reads on the main thread.
 */
package com.fentanex.zombie.wallpapers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * One per app: decoded asset images by asset path, up to an eighth of the heap.
 */
public final class ImageCache {
    private static ImageCache instance;

    private final Context app;
    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(Context app) {
        this.app = app;
        // Both sides are counted in KB: with a 256 MB heap the limit is 32768 KB, and a 1080x1920
        // bitmap at 4 bytes a pixel costs 8100 KB, so about four fit.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        drawables = new LruCache<String, BitmapDrawable>(maxKb) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        // A different application context replaces the cache and drops its entries.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached drawable for the asset, or null after starting the task that loads it.
     */
    public BitmapDrawable loadDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable cached = drawables.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // An AsyncTask can run only once, so each miss needs a new task.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        drawables.put(assetPath, drawable);
    }
}
