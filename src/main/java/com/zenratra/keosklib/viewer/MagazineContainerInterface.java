package com.zenratra.keosklib.viewer;

import com.zenratra.keosklib.magazine.MagazineContent;

/**
 * Implemented by the activity that shows a magazine; its page elements ask it for the magazine and
 * for page changes.
 */
public interface MagazineContainerInterface {

    /**
     * The magazine the activity shows, which its page elements read from here.
     */
    MagazineContent getMagazineContent();

    /**
     * @return true if the magazine shown is for sale (not yet bought)
     */
    boolean getIsForSale();

    /**
     * Shows the double page with the given 0-based index.
     */
    void jumpToPage(int pageIndex, boolean animated);
}
