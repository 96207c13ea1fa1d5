package com.zenratra.keosklib.serverapi.article;

/**
 * An article as the server describes it (read with Gson).
 */
public class ArticleItem {

    /**
     * The size of the article's image
     */
    private Size size;

    /**
     * Null when the JSON has no size.
     */
    public Size getSize() {
        return size;
    }

    /**
     * A width and a height in pixels.
     */
    public static class Size {
        /**
         * Filled by field name; 0 when missing.
         */
        private int width;
        private int height;

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
