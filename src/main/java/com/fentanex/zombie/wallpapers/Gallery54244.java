/*
 * Shows the bundled gallery images as a thumbnail grid and lets each image be opened, set as
 * wallpaper or shared. PhotoAdapter binds one asset path per row, and its view holders turn a tap
 * into openPhotoDetail and a long press into a context menu. The menu item's id carries the
 * adapter position and its group id carries the action, and onContextItemSelected routes on both.
 * Setting a wallpaper first needs write-storage permission, so the position is parked in
 * pendingPosition until onRequestPermissionsResult resumes it. A WALLPAPER_CHANGED receiver reads
 * the shared isSettingWallpaper flag to report a successful direct set.
 */
package com.fentanex.zombie.wallpapers;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery54244 extends AndromoActivity implements ItemClickListener {
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter photoAdapter;
	/**
	 * A value of -1 means not loaded yet; onCreate then reads it from preferences, and only while
	 * it is still -1.
	 */
	int photoIndexType = -1;
	/**
	 * Remembered so that the rationale dialog's OK button asks for permission with the same code
	 * that onRequestPermissionsResult checks for, which is 2 for wallpaper.
	 */
	int pendingRequestCode;
	private static boolean canShareImages = true;
	/**
	 * Static, so it is computed once when the class loads; the nested view holder also reads it to
	 * decide which context menu entries to add.
	 */
	private static boolean canSetWallpaper = !DeviceUtil.isWallpaperDisabled();
	private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();
	/**
	 * Keeps the chosen adapter position across the asynchronous permission request, so
	 * setAsWallpaper can use it once the grant arrives.
	 */
	private int pendingPosition;
	private int lastPosition = -1;
	/**
	 * Set to true only just before a direct WallpaperManager.setStream call and cleared on
	 * IOException or by the receiver, so the success toast appears only for changes this activity
	 * started.
	 */
	private boolean isSettingWallpaper = false;
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
	private int thumbSize = 0;
	private int columnCount = 0;
	/**
	 * Fixed at grid, so onCreate always picks GridLayoutManager and adds the spacing decoration.
	 */
	private int layoutMode = 1;  /* 0 - List; 1 - Grid */

	@Override
	public final void openPhotoDetail (int position) {
		try {
			// The detail activity is found by appending "_Content" to this class's name; if no
			// such class exists the tap does nothing. CLEAR_TOP closes any activities above an
			// existing instance instead of stacking another one.
			Class<?> detailActivity = Class.forName(Gallery54244.class.getName() + "_Content");
			Intent intent = new Intent(this, detailActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}
	}

	private Uri prepareWallpaperFile (final int position, final boolean worldReadable) {
		final String photoFile = photoPath(position);
		if (photoFile != ""){
			Uri uri = Uri.parse(photoFile);
			if (uri != null) {
				Uri uriSD = null;
				File photo = null;
				Resources resources = getResources();
				String lastPathSegment = uri.getLastPathSegment();
				String fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
				String fileBase = "";
				// With worldReadable the base is fixed and only the asset's extension is kept, so
				// an asset "abc.png" becomes wallpaper.png, or wallpaper1.png if that name exists.
				if (worldReadable) {
					if (lastPathSegment != null && !"".equals(lastPathSegment)) {
						fileExtension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
						fileBase = "wallpaper";
					} else {
						fileBase = "wallpaper";
						fileExtension = ".jpg";
					}
				} else {
					if (lastPathSegment != null && !"".equals(lastPathSegment)) {
						fileBase = lastPathSegment;
					} else {
						fileBase = "image";
						fileExtension = ".jpg";
					}
				}
				File saveDir = null;
				// The public pictures directory API exists from API 8; older builds put the same
				// folder together by hand under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Zombie Wallpapers");
				} else {
					saveDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Zombie Wallpapers");
				}

				// The result of mkdirs is ignored; if the folder cannot be made, opening the
				// output stream throws an IOException, which is caught below.
				if (saveDir != null) {
					if (!saveDir.exists()) {
						saveDir.mkdirs();
					}
				}

				String fileFullPath = saveDir.getAbsolutePath();
				if (fileFullPath != null) {
					fileFullPath = uniqueFileUri(fileFullPath, fileBase, fileExtension);
				}

				if (fileFullPath != null) {
					uriSD = Uri.parse(fileFullPath);
				}

				if (uriSD != null) {
					photo = new File(uriSD.getPath());
				}

				if (photo != null) {
					try {
						// openFd works only on assets stored uncompressed in the package; a
						// compressed asset throws here and takes the same delete-and-toast path.
						copyAssetToFile(resources.getAssets().openFd(photoFile), photo);
						// Indexing the copy makes it visible to galleries and lets the MediaStore
						// query in setAsWallpaper find a row for it.
						sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uriSD));
					} catch (IOException e) {
						e.printStackTrace();
						photo.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}

				// The URI is returned even when the copy threw. The partial file is then deleted
				// and the failure shown, and setAsWallpaper checks photo.exists() before inserting
				// a media store row.
				return uriSD;
			}
		}
		return null;
	}

	private static String uniqueFileUri (final String parentDir, final String fileBase, final String fileExtension) {
		String fileName = fileBase + fileExtension;
		File testFile = new File(parentDir, fileName);
		int count = 0;
		while (testFile.exists()) {
			fileName = fileBase + ++count + fileExtension;
			testFile = new File(parentDir, fileName);
		}
		return "file://" + parentDir + File.separator + fileName;
	}

	/**
	 * Streams the asset through 8 KB buffers, prints any IOException and rethrows it so the caller
	 * can delete the partial file. Closing the output stream flushes its buffer, so a failed final
	 * write surfaces in the finally block.
	 */
	private static void copyAssetToFile (final AssetFileDescriptor source, final File destination) throws IOException {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			final byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(source.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(destination));
			for (int len; (len = inputStream.read(buffer)) != -1; ) {
				outputStream.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps an adapter position to a path inside the assets by adding the gallery folder prefix, or
	 * returns "" for an empty entry. The position must lie within the array, and the prefix must
	 * match the one PhotoAdapter uses for thumbnails.
	 */
	private String photoPath (final int position) {
		String[] photoFiles = getResources().getStringArray(R.array.Gallery54244_photo_files);
		if (photoFiles[position] != "") {
			return "Gallery54244/gallery_436553_279075_54244/" + photoFiles[position];
		}
		return "";
	}

	/**
	 * From Gingerbread on, or when forced, the image is copied to storage, given a MediaStore
	 * content URI and offered to an app through an ATTACH_DATA chooser. If no app can take the
	 * chooser, a fallback helper or a direct WallpaperManager call is used. Older builds always
	 * set the wallpaper directly from the asset stream.
	 */
	private void setAsWallpaper (final int position) {
		if (canSetWallpaper) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					|| WallpaperHelper.forceChooser()) {
				if (canSetWallpaper) {
					final String photoPath = photoPath(position);
					if (photoPath != "") {
						// canSetWallpaper is true on this path, so the copy is always named after
						// the fixed wallpaper base.
						final Uri fileUri = prepareWallpaperFile(position, canSetWallpaper);
						File photo = new File(fileUri.getPath());
						final String path = photo.getAbsolutePath();
						Uri contentUri = null;
						ContentResolver contentResolver = getContentResolver();
						// The scanner broadcast may already have indexed the file, in which case
						// its row is reused. Otherwise a row is inserted by hand, but only if the
						// copy left a file on disk.
						Cursor c = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
								new String[]{path}, null);
						if (c != null && c.moveToFirst()) {
							int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (photo.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, path);
							contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						if (c != null) {
							c.close();
						}
						if (contentUri != null) {
							// ATTACH_DATA with a content URI and read/write grants lets the chosen
							// app read the image and apply it itself.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// Needed because the chooser is started with startActivity, and this
							// flag puts it in its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							} catch (ActivityNotFoundException e) {
								if (WallpaperHelper.hasFallback()) {
									WallpaperHelper.runFallback(this);
								} else {
									try {
										if (photoPath != "") {
											try {
												// Set before setStream so the WALLPAPER_CHANGED
												// broadcast that the call triggers finds it true and
												// shows the success toast.
												isSettingWallpaper = true;
												InputStream inputStream = getResources().getAssets().open(photoPath);
												try {
													WallpaperManager.getInstance(this).setStream(inputStream);
												} finally {
													inputStream.close();
												}
												getActivityTitleForAnalytics();
											} catch (IOException ex) {
												isSettingWallpaper = false;
												Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									} catch (NullPointerException ex) {
									}
								}
							}
						}
					}
				}
			} else {
				// Streams the asset straight into WallpaperManager, with no file copy and no
				// storage permission involved.
				final String photoPath = photoPath(position);
				if (photoPath != "") {
					try {
						isSettingWallpaper = true;
						InputStream inputStream = getResources().getAssets().open(photoPath);
						try {
							WallpaperManager.getInstance(this).setStream(inputStream);
						} finally {
							inputStream.close();
						}
						getActivityTitleForAnalytics();
					} catch (IOException ex) {
						isSettingWallpaper = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics () {
		return getString(R.string.Gallery54244_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics () {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor () {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray () {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity () {
		return false;
	}

	@Override
	protected boolean isParentReachable () {
		return parentHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled () {
		return true;
	}

	@Override
	protected void onPause () {
		super.onPause();
	}

	@Override
	protected void onResume () {
		super.onResume();
	}

	@Override
	protected void onStart () {
		super.onStart();
	}

	@Override
	protected void onStop () {
		super.onStop();
	}

	@Override
	public void onBackPressed () {
		super.onBackPressed();
	}

	/**
	 * The item id holds the adapter position and the group id holds the action: 1 is wallpaper and
	 * 3 is share, while group 2 is consumed without doing anything. A position of -1 goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected (final MenuItem item) {
		int position = item.getItemId();
		if (position != -1) {
			switch (item.getGroupId()) {
				case 1:
					if (canSetWallpaper) {
						// Stored before the permission check because, when permission is missing,
						// the request finishes later in onRequestPermissionsResult.
						pendingRequestCode = 2;
						pendingPosition = position;
						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// After an earlier denial an explanation is shown first; OK starts the
							// request, and Cancel leaves the wallpaper unset.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								final String message = getString(R.string.file_save_permission_request);
								final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick (final DialogInterface dialog, final int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery54244.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
												break;
											case DialogInterface.BUTTON_NEGATIVE:
												break;
										}
									}
								};
								new AlertDialog.Builder(this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.create().show();
							} else {
								ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
							}
						} else {
							setAsWallpaper(pendingPosition);
						}
					}
					return true;
				case 2:
					return true;
				case 3:
					if (canShareImages) {
						if (canShareImages) {
							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							String photoPath = photoPath(position);
							if (photoPath != "") {
								// Shares through a content URI made of the provider authority plus
								// the asset path, so the image is read from the package without a
								// copy to storage.
								Uri photoUri = Uri.parse("content://com.fentanex.zombie.wallpapers.provider.FileAssetProvider/" + photoPath);
								shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoUri);
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
							if (shareIntent != null) {
								startActivity(shareIntent);
							}
						}
					}
					return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate (final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
		registerReceiver(wallpaperChangeReceiver, intentFilter);

		if (photoIndexType == -1) {
			photoIndexType = PreferenceHelper.getPhotoIndexType(this);
		}

		setToolbarTitle(R.string.Gallery54244_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			// Starts from a third of the shorter side, rounds the column count up and then spreads
			// the width evenly. For 1920x1080: min(640,360)=360, 1920/360=5 but 5.33 is larger so
			// 6 columns, giving thumbnails of 1920/6=320 pixels. For 1080x1920 it gives 3 columns
			// of 360.
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3); // reset thumb size to minimum value
			columnCount = display.getWidth() / thumbSize;
			if (columnCount < ((double)display.getWidth() / thumbSize)) {
				columnCount = columnCount + 1;
			}
			thumbSize = display.getWidth() / columnCount;

			// Tells the RecyclerView that changes in its items do not change its own size, so it
			// can skip a full re-layout.
			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);

			photoAdapter = new PhotoAdapter(this, thumbSize, this);
			if (layoutMode == 1) {
				// Add item spacing decoration for GRID layout mode ONLY
				recyclerView.addItemDecoration(new com.fentanex.zombie.wallpapers.GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(photoAdapter);
		}

		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu (final Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy () {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected (final MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	protected void setContentView () {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Lists the entries of the photo_index_files array, while photoPath maps the same positions
	 * into photo_files, so both arrays need the same order and length.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		int photoFilesArrayId = R.array.Gallery54244_photo_index_files;
		private final LayoutInflater inflater;
		private int thumbSize;
		Resources resources;
		String[] photoFiles;

		private ItemClickListener clickListener;

		public PhotoAdapter(final Context context, final int thumbSizeIn, final ItemClickListener itemClickListener) {
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageCache.getInstance(context);
			this.resources = context.getResources();
			this.photoFiles = resources.getStringArray(photoFilesArrayId);
			this.thumbSize = thumbSizeIn;
			this.clickListener = itemClickListener;
		}

		/**
		 * Although it is declared after the constructor, this null initializer runs before the
		 * constructor body, so the cache set there is kept.
		 */
		private ImageCache imageCache = null;

		@Override
		public final int getItemCount () {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder (RecyclerView.ViewHolder viewHolder, final int position) {
			PhotoViewHolder holder = (PhotoViewHolder) viewHolder;

			if (holder != null) {
			    if (holder.thumbnail != null) {
                    String photoFileName = "Gallery54244/gallery_436553_279075_54244/" + photoFiles[position];
                    ImageLoadTask imageLoadTask = new ImageLoadTask(holder.thumbnail, photoFileName);
                    // The tag marks the view as waiting for this path. On a cache hit the drawable
                    // is shown at once and the tag is cleared.
                    holder.thumbnail.setTag(photoFileName);
                    BitmapDrawable cachedImage = imageCache.loadDrawable(photoFileName, imageLoadTask);
                    if (cachedImage != null) {
                        holder.thumbnail.setImageDrawable(cachedImage);
                        holder.thumbnail.setTag(null);
                    }
                }
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder (final ViewGroup parent, final int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(v, thumbSize, this.clickListener);
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			private ItemClickListener clickListener;

			/**
			 * Context menu listeners are attached only when at least one action is enabled. The
			 * thumbnail is sized with LinearLayout params to a square of thumbSize, so its parent
			 * in index_grid_entry is expected to be a LinearLayout.
			 */
			public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener itemClickListener) {
				super(itemView);

				clickListener = itemClickListener;
				itemView.setOnClickListener(this);
				if (canSetWallpaper || canShareImages) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
					thumbnail.setLayoutParams(layoutParams);
				}
			}

			@Override
			public final void onClick (final View view) {
				if (this.clickListener != null) {
					this.clickListener.openPhotoDetail(this.getAdapterPosition());
				}
			}

			@Override
			public final void onCreateContextMenu (final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
				// Encodes the action in the group id and the position in the item id, which
				// onContextItemSelected decodes.
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShareImages) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}

	/**
	 * A non-static inner class, so it reads and clears the owning activity's flag; wallpaper
	 * changes the activity did not start directly pass without a toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive (final Context context, final Intent intent) {
			if (isSettingWallpaper) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				isSettingWallpaper = false;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode)
		{
			case 2:
				// grantResults can be empty when the request is interrupted, and the length check
				// then keeps the wallpaper unset.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setAsWallpaper(pendingPosition);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
