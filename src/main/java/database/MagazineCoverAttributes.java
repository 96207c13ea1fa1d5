/*
 * Holds the stored values of one magazine: counts, flags, identifiers, texts, two timestamps and
 * five cover URLs, with plain getters and setters and no logic or checks. Only id is an object
 * type, so it alone of the numbers can be null. Every other number and flag is a primitive, where
 * 0 or false stands both for a stored zero and for a value never set. The two long constructors
 * take all values by position, one with id and one without.
 */
package database;

// Written by hand in the form that greenDAO 3 generates for an entity.

/**
 * Entity mapped to table "MAGAZINE_COVER_ATTRIBUTES": the attributes and cover image URLs of a magazine.
 */
public class MagazineCoverAttributes {

    /**
     * Null until a row id is assigned; unboxing it into a long while it is null throws
     * NullPointerException.
     */
    private Long id;
    private int audio;
    /**
     * bytes, publishTimestamp and updateTimestamp are long; the other counts are int.
     */
    private long bytes;
    private String details;
    private int downloads;
    private int galleries;
    private int groupID;
    private boolean hasEarlierIssues;
    private boolean hasIndex;
    private boolean forSale;
    private int links;
    /**
     * The identifiers differ in type: magID and magExtID are Strings and may be null, while
     * ownerID and groupID are ints that default to 0.
     */
    private String magID;
    private int ownerID;
    private int pages;
    private long publishTimestamp;
    private String title;
    private int videos;
    /**
     * Five cover URLs, one field per size, each set on its own and null unless set.
     */
    private String xsmallCoverUrl;
    private String smallCoverUrl;
    private String mediumCoverUrl;
    private String largeCoverUrl;
    private String xlargeCoverUrl;
    private String magExtID;
    private String category;
    private boolean hasArticles;
    private int articleCount;
    private long updateTimestamp;
    private String shareUrl;

    /**
     * Leaves id and every String null, numbers at 0 and flags false, so setters can fill the
     * fields one by one.
     */
    public MagazineCoverAttributes() {
    }

    /**
     * Same defaults as the empty constructor, with only id set.
     */
    public MagazineCoverAttributes(Long id) {
        this.id = id;
    }

    /**
     * Assigns all 28 values in declaration order; many neighbouring parameters share a type, so
     * two swapped arguments still compile and land silently in the wrong fields.
     */
    public MagazineCoverAttributes(Long id, int audio, long bytes, String details, int downloads, int galleries, int groupID, boolean hasEarlierIssues, boolean hasIndex, boolean forSale, int links, String magID, int ownerID, int pages, long publishTimestamp, String title, int videos, String xsmallCoverUrl, String smallCoverUrl, String mediumCoverUrl, String largeCoverUrl, String xlargeCoverUrl, String magExtID, String category, boolean hasArticles, int articleCount, long updateTimestamp, String shareUrl) {
        this.id = id;
        this.audio = audio;
        this.bytes = bytes;
        this.details = details;
        this.downloads = downloads;
        this.galleries = galleries;
        this.groupID = groupID;
        this.hasEarlierIssues = hasEarlierIssues;
        this.hasIndex = hasIndex;
        this.forSale = forSale;
        this.links = links;
        this.magID = magID;
        this.ownerID = ownerID;
        this.pages = pages;
        this.publishTimestamp = publishTimestamp;
        this.title = title;
        this.videos = videos;
        this.xsmallCoverUrl = xsmallCoverUrl;
        this.smallCoverUrl = smallCoverUrl;
        this.mediumCoverUrl = mediumCoverUrl;
        this.largeCoverUrl = largeCoverUrl;
        this.xlargeCoverUrl = xlargeCoverUrl;
        this.magExtID = magExtID;
        this.category = category;
        this.hasArticles = hasArticles;
        this.articleCount = articleCount;
        this.updateTimestamp = updateTimestamp;
        this.shareUrl = shareUrl;
    }

