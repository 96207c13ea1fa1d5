package com.zenratra.keosklib.viewer.pages;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Layout of a double page of the magazine.
 */
public class DoublePageLayout extends FrameLayout {

    /**
     * Which pages of the double page are shown.
     */
    public enum DoublePageConfiguration {
        /**
         * The single-page values show one side of the pair; TWO_PAGES shows both.
         */
        LEFT_PAGE_ONLY, TWO_PAGES, RIGHT_PAGE_ONLY
    }

    public DoublePageLayout(Context context) {
        super(context);
    }
}
