/*
 * Builds this session's LTPushMessageEntityDao from the config DaoMaster registered, then
 * registers it by entity class so the session's generic calls reach it.
 */
package com.jaldezo.ltfbapush.main.greendao;

import com.jaldezo.ltfbapush.main.dbcache.LTPushMessageEntity;

import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The push cache's DAOs for one session, in the form greenDAO's generator gives.
 */
public class DaoSession extends AbstractDaoSession {

    private final LTPushMessageEntityDao ltPushMessageEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so each session gets its own identity scope; if DaoMaster never registered the
        // DAO, get returns null and this line throws.
        DaoConfig ltPushMessageEntityDaoConfig = daoConfigMap.get(LTPushMessageEntityDao.class).clone();
        ltPushMessageEntityDaoConfig.initIdentityScope(type);
        ltPushMessageEntityDao = new LTPushMessageEntityDao(ltPushMessageEntityDaoConfig, this);
        // Maps LTPushMessageEntity to its DAO for the session's generic insert, load and delete
        // calls.
        registerDao(LTPushMessageEntity.class, ltPushMessageEntityDao);
    }

    public LTPushMessageEntityDao getLTPushMessageEntityDao() {
        return ltPushMessageEntityDao;
    }
}
