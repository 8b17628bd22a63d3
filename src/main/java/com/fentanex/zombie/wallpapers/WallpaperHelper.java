/*
 * Holds fixed switches read by the set-as-wallpaper flow, plus the system picker that flow can
 * fall back to; both switches are constant false.
 */
package com.fentanex.zombie.wallpapers;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * Whether platforms before Gingerbread take the chooser route too; they set the wallpaper
     * directly.
     */
    public static boolean forceChooser() {
        return false;
    }

    /**
     * Whether a missing ATTACH_DATA app is handled by runFallback; it is not: the asset goes
     * straight to WallpaperManager.
     */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void runFallback(Activity activity) {
        // Started from the activity itself, so no NEW_TASK flag is needed.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