    /**
     * Takes the same values without id and delegates with id set to null, for an object whose row
     * id is not yet known.
     */
    public MagazineCoverAttributes(int audio, long bytes, String details, int downloads, int galleries, int groupID, boolean hasEarlierIssues, boolean hasIndex, boolean forSale, int links, String magID, int ownerID, int pages, long publishTimestamp, String title, int videos, String xsmallCoverUrl, String smallCoverUrl, String mediumCoverUrl, String largeCoverUrl, String xlargeCoverUrl, String magExtID, String category, boolean hasArticles, int articleCount, long updateTimestamp, String shareUrl) {
        this(null, audio, bytes, details, downloads, galleries, groupID, hasEarlierIssues, hasIndex, forSale, links, magID, ownerID, pages, publishTimestamp, title, videos, xsmallCoverUrl, smallCoverUrl, mediumCoverUrl, largeCoverUrl, xlargeCoverUrl, magExtID, category, hasArticles, articleCount, updateTimestamp, shareUrl);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAudio() {
        return audio;
    }

    public void setAudio(int audio) {
        this.audio = audio;
    }

    public long getBytes() {
        return bytes;
    }

    public void setBytes(long bytes) {
        this.bytes = bytes;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }

    public int getGalleries() {
        return galleries;
    }

    public void setGalleries(int galleries) {
        this.galleries = galleries;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    /**
     * Boolean fields are read through get-prefixed methods, not is-prefixed ones, as with every
     * boolean getter in this class.
     */
    public boolean getHasEarlierIssues() {
        return hasEarlierIssues;
    }

    public void setHasEarlierIssues(boolean hasEarlierIssues) {
        this.hasEarlierIssues = hasEarlierIssues;
    }

    public boolean getHasIndex() {
        return hasIndex;
    }

    public void setHasIndex(boolean hasIndex) {
        this.hasIndex = hasIndex;
    }

    public boolean getForSale() {
        return forSale;
    }

    public void setForSale(boolean forSale) {
        this.forSale = forSale;
    }

    public int getLinks() {
        return links;
    }

    public void setLinks(int links) {
        this.links = links;
    }

    /**
     * Returns null when the field was never set.
     */
    public String getMagID() {
        return magID;
    }

    /**
     * Stores any value, null included, with no check.
     */
    public void setMagID(String magID) {
        this.magID = magID;
    }

    public int getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(int ownerID) {
        this.ownerID = ownerID;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    /**
     * Returns 0 for an object whose timestamp was never set, the same as for a stored 0.
     */
    public long getPublishTimestamp() {
        return publishTimestamp;
    }

    public void setPublishTimestamp(long publishTimestamp) {
        this.publishTimestamp = publishTimestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getVideos() {
        return videos;
    }

    public void setVideos(int videos) {
        this.videos = videos;
    }

    public String getXsmallCoverUrl() {
        return xsmallCoverUrl;
    }

    public void setXsmallCoverUrl(String xsmallCoverUrl) {
        this.xsmallCoverUrl = xsmallCoverUrl;
    }

    public String getSmallCoverUrl() {
        return smallCoverUrl;
    }

    public void setSmallCoverUrl(String smallCoverUrl) {
        this.smallCoverUrl = smallCoverUrl;
    }

    public String getMediumCoverUrl() {
        return mediumCoverUrl;
    }

    public void setMediumCoverUrl(String mediumCoverUrl) {
        this.mediumCoverUrl = mediumCoverUrl;
    }

    public String getLargeCoverUrl() {
        return largeCoverUrl;
    }

    public void setLargeCoverUrl(String largeCoverUrl) {
        this.largeCoverUrl = largeCoverUrl;
    }

    public String getXlargeCoverUrl() {
        return xlargeCoverUrl;
    }

    public void setXlargeCoverUrl(String xlargeCoverUrl) {
        this.xlargeCoverUrl = xlargeCoverUrl;
    }

    public String getMagExtID() {
        return magExtID;
    }

    public void setMagExtID(String magExtID) {
        this.magExtID = magExtID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean getHasArticles() {
        return hasArticles;
    }

    public void setHasArticles(boolean hasArticles) {
        this.hasArticles = hasArticles;
    }

    /**
     * articleCount is kept apart from hasArticles; no code here ties them together, so setting one
     * leaves the other unchanged.
     */
    public int getArticleCount() {
        return articleCount;
    }

    public void setArticleCount(int articleCount) {
        this.articleCount = articleCount;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * Like every setter here, this replaces the field with no validation and leaves the other
     * fields unchanged.
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

}
