/*
 * Two shared static limits, written elsewhere and read by ImageLoadTask when it chooses a sample
 * size.
 */
package com.fentanex.zombie.wallpapers;

/**
 * The largest bitmap the hardware canvas can draw, as read by MaxTextureSizeLinearLayout; 0 while
 * unknown.
 */
public final class MaxTextureSize {
    public static int maxWidth;
    public static int maxHeight;

    private MaxTextureSize() {
    }
}
