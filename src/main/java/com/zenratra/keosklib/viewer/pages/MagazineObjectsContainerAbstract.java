package com.zenratra.keosklib.viewer.pages;

import android.content.Context;
import android.widget.FrameLayout;

import com.zenratra.keosklib.magazine.MagazinePageObject;

/**
 * Layout that holds the page elements of a page or of a content box.
 */
public abstract class MagazineObjectsContainerAbstract extends FrameLayout {

    /**
     * Subclasses must implement getPageObject; null there marks the container as a whole page.
     */
    public MagazineObjectsContainerAbstract(Context context) {
        super(context);
    }

    /**
     * @return the page object this container stands for (a content box), or null for a page
     */
    public abstract MagazinePageObject getPageObject();
}
