package com.zenratra.keosklib.serverapi.article;

/**
 * The cover image of an article as the server describes it (read with Gson).
 */
public class ArticleCoverImageInfo {

    /**
     * Gson fills these by field name; they stay 0 when the JSON lacks them.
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
