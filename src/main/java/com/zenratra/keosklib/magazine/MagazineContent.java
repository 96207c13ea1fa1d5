package com.zenratra.keosklib.magazine;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A magazine as read from its XML: its id, its owner and its settings.
 */
@Root(name = "magazine", strict = false)
public class MagazineContent {

    /**
     * Required: parsing fails when the XML has no magId.
     */
    @Attribute(name = "magId")
    private String mMagId;

    /**
     * 0 when the XML has no ownerId.
     */
    @Attribute(name = "ownerId", required = false)
    private int mOwnerId;

    /**
     * Required: parsing fails without a settings element.
     */
    @Element(name = "settings")
    private MagazineSettings mSettings;

    public String getMagId() {
        return mMagId;
    }

    public int getOwnerId() {
        return mOwnerId;
    }

    public MagazineSettings getSettings() {
        return mSettings;
    }
}
