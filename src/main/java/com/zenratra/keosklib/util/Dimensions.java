package com.zenratra.keosklib.util;

import android.content.res.Resources;

/**
 * Screen dimension helpers.
 */
public final class Dimensions {

    /**
     * Smallest screen width in dp from which a device counts as a tablet.
     */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private Dimensions() {
    }

    public static boolean isTablet(Resources resources) {
        // The smallest width does not change with rotation, so neither does the answer.
        return resources.getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }
}
