/*
 * Hides the container before every request, so a screen shows no ad space unless a banner actually
 * arrives, and a banner that does arrive replaces whatever the container held.
 */
package com.fentanex.zombie.wallpapers;

import android.view.View;
import android.widget.LinearLayout;

import com.fentanex.zombie.wallpapers.ads.AdConfig;

import adnetwork.AdNetwork;

/**
 * Fills a screen's ad container from the ad network, and hides it while no ad fills it. The first
 * request starts the network and asks the screen again, through onDelayedAdLoad, once it has
 * started.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void loadAd(AndromoActivity activity, LinearLayout container) {
        // Asks for the content banner, the only kind AdConfig defines.
        loadAd(activity, container, AdConfig.CONTENT_BANNER);
    }

    public static void loadAd(final AndromoActivity activity, LinearLayout container, AdConfig config) {
        if (container == null) {
            return;
        }
        container.setVisibility(View.GONE);
        // On the first call nothing is requested; a banner follows only if the activity's
        // onDelayedAdLoad, empty in the base class, calls loadAd again.
        if (!AdNetwork.isStarted(activity)) {
            AdNetwork.start(activity, new Runnable() {
                @Override
                public void run() {
                    activity.onDelayedAdLoad();
                }
            });
            return;
        }
        // A null banner leaves the container hidden, with its old children still in it.
        View ad = AdNetwork.requestBanner(activity, config.name());
        if (ad != null) {
            container.removeAllViews();
            container.addView(ad);
            container.setVisibility(View.VISIBLE);
        }
    }
}
