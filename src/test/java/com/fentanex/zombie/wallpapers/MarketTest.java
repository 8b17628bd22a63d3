/*
 * Robolectric tests of the Dashboard's store entries: each list tap must start an ACTION_VIEW
 * intent whose URL depends on whether an app can view market or amzn links and on the device
 * maker. tap clicks an entry and reads back the started intent, while sublink finds the link text
 * expected for an entry by way of its class name. installViewerOf registers a fake viewer in
 * Robolectric's package manager so the app sees a store as installed.
 */
package com.fentanex.zombie.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/** The sixteen store links, tapped on the home. */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private final Dashboard home = Robolectric.buildActivity(Dashboard.class).setup().get();

    private String tap(int entry) {
        shadowOf((ListView) home.findViewById(R.id.dashboard_list)).performItemClick(entry);
        Intent view = shadowOf(home).getNextStartedActivity();
        // No started activity means the tap opened nothing, as for entry 2 on an Amazon device,
        // where a toast appears instead.
        if (view == null) {
            return null;
        }
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view.getDataString();
    }

    private String sublink(int entry) {
        String market = home.getResources().getStringArray(R.array.dashboard_classes)[entry];
        // Takes the simple name after the last dot and appends _sublink to find the string
        // resource; an id of 0 makes getString throw.
        int id = home.getResources().getIdentifier(market.substring(market.lastIndexOf('.') + 1) + "_sublink", "string", home.getPackageName());
        return home.getString(id);
    }

    /** Installs an app that views links of this scheme. */
    private static void installViewerOf(String scheme) {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit view intents carry the default category when started, so the filter must
        // declare it to be matched.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void withNoStoreAppEachEntryViewsItsWebPage() {
        for (int entry = 1; entry <= 16; entry++) {
            String sublink = sublink(entry);
            // Sublinks starting with dev? go to an https page, all others to http, as the
            // getMarketUrl test also checks.
            String web = sublink.startsWith("dev?") ? "https://play.google.com/store/apps/" : "http://play.google.com/store/apps/";
            assertEquals(web + sublink, tap(entry));
        }
    }

    @Test
    public void withAStoreAppTheEntryViewsItsMarketUrl() {
        installViewerOf("market");
        assertEquals("market://" + sublink(3), tap(3));
        // Entry 1's link is the app's own details page.
        assertEquals("market://details?id=com.fentanex.zombie.wallpapers", tap(1));
    }

    @Test
    public void onAnAmazonDeviceTheAppStoreIdIsOpenedOrAToastShown() {
        // Robolectric resets Build values after each test, so the Amazon maker only holds here.
        ShadowBuild.setManufacturer("Amazon");
        // Without an amzn viewer entry 4 falls back to the Amazon web page.
        assertEquals("http://www.amazon.com/gp/mas/dl/com.example.zombie.wallpapers2", tap(4));
        installViewerOf("amzn");
        assertEquals("amzn://apps/com.example.zombie.wallpapers2", tap(4));

        assertNull(tap(2));
        assertEquals(home.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketUrlIsNullForAnEmptySublinkAndOtherwiseTheWebPage() {
        // An empty sublink gives null rather than a bare store address.
        assertNull(DeviceUtil.getMarketUrl(home, ""));
        assertEquals("https://play.google.com/store/apps/dev?id=1", DeviceUtil.getMarketUrl(home, "dev?id=1"));
        assertEquals("http://play.google.com/store/search?q=zombie", DeviceUtil.getMarketUrl(home, "search?q=zombie"));
    }
}
