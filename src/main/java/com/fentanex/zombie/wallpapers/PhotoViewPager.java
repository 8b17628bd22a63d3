/*
 * A ViewPager whose only addition is one public field, so holders of the pager can share the page
 * view currently being worked on.
 */
package com.fentanex.zombie.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PhotoViewPager extends ViewPager {
    /** The page view being worked on; cleared when another page is selected. */
    public View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
