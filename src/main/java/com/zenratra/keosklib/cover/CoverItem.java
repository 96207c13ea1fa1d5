package com.zenratra.keosklib.cover;

/**
 * A magazine as the server lists it (Gson model), e.g. among the purchases of the user.
 */
public class CoverItem {

    /** Number of audio items in magazine */
    private int audio;
    /** Size of magazine download package */
    private long bytes;
    /** Abstract of magazine content */
    private String details;
    /** Number of downloads */
    private int downloads;
    /** Number of images in galleries */
    private int galleries;
    /** Internal Magazine Group ID */
    private int groupId;
    /** Flag if magazine has earlier issues */
    private boolean hasEarlierIssues;
    /** Legacy flag */
    private boolean hasIndex;
    /** Legacy flag */
    private boolean forSale;
    /** Number of links in magazine */
    private int links;
    /** Internal Magazine ID */
    private String magId;
    /** Internal ID of magazine's owner */
    private int ownerId;
    /** Number of pages in magazine */
    private int pages;
    /** Unix timestamp of initial publication */
    private long publishTimestamp;
    /** Title of magazine */
    private String title;
    /** Number of videos in magazine */
    private int videos;
    /** xsmall cover URL */
    private String xsmallCoverUrl;
    /** small cover image URL */
    private String smallCoverUrl;
    /** medium cover image URL */
    private String mediumCoverUrl;
    /** large cover image URL */
    private String largeCoverUrl;
    /** xlarge cover image URL */
    private String xlargeCoverUrl;
    /** magID to be used against external APIs */
    private String externalMagId;
    /** magazine category */
    private String category;
    /** flag if magazine has articles */
    private boolean hasArticles;
    /** article count */
    private int articleCount;
    /** latest update timestamp */
    private long updateTimestamp;
    /** share url of the magazine */
    private String shareUrl;

    /**
     * There are no setters: Gson fills the fields by reflection. A field missing from the JSON
     * stays 0, false or null.
     */
    public int getAudio() {
        return audio;
    }

    public long getBytes() {
        return bytes;
    }

    public String getDetails() {
        return details;
    }

    public int getDownloads() {
        return downloads;
    }

    public int getGalleries() {
        return galleries;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * Boolean getters use the get prefix, not is, to match their field names.
     */
    public boolean getHasEarlierIssues() {
        return hasEarlierIssues;
    }

    /**
     * A legacy flag; it is still copied into the database by DatabaseFacade.addMagazineAttribute.
     */
    public boolean getHasIndex() {
        return hasIndex;
    }

    public boolean getForSale() {
        return forSale;
    }

    public int getLinks() {
        return links;
    }

    /**
     * magId is a String, while groupId and ownerId are ints. It is null when the JSON has no such
     * field.
     */
    public String getMagId() {
        return magId;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public int getPages() {
        return pages;
    }

    /**
     * This is 0 when the JSON has no such field. The same holds for the update timestamp.
     */
    public long getPublishTimestamp() {
        return publishTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getVideos() {
        return videos;
    }

    /**
     * Each cover size has its own URL, and any of them may be null.
     */
    public String getXsmallCoverUrl() {
        return xsmallCoverUrl;
    }

    public String getSmallCoverUrl() {
        return smallCoverUrl;
    }

    public String getMediumCoverUrl() {
        return mediumCoverUrl;
    }

    public String getLargeCoverUrl() {
        return largeCoverUrl;
    }

    public String getXlargeCoverUrl() {
        return xlargeCoverUrl;
    }

    public String getExternalMagId() {
        return externalMagId;
    }

    public String getCategory() {
        return category;
    }

    public boolean getHasArticles() {
        return hasArticles;
    }

    public int getArticleCount() {
        return articleCount;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    /**
     * Every getter here feeds an argument of the magazine attribute insert, in that order.
     */
    public String getShareUrl() {
        return shareUrl;
    }
}
