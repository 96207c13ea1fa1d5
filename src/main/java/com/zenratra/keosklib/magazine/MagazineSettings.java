package com.zenratra.keosklib.magazine;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The settings of a magazine as read from its XML: the size [px] of one page.
 */
@Root(name = "settings", strict = false)
public class MagazineSettings {

    /**
     * How page elements appear when their page is shown.
     */
    public enum AnimationType {
        NONE, FADE, MOVE
    }

    /**
     * Both page sizes are required; parsing fails when either attribute is missing.
     */
    @Attribute(name = "pageWidth")
    private int mPageWidth;

    @Attribute(name = "pageHeight")
    private int mPageHeight;

    public int getPageWidth() {
        return mPageWidth;
    }

    public int getPageHeight() {
        return mPageHeight;
    }
}
