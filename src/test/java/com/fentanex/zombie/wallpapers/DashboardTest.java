/*
 * Walks from the home list to the first entry and back through Up, checking the flags Up uses and
 * that the entry closes.
 */
package com.fentanex.zombie.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void homeListsEntriesAndTheGalleryReturnsUpToIt() {
        Dashboard home = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView list = (ListView) home.findViewById(R.id.dashboard_list);
        // The row count is the length of dashboard_titles.
        assertEquals(17, list.getAdapter().getCount());
        // This holds only while every class in activity_000_classes is Dashboard itself or fails
        // to load.
        assertFalse(home.isParentReachable());

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(home).getNextStartedActivity();
        // The first entry is an activity, so the tap starts it instead of calling runIntent.
        assertEquals(Gallery54244.class.getName(), open.getComponent().getClassName());

        Gallery54244 grid = Robolectric.buildActivity(Gallery54244.class, open).setup().get();
        assertTrue(grid.isParentReachable());
        // Up goes through findParent, so the first loadable parent of the grid must be Dashboard.
        assertTrue(shadowOf(grid).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(grid).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(grid.isFinishing());
    }
}
