/*
 * Builds a session holding one DAO for cart item rows: it copies that DAO's config from the given
 * map, gives the copy its own identity scope of the requested type, creates the DAO on it and
 * registers it under the entity class.
 */
package com.ralvebex.androidlingshangmen.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig shopCartItemDaoConfig;

    private final ShopCartItemDao shopCartItemDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        shopCartItemDaoConfig = daoConfigMap.get(ShopCartItemDao.class).clone();
        shopCartItemDaoConfig.initIdentityScope(type);

        shopCartItemDao = new ShopCartItemDao(shopCartItemDaoConfig, this);

        registerDao(ShopCartItem.class, shopCartItemDao);
    }
    
    public void clear() {
        // Empties the entities cached in that scope; rows in the database are not touched.
        shopCartItemDaoConfig.getIdentityScope().clear();
    }

    public ShopCartItemDao getShopCartItemDao() {
        return shopCartItemDao;
    }

}
