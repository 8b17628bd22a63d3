/*
 * Shows a fixed set of bundled asset images in a swipeable pager, with actions to share the
 * current image, set it as wallpaper and toggle captions. The inner adapter builds one viewer
 * fragment per entry of the photo files array, passing path, title, caption, the current caption
 * flag and a shared image cache. It keeps weak references by position so caption changes can reach
 * live pages. Setting a wallpaper first passes a storage permission check, then either streams the
 * asset straight to WallpaperManager on very old platforms or copies it into the public Pictures
 * folder, resolves a media store URI and offers an attach-data chooser. A receiver for the
 * wallpaper-changed broadcast confirms direct sets with a toast, and the caption flag is kept in
 * the saved instance state.
 */
package com.fentanex.zombie.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fentanex.zombie.wallpapers.ads.AdConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery54244_Content
        extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /*
     * Parent helper
     */
    private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

    /*
     * Intent fields
     */

    private static final String INTENT_FIELD_INDEX = "index_position";


    /*
     * Persistent State fields
     */

    private static final String STATE_CAPTION_VISIBILITY = "CaptionState";

    /*
     * Options menu IDs
     */

    private static final int OPTION_MENU_ITEM_SHARE = com.fentanex.zombie.wallpapers.R.id.share;
    /**
     * Item ids from the options menu resource; the share id is also used for the item that
     * onCreateOptionsMenu adds in code.
     */
    private static final int OPTION_MENU_ITEM_SET_AS_WALLPAPER = com.fentanex.zombie.wallpapers.R.id.set_as_wallpaper;
    private static final int OPTION_MENU_ITEM_CAPTIONS = com.fentanex.zombie.wallpapers.R.id.captions;

    /*
     * Context menu IDs
     */

    private static final int CONTEXT_MENU_ITEM_SET_AS_WALLPAPER = 1;
    /**
     * These values are passed to menu.add as group ids, not item ids, and onContextItemSelected
     * tells the choices apart by getGroupId; group 2 is consumed there with no action.
     */
    private static final int CONTEXT_MENU_ITEM_SHARE = 3;

    /**
     * Assigned in onCreate; the menu, permission and page callbacks all read
     * pager.getCurrentItem(), so none of them may run before onCreate has set the pager up.
     */
    PhotoViewPager pager;
    PhotoPagerAdapter adapter;
    int pendingIndex = -1;

    /*
     * Configurable options
     */

    private boolean useIntentIndex = true;
    /**
     * Evaluated once when the activity object is constructed; it gates the context menu entry, the
     * options menu entry and setPhotoAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !DeviceUtil.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Being false, the captions menu item is removed, and a fresh start with no saved state begins
     * with captions hidden.
     */
    private boolean captionsEnabled = false;

    /*
     * Broadcast receiver pattern fields
     */

    /**
     * The broadcast sent when the wallpaper has changed.
     */
    private static final String EVENT_WALLPAPER_SET = "android.intent.action.WALLPAPER_CHANGED";

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on IOException
     * or by the receiver, so the success toast appears only after a set made here, not for
     * wallpaper changes from elsewhere.
     */
    private boolean awaitingWallpaperResult = false;

    /*
     * Permission workflow fields
     */

    private int permissionRequestCode;

    /*
     * Stateful fields
     */

    private boolean captionsVisible = captionsEnabled;

    /**
     * Fetched in onCreate before the adapter is created, because getItem hands this cache to every
     * fragment it builds.
     */
    private ImageCache imageCache = null;

    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    /**
     * Returned straight from a string array resource, so the parent activity class names are
     * edited in resources, not here.
     */
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.fentanex.zombie.wallpapers.R.array.activity_000_classes);
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Maps the two unpinned detail styles from the base class to their pinned counterparts, for
     * example UnpinnedNoImage becomes PinnedNoImage; any other style id is returned unchanged.
     */
    protected int getDetailOverridesResId() {
        final int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == com.fentanex.zombie.wallpapers.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return com.fentanex.zombie.wallpapers.R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == com.fentanex.zombie.wallpapers.R.style.DetailOverrides_UnpinnedNoImage) {
            return com.fentanex.zombie.wallpapers.R.style.DetailOverrides_PinnedNoImage;
        }
        else {
            return detailOverridesResId;
        }
    }

    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    protected String getActivityTitleForAnalytics() {
        return getString(com.fentanex.zombie.wallpapers.R.string.Gallery54244_activity_title);
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * The layout must contain a PhotoViewPager with id pager and a LinearLayout with id
     * contentAdLayout, since onCreate and onDelayedAdLoad cast both lookups.
     */
    protected void setContentView() {
        setContentView(com.fentanex.zombie.wallpapers.R.layout.photo_main);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The framework calls this after onCreate, so the value read here replaces the one
        // onCreate already took from the same bundle; a bundle without the key yields true, not
        // captionsEnabled.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean(STATE_CAPTION_VISIBILITY, true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the caption visibility so it survives configuration changes.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass saves its own state first; the caption flag is then added under
        // STATE_CAPTION_VISIBILITY for onCreate and onRestoreInstanceState to read back.
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean(STATE_CAPTION_VISIBILITY, captionsVisible);
        }
    }

    /**
     * Initializes data from the starting intent and sets up the pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setToolbarTitle(com.fentanex.zombie.wallpapers.R.string.Gallery54244_activity_title);

        // A saved bundle missing the key defaults to visible, while a fresh start uses
        // captionsEnabled, which is false here.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean(
                STATE_CAPTION_VISIBILITY, true) : captionsEnabled;

        imageCache = ImageCache.getInstance(this);

        // Listens for the system wallpaper-changed broadcast for the whole life of the activity;
        // see WallpaperSetReceiver.
        this.registerReceiver(wallpaperChangedReceiver, new IntentFilter(EVENT_WALLPAPER_SET));

        this.adapter = new PhotoPagerAdapter(getSupportFragmentManager());

        this.pager = (PhotoViewPager) findViewById(com.fentanex.zombie.wallpapers.R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 that is 32 px,
        // and the cast truncates any fraction.
        int pageMarginPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                16.0F,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMarginPx);
        pager.setAdapter(adapter);
        // This activity implements the pager callbacks, so it receives the page-change events
        // handled in the onPage* methods below.
        pager.setOnPageChangeListener(this);

        // The starting page comes from the "index_position" extra; a missing extra or a missing
        // extras bundle both give -1, which leaves the pager on its first page, and passing false
        // jumps there without a scroll animation.
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index = extras != null ? extras.getInt(INTENT_FIELD_INDEX, -1) : -1;
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        // Loads the content banner into contentAdLayout; onDelayedAdLoad repeats the same call
        // after running the base class hook.
        AdLoader.loadAd(this,
                (LinearLayout) this.findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT_BANNER);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this,
                (LinearLayout) this.findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT_BANNER);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver is removed after super.onDestroy, pairing with the registration in
        // onCreate.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    /**
     * While swiping, the page at position and the one to its right can both be on screen, so both
     * get the current caption state without animation; position + 1 past the last page is dropped
     * by the range check in updateFragmentCaptions, e.g. with 5 photos, position 4 asks for 5 and
     * returns early.
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(final int position) {
        // No action needed
    }

    @Override
    public void onPageSelected(final int position) {

        // Clears the pager's activeView reference when a new page is selected, before that page's
        // captions are brought in line with captionsVisible.
        this.pager.activeView = null;

        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Both items are added with item id 0 and order 0, so they differ only by group id; each
        // is left out when its feature flag is off.
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(com.fentanex.zombie.wallpapers.R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(CONTEXT_MENU_ITEM_SET_AS_WALLPAPER, 0, 0, com.fentanex.zombie.wallpapers.R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(CONTEXT_MENU_ITEM_SHARE, 0, 0, com.fentanex.zombie.wallpapers.R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Actions apply to the page currently shown; an index of -1 passes the item to the
        // superclass instead.
        final int index = this.pager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case CONTEXT_MENU_ITEM_SET_AS_WALLPAPER:
                if (this.wallpaperEnabled) {
                    // Does not set the wallpaper directly: ensureStoragePermission sets it at once
                    // if storage write permission is held, otherwise only after a grant arrives in
                    // onRequestPermissionsResult.
                    ensureStoragePermission();
                }
                return true;
            case 2:
                // Consumed without action
                return true;
            case CONTEXT_MENU_ITEM_SHARE:
                if (this.shareEnabled) {
                    // createShareIntent returns null when sharing is off or the page has no photo
                    // path, and that case is skipped rather than started.
                    final Intent shareIntent = createShareIntent(index);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(com.fentanex.zombie.wallpapers.R.menu.photo_viewer_options_menu, menu);

        // Items for disabled features are removed from the inflated menu by id, so the resource
        // can list all of them.
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(OPTION_MENU_ITEM_CAPTIONS);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(OPTION_MENU_ITEM_SET_AS_WALLPAPER);
            }
        }

        if (this.shareEnabled) {

            // The share item is added in code with the share id; the show-as-action flag and icon
            // keep it visible in the toolbar instead of the overflow menu.
            MenuItem shareItem = menu.add
                    (
                            Menu.NONE,//groupId,
                            OPTION_MENU_ITEM_SHARE,//itemId,
                            Menu.NONE,//order,
                            com.fentanex.zombie.wallpapers.R.string.options_menu_share
                    );

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(com.fentanex.zombie.wallpapers.R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        switch (itemId) {

            case OPTION_MENU_ITEM_SHARE:
                Intent shareIntent = createShareIntent(this.pager.getCurrentItem());
                startActivity(shareIntent);
                return true;

            case OPTION_MENU_ITEM_SET_AS_WALLPAPER:
                ensureStoragePermission();
                return true;

            case OPTION_MENU_ITEM_CAPTIONS:

                // The flag is flipped before any fragment is touched, because getItem also reads
                // it: pages created later start in the new state, while live pages are updated
                // below.
                this.captionsVisible = !captionsVisible;

                int curSlide = this.pager.getCurrentItem();
                // The visible page changes with animation; the loop then updates every other live
                // fragment without animation, skipping curSlide so it is not set twice.
                updateFragmentCaptions(curSlide, captionsVisible, true);
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = null;
                    // A position may have no entry, or its weak reference may already be cleared
                    // by destroyItem or garbage collection; both leave fragment null and the
                    // position is skipped.
                    WeakReference<Fragment> ref = adapter.fragmentRefs.get(i);
                    if (ref != null) {
                        fragment = ref.get();
                    }
                    final PhotoViewerFragment curFrag = (PhotoViewerFragment) fragment;
                    if (i != curSlide && curFrag != null) {
                        curFrag.setCaptionVisible(this.captionsVisible, false);
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the code passed by ensureStoragePermission. A cancelled request gives an
            // empty grantResults array and a denial gives PERMISSION_DENIED; in both cases nothing
            // happens, and only a grant sets the current page as wallpaper.
            case STORAGE_PERMISSION_REQUEST_CODE_SET_WALLPAPER: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(pager.getCurrentItem());
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    /**
     * Request code 2 links the requestPermissions calls to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE_SET_WALLPAPER = 2;

    /**
     * Three outcomes: permission already held sets the wallpaper now; if the platform says a
     * rationale should be shown, a dialog explains it and OK sends the request; otherwise the
     * request is sent straight away. In the last two cases the wallpaper is set later from
     * onRequestPermissionsResult.
     */
    private void ensureStoragePermission() {
        // Stored in a field so the dialog listener, which runs later, requests with the same code.
        permissionRequestCode = STORAGE_PERMISSION_REQUEST_CODE_SET_WALLPAPER;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String requestMessage = getString(com.fentanex.zombie.wallpapers.R.string.file_save_permission_request);

                // Cancel only closes the dialog, so no permission request is made and the
                // wallpaper is not set.
                DialogInterface.OnClickListener dialogOnClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        switch (button) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery54244_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder =
                        new AlertDialog.Builder(this)
                                .setMessage(requestMessage)
                                .setPositiveButton(android.R.string.ok, dialogOnClick).setNegativeButton(android.R.string.cancel, dialogOnClick);
                builder.create().show();

            }
            else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_REQUEST_CODE_SET_WALLPAPER);
            }
        }
        else {
            setPhotoAsWallpaper(this.pager.getCurrentItem());
        }
    }

    /*
     * Support methods
     */

    private void updateFragmentCaptions(int index, boolean visible, boolean animated) {

        // Guards against positions outside the adapter, such as position + 1 from onPageScrolled
        // on the last page, or any call while the photo list is empty.
        if (index < 0 || index >= this.adapter.getCount()) {
            return;
        }
        // FragmentStatePagerAdapter returns the fragment it already holds for this position or
        // creates one through getItem; the override below also records it in fragmentRefs.
        PhotoViewerFragment fragment = (PhotoViewerFragment) adapter.instantiateItem(this.pager, index);
        if (fragment != null) {
            fragment.setCaptionVisible(visible, animated);
        }
    }

    /**
     * Copies the asset stream to destFile in 8 KB chunks until read returns -1; a 20,000-byte file
     * is written as 8192, 8192 and 3616 bytes. Any IOException is printed and rethrown, and the
     * streams are closed in finally.
     */
    private static void copyAssetFile(AssetFileDescriptor afd, File destFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose EXTRA_STREAM is a content URI formed
     * from the FileAssetProvider authority followed by the asset path, wrapped in a chooser titled
     * with the share_using string; it returns null when sharing is off or the index has no path.
     */
    private Intent createShareIntent(int index) {

        if (!this.shareEnabled) {
            return null;
        }

        Uri shareUri = null;

        if (this.shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String assetFile = getPhotoPath(index);
            if (assetFile != "") {
                shareUri = Uri.parse("content://com.fentanex.zombie.wallpapers.provider.FileAssetProvider/" + assetFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                return Intent.createChooser(shareIntent, getString(com.fentanex.zombie.wallpapers.R.string.share_using));
            }
            else {
                return null;
            }
        }

        return null;
    }

    /**
     * Looks up the file name at index in the photo files array and prefixes the fixed asset
     * folder, so entry "a.jpg" becomes "Gallery54244/gallery_436553_279075_54244/a.jpg"; an index
     * outside the array gives "", which callers check for before using the path.
     */
    private String getPhotoPath(int index) {
        String[] photoFiles = getResources().getStringArray(com.fentanex.zombie.wallpapers.R.array.Gallery54244_photo_files);
        if (index >= 0 && index < photoFiles.length && photoFiles[index] != "") {
            return "Gallery54244/gallery_436553_279075_54244/" + photoFiles[index];
        }
        else {
            return "";
        }
    }

    /**
     * Two routes. Platforms older than Gingerbread, unless WallpaperHelper.forceChooser() says
     * otherwise, stream the asset straight into WallpaperManager. All others copy the photo into
     * the public Pictures folder, resolve a media store content URI for that copy and let the user
     * pick an app through an ACTION_ATTACH_DATA chooser.
     */
    private void setPhotoAsWallpaper(int index) {

        if (!this.wallpaperEnabled) {
            return;
        }

        // Older devices without chooser support get the wallpaper set directly
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                && !WallpaperHelper.forceChooser()) {
            String photoPath = getPhotoPath(index);
            if (photoPath != "") {
                try {
                    // Raised before the stream is written so the wallpaper-changed broadcast that
                    // follows is recognised as this set; an IOException lowers it again and shows
                    // the failure toast.
                    this.awaitingWallpaperResult = true;
                    InputStream is = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(is);
                    }
                    finally {
                        is.close();
                    }
                    getActivityTitleForAnalytics();
                }
                catch (java.io.IOException e) {
                    this.awaitingWallpaperResult = false;
                    Toast.makeText(this,
                            com.fentanex.zombie.wallpapers.R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
            return;
        }

        if (!this.wallpaperEnabled) {
            return;
        }

        String photoPath = getPhotoPath(index);

        if (photoPath != "") {
            // The chooser route needs a media store entry, so the asset is first written to a real
            // file whose absolute path is then looked up in the DATA column.
            Uri photoUri = copyPhotoToGallery(index, this.wallpaperEnabled);
            File file = new File(photoUri.getPath());
            String path = file.getAbsolutePath();

            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{
                            path
                    },
                    null);
            Uri uri;
            // An existing row gives a URI from its id, e.g. id 42 becomes EXTERNAL_CONTENT_URI
            // with "/42" appended; with no row but an existing file a new row is inserted with
            // that path; otherwise uri stays null and nothing further happens.
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
            else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            else {
                uri = null;
            }
            // The cursor is closed on all three branches, after the id has been read.
            if (cursor != null) {
                cursor.close();
            }

            if (uri != null) {
                // Read and write grants let the chosen app open the media store URI;
                // FLAG_ACTIVITY_NEW_TASK is added to the chooser.
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                intent.addFlags
                        (
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        );
                Intent chooserIntent = Intent.createChooser(intent, getString(com.fentanex.zombie.wallpapers.R.string.set_as_chooser_title));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooserIntent);
                }
                catch (ActivityNotFoundException anfe) {
                    if (WallpaperHelper.hasFallback()) {
                        WallpaperHelper.runFallback(this);
                    }
                    else {
                        try {
                            if (photoPath != "") {
                                try {
                                    this.awaitingWallpaperResult = true;
                                    InputStream is = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(is);
                                    }
                                    finally {
                                        is.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                                catch (java.io.IOException e) {
                                    this.awaitingWallpaperResult = false;
                                    Toast.makeText(this,
                                            com.fentanex.zombie.wallpapers.R.string.failed_to_set_wallpaper,
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the photo asset into the public pictures folder and returns its file URI.
     */
    private Uri copyPhotoToGallery(int index, boolean forWallpaper) {

        // For a wallpaper, the name becomes "wallpaper" with the asset's own extension, so
        // "x/a.png" yields "wallpaper.png", or "wallpaper1.png" if that exists. An IOException
        // during the copy deletes the partial file and shows the failure, and the URI is still
        // returned, so callers must check that the file exists.
        File file = null;

        String photoPath = getPhotoPath(index);
        String filename;
        String suffix;

        if (photoPath == "") {
            return null;
        }

        // The asset path is parsed as a Uri only to take its last segment as the file name.
        Uri fileUri = Uri.parse(photoPath);
        if (fileUri == null) {
            return null;
        }
        filename = fileUri.getLastPathSegment();
        suffix = filename.substring(filename.lastIndexOf("."));

        if (forWallpaper) {
            if (filename == null || "".equals(filename)) {
                filename = "wallpaper";
                suffix = ".jpg";
            }
            else {
                suffix = filename.substring(filename.lastIndexOf("."));
                filename = "wallpaper";
            }
        }
        else {
            if (filename == null || "".equals(filename)) {
                filename = "image";
                suffix = ".jpg";
            }
        }

        File sharePath;

        // From Froyo on, the folder is a subfolder of the public Pictures directory; earlier
        // builds assemble the same layout from the external storage root by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            final File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

            sharePath = new File(picturesDir, File.separator + "Zombie Wallpapers");
        }
        else {

            final String path = Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                    + File.separator + "Zombie Wallpapers";
            sharePath = new File(path);
        }

        // Created on first use; mkdirs also creates any missing parent folders.
        if (!sharePath.exists()) {
            sharePath.mkdirs();
        }

        String uniqueFileName = sharePath.getAbsolutePath();
        if (uniqueFileName != null) {
            // Picks a name that does not overwrite an earlier copy; see buildUniqueFileUri.
            uniqueFileName = buildUniqueFileUri(uniqueFileName, filename, suffix);
        }

        Uri photoUri = uniqueFileName != null ? Uri.parse(uniqueFileName) : null;

        if (photoUri != null) {
            file = new File(photoUri.getPath());
        }

        if (file != null) {
            try {
                AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
                copyAssetFile(afd, file);

                // After a successful copy, asks the media scanner to index the new file for
                // gallery apps.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                sendBroadcast(scanFileIntent);
            }
            catch (IOException e) {
                e.printStackTrace();
                file.delete();
                Toast.makeText(this,
                        com.fentanex.zombie.wallpapers.R.string.failed_to_set_wallpaper,
                        Toast.LENGTH_LONG).show();
            }
        }

        return photoUri;
    }

    /**
     * Returns a file URI in the given folder that does not collide with an existing file.
     */
    private static String buildUniqueFileUri(String path, String filename, String suffix) {

        File file;

        String uniqueFilename = filename + suffix;
        file = new File(path, uniqueFilename);
        int i = 0;
        while (file.exists()) {
            i++;
            uniqueFilename = filename + i + suffix;
            file = new File(path, uniqueFilename);
        }

        return "file://" + path + File.separator + uniqueFilename;
    }

    /**
     * Pager adapter over the photo files array; fragmentRefs maps each position to a weak
     * reference to its fragment so the activity can reach live pages for caption changes without
     * keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter
            extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every call replaces the entry for the position, clearing the old reference first, so
            // the map follows the fragment the adapter actually returned.
            Object rtnVal = super.instantiateItem(container, position);
            if (rtnVal != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) rtnVal;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return rtnVal;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the reference is cleared; the map entry stays, and readers treat a null from
            // get() as an absent page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // Reread from resources on every call; it uses the same array as getItem and
            // getPhotoPath, so indices agree across all three.
            return getResources().getStringArray(com.fentanex.zombie.wallpapers.R.array.Gallery54244_photo_files).length;
        }

        @Override
        public Fragment getItem(int i) {
            // Builds a fragment from three parallel resource arrays at the same index, so the
            // titles and captions arrays need an entry for every index of the files array. The
            // current captionsVisible value is passed in, which is how pages created after a
            // toggle match it.
            Resources resources = getResources();
            if (resources == null) {
                return null;
            }

            String[] files = resources.getStringArray(com.fentanex.zombie.wallpapers.R.array.Gallery54244_photo_files);
            String[] titles = resources.getStringArray(com.fentanex.zombie.wallpapers.R.array.Gallery54244_photo_titles);
            String[] captions = resources.getStringArray(com.fentanex.zombie.wallpapers.R.array.Gallery54244_photo_captions);
            if (files == null || titles == null || captions == null) {
                return null;
            }
            String path = "Gallery54244/gallery_436553_279075_54244/" + files[i];

            return PhotoViewerFragment.newInstance(path, titles[i], captions[i], captionsVisible,
                    imageCache);
        }
    }

    private final class WallpaperSetReceiver
            extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the success toast only for a set started here, then clears the flag so one set
            // gives one toast.
            if (awaitingWallpaperResult) {
                Toast.makeText(context, com.fentanex.zombie.wallpapers.R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                awaitingWallpaperResult = false;
            }
        }
    }
}
