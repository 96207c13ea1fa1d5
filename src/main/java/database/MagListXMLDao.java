/*
 * Maps MagListXML objects to rows of a four-column table and back, for the generic insert, update
 * and query code in AbstractDao. Column order is fixed in four places: the Properties ordinals,
 * the CREATE TABLE statement, the bind indices and the cursor offsets, and all four must agree. A
 * null field is stored as SQL NULL and read back as null. The download date is stored as the
 * milliseconds from Date.getTime.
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
 * DAO for table "MAG_LIST_XML".
 */
public class MagListXMLDao extends AbstractDao<MagListXML, Long> {

    public static final String TABLENAME = "MAG_LIST_XML";

    /**
     * Properties of entity MagListXML.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column _id; each ordinal equals the column's position in
         * createTable and its cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Xml = new Property(2, byte[].class, "xml", false, "XML");
        public final static Property DownloadDate = new Property(3, java.util.Date.class, "downloadDate", false, "DOWNLOAD_DATE");
    }


    public MagListXMLDao(DaoConfig config) {
        super(config);
    }

    public MagListXMLDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on the primary key lets the database pick the id for a row inserted with a
        // null id.
        db.execSQL("CREATE TABLE " + constraint + "\"MAG_LIST_XML\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"XML\" BLOB," + // 2: xml
                "\"DOWNLOAD_DATE\" INTEGER );"); // 3: downloadDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAG_LIST_XML\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MagListXML entity) {
        // Statements are reused, so clearing first resets every parameter to NULL; without it, a
        // null field would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        byte[] xml = entity.getXml();
        if (xml != null) {
            stmt.bindBlob(3, xml);
        }

        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            // The bind index is the ordinal plus one because SQLite counts parameters from 1; a
            // Date whose getTime() is 1500 is stored as 1500.
            stmt.bindLong(4, downloadDate.getTime());
        }
    }

    /**
     * Same binding for a raw SQLiteStatement; any change to the other overload must be made here
     * too.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MagListXML entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        byte[] xml = entity.getXml();
        if (xml != null) {
            stmt.bindBlob(3, xml);
        }

        java.util.Date downloadDate = entity.getDownloadDate();
        if (downloadDate != null) {
            stmt.bindLong(4, downloadDate.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is 0 unless the query puts
        // other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MagListXML readEntity(Cursor cursor, int offset) {
        MagListXML entity = new MagListXML( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // xml
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)) // downloadDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MagListXML entity, int offset) {
        // Overwrites all four fields of an existing object, setting a field to null where its
        // column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setXml(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setDownloadDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
     }

    @Override
    protected final Long updateKeyAfterInsert(MagListXML entity, long rowId) {
        // Stores the row id chosen by the database back into the object, so later updates find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MagListXML entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MagListXML entity) {
        // Unlike getKey, this throws NullPointerException for a null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
