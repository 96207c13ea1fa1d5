package com.zenratra.keosklib.magazine.search;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.Map;

/**
 * The text of a magazine for the search, as its text XML holds it: the text of each page under
 * the page's number, e.g. {@code <textmap><page number="1">text of page 1</page></textmap>}.
 */
@Root(name = "textmap", strict = false)
public class TextXmlMap {

    /**
     * inline: the page elements sit directly under textmap; the number attribute becomes the
     * Integer key.
     */
    @ElementMap(entry = "page", key = "number", attribute = true, inline = true, required = false)
    private Map<Integer, String> mPageTexts;

    /**
     * Returns the text of each page by page number, or null when the XML holds no page.
     */
    public Map<Integer, String> getPageTexts() {
        return mPageTexts;
    }
}
