/*
 * Reads the photo index layout from the default shared preferences, giving 1 when nothing has been
 * stored.
 */
package com.fentanex.zombie.wallpapers;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PreferenceHelper {
    /** Layout of the photo index; 1 is the grid. */
    public static final String PHOTO_INDEX_TYPE = "photo_index_type";

    private PreferenceHelper() {
    }

    public static int getPhotoIndexType(Context context) {
        // A value stored under this key that is not an int makes getInt throw.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PHOTO_INDEX_TYPE, 1);
    }
}
