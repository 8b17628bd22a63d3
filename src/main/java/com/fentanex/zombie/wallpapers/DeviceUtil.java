package com.fentanex.zombie.wallpapers;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    /**
     * True when this device takes no wallpaper from apps.
     */
    public static boolean isWallpaperDisabled() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        // Below API 23 neither query exists, and the method always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !wallpaperManager.isWallpaperSupported()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !wallpaperManager.isSetWallpaperAllowed();
    }

    public static boolean isAmazon() {
        // Compared, ignoring case, with the manufacturer string the build reports.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The package id of a "details?id=..." sublink, up to any '&'; "" for any other sublink.
     */
    public static String getAmazonId(String sublink) {
        if (!sublink.startsWith("details?id=")) {
            return "";
        }
        // Example: "details?id=com.a&hl=x" leaves "com.a&hl=x", which is cut at '&' to "com.a";
        // with no '&', the whole rest is returned.
        String id = sublink.substring("details?id=".length());
        int end = id.indexOf('&');
        return end < 0 ? id : id.substring(0, end);
    }

    public static boolean isMarketAvailable() {
        AndromoApplication app = AndromoApplication.getInstance();
        return canOpen(app, "market://details?id=" + app.getPackageName());
    }

    /**
     * The market:// URL of the sublink when an app opens it, else its store web page.
     */
    public static String getMarketUrl(Context context, String sublink) {
        // A null or empty sublink yields null, not a URL.
        if (sublink == null || sublink.length() == 0) {
            return null;
        }
        if (canOpen(context, "market://" + sublink)) {
            return "market://" + sublink;
        }
        // details? and developer? sublinks go under the store's apps path over http, dev? sublinks
        // under the same path over https, and anything else under the store root.
        return (sublink.startsWith("details?") || sublink.startsWith("developer?"))
                ? "http://play.google.com/store/apps/" + sublink
                : sublink.startsWith("dev?") ? "https://play.google.com/store/apps/" + sublink
                : "http://play.google.com/store/" + sublink;
    }

    /**
     * Views the URL, or the fallback URL when no app opens the first.
     */
    public static void openLink(Context context, String url, String fallbackUrl) {
        // Only the first URL is checked; the fallback is started as given.
        Intent intent = viewIntent(context, canOpen(context, url) ? url : fallbackUrl);
        context.startActivity(intent);
    }

    private static boolean canOpen(Context context, String url) {
        return viewIntent(context, url).resolveActivity(context.getPackageManager()) != null;
    }

    private static Intent viewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            // A non-Activity context needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
