/*
 * Maps MagazineCoverAttributes objects to rows of a 28-column SQLite table through greenDAO's
 * AbstractDao. createTable defines the columns, and Properties gives each column an ordinal and a
 * name. bindValues writes an entity's fields into a statement at parameter index ordinal + 1, and
 * the readEntity methods read them back from a cursor at column offset + ordinal. All four must
 * list the fields in the same order: moving or adding a column in one place without the others
 * shifts every later value into the wrong field. The key is the nullable Long id, which SQLite
 * fills in on insert when it is left unset.
 */
package database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

// Written by hand in the form that greenDAO 3 generates for a DAO.

/**
 * DAO for table "MAGAZINE_COVER_ATTRIBUTES".
 */
public class MagazineCoverAttributesDao extends AbstractDao<MagazineCoverAttributes, Long> {

    /**
     * Table name as greenDAO sees it; createTable and dropTable spell the name out again in their
     * SQL instead of reading this constant, so a rename must change all three.
     */
    public static final String TABLENAME = "MAGAZINE_COVER_ATTRIBUTES";

    /**
     * Properties of entity MagazineCoverAttributes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal equals the column's position in createTable and in readEntity, and is one
         * less than its bind index. Id is the only primary key and maps to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Audio = new Property(1, int.class, "audio", false, "AUDIO");
        public final static Property Bytes = new Property(2, long.class, "bytes", false, "BYTES");
        public final static Property Details = new Property(3, String.class, "details", false, "DETAILS");
        public final static Property Downloads = new Property(4, int.class, "downloads", false, "DOWNLOADS");
        public final static Property Galleries = new Property(5, int.class, "galleries", false, "GALLERIES");
        public final static Property GroupID = new Property(6, int.class, "groupID", false, "GROUP_ID");
        /**
         * Boolean properties live in INTEGER columns holding 1 for true and 0 for false, as
         * bindValues writes them.
         */
        public final static Property HasEarlierIssues = new Property(7, boolean.class, "hasEarlierIssues", false, "HAS_EARLIER_ISSUES");
        public final static Property HasIndex = new Property(8, boolean.class, "hasIndex", false, "HAS_INDEX");
        public final static Property ForSale = new Property(9, boolean.class, "forSale", false, "FOR_SALE");
        public final static Property Links = new Property(10, int.class, "links", false, "LINKS");
        public final static Property MagID = new Property(11, String.class, "magID", false, "MAG_ID");
        public final static Property OwnerID = new Property(12, int.class, "ownerID", false, "OWNER_ID");
        public final static Property Pages = new Property(13, int.class, "pages", false, "PAGES");
        public final static Property PublishTimestamp = new Property(14, long.class, "publishTimestamp", false, "PUBLISH_TIMESTAMP");
        public final static Property Title = new Property(15, String.class, "title", false, "TITLE");
        public final static Property Videos = new Property(16, int.class, "videos", false, "VIDEOS");
        public final static Property XsmallCoverUrl = new Property(17, String.class, "xsmallCoverUrl", false, "XSMALL_COVER_URL");
        public final static Property SmallCoverUrl = new Property(18, String.class, "smallCoverUrl", false, "SMALL_COVER_URL");
        public final static Property MediumCoverUrl = new Property(19, String.class, "mediumCoverUrl", false, "MEDIUM_COVER_URL");
        public final static Property LargeCoverUrl = new Property(20, String.class, "largeCoverUrl", false, "LARGE_COVER_URL");
        public final static Property XlargeCoverUrl = new Property(21, String.class, "xlargeCoverUrl", false, "XLARGE_COVER_URL");
        public final static Property MagExtID = new Property(22, String.class, "magExtID", false, "MAG_EXT_ID");
        public final static Property Category = new Property(23, String.class, "category", false, "CATEGORY");
        public final static Property HasArticles = new Property(24, boolean.class, "hasArticles", false, "HAS_ARTICLES");
        public final static Property ArticleCount = new Property(25, int.class, "articleCount", false, "ARTICLE_COUNT");
        public final static Property UpdateTimestamp = new Property(26, long.class, "updateTimestamp", false, "UPDATE_TIMESTAMP");
        public final static Property ShareUrl = new Property(27, String.class, "shareUrl", false, "SHARE_URL");
    }


    /**
     * Builds the DAO from its table configuration alone, without a session.
     */
    public MagazineCoverAttributesDao(DaoConfig config) {
        super(config);
    }

    /**
     * Builds the DAO attached to a DaoSession, which greenDAO passes on to AbstractDao.
     */
    public MagazineCoverAttributesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists, so it
        // can run on every open; with false, an existing table makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Columns backed by Java primitives are NOT NULL, while the String columns and the Long id
        // may hold NULL, which matches the null checks in bindValues and readEntity. AUTOINCREMENT
        // keeps SQLite from reusing the ids of deleted rows.
        db.execSQL("CREATE TABLE " + constraint + "\"MAGAZINE_COVER_ATTRIBUTES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AUDIO\" INTEGER NOT NULL ," + // 1: audio
                "\"BYTES\" INTEGER NOT NULL ," + // 2: bytes
                "\"DETAILS\" TEXT," + // 3: details
                "\"DOWNLOADS\" INTEGER NOT NULL ," + // 4: downloads
                "\"GALLERIES\" INTEGER NOT NULL ," + // 5: galleries
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 6: groupID
                "\"HAS_EARLIER_ISSUES\" INTEGER NOT NULL ," + // 7: hasEarlierIssues
                "\"HAS_INDEX\" INTEGER NOT NULL ," + // 8: hasIndex
                "\"FOR_SALE\" INTEGER NOT NULL ," + // 9: forSale
                "\"LINKS\" INTEGER NOT NULL ," + // 10: links
                "\"MAG_ID\" TEXT," + // 11: magID
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 12: ownerID
                "\"PAGES\" INTEGER NOT NULL ," + // 13: pages
                "\"PUBLISH_TIMESTAMP\" INTEGER NOT NULL ," + // 14: publishTimestamp
                "\"TITLE\" TEXT," + // 15: title
                "\"VIDEOS\" INTEGER NOT NULL ," + // 16: videos
                "\"XSMALL_COVER_URL\" TEXT," + // 17: xsmallCoverUrl
                "\"SMALL_COVER_URL\" TEXT," + // 18: smallCoverUrl
                "\"MEDIUM_COVER_URL\" TEXT," + // 19: mediumCoverUrl
                "\"LARGE_COVER_URL\" TEXT," + // 20: largeCoverUrl
                "\"XLARGE_COVER_URL\" TEXT," + // 21: xlargeCoverUrl
                "\"MAG_EXT_ID\" TEXT," + // 22: magExtID
                "\"CATEGORY\" TEXT," + // 23: category
                "\"HAS_ARTICLES\" INTEGER NOT NULL ," + // 24: hasArticles
                "\"ARTICLE_COUNT\" INTEGER NOT NULL ," + // 25: articleCount
                "\"UPDATE_TIMESTAMP\" INTEGER NOT NULL ," + // 26: updateTimestamp
                "\"SHARE_URL\" TEXT );"); // 27: shareUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAGAZINE_COVER_ATTRIBUTES\"";
        db.execSQL(sql);
    }

    /**
     * Fills an insert or update statement through greenDAO's Database abstraction. Parameter n
     * receives the field whose ordinal is n - 1; for example, details at ordinal 3 goes to index
     * 4.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MagazineCoverAttributes entity) {
        // Null fields are skipped rather than bound, so this clear is what leaves them NULL;
        // without it a reused statement would keep the previous entity's value in that slot.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite assigns the next row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAudio());
        stmt.bindLong(3, entity.getBytes());

        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(4, details);
        }
        stmt.bindLong(5, entity.getDownloads());
        stmt.bindLong(6, entity.getGalleries());
        stmt.bindLong(7, entity.getGroupID());
        // Booleans go in as 1 or 0, the form readEntity turns back into a boolean with getShort !=
        // 0.
        stmt.bindLong(8, entity.getHasEarlierIssues() ? 1L: 0L);
        stmt.bindLong(9, entity.getHasIndex() ? 1L: 0L);
        stmt.bindLong(10, entity.getForSale() ? 1L: 0L);
        stmt.bindLong(11, entity.getLinks());

        String magID = entity.getMagID();
        if (magID != null) {
            stmt.bindString(12, magID);
        }
        stmt.bindLong(13, entity.getOwnerID());
        stmt.bindLong(14, entity.getPages());
        stmt.bindLong(15, entity.getPublishTimestamp());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(16, title);
        }
        stmt.bindLong(17, entity.getVideos());

        // Each cover URL size is bound on its own, so any subset of them may be NULL in the row.
        String xsmallCoverUrl = entity.getXsmallCoverUrl();
        if (xsmallCoverUrl != null) {
            stmt.bindString(18, xsmallCoverUrl);
        }

        String smallCoverUrl = entity.getSmallCoverUrl();
        if (smallCoverUrl != null) {
            stmt.bindString(19, smallCoverUrl);
        }

        String mediumCoverUrl = entity.getMediumCoverUrl();
        if (mediumCoverUrl != null) {
            stmt.bindString(20, mediumCoverUrl);
        }

        String largeCoverUrl = entity.getLargeCoverUrl();
        if (largeCoverUrl != null) {
            stmt.bindString(21, largeCoverUrl);
        }

        String xlargeCoverUrl = entity.getXlargeCoverUrl();
        if (xlargeCoverUrl != null) {
            stmt.bindString(22, xlargeCoverUrl);
        }

        String magExtID = entity.getMagExtID();
        if (magExtID != null) {
            stmt.bindString(23, magExtID);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(24, category);
        }
        stmt.bindLong(25, entity.getHasArticles() ? 1L: 0L);
        stmt.bindLong(26, entity.getArticleCount());
        stmt.bindLong(27, entity.getUpdateTimestamp());

        // shareUrl is the last of the 28 columns, at bind index 28.
        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(28, shareUrl);
        }
    }

    /**
     * Binds the same values as the DatabaseStatement overload, but for a raw Android
     * SQLiteStatement. The two must be edited together, or rows written through one path will
     * differ from rows written through the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MagazineCoverAttributes entity) {
        // Clearing here has the same purpose as in the other overload: skipped null strings must
        // end up NULL, not stale.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAudio());
        stmt.bindLong(3, entity.getBytes());

        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(4, details);
        }
        stmt.bindLong(5, entity.getDownloads());
        stmt.bindLong(6, entity.getGalleries());
        stmt.bindLong(7, entity.getGroupID());
        stmt.bindLong(8, entity.getHasEarlierIssues() ? 1L: 0L);
        stmt.bindLong(9, entity.getHasIndex() ? 1L: 0L);
        stmt.bindLong(10, entity.getForSale() ? 1L: 0L);
        stmt.bindLong(11, entity.getLinks());

        String magID = entity.getMagID();
        if (magID != null) {
            stmt.bindString(12, magID);
        }
        stmt.bindLong(13, entity.getOwnerID());
        stmt.bindLong(14, entity.getPages());
        stmt.bindLong(15, entity.getPublishTimestamp());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(16, title);
        }
        stmt.bindLong(17, entity.getVideos());

        String xsmallCoverUrl = entity.getXsmallCoverUrl();
        if (xsmallCoverUrl != null) {
            stmt.bindString(18, xsmallCoverUrl);
        }

        String smallCoverUrl = entity.getSmallCoverUrl();
        if (smallCoverUrl != null) {
            stmt.bindString(19, smallCoverUrl);
        }

        String mediumCoverUrl = entity.getMediumCoverUrl();
        if (mediumCoverUrl != null) {
            stmt.bindString(20, mediumCoverUrl);
        }

        String largeCoverUrl = entity.getLargeCoverUrl();
        if (largeCoverUrl != null) {
            stmt.bindString(21, largeCoverUrl);
        }

        String xlargeCoverUrl = entity.getXlargeCoverUrl();
        if (xlargeCoverUrl != null) {
            stmt.bindString(22, xlargeCoverUrl);
        }

        String magExtID = entity.getMagExtID();
        if (magExtID != null) {
            stmt.bindString(23, magExtID);
        }

        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(24, category);
        }
        stmt.bindLong(25, entity.getHasArticles() ? 1L: 0L);
        stmt.bindLong(26, entity.getArticleCount());
        stmt.bindLong(27, entity.getUpdateTimestamp());

        String shareUrl = entity.getShareUrl();
        if (shareUrl != null) {
            stmt.bindString(28, shareUrl);
        }
    }

    /**
     * Reads only the key column at offset + 0, returning null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity from the cursor's current row, reading each field at column offset +
     * ordinal. The offset lets the row hold other columns first; with offset 5, for example, id
     * comes from column 5 and shareUrl from column 32. Primitive fields skip the null check
     * because their columns are NOT NULL. The arguments must follow the parameter order of the
     * MagazineCoverAttributes constructor.
     */
    @Override
    public MagazineCoverAttributes readEntity(Cursor cursor, int offset) {
        MagazineCoverAttributes entity = new MagazineCoverAttributes( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // audio
            cursor.getLong(offset + 2), // bytes
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // details
            cursor.getInt(offset + 4), // downloads
            cursor.getInt(offset + 5), // galleries
            cursor.getInt(offset + 6), // groupID
            cursor.getShort(offset + 7) != 0, // hasEarlierIssues
            cursor.getShort(offset + 8) != 0, // hasIndex
            cursor.getShort(offset + 9) != 0, // forSale
            cursor.getInt(offset + 10), // links
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // magID
            cursor.getInt(offset + 12), // ownerID
            cursor.getInt(offset + 13), // pages
            cursor.getLong(offset + 14), // publishTimestamp
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // title
            cursor.getInt(offset + 16), // videos
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // xsmallCoverUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // smallCoverUrl
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // mediumCoverUrl
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // largeCoverUrl
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // xlargeCoverUrl
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // magExtID
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // category
            cursor.getShort(offset + 24) != 0, // hasArticles
            cursor.getInt(offset + 25), // articleCount
            cursor.getLong(offset + 26), // updateTimestamp
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // shareUrl
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity in place from the row, using the same column
     * layout as the other readEntity, so both must change together.
     */
    @Override
    public void readEntity(Cursor cursor, MagazineCoverAttributes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAudio(cursor.getInt(offset + 1));
        entity.setBytes(cursor.getLong(offset + 2));
        entity.setDetails(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDownloads(cursor.getInt(offset + 4));
        entity.setGalleries(cursor.getInt(offset + 5));
        entity.setGroupID(cursor.getInt(offset + 6));
        entity.setHasEarlierIssues(cursor.getShort(offset + 7) != 0);
        entity.setHasIndex(cursor.getShort(offset + 8) != 0);
        entity.setForSale(cursor.getShort(offset + 9) != 0);
        entity.setLinks(cursor.getInt(offset + 10));
        entity.setMagID(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setOwnerID(cursor.getInt(offset + 12));
        entity.setPages(cursor.getInt(offset + 13));
        entity.setPublishTimestamp(cursor.getLong(offset + 14));
        entity.setTitle(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVideos(cursor.getInt(offset + 16));
        entity.setXsmallCoverUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setSmallCoverUrl(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMediumCoverUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLargeCoverUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setXlargeCoverUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setMagExtID(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCategory(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setHasArticles(cursor.getShort(offset + 24) != 0);
        entity.setArticleCount(cursor.getInt(offset + 25));
        entity.setUpdateTimestamp(cursor.getLong(offset + 26));
        entity.setShareUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
     }

    /**
     * Called after an insert with the new row id; storing it as the entity's id makes getKey and
     * hasKey report the row, and the same value is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(MagazineCoverAttributes entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one whose id is not yet set.
     */
    @Override
    public Long getKey(MagazineCoverAttributes entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences the entity, so the entity must not be null. It returns true
     * once an id is set, either by the caller or by updateKeyAfterInsert.
     */
    @Override
    public boolean hasKey(MagazineCoverAttributes entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO update existing rows of this table, matched by id.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
