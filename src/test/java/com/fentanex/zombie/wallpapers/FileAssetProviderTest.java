/*
 * Reads photo assets through the app's content provider by URI and checks the bytes, the type and
 * the one-row metadata cursor, for a file that exists and for one that does not.
 */
package com.fentanex.zombie.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
    /**
     * The path after the authority is the asset path, folder included.
     */
    private static final String BASE = "content://com.fentanex.zombie.wallpapers.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesTheAssetItsTypeAndItsMetadataRow() throws Exception {
        Uri uri = Uri.parse(BASE + GalleryTest.FOLDER + "zombie_3.jpg");
        byte[] photo = GalleryTest.asset("zombie_3.jpg");
        // GalleryTest.read reads the stream to its end and closes it.
        assertArrayEquals(photo, GalleryTest.read(resolver.openInputStream(uri)));
        assertEquals("image/jpeg", resolver.getType(uri));

        // A null projection returns all four columns in a single row.
        Cursor row = resolver.query(uri, null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals("zombie_3.jpg", row.getString(row.getColumnIndexOrThrow("_display_name")));
        // _size equals the asset's byte count.
        assertEquals(photo.length, row.getLong(row.getColumnIndexOrThrow("_size")));
        assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow("mime_type")));
        // _data holds the bare file name, not a file system path.
        assertEquals("zombie_3.jpg", row.getString(row.getColumnIndexOrThrow("_data")));
        assertFalse(row.moveToNext());
        row.close();
    }

    @Test
    public void aMissingAssetIsFileNotFoundAndItsRowHasNoSize() {
        Uri uri = Uri.parse(BASE + GalleryTest.FOLDER + "missing.jpg");
        try {
            resolver.openInputStream(uri);
            fail();
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the whole URI.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
        Cursor row = resolver.query(uri, null, null, null, null);
        // A missing file still gets a row, but without a _size column, so getColumnIndex returns
        // -1.
        assertEquals(-1, row.getColumnIndex("_size"));
        assertTrue(row.moveToFirst());
        assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow("_display_name")));
        row.close();
    }
}
