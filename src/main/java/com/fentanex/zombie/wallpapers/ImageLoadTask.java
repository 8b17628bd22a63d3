/*
 * Sizes are fixed in the constructor on the calling thread, and decoding and caching happen on a
 * pool thread. Only onPostExecute touches the view, which is held weakly so that a closed screen
 * can be collected while the decode runs.
 */
package com.fentanex.zombie.wallpapers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Decodes an asset off the main thread, sampled down to the view's size (the screen's while the
 * view has none) and to MaxTextureSize when known, caches it, and shows it in the view while the
 * view's tag still names the asset.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final WeakReference<ImageView> viewRef;
    private final String assetPath;
    private final Resources resources;
    private final ImageCache imageCache;
    private final int viewWidth;
    private final int viewHeight;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.viewRef = new WeakReference<ImageView>(view);
        this.assetPath = assetPath;
        this.resources = view.getResources();
        this.imageCache = ImageCache.getInstance(view.getContext());
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The laid-out width comes first, then a positive layout-param width, else the screen's;
        // MATCH_PARENT and WRAP_CONTENT are negative and fall through to the screen.
        this.viewWidth = size(view.getWidth(), params != null ? params.width : 0,
                resources.getDisplayMetrics().widthPixels);
        this.viewHeight = size(view.getHeight(), params != null ? params.height : 0,
                resources.getDisplayMetrics().heightPixels);
    }

    private static int size(int laidOut, int requested, int screen) {
        return laidOut > 0 ? laidOut : requested > 0 ? requested : screen;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass fills only outWidth and outHeight; decode opens a fresh stream for
            // each pass, because the first one has been consumed.
            decode(options);
            // Example: a 2000x1500 image in a 480x320 view goes from 1 to 2 to 4, and stops
            // because 2000/8 = 250 falls below 480; the decoded result is 500x375.
            int sample = 1;
            // Halves while the image still covers the view, then until it fits the texture.
            while (options.outWidth / (sample * 2) >= viewWidth && options.outHeight / (sample * 2) >= viewHeight) {
                sample *= 2;
            }
            // A limit of 0 means unknown and never forces sampling; with maxWidth 400, the 500px
            // width from the example doubles the sample to 8, giving 250.
            while ((MaxTextureSize.maxWidth > 0 && options.outWidth / sample > MaxTextureSize.maxWidth)
                    || (MaxTextureSize.maxHeight > 0 && options.outHeight / sample > MaxTextureSize.maxHeight)) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            // A stream the decoder cannot read gives null, and nothing is cached.
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
            imageCache.put(assetPath, drawable);
            return drawable;
        } catch (IOException e) {
            // A missing asset also gives null, so the view keeps what it had.
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = resources.getAssets().open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView view = viewRef.get();
        // The tag check keeps a reused view that now waits for another asset from getting this
        // one; clearing the tag marks the view as filled.
        if (drawable != null && view != null && assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
