/*
 * Maps ProductListItem objects to table PRODUCT_LIST_ITEM for greenDAO: a product code placed in a
 * named list at a position, with a timestamp. Besides the auto-assigned Long row id, a unique
 * index on list name and code allows one row per code in each list. The timestamp is stored as
 * milliseconds and read back into a Date. Unlike the cart, memo and category DAOs, this one can
 * also drop its table.
 */
package de.cyvovo.medpex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.cyvovo.medpex.model.ProductListItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRODUCT_LIST_ITEM".
 */
public class ProductListItemDao extends AbstractDao<ProductListItem, Long> {

    public static final String TABLENAME = "PRODUCT_LIST_ITEM";

    /**
     * Properties of entity ProductListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        /**
         * A Date field kept in an INTEGER column as milliseconds since 1970.
         */
        public final static Property Timestamp = new Property(2, java.util.Date.class, "timestamp", false, "TIMESTAMP");
        public final static Property Position = new Property(3, int.class, "position", false, "POSITION");
        public final static Property ListName = new Property(4, String.class, "listName", false, "LIST_NAME");
    };

    public ProductListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The index created next is on (LIST_NAME, CODE). SQLite counts NULLs as distinct in a
        // unique index, so rows whose list name or code is NULL never clash.
        db.execSQL("CREATE TABLE " + constraint + "'PRODUCT_LIST_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CODE' TEXT," + // 1: code
                "'TIMESTAMP' INTEGER," + // 2: timestamp
                "'POSITION' INTEGER NOT NULL ," + // 3: position
                "'LIST_NAME' TEXT);"); // 4: listName
        // A product is in a list once: insertOrReplace of the same code and list replaces the row.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_PRODUCT_LIST_ITEM_LIST_NAME_CODE ON PRODUCT_LIST_ITEM" +
                " (LIST_NAME,CODE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table throws; true turns that case into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PRODUCT_LIST_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ProductListItem entity) {
        // Reset first, because the statement is reused and null fields are left unbound.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        java.util.Date timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // getTime gives milliseconds since 1970, e.g. 1000 for one second after the epoch; a
            // null timestamp stays NULL.
            stmt.bindLong(3, timestamp.getTime());
        }
        stmt.bindLong(4, entity.getPosition());
 
        String listName = entity.getListName();
        if (listName != null) {
            stmt.bindString(5, listName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id column at offset, which is 0 unless this entity's columns follow another's
        // in a joined cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProductListItem readEntity(Cursor cursor, int offset) {
        // The timestamp column is checked for NULL first, so a missing timestamp stays null
        // instead of becoming a Date in 1970.
        ProductListItem entity = new ProductListItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // timestamp
            cursor.getInt(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // listName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProductListItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The same NULL rule applies when the timestamp is refreshed into an existing object.
        entity.setTimestamp(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setPosition(cursor.getInt(offset + 3));
        entity.setListName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ProductListItem entity, long rowId) {
        // When insertOrReplace meets the unique index, SQLite deletes the old row and inserts a
        // new one, so the id written here can differ from the old row's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ProductListItem entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // update() may change the code or list name as well, but a change that repeats another
        // row's list and code fails on the unique index.
        return true;
    }

}
