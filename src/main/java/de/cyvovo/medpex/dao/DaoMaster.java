/*
 * Holds the schema version and registers the five DAO classes, so greenDAO builds one config per
 * table and each new DaoSession starts from those configs. OpenHelper creates every table on a
 * fresh database and leaves onUpgrade to its subclasses.
 */
package de.cyvovo.medpex.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the app's schema: creates its tables and hands out DaoSessions. util.LocalDbHelper migrates
 * databases of older schema versions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on any database created
     * with a lower number.
     */
    public static final int SCHEMA_VERSION = 8;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ProductDao.createTable(db, ifNotExists);
        ProductListItemDao.createTable(db, ifNotExists);
        CartListItemDao.createTable(db, ifNotExists);
        MemoListItemDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false, because a fresh database has no tables yet, so plain CREATE TABLE cannot
            // clash.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ProductDao.class);
        registerDaoClass(ProductListItemDao.class);
        registerDaoClass(CartListItemDao.class);
        registerDaoClass(MemoListItemDao.class);
        registerDaoClass(CategoryDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default scope, Session, keeps a single object per key for the whole session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
