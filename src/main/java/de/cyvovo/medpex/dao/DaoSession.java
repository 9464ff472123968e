/*
 * Builds one DAO per entity type over a single database and registers each DAO under its entity
 * class. Generic session calls such as insert(entity) or load(Class, key) use that registration to
 * find the right DAO. The getters hand out these same DAO instances for the whole life of the
 * session.
 */
package de.cyvovo.medpex.dao;

import android.database.sqlite.SQLiteDatabase;

import de.cyvovo.medpex.model.CartListItem;
import de.cyvovo.medpex.model.Category;
import de.cyvovo.medpex.model.MemoListItem;
import de.cyvovo.medpex.model.Product;
import de.cyvovo.medpex.model.ProductListItem;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final ProductDao productDao;
    private final ProductListItemDao productListItemDao;
    private final CartListItemDao cartListItemDao;
    private final MemoListItemDao memoListItemDao;
    private final CategoryDao categoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each session clones the configs, so it has its own identity scope.
        productDao = new ProductDao(config(daoConfigMap, ProductDao.class, type), this);
        productListItemDao = new ProductListItemDao(config(daoConfigMap, ProductListItemDao.class, type), this);
        cartListItemDao = new CartListItemDao(config(daoConfigMap, CartListItemDao.class, type), this);
        memoListItemDao = new MemoListItemDao(config(daoConfigMap, MemoListItemDao.class, type), this);
        categoryDao = new CategoryDao(config(daoConfigMap, CategoryDao.class, type), this);

        // Maps entity classes to DAOs; an entity of a class not registered here cannot go through
        // the session's generic methods.
        registerDao(Product.class, productDao);
        registerDao(ProductListItem.class, productListItemDao);
        registerDao(CartListItem.class, cartListItemDao);
        registerDao(MemoListItem.class, memoListItemDao);
        registerDao(Category.class, categoryDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // get returns null for a DAO class the master never registered, and clone would then throw
        // a NullPointerException.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // Sets up the cache for the chosen scope type: Session keeps loaded entities by key, while
        // None caches nothing.
        config.initIdentityScope(type);
        return config;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public ProductListItemDao getProductListItemDao() {
        return productListItemDao;
    }

    public CartListItemDao getCartListItemDao() {
        return cartListItemDao;
    }

    public MemoListItemDao getMemoListItemDao() {
        return memoListItemDao;
    }

    public CategoryDao getCategoryDao() {
        return categoryDao;
    }

}
