/*
 * Abstract base for page elements that render PDF content; it adds no fields or logic of its own,
 * so subclasses get all state and behavior from MagazineElement.
 */
package com.zenratra.keosklib.viewer.elements;

import android.content.Context;

import com.zenratra.keosklib.magazine.MagazinePageObject;
import com.zenratra.keosklib.viewer.pages.MagazineObjectsContainerAbstract;

/**
 * Base of the page elements that render a PDF; they report through
 * {@link com.zenratra.keosklib.magazine.MagazineObjectEventInterface#objectRendered(MagazineElementPDF)}.
 */
public abstract class MagazineElementPDF extends MagazineElement {

    /**
     * Passes all six arguments to MagazineElement unchanged and in the same order.
     */
    public MagazineElementPDF(Context context, MagazinePageObject pageObject, MagazineObjectsContainerAbstract magazineObjectsContainer, boolean isOuterElement, boolean listenToTouches, boolean isAboveMagazine) {
        super(context, pageObject, magazineObjectsContainer, isOuterElement, listenToTouches, isAboveMagazine);
    }
}
