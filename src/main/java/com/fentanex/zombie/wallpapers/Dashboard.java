/*
 * Builds the list from two resource arrays read in the same order: titles for the rows and class
 * names for what a tap opens. Its parent array is activity_000_classes. Up shows only when
 * ParentHelper finds a class there other than Dashboard.
 */
package com.fentanex.zombie.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home: lists the app's entries. An Activity entry is launched; any other entry class is
 * created and its runIntent(Context) is called.
 */
public class Dashboard extends AndromoActivity {
    /**
     * Holds no state, so one shared instance serves every Dashboard.
     */
    private static final AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

    @Override
    protected void setContentView() {
        setContentView(R.layout.dashboard_main);
        ListView list = (ListView) findViewById(R.id.dashboard_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.dashboard_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes dashboard_classes, so both arrays must keep the same
                // order and length; row 0 opens the first class named.
                openEntry(getResources().getStringArray(R.array.dashboard_classes)[position]);
            }
        });
    }

    void openEntry(String className) {
        try {
            Class<?> entry = Class.forName(className);
            if (Activity.class.isAssignableFrom(entry)) {
                ActivityLauncher.launch(this, new Intent(this, entry));
            } else {
                // A non-activity entry needs a public no-argument constructor and a public
                // runIntent(Context); an exception thrown inside runIntent arrives wrapped and is
                // rethrown below.
                entry.getMethod("runIntent", Context.class).invoke(entry.newInstance(), this);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, a missing class included, ends in an unchecked exception
            // rather than a silent no-op.
            throw new IllegalStateException("Cannot open " + className, e);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
