/*
 * A single constant, whose name AdLoader passes to the ad network.
 */
package com.fentanex.zombie.wallpapers.ads;

/**
 * The kinds of ad a screen asks for.
 */
public enum AdConfig {
    CONTENT_BANNER
}
