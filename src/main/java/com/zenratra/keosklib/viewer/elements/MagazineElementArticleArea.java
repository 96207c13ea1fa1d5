package com.zenratra.keosklib.viewer.elements;

import android.content.Context;

import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

/**
 * Base of the page elements that mark an article's area on a page.
 */
public abstract class MagazineElementArticleArea extends MagazineElement {

    /**
     * Broadcast action sent when a tap on the page should show or hide the article areas.
     */
    public static final String TOGGLE_ARTICLE_AREAS = "com.zenratra.keosklib.TOGGLE_ARTICLE_AREAS";

    /**
     * Hands every argument unchanged to MagazineElement; this base only adds the
     * TOGGLE_ARTICLE_AREAS action, which senders and receivers must match by its exact string.
     */
    public MagazineElementArticleArea(Context context, MagazinePageObject pageObject, MagazineObjectsContainerAbstract magazineObjectsContainer, boolean isOuterElement, boolean listenToTouches, boolean isAboveMagazine) {
        super(context, pageObject, magazineObjectsContainer, isOuterElement, listenToTouches, isAboveMagazine);
    }
}
