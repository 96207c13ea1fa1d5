/*
 * Maps Subscription objects to the SUBSCRIPTION table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema. Both bindValues overloads copy an entity into statement
 * parameters 1 to 6. readKey and both readEntity methods read cursor columns offset+0 to offset+5
 * back. Properties, the CREATE TABLE column list, the bind indexes and the cursor offsets share
 * one column order, so changing a column means changing all four. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity.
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
 * DAO for table "SUBSCRIPTION".
 */
public class SubscriptionDao extends AbstractDao<Subscription, Long> {

    public static final String TABLENAME = "SUBSCRIPTION";

    /**
     * Properties of entity Subscription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, matching the cursor offsets below; true
         * marks Id as the primary key, stored in column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AreaID = new Property(1, int.class, "areaID", false, "AREA_ID");
        public final static Property PriceID = new Property(2, int.class, "priceID", false, "PRICE_ID");
        public final static Property SubscriptionID = new Property(3, int.class, "subscriptionID", false, "SUBSCRIPTION_ID");
        public final static Property ExternalUserID = new Property(4, String.class, "externalUserID", false, "EXTERNAL_USER_ID");
        public final static Property UserID = new Property(5, int.class, "userID", false, "USER_ID");
    }


    public SubscriptionDao(DaoConfig config) {
        super(config);
    }

    public SubscriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing instead of throwing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIPTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"AREA_ID\" INTEGER NOT NULL ," + // 1: areaID
                "\"PRICE_ID\" INTEGER NOT NULL ," + // 2: priceID
                "\"SUBSCRIPTION_ID\" INTEGER NOT NULL ," + // 3: subscriptionID
                "\"EXTERNAL_USER_ID\" TEXT," + // 4: externalUserID
                "\"USER_ID\" INTEGER NOT NULL );"); // 5: userID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIPTION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Subscription entity) {
        // Null values are skipped rather than bound, so clearing first makes such a parameter NULL
        // instead of keeping a value from an earlier bind on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // A NULL parameter 1 lets the INTEGER PRIMARY KEY AUTOINCREMENT column take a new row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAreaID());
        stmt.bindLong(3, entity.getPriceID());
        stmt.bindLong(4, entity.getSubscriptionID());

        String externalUserID = entity.getExternalUserID();
        if (externalUserID != null) {
            stmt.bindString(5, externalUserID);
        }
        stmt.bindLong(6, entity.getUserID());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Subscription entity) {
        // Same steps as the DatabaseStatement overload, for Android's SQLiteStatement; both must
        // bind identical indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAreaID());
        stmt.bindLong(3, entity.getPriceID());
        stmt.bindLong(4, entity.getSubscriptionID());

        String externalUserID = entity.getExternalUserID();
        if (externalUserID != null) {
            stmt.bindString(5, externalUserID);
        }
        stmt.bindLong(6, entity.getUserID());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, for example 0 for a plain
        // select; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Subscription readEntity(Cursor cursor, int offset) {
        // The int columns are read without a null check because the schema declares them NOT NULL;
        // only id and externalUserID can be NULL.
        Subscription entity = new Subscription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // areaID
            cursor.getInt(offset + 2), // priceID
            cursor.getInt(offset + 3), // subscriptionID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // externalUserID
            cursor.getInt(offset + 5) // userID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Subscription entity, int offset) {
        // Overwrites every field of an existing entity in place, with the same offsets as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAreaID(cursor.getInt(offset + 1));
        entity.setPriceID(cursor.getInt(offset + 2));
        entity.setSubscriptionID(cursor.getInt(offset + 3));
        entity.setExternalUserID(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserID(cursor.getInt(offset + 5));
     }

    @Override
    protected final Long updateKeyAfterInsert(Subscription entity, long rowId) {
        // For an INTEGER PRIMARY KEY column the SQLite row id is the _id value, so the entity now
        // carries its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Subscription entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Subscription entity) {
        // Unlike getKey, this needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows rows to be updated in place.
        return true;
    }

}
