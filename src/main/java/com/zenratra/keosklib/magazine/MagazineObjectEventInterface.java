package com.zenratra.keosklib.magazine;

import com.zenratra.keosklib.viewer.elements.MagazineElement;
import com.zenratra.keosklib.viewer.elements.MagazineElementPDF;

/**
 * Told when a page element has been animated in, loaded, or (for PDF elements) rendered.
 */
public interface MagazineObjectEventInterface {

    void objectAnimated(MagazineElement element);

    void objectLoaded(MagazineElement element);

    /**
     * Only PDF elements are rendered; the other two callbacks take any element.
     */
    void objectRendered(MagazineElementPDF pdfElement);
}
