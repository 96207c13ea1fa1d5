package com.zenratra.keosklib.viewer.contentbox.animation;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layout inside an {@link AnimationFrameLayout} that holds its children while a transition
 * resizes and turns them.
 */
public class AnimationFrameLayoutContainer extends FrameLayout {

    public AnimationFrameLayoutContainer(Context context) {
        super(context);
    }

    /**
     * Turns each child by the given angle [degrees] around its centre.
     */
    public void setChildViewsRotation(float degrees) {
        // Turns the children, not this container, so its own bounds and layout are untouched by
        // the rotation.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setRotation(degrees);
        }
    }
}
