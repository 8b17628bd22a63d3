package com.fentanex.zombie.wallpapers;

public final class WidgetResources {
    private WidgetResources() {
    }

    public static final class Styleable {
        /** Indices: 0 fixedDimension, 1 heightRatio, 2 parentViewId, 3 widthRatio. */
        public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;

        private Styleable() {
        }
    }
}
