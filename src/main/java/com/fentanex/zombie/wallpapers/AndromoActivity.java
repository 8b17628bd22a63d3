/*
 * Subclasses supply the content view, the parent class names and the switches that onCreate reads.
 * onCreate applies the detail style, then the content, then the Up arrow, in that order. Up
 * navigation and isReachable both go through ParentHelper.findParent, which tries the parent names
 * in the order the subclass returns them.
 */
package com.fentanex.zombie.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the detail style, sets the content view that the subclass
 * names, and shows Up when a parent screen can be reached.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style goes onto the theme before super.onCreate and setContentView, so the window
        // and the inflated views already read its attributes; applied later, they would miss them.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();
        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null here, and then no Up arrow is shown.
        if (actionBar != null && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Subclasses may return another style; only detail screens apply it.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    /**
     * Up starts the first parent class that loads, above any copy of it already on the stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = ParentHelper.findParent(this);
            if (parent != null) {
                // CLEAR_TOP brings back an existing parent and drops the screens above it, and
                // finish removes this one, so repeated Up does not stack copies.
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        // With no loadable parent, the home item falls through to the platform's handling.
        return super.onOptionsItemSelected(item);
    }

    public void onDelayedAdLoad() {
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    protected abstract void setContentView();

    public static class ParentHelper {

        public boolean isReachable(Activity activity, String theme) {
            return findParent(activity) != null;
        }

        /**
         * The first class of the parent array that loads and is not the activity itself.
         */
        static Class<?> findParent(Activity activity) {
            // Any Activity that is not an AndromoActivity has no parents.
            if (activity instanceof AndromoActivity) {
                for (String className : ((AndromoActivity) activity).getParentClassNamesArray()) {
                    try {
                        // A name that does not load is passed over and the next one is tried; an
                        // empty array, or one where nothing loads, gives null.
                        Class<?> parent = Class.forName(className);
                        // Skipping its own class keeps Up from reopening the current screen.
                        if (parent != activity.getClass()) {
                            return parent;
                        }
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
            return null;
        }
    }
}
