/*
 * Maps MemoListItem objects to table MEMO_LIST_ITEM for greenDAO, keyed by an auto-assigned Long
 * row id. The layout is close to the cart item's, but it has no amount, maximumQuantityInCart or
 * freeShipping, and its columns are in a different order: productName is column 1 and types comes
 * before coldChain. Only id, productName and code may be NULL, and the boolean columns hold 0 or
 * 1.
 */
package de.cyvovo.medpex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.cyvovo.medpex.model.MemoListItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MEMO_LIST_ITEM".
 */
public class MemoListItemDao extends AbstractDao<MemoListItem, Long> {

    public static final String TABLENAME = "MEMO_LIST_ITEM";

    /**
     * Properties of entity MemoListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 primary key named _id, the rowid alias that SQLite fills on insert when no id
         * is bound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductName = new Property(1, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Prescription = new Property(3, int.class, "prescription", false, "PRESCRIPTION");
        public final static Property Price = new Property(4, int.class, "price", false, "PRICE");
        /**
         * types and coldChain sit at ordinals 5 and 6, the reverse of their order in the cart
         * table, so positions cannot be copied between the two DAOs.
         */
        public final static Property Types = new Property(5, int.class, "types", false, "TYPES");
        public final static Property ColdChain = new Property(6, boolean.class, "coldChain", false, "COLD_CHAIN");
        public final static Property Version = new Property(7, int.class, "version", false, "VERSION");
        public final static Property Saleable = new Property(8, boolean.class, "saleable", false, "SALEABLE");
    };

    public MemoListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A NULL _id on insert makes SQLite pick the next rowid, which updateKeyAfterInsert then
        // writes back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'MEMO_LIST_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'PRODUCT_NAME' TEXT," + // 1: productName
                "'CODE' TEXT," + // 2: code
                "'PRESCRIPTION' INTEGER NOT NULL ," + // 3: prescription
                "'PRICE' INTEGER NOT NULL ," + // 4: price
                "'TYPES' INTEGER NOT NULL ," + // 5: types
                "'COLD_CHAIN' INTEGER NOT NULL ," + // 6: coldChain
                "'VERSION' INTEGER NOT NULL ," + // 7: version
                "'SALEABLE' INTEGER NOT NULL );"); // 8: saleable
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MemoListItem entity) {
        // The statement is reused for each entity. Clearing it stops a null productName or code
        // from keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Left unbound when null, which SQLite treats as NULL, so a new row gets a fresh id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(2, productName);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
        stmt.bindLong(4, entity.getPrescription());
        stmt.bindLong(5, entity.getPrice());
        stmt.bindLong(6, entity.getTypes());
        // Bind positions are ordinal plus one: coldChain, ordinal 6, goes to position 7 as 1 or 0.
        stmt.bindLong(7, entity.getColdChain() ? 1L: 0L);
        stmt.bindLong(8, entity.getVersion());
        stmt.bindLong(9, entity.getSaleable() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MemoListItem readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order, id first and saleable last. price and types
        // are both int, so swapping their arguments would still compile.
        MemoListItem entity = new MemoListItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.getInt(offset + 3), // prescription
            cursor.getInt(offset + 4), // price
            cursor.getInt(offset + 5), // types
            cursor.getShort(offset + 6) != 0, // coldChain
            cursor.getInt(offset + 7), // version
            cursor.getShort(offset + 8) != 0 // saleable
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MemoListItem entity, int offset) {
        // Reloads an existing object in place, so holders of that same instance see the row's
        // current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrescription(cursor.getInt(offset + 3));
        entity.setPrice(cursor.getInt(offset + 4));
        entity.setTypes(cursor.getInt(offset + 5));
        entity.setColdChain(cursor.getShort(offset + 6) != 0);
        entity.setVersion(cursor.getInt(offset + 7));
        entity.setSaleable(cursor.getShort(offset + 8) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MemoListItem entity, long rowId) {
        // Stores the row id SQLite assigned, so the same object can later be updated or deleted by
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MemoListItem entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows update() on stored items.
        return true;
    }

}
