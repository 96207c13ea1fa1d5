/*
 * Maps Purchase objects to rows of the 8-column PURCHASE table through greenDAO's AbstractDao.
 * createTable and Properties fix the column order. bindValues writes field n into statement
 * parameter n + 1, and readEntity reads it from cursor column offset + n, so all of them must list
 * the fields in the same order. A null id lets SQLite assign the key on insert, and
 * updateKeyAfterInsert copies that key back into the entity.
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
 * DAO for table "PURCHASE".
 */
public class PurchaseDao extends AbstractDao<Purchase, Long> {

    /**
     * The SQL in createTable and dropTable repeats this name instead of using the constant, so a
     * rename must touch both.
     */
    public static final String TABLENAME = "PURCHASE";

    /**
     * Properties of entity Purchase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and readEntity, and is one less
         * than its bind index; Id is the only primary key, stored as _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property MagID = new Property(2, String.class, "magID", false, "MAG_ID");
        public final static Property ProductID = new Property(3, String.class, "productID", false, "PRODUCT_ID");
        public final static Property SubscriptionID = new Property(4, int.class, "subscriptionID", false, "SUBSCRIPTION_ID");
        public final static Property Verified = new Property(5, boolean.class, "verified", false, "VERIFIED");
        public final static Property Receipt = new Property(6, String.class, "receipt", false, "RECEIPT");
        public final static Property Signature = new Property(7, String.class, "signature", false, "SIGNATURE");
    }


    public PurchaseDao(DaoConfig config) {
        super(config);
    }

    public PurchaseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only subscriptionID and verified are NOT NULL, being Java primitives; the String columns
        // and the id may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PURCHASE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT," + // 1: userID
                "\"MAG_ID\" TEXT," + // 2: magID
                "\"PRODUCT_ID\" TEXT," + // 3: productID
                "\"SUBSCRIPTION_ID\" INTEGER NOT NULL ," + // 4: subscriptionID
                "\"VERIFIED\" INTEGER NOT NULL ," + // 5: verified
                "\"RECEIPT\" TEXT," + // 6: receipt
                "\"SIGNATURE\" TEXT );"); // 7: signature
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PURCHASE\"";
        db.execSQL(sql);
    }

    /**
     * Binds a Purchase into an insert or update statement through greenDAO's Database abstraction,
     * with the field at ordinal n going to parameter n + 1; for example, signature at ordinal 7
     * goes to index 8.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Purchase entity) {
        // Null fields are skipped rather than bound, so this clear is what leaves them NULL on a
        // reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving parameter 1 unbound for a null id lets SQLite pick the row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }

        String magID = entity.getMagID();
        if (magID != null) {
            stmt.bindString(3, magID);
        }

        String productID = entity.getProductID();
        if (productID != null) {
            stmt.bindString(4, productID);
        }
        stmt.bindLong(5, entity.getSubscriptionID());
        // The verified flag is written as 1 or 0, which readEntity turns back with getShort != 0.
        stmt.bindLong(6, entity.getVerified() ? 1L: 0L);

        String receipt = entity.getReceipt();
        if (receipt != null) {
            stmt.bindString(7, receipt);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(8, signature);
        }
    }

    /**
     * Binds the same values for a raw Android SQLiteStatement; it must stay identical to the
     * DatabaseStatement overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Purchase entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }

        String magID = entity.getMagID();
        if (magID != null) {
            stmt.bindString(3, magID);
        }

        String productID = entity.getProductID();
        if (productID != null) {
            stmt.bindString(4, productID);
        }
        stmt.bindLong(5, entity.getSubscriptionID());
        stmt.bindLong(6, entity.getVerified() ? 1L: 0L);

        String receipt = entity.getReceipt();
        if (receipt != null) {
            stmt.bindString(7, receipt);
        }

        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(8, signature);
        }
    }

    /**
     * Reads the id at offset + 0, or null when that column is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new Purchase from the cursor's current row starting at column offset; with offset
     * 3, for example, userID comes from column 4 and signature from column 10. The arguments
     * follow the full Purchase constructor.
     */
    @Override
    public Purchase readEntity(Cursor cursor, int offset) {
        Purchase entity = new Purchase( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // magID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // productID
            cursor.getInt(offset + 4), // subscriptionID
            cursor.getShort(offset + 5) != 0, // verified
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // receipt
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // signature
        );
        return entity;
    }

    /**
     * Overwrites an existing Purchase in place, using the same column layout as the other
     * readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, Purchase entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMagID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProductID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubscriptionID(cursor.getInt(offset + 4));
        entity.setVerified(cursor.getShort(offset + 5) != 0);
        entity.setReceipt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSignature(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    /**
     * Stores the row id produced by the insert as the entity's id and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Purchase entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity or for one not yet given an id.
     */
    @Override
    public Long getKey(Purchase entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences the entity, so it must not be null; true once an id is set.
     */
    @Override
    public boolean hasKey(Purchase entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true lets greenDAO update existing PURCHASE rows, matched by id.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
