package com.zenratra.keosklib.viewer.scrollview.content;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base layout of the content shown in the magazine's zoomable scroll view.
 */
public class ZoomContentFrameLayout extends FrameLayout {

    /**
     * Takes only a Context, so instances are built in code, not inflated.
     */
    public ZoomContentFrameLayout(Context context) {
        super(context);
    }
}
