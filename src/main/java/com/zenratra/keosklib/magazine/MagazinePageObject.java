package com.zenratra.keosklib.magazine;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;

/**
 * One object on a magazine page (an image, an article area, a content box, ...) as read from the
 * magazine's XML.
 */
@Root(name = "object", strict = false)
public class MagazinePageObject {

    /**
     * The kind of a page object.
     */
    public enum ObjectType {
        IMAGE, ARTICLE_AREA, CONTENTBOX
    }

    /**
     * How a content box opens and closes.
     */
    public enum ContentBoxTransition {
        /**
         * The constant names are the XML values as written, hence lower case; renaming one breaks
         * parsing of existing XML.
         */
        zoom, rotation, fade, move, slide, show
    }

    /**
     * The side from which a content box transition comes (none: from the centre).
     */
    public enum ContentBoxTransitionDirection {
        /**
         * As with the transitions, the names must match the XML text exactly.
         */
        left, right, top, bottom
    }

    /**
     * The effect an object keeps up once it has been animated in.
     */
    public enum EffectType {
        NONE, PULSE, BLINK
    }

    /**
     * Null when the XML gives no id.
     */
    @Attribute(name = "id", required = false)
    private String mUniqueID;

    /**
     * IMAGE when the XML gives no type.
     */
    @Attribute(name = "type", required = false)
    private ObjectType mObjectType = ObjectType.IMAGE;

    @Attribute(name = "fileName", required = false)
    private String mFileName;

    /**
     * X and y are 0 when the XML omits them.
     */
    @Attribute(name = "x", required = false)
    private float mX;

    @Attribute(name = "y", required = false)
    private float mY;

    /**
     * 100 (fully opaque) when the XML gives no alpha; a percent value, not a fraction, e.g. 50 for
     * half transparent.
     */
    @Attribute(name = "alpha", required = false)
    private float mAlpha = 100;

    @Attribute(name = "animated", required = false)
    private boolean mAnimated;

    /**
     * NONE when the XML gives no effect.
     */
    @Attribute(name = "effect", required = false)
    private EffectType mEffectType = EffectType.NONE;

    @Attribute(name = "link", required = false)
    private String mLink;

    /**
     * 0 when the XML omits it, which means no link.
     */
    @Attribute(name = "gotoDoublePage", required = false)
    private int mGotoDoublePage;

    @Attribute(name = "runItem", required = false)
    private String mRunItem;

    /**
     * False when absent; the image list below is then usually null.
     */
    @Attribute(name = "gallery", required = false)
    private boolean mGallery;

    // file names of the gallery's images in the magazine's folder
    @ElementList(name = "galleryImages", entry = "image", required = false)
    private ArrayList<String> mGalleryImageList;

    public String getUniqueID() {
        return mUniqueID;
    }

    public ObjectType getObjectType() {
        return mObjectType;
    }

    public String getFileName() {
        return mFileName;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }

    /**
     * @return the opacity in percent
     */
    public float getAlpha() {
        return mAlpha;
    }

    public boolean isAnimated() {
        return mAnimated;
    }

    public EffectType getEffectType() {
        return mEffectType;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * @return the 1-based double page this object links to, 0 for none
     */
    public int getGotoDoublePage() {
        return mGotoDoublePage;
    }

    /**
     * @return the id of the content box this object opens ("-1": close the one it is in), or null
     */
    public String getRunItem() {
        return mRunItem;
    }

    public boolean isGallery() {
        return mGallery;
    }

    public ArrayList<String> getGalleryImageList() {
        return mGalleryImageList;
    }
}
