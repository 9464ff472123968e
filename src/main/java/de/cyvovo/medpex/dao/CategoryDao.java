/*
 * Maps Category objects to table CATEGORY for greenDAO, keyed by the category's own String code
 * rather than a row id. PARENT holds the parent's code, so a category's children are the rows
 * whose PARENT equals its code. The NOT NULL flag HAS_NO_SUBCATEGORIES is stored as 0 or 1. Column
 * positions in Properties, createTable, bindValues and readEntity must stay in step.
 */
package de.cyvovo.medpex.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.cyvovo.medpex.model.Category;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao<Category, String> {

    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key. A String key has no auto-increment, so each entity must have
         * its code set before insert.
         */
        public final static Property Code = new Property(0, String.class, "code", true, "CODE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Parent = new Property(2, String.class, "parent", false, "PARENT");
        public final static Property HasNoSubcategories = new Property(3, boolean.class, "hasNoSubcategories", false, "HAS_NO_SUBCATEGORIES");
    };

    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CODE is TEXT PRIMARY KEY NOT NULL. A second plain insert with the same code fails unless
        // insertOrReplace is used, and a null code is rejected.
        db.execSQL("CREATE TABLE " + constraint + "'CATEGORY' (" + //
                "'CODE' TEXT PRIMARY KEY NOT NULL ," + // 0: code
                "'NAME' TEXT," + // 1: name
                "'PARENT' TEXT," + // 2: parent
                "'HAS_NO_SUBCATEGORIES' INTEGER NOT NULL );"); // 3: hasNoSubcategories
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Category entity) {
        stmt.clearBindings();
 
        String code = entity.getCode();
        // A null code stays unbound and so breaks the NOT NULL constraint on insert.
        if (code != null) {
            stmt.bindString(1, code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String parent = entity.getParent();
        if (parent != null) {
            stmt.bindString(3, parent);
        }
        stmt.bindLong(4, entity.getHasNoSubcategories() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // code
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // parent
            cursor.getShort(offset + 3) != 0 // hasNoSubcategories
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any nonzero value reads as true, so only a stored 0 gives false.
        entity.setHasNoSubcategories(cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Category entity, long rowId) {
        // Returns the code the entity already carries and ignores rowId, because the key is not
        // the SQLite row id.
        return entity.getCode();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Category entity) {
        if (entity != null) {
            return entity.getCode();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets update() rewrite the name, parent and flag of the row with the matching code.
        return true;
    }

}
