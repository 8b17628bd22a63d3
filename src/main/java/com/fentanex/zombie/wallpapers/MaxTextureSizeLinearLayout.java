/*
 * A LinearLayout that, when drawn on a hardware-accelerated canvas on API 14 or later, copies the
 * canvas's maximum bitmap width and height into MaxTextureSize's static fields, then switches its
 * own drawing off.
 */
package com.fentanex.zombie.wallpapers;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout{

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without clearing that flag the sizes are never
        // read.
        setWillNotDraw(false);
    }

    public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // On older versions or a software canvas, MaxTextureSize keeps whatever values it already
        // held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && canvas.isHardwareAccelerated()) {
            MaxTextureSize.maxWidth = canvas.getMaximumBitmapWidth() ;
            MaxTextureSize.maxHeight = canvas.getMaximumBitmapHeight() ;
        }     
        // Turned off after the first pass whether or not sizes were read, so later frames do not
        // repeat the work.
        setWillNotDraw(true);
    }

}
