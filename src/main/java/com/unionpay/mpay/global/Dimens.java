/*
 * Each size is converted from density-independent units to whole pixels once, when the class
 * loads, from the system display metrics.
 */
package com.unionpay.mpay.global;

import android.content.res.Resources;

/** Sizes in pixels for this screen. */
public final class Dimens {
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /**
     * The cast truncates: at density 2.625, 10 * 2.625 = 26.25 becomes 26 px.
     */
    public static final int padding = (int) (10 * DENSITY);
    public static final int buttonHeight = (int) (48 * DENSITY);
    public static final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
