/*
 * Builds the per-database session that owns the single CacheEntryDao. It takes a shared map of DAO
 * configurations and clones the CacheEntryDao entry. It gives that copy its own identity scope,
 * creates the DAO and registers it for CacheEntry.
 */
package de.greenrobot.cache;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final CacheEntryDao cacheEntryDao;

    private final DaoConfig cacheEntryDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from the configuration held in the
        // shared map.
        cacheEntryDaoConfig = daoConfigMap.get(CacheEntryDao.class).clone();
        cacheEntryDaoConfig.initIdentityScope(type);

        cacheEntryDao = new CacheEntryDao(cacheEntryDaoConfig, this);

        registerDao(CacheEntry.class, cacheEntryDao);
    }
    
    public void clear() {
        // Empties only the identity scope's cached entities; database rows are untouched.
        cacheEntryDaoConfig.getIdentityScope().clear();
    }

    public CacheEntryDao getCacheEntryDao() {
        return cacheEntryDao;
    }

}
