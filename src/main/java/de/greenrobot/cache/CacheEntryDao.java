/*
 * Maps CacheEntry objects to rows of a SQLite table keyed by a text key. It creates and drops the
 * table along with an index on the last-used time. bindValues writes an entity's six fields into a
 * prepared statement. readKey and the two readEntity methods rebuild the key or entity from a
 * cursor, starting at a given column offset. Nullable fields (key, expiry) are checked before
 * binding and before reading, so they round-trip as SQL NULL.
 */
package de.greenrobot.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CACHE_ENTRY".
 */
public class CacheEntryDao extends AbstractDao<CacheEntry, String> {

    /**
     * Same table name as the one hard-coded in the DDL strings below.
     */
    public static final String TABLENAME = "CACHE_ENTRY";

    /**
     * Properties of entity CacheEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column ordinal, which matches the offset + n positions used by
         * readEntity. The true flag marks Key as the primary-key property.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property TimestampCreated = new Property(1, long.class, "timestampCreated", false, "TIMESTAMP_CREATED");
        public final static Property TimestampLastUsed = new Property(2, long.class, "timestampLastUsed", false, "TIMESTAMP_LAST_USED");
        /**
         * Declared as Long, not long, because this column is the only nullable value column.
         */
        public final static Property TimestampExpires = new Property(3, Long.class, "timestampExpires", false, "TIMESTAMP_EXPIRES");
        public final static Property Size = new Property(4, int.class, "size", false, "SIZE");
        public final static Property Filename = new Property(5, String.class, "filename", false, "FILENAME");
    };

    public CacheEntryDao(DaoConfig config) {
        super(config);
    }
    
    public CacheEntryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the DDL becomes "CREATE TABLE IF NOT EXISTS 'CACHE_ENTRY' ...".
        // The same prefix is reused for the index so that both statements can be rerun without
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // KEY is a TEXT primary key, so rows are looked up by string rather than by rowid.
        // TIMESTAMP_LAST_USED gets an index, which serves queries that order or filter by last
        // use.
        db.execSQL("CREATE TABLE " + constraint + "'CACHE_ENTRY' (" + //
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'TIMESTAMP_CREATED' INTEGER NOT NULL ," + // 1: timestampCreated
                "'TIMESTAMP_LAST_USED' INTEGER NOT NULL ," + // 2: timestampLastUsed
                "'TIMESTAMP_EXPIRES' INTEGER," + // 3: timestampExpires
                "'SIZE' INTEGER NOT NULL ," + // 4: size
                "'FILENAME' TEXT NOT NULL );"); // 5: filename
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_CACHE_ENTRY_TIMESTAMP_LAST_USED ON CACHE_ENTRY" +
                " (TIMESTAMP_LAST_USED);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CACHE_ENTRY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CacheEntry entity) {
        // Clearing first matters because null key and null expiry are skipped rather than bound.
        // Without it a reused statement would keep the previous entity's values in those slots.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            // Statement indexes are 1-based, so property ordinal n is bound at index n + 1.
            stmt.bindString(1, key);
        }
        stmt.bindLong(2, entity.getTimestampCreated());
        stmt.bindLong(3, entity.getTimestampLastUsed());
 
        Long timestampExpires = entity.getTimestampExpires();
        if (timestampExpires != null) {
            // Left unbound when null, so the cleared slot inserts SQL NULL.
            stmt.bindLong(4, timestampExpires);
        }
        stmt.bindLong(5, entity.getSize());
        // Bound without a null check, matching the column's NOT NULL constraint.
        stmt.bindString(6, entity.getFilename());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the given offset, returning null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CacheEntry readEntity(Cursor cursor, int offset) {
        // The offset lets the six columns start anywhere in a wider row. For example, with offset
        // 2 the key comes from column 2 and the filename from column 7.
        CacheEntry entity = new CacheEntry( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.getLong(offset + 1), // timestampCreated
            cursor.getLong(offset + 2), // timestampLastUsed
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // timestampExpires
            cursor.getInt(offset + 4), // size
            cursor.getString(offset + 5) // filename
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CacheEntry entity, int offset) {
        // Same column mapping as above, but it overwrites an existing entity instead of allocating
        // a new one.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTimestampCreated(cursor.getLong(offset + 1));
        entity.setTimestampLastUsed(cursor.getLong(offset + 2));
        entity.setTimestampExpires(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSize(cursor.getInt(offset + 4));
        entity.setFilename(cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CacheEntry entity, long rowId) {
        // The key is the application-supplied string, so the SQLite rowId is ignored and the
        // entity's own key is returned unchanged.
        return entity.getKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CacheEntry entity) {
        // Returns null for a null entity instead of throwing.
        if (entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reporting true allows existing rows to be updated in place.
        return true;
    }

}
