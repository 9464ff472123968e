/*
 * Maps CartListItem objects to rows of table CART_LIST_ITEM for greenDAO, keyed by an
 * auto-assigned Long row id. The column order in Properties, createTable, bindValues and both
 * readEntity methods must match: bind positions are the property ordinal plus one, and cursor
 * columns are offset plus ordinal. Booleans are stored as 0 or 1 integers. Only id, code,
 * productName and maximumQuantityInCart may be NULL; every other column is NOT NULL and always
 * bound.
 */
package de.cyvovo.medpex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.cyvovo.medpex.model.CartListItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CART_LIST_ITEM".
 */
public class CartListItemDao extends AbstractDao<CartListItem, Long> {

    public static final String TABLENAME = "CART_LIST_ITEM";

    /**
     * Properties of entity CartListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary key flag; the column is named _id, the name Android cursor
         * adapters look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Amount = new Property(1, int.class, "amount", false, "AMOUNT");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Prescription = new Property(3, int.class, "prescription", false, "PRESCRIPTION");
        public final static Property Price = new Property(4, int.class, "price", false, "PRICE");
        public final static Property ProductName = new Property(5, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property ColdChain = new Property(6, boolean.class, "coldChain", false, "COLD_CHAIN");
        public final static Property Types = new Property(7, int.class, "types", false, "TYPES");
        public final static Property Version = new Property(8, int.class, "version", false, "VERSION");
        /**
         * The only boxed Integer among the numeric fields, so a missing limit can be kept as NULL
         * rather than 0.
         */
        public final static Property MaximumQuantityInCart = new Property(9, Integer.class, "maximumQuantityInCart", false, "MAXIMUM_QUANTITY_IN_CART");
        public final static Property FreeShipping = new Property(10, boolean.class, "freeShipping", false, "FREE_SHIPPING");
        public final static Property Saleable = new Property(11, boolean.class, "saleable", false, "SALEABLE");
    };

    public CartListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the column an alias of SQLite's rowid, so an insert with
        // no id gets the next row id.
        db.execSQL("CREATE TABLE " + constraint + "'CART_LIST_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'AMOUNT' INTEGER NOT NULL ," + // 1: amount
                "'CODE' TEXT," + // 2: code
                "'PRESCRIPTION' INTEGER NOT NULL ," + // 3: prescription
                "'PRICE' INTEGER NOT NULL ," + // 4: price
                "'PRODUCT_NAME' TEXT," + // 5: productName
                "'COLD_CHAIN' INTEGER NOT NULL ," + // 6: coldChain
                "'TYPES' INTEGER NOT NULL ," + // 7: types
                "'VERSION' INTEGER NOT NULL ," + // 8: version
                "'MAXIMUM_QUANTITY_IN_CART' INTEGER," + // 9: maximumQuantityInCart
                "'FREE_SHIPPING' INTEGER NOT NULL ," + // 10: freeShipping
                "'SALEABLE' INTEGER NOT NULL );"); // 11: saleable
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CartListItem entity) {
        // The statement is reused from entity to entity, and a null field is left unbound rather
        // than bound. Clearing first stops it from keeping the previous entity's value; an unbound
        // parameter is NULL.
        stmt.clearBindings();
 
        // A null id stays unbound, so SQLite assigns a fresh row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAmount());
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
        stmt.bindLong(4, entity.getPrescription());
        stmt.bindLong(5, entity.getPrice());
 
        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(6, productName);
        }
        // coldChain true becomes 1 and false becomes 0; readEntity turns any nonzero value back
        // into true.
        stmt.bindLong(7, entity.getColdChain() ? 1L: 0L);
        stmt.bindLong(8, entity.getTypes());
        stmt.bindLong(9, entity.getVersion());
 
        Integer maximumQuantityInCart = entity.getMaximumQuantityInCart();
        if (maximumQuantityInCart != null) {
            // The Integer is unboxed for bindLong: a limit of 5 is stored as 5, and a null limit
            // leaves position 10 NULL.
            stmt.bindLong(10, maximumQuantityInCart);
        }
        stmt.bindLong(11, entity.getFreeShipping() ? 1L: 0L);
        stmt.bindLong(12, entity.getSaleable() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a plain query, and
        // higher when its columns follow another entity's in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CartListItem readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the constructor, whose argument order must follow the column
        // order. NOT NULL columns are read without a null check.
        CartListItem entity = new CartListItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // amount
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
            cursor.getInt(offset + 3), // prescription
            cursor.getInt(offset + 4), // price
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // productName
            cursor.getShort(offset + 6) != 0, // coldChain
            cursor.getInt(offset + 7), // types
            cursor.getInt(offset + 8), // version
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // maximumQuantityInCart
            cursor.getShort(offset + 10) != 0, // freeShipping
            cursor.getShort(offset + 11) != 0 // saleable
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CartListItem entity, int offset) {
        // Refills an object greenDAO already holds, as on refresh, so everyone holding that
        // instance sees the row's current values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAmount(cursor.getInt(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPrescription(cursor.getInt(offset + 3));
        entity.setPrice(cursor.getInt(offset + 4));
        entity.setProductName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setColdChain(cursor.getShort(offset + 6) != 0);
        entity.setTypes(cursor.getInt(offset + 7));
        entity.setVersion(cursor.getInt(offset + 8));
        entity.setMaximumQuantityInCart(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setFreeShipping(cursor.getShort(offset + 10) != 0);
        entity.setSaleable(cursor.getShort(offset + 11) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CartListItem entity, long rowId) {
        // Copies the new SQLite row id into the entity, so a later update or delete of the same
        // object finds its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CartListItem entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets update() write changed fields back to the row with the matching id.
        return true;
    }

}
