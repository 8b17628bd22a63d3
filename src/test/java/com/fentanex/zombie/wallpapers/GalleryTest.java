/*
 * Drives the gallery screens under Robolectric, with a fresh LegacyMediaProvider registered as
 * MediaStore before every test. Image loading runs on the AsyncTask pool, so checks on drawables
 * wait through idleUntil. The helpers reach grid cells, the pager's fragments and context-menu
 * items. Every shared or saved file is compared byte for byte with its asset.
 */
package com.fentanex.zombie.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo grid, the photo pager, sharing and set-as-wallpaper, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The asset folder of the gallery's photos, named as the provider URIs carry it;
     * FileAssetProviderTest reuses it.
     */
    static final String FOLDER = "Gallery54244/gallery_436553_279075_54244/";
    /**
     * The one permission the wallpaper flow asks for, held as the array that the permission calls
     * take.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds of 10 ms, about five seconds; each round runs the main looper so
        // finished AsyncTask results get posted, then checks the condition.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * MediaStore as an app that targets API 28 finds it: a row takes a file path in _data.
     * Robolectric's own fake refuses _data, as newer targets do.
     */
    public static class LegacyMediaProvider extends ContentProvider {
        /**
         * Holds the _data values in insertion order; a row's id is its index plus one.
         */
        final List<String> paths = new ArrayList<String>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Only args[0] is matched, as the path; the selection text is ignored, and an unknown
            // path gives an empty cursor.
            if (paths.contains(args[0])) {
                rows.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return rows;
        }

        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The first insert returns id 1, which the wallpaper test expects in the ATTACH_DATA
            // data.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        /**
         * This and the remaining members are the abstract ones ContentProvider requires, and they
         * do nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUpMediaStore() {
        // A new provider is made for each test, so ids restart at 1 and paths starts empty.
        media = Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
    }

    private LegacyMediaProvider media;

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1, then closes the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] asset(String file) throws IOException {
        // Gives the expected bytes, taken straight from the assets.
        return read(RuntimeEnvironment.getApplication().getAssets().open(FOLDER + file));
    }

    private static Gallery54244 grid() {
        return Robolectric.buildActivity(Gallery54244.class).setup().get();
    }

    private static View thumbnail(Gallery54244 grid, int position) {
        // The child index equals the adapter position only while the list is unscrolled; all four
        // cells fit on screen here.
        return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position);
    }

    private static ActivityController<Gallery54244_Content> pager(int index) {
        // "index_position" is the extra the grid puts on the intent it sends when a cell is
        // tapped.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Gallery54244_Content.class)
                .putExtra("index_position", index);
        return Robolectric.buildActivity(Gallery54244_Content.class, open).setup();
    }

    private static View page(Gallery54244_Content pager, int index) {
        // Reaches the page fragment through the references the adapter holds, so the page must
        // already exist.
        return pager.adapter.fragmentRefs.get(index).get().getView();
    }

    /** Long-presses the view and picks the item with this title from the context menu. */
    private static void longPressMenu(View view, int titleResId) {
        assertTrue(view.performLongClick());
        // The context menu is read as the list of the latest dialog.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String title = view.getContext().getString(titleResId);
        // Items are matched by their title text, not by id.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i).toString())) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** The chooser's ACTION_SEND stream, read through FileAssetProvider, is the photo. */
    private static void assertSharesPhoto(Intent chooser, String file) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is the provider base, then the folder, then the file name.
        assertEquals("content://com.fentanex.zombie.wallpapers.provider.FileAssetProvider/" + FOLDER + file, stream.toString());
        // Reading the stream back through the content resolver must give the asset's exact bytes.
        assertArrayEquals(asset(file), read(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)));
    }

    private static File savedWallpaper(String name) {
        // Saved wallpapers land in a fixed subfolder of the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Zombie Wallpapers/" + name);
    }

    @Test
    public void gridShowsEveryThumbnailInTheComputedColumns() throws Exception {
        final Gallery54244 grid = grid();
        RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
        // 320x470 px: a third of the short side is 106, and 320 / 106 > 3 rounds up to 4 columns of 80.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(1, recycler.getItemDecorationCount());
        assertEquals("Zombie Wallpapers", grid.getSupportActionBar().getTitle());
        // All four photos are laid out at once.
        assertEquals(4, recycler.getChildCount());
        // Each thumbnail gets its drawable only after its background decode posts back.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < 4; i++) {
                    if (((ImageView) thumbnail(grid, i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });
        // Each cell's width is the screen width split over the span: 320 / 4 = 80.
        assertEquals(80, thumbnail(grid, 3).findViewById(R.id.thumbnail).getLayoutParams().width);
    }

    @Test
    public void tapOpensThePagerAtThatPhotoAndSwipingMovesOn() throws Exception {
        Gallery54244 grid = grid();
        thumbnail(grid, 2).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        // Position 2 is carried over as the pager's starting index.
        assertEquals(2, open.getIntExtra("index_position", -1));

        final Gallery54244_Content pager = Robolectric.buildActivity(Gallery54244_Content.class, open).setup().get();
        PhotoViewPager viewPager = (PhotoViewPager) pager.findViewById(R.id.pager);
        assertEquals(2, viewPager.getCurrentItem());
        assertEquals("Blue Triangle", ((TextView) page(pager, 2).findViewById(R.id.title)).getText().toString());
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ImageView) page(pager, 2).findViewById(R.id.photo)).getDrawable() != null;
            }
        });

        // This is a smooth scroll; idling the looper lets it settle on page 3.
        viewPager.setCurrentItem(3, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, viewPager.getCurrentItem());
        assertEquals("Purple Diamond", ((TextView) page(pager, 3).findViewById(R.id.title)).getText().toString());
        // The pager has a loadable parent, so it shows Up.
        assertTrue(pager.isParentReachable());
    }

    @Test
    public void hiddenCaptionsStayHiddenAcrossRecreation() {
        ActivityController<Gallery54244_Content> controller = pager(0);
        // This gallery offers no caption toggle but does offer set-as-wallpaper.
        assertNull(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.captions));
        assertNotNull(shadowOf(controller.get()).getOptionsMenu().findItem(R.id.set_as_wallpaper));
        assertEquals(View.GONE, page(controller.get(), 0).findViewById(R.id.caption).getVisibility());

        // Recreation rebuilds the activity and its fragments; the caption flag comes back from
        // saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(controller.get(), 0).findViewById(R.id.caption).getVisibility());
    }

    @Test
    public void shareFromTheGridThePagerToolbarAndThePagerLongPress() throws Exception {
        Gallery54244 grid = grid();
        longPressMenu(thumbnail(grid, 1), R.string.photo_context_menu_share);
        // Grid position 1 shares zombie_2.jpg, because positions count from 0 and file names from
        // 1.
        assertSharesPhoto(shadowOf(grid).getNextStartedActivity(), "zombie_2.jpg");

        Gallery54244_Content pager = pager(3).get();
        // The toolbar share and the long-press on the photo both share the page currently shown,
        // position 3.
        assertTrue(shadowOf(pager).clickMenuItem(R.id.share));
        assertSharesPhoto(shadowOf(pager).getNextStartedActivity(), "zombie_4.jpg");
        longPressMenu(page(pager, 3).findViewById(R.id.photo), R.string.photo_context_menu_share);
        assertSharesPhoto(shadowOf(pager).getNextStartedActivity(), "zombie_4.jpg");
    }

    @Test
    public void setAsWallpaperAsksForStorageThenSavesUniquelyAndOffersAttachData() throws Exception {
        Gallery54244 grid = grid();
        longPressMenu(thumbnail(grid, 0), R.string.photo_context_menu_wallpaper);
        // Without the permission nothing is saved yet; the request goes out with code 2.
        assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(grid).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity, and it is consumed
        // here so the next check sees the chooser.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());

        shadowOf(grid.getApplication()).grantPermissions(WRITE);
        // Delivering the granted result resumes the pending save for the photo that was
        // long-pressed.
        grid.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("zombie_1.jpg"), read(new FileInputStream(savedWallpaper("wallpaper.jpg"))));
        Intent scan = shadowOf(grid.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The media scanner is told about the new file by its path.
        assertEquals(savedWallpaper("wallpaper.jpg").getPath(), scan.getData().getPath());
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The chooser's ATTACH_DATA points at MediaStore row id 1, which was inserted with the
        // saved file's absolute path.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        assertEquals(savedWallpaper("wallpaper.jpg").getAbsolutePath(), media.paths.get(0));

        // Once granted, the next request saves a second copy under a fresh name.
        longPressMenu(thumbnail(grid, 3), R.string.photo_context_menu_wallpaper);
        // wallpaper.jpg already exists, so the second save goes to wallpaper1.jpg.
        assertArrayEquals(asset("zombie_4.jpg"), read(new FileInputStream(savedWallpaper("wallpaper1.jpg"))));
    }

    @Test
    public void rationaleOkAsksAgainAndADenialDoesNothing() {
        // With a rationale due, set-as-wallpaper first shows an explanation dialog and requests
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE[0], true);
        Gallery54244_Content pager = pager(1).get();
        assertTrue(shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper));
        assertNull(shadowOf(pager).getLastRequestedPermission());
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // OK on the rationale sends the request once the looper runs.
        assertTrue(rationale.getButton(Dialog.BUTTON_POSITIVE).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(pager).getLastRequestedPermission().requestCode);

        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(pager).getNextStartedActivity().getAction());
        // A denied result starts nothing and writes no file.
        pager.onRequestPermissionsResult(2, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(pager).getNextStartedActivity());
        assertFalse(savedWallpaper("wallpaper.jpg").exists());
    }

    @Test
    public void withNoAppForAttachDataTheAssetBecomesTheWallpaperWithOneToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE);
        // With activity checks on, Robolectric treats an intent no activity resolves as unhandled,
        // so no app takes ATTACH_DATA and the asset goes to WallpaperManager directly.
        shadowOf(app).checkActivities(true);
        Gallery54244_Content pager = pager(2).get();
        assertTrue(shadowOf(pager).clickMenuItem(R.id.set_as_wallpaper));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Two change broadcasts still give a single success toast.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
