// Stand-in for the ad network's SDK, which is not rebuilt here: it starts at once and has no ad
// to serve, so every banner request comes back unfilled.
package adnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class AdNetwork {
    /** The application that the network was started for. */
    private static Context startedFor;

    private AdNetwork() {
    }

    public static boolean isStarted(Context context) {
        return startedFor == context.getApplicationContext();
    }

    /**
     * Starts the network for the app and runs the callback on the main thread once it has started.
     */
    public static void start(Context context, Runnable onStarted) {
        startedFor = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(onStarted);
    }

    /**
     * The banner view for the placement, or null when there is no ad to serve.
     */
    public static View requestBanner(Context context, String placement) {
        return null;
    }
}
