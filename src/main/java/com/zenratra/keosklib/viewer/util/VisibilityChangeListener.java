package com.zenratra.keosklib.viewer.util;

/**
 * Told when the page that holds a view is shown or hidden.
 */
public interface VisibilityChangeListener {

    /**
     * visible is true when the holding page is shown, false when hidden.
     */
    void onVisibilityChanged(boolean visible);
}
