/*
 * Robolectric tests that pin the app's grid, image-loading, measuring and ad pieces to concrete
 * pixel sizes. Each test builds views on a set-up Activity, attaches them to a root where layout
 * matters, and idles the main looper so posted work and layout passes have run before it asserts.
 * The decode tests share the cache reached through ImageCache.getInstance and the photo under
 * GalleryTest.FOLDER. The texture test also writes static limits into MaxTextureSize, which must
 * be reset afterwards.
 */
package com.fentanex.zombie.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The pieces offered to their callers, and the image loading and ads that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * JUnit makes a new test instance per test method, so every test starts from its own freshly
     * set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Serves as the file to decode, the cache key, and the tag that decides whether a finished
     * load is shown.
     */
    private static final String PHOTO = GalleryTest.FOLDER + "zombie_1.jpg";

    /**
     * Gives the recycler a fixed width (height 600) and makes it the activity's content, then
     * idles the looper so a layout pass runs; the layout manager only sees the width once it has
     * been laid out.
     */
    private RecyclerView attachedRecycler(RecyclerView recycler, int widthPx) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(recycler, new FrameLayout.LayoutParams(widthPx, 600));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        return recycler;
    }

    /** The span count that a ColumnGridLayoutManager of 2 spans picks in a grid 1200 px wide. */
    private int spanCountOfAWideGrid() {
        RecyclerView recycler = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        recycler.setLayoutManager(manager);
        attachedRecycler(recycler, 1200);
        return manager.getSpanCount();
    }

    /**
     * With no density qualifier the screen is mdpi, so the 800 dp width here is also 800 px.
     */
    @Test
    @Config(qualifiers = "w800dp-h1280dp-large")
    public void columnGridLayoutManagerWidensTheGridOnALargeScreen() {
        // Its comment's example: 1200 px wide on an 800 px screen from 2 spans gives 3.
        assertEquals(3, spanCountOfAWideGrid());
    }

    /**
     * Robolectric's default qualifiers describe a normal-size screen, so the same 1200 px grid
     * must stay at the 2 spans it was built with.
     */
    @Test
    public void columnGridLayoutManagerKeepsItsSpansOnANormalScreen() {
        assertEquals(2, spanCountOfAWideGrid());
    }

    @Test
    public void audioItemGoesThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new AudioItem((byte) 0), 0);
        // Rewinds to the start so the read sees the object just written; the read uses AudioItem's
        // class loader to find its CREATOR.
        parcel.setDataPosition(0);
        assertNotNull(parcel.readParcelable(AudioItem.class.getClassLoader()));
        parcel.recycle();
    }

    @Test
    public void glideFindsTheModuleInTheManifestAndPrefersArgb8888() {
        Glide glide = Glide.get(activity);
        // Reads the private decodeFormat field by reflection, so this test breaks if Glide renames
        // that field.
        assertSame(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.getField(glide, "decodeFormat"));
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterOnDetach() {
        RecyclerView recycler = attachedRecycler(new DetachingRecyclerView(activity), 300);
        recycler.setAdapter(new Gallery54244.PhotoAdapter(activity, 10, null));
        ((ViewGroup) recycler.getParent()).removeView(recycler);
        assertNull(recycler.getAdapter());
    }

    /**
     * Sets the tag before loading because the task checks it when it delivers. The assertNull
     * demands a cache miss, so the task really decodes; get waits up to 10 s for the background
     * work, and idling the looper then runs the result handling on the main thread.
     */
    private static ImageView loadInto(ImageView image, Object tag) throws Exception {
        image.setTag(tag);
        ImageLoadTask task = new ImageLoadTask(image, PHOTO);
        assertNull(ImageCache.getInstance(image.getContext()).loadDrawable(PHOTO, task));
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return image;
    }

    @Test
    public void maxTextureSizeIsRecordedAndDecodingKeepsWithinIt() throws Exception {
        MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(activity, null);
        // A canvas that claims hardware acceleration and a 100 x 100 bitmap limit, so drawing the
        // layout is what records the texture size.
        layout.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean isHardwareAccelerated() {
                return true;
            }

            @Override
            public int getMaximumBitmapWidth() {
                return 100;
            }

            @Override
            public int getMaximumBitmapHeight() {
                return 100;
            }
        });
        try {
            assertEquals(100, MaxTextureSize.maxWidth);
            assertTrue(layout.willNotDraw());
            ImageView image = loadInto(new ImageView(activity), PHOTO);
            // The trace: 240 x 400, 120 x 200, then 60 x 100, a sample size of 8, the first that
            // fits both sides.
            Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // 480 x 800 halves until both sides fit 100.
            assertEquals(60, bitmap.getWidth());
            assertEquals(100, bitmap.getHeight());
        } finally {
            // Set back to 0 even when an assert fails, since these statics outlive the test and a
            // leftover 100 would shrink the next test's decodes.
            MaxTextureSize.maxWidth = 0;
            MaxTextureSize.maxHeight = 0;
        }
    }

    @Test
    public void imageCacheShowsADecodeOnlyWhileTheViewsTagNamesIt() throws Exception {
        ImageView reused = new ImageView(activity);
        // These layout params are the target size the decode is fitted to.
        reused.setLayoutParams(new ViewGroup.LayoutParams(130, 210));
        // The tag names a different photo, so the finished decode is cached but not put on this
        // view.
        loadInto(reused, "another photo");
        assertNull(reused.getDrawable());
        // A cache hit returns the drawable at once; the null task means nothing is queued.
        BitmapDrawable cached = ImageCache.getInstance(activity).loadDrawable(PHOTO, null);
        // 480 x 800 halves once: a quarter, 120 x 200, would no longer cover 130 x 210.
        assertEquals(240, cached.getBitmap().getWidth());

        ImageView waiting = new ImageView(activity);
        waiting.setTag(PHOTO);
        // Called directly on the test thread with the cached drawable; because the tag matches,
        // the drawable is set and the tag cleared to null.
        new ImageLoadTask(waiting, PHOTO).onPostExecute(cached);
        assertSame(cached, waiting.getDrawable());
        assertNull(waiting.getTag());
    }

    /**
     * The ancestor carries the id that parentViewId names; its 1080 px layout-param width is what
     * a width ratio is applied to.
     */
    private AspectRatioImageView measured(AttributeSet attrs, int drawableWidth, int drawableHeight, int widthSpec, int heightSpec) {
        AspectRatioImageView view = new AspectRatioImageView(activity, attrs);
        view.setImageDrawable(new BitmapDrawable(activity.getResources(),
                Bitmap.createBitmap(drawableWidth, drawableHeight, Bitmap.Config.ARGB_8888)));
        FrameLayout ancestor = new FrameLayout(activity);
        ancestor.setId(R.id.pager);
        ancestor.setLayoutParams(new ViewGroup.LayoutParams(1080, 1920));
        ancestor.addView(view);
        view.measure(widthSpec, heightSpec);
        return view;
    }

    @Test
    public void aspectRatioImageViewSizesFromItsAttributes() {
        // AT_MOST specs are only upper bounds, so the measured size comes from the photo and the
        // fixed dimensions.
        int atMost500 = View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST);
        int atMost800 = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST);
        // Both fixed: fits inside both limits.
        AspectRatioImageView both = measured(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fixedDimension, "width|height").build(), 1000, 1000, atMost500, atMost800);
        // The square 1000 x 1000 photo scales to the smaller limit, 500, on both sides.
        assertEquals(500, both.getMeasuredWidth());
        assertEquals(500, both.getMeasuredHeight());
        // Width fixed: the height follows the photo's ratio.
        AspectRatioImageView width = measured(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fixedDimension, "width").build(), 300, 200,
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), atMost800);
        // Width exactly 600 and a 300 x 200 photo give 600 × 200 / 300 = 400.
        assertEquals(400, width.getMeasuredHeight());
        // A ratio of the named ancestor caps the width: half of 1080.
        AspectRatioImageView capped = measured(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.fixedDimension, "width|height")
                .addAttribute(R.attr.parentViewId, "@id/pager")
                .addAttribute(R.attr.widthRatio, "0.25").build(), 1000, 1000,
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), atMost800);
        // 0.25 × 1080 = 270, well under the 1080 the spec allows.
        assertEquals(270, capped.getMeasuredWidth());
    }

    @Test
    public void adsLeaveTheUnfilledContainerHiddenAfterTheDelayedLoad() {
        Gallery54244 grid = Robolectric.buildActivity(Gallery54244.class).setup().get();
        // Runs the callback that AdNetwork.start posted to the main looper, and with it any
        // delayed ad request.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adnetwork.AdNetwork.isStarted(grid));
        // The AdNetwork stub never returns a banner, so the container must still be GONE.
        assertEquals(View.GONE, grid.findViewById(R.id.contentAdLayout).getVisibility());
    }
}
