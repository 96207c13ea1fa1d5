package database;

// Written by hand in the form that greenDAO 3 generates for an entity.

/**
 * Entity mapped to table "MAG_LIST_XML": an XML document downloaded from a URL, kept for offline use.
 */
public class MagListXML {

    private Long id;
    private String url;
    /**
     * Raw document bytes, kept as a BLOB; the getter returns this same array.
     */
    private byte[] xml;
    private java.util.Date downloadDate;

    public MagListXML() {
    }

    public MagListXML(Long id) {
        this.id = id;
    }

    public MagListXML(Long id, String url, byte[] xml, java.util.Date downloadDate) {
        this.id = id;
        this.url = url;
        this.xml = xml;
        this.downloadDate = downloadDate;
    }

    /**
     * A null id lets the database assign the key on insert.
     */
    public MagListXML(String url, byte[] xml, java.util.Date downloadDate) {
        this(null, url, xml, downloadDate);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getXml() {
        return xml;
    }

    public void setXml(byte[] xml) {
        this.xml = xml;
    }

    public java.util.Date getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(java.util.Date downloadDate) {
        this.downloadDate = downloadDate;
    }

}
