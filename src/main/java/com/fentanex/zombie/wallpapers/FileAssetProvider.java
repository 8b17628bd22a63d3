package com.fentanex.zombie.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Content provider that serves files from the application's assets.
 * The path of the content URI is used as the asset path.
 */
public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    private static String getOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public boolean onCreate() {
        assetManager = this.getContext().getAssets();
        return true;
    }

    /**
     * All provided file assets are reported as JPEG images.
     */
    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever the asset holds.
        return "image/jpeg";
    }

    /**
     * Should not be used.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No need for insert - assets can only be accessed via file content uri
        return null;
    }

    /**
     * Should not be used.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // There is no support for deleting or removing asset file
        return 0;
    }

    /**
     * Should not be used.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // There is no support for updating file asset
        return 0;
    }

    /**
     * Opens the asset named by the URI path for reading.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        String path = uri.getPath().substring(1); // /asset_path -> asset_path
        if (path == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }


        try {
            // openFd works only for assets stored uncompressed. Compressed or absent assets throw
            // IOException, which is reported as FileNotFoundException.
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    /**
     * Support for <code>openTypedAssetFile</code>; opens the asset the same way as openAssetFile
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        // The mimeTypeFilter and opts are ignored, and the asset opens exactly as in
        // openAssetFile.
        String path = uri.getPath().substring(1); // /asset_path -> asset_path
        if (path == null) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        try {
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }
    }

    /**
     * Must define for concrete subclass. Should not be used.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Returns null, so readers must go through openAssetFile or openTypedAssetFile.
        return null;
    }

    /**
     * Must define for concrete subclass. Support for querying meta-data
     * about the provided asset, specifically display name, file size (if available),
     * mime type and file data path
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1); // /asset_path -> asset_path

        // A size of 0 stands for unknown: missing, unopenable or empty assets. In that case the
        // _size column is left out.
        long fileSize = 0;
        if (path != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(path);
                if (fd != null) {
                    fileSize = fd.getLength();
                    try {
                        // The descriptor is opened only to read its length, and a failed close is
                        // ignored.
                        fd.close();
                    } catch (IOException ignore) {}
                }
            } catch (IOException ignore) {}
        }

        // Construct the default status columns
        String[] columns = (fileSize == 0) ?
                new String[]{"_display_name", "mime_type", "_data" } :
                new String[]{"_display_name", "_size", "mime_type", "_data" };
        MatrixCursor cursor = new MatrixCursor(columns);

        Object reply[];
        if (fileSize == 0) {
            // Both the display name and _data are the last path segment, not a filesystem path.
            // Projection, selection and sort are ignored, and exactly one row is returned even for
            // a missing asset.
            reply = new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
        }
        else {
            reply = new Object[]{uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment()};
        }
        cursor.addRow(reply);

        return cursor;
    }
}
