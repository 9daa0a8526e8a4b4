/*
 * A per-session greenDAO entry point that holds one DAO for each of the three entities. The
 * constructor copies each shared config from DaoMaster's map before giving it an identity scope,
 * so sessions do not share entity caches. It then builds the DAOs and registers them by entity
 * class, so AbstractDaoSession's generic methods and transactions such as callInTx can reach them.
 */
package hr.fenmera.adeokds.dao.generated;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig parameterDaoConfig;
    private final DaoConfig orderEntityDaoConfig;
    private final DaoConfig orderItemEntityDaoConfig;

    private final ParameterDao parameterDao;
    private final OrderEntityDao orderEntityDao;
    private final OrderItemEntityDao orderItemEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone matters: initIdentityScope would otherwise change the config held in the
        // master's map. get returns null for an unregistered class, which would throw here, and
        // DaoMaster's constructor registers all three classes.
        parameterDaoConfig = daoConfigMap.get(ParameterDao.class).clone();
        parameterDaoConfig.initIdentityScope(type);

        orderEntityDaoConfig = daoConfigMap.get(OrderEntityDao.class).clone();
        orderEntityDaoConfig.initIdentityScope(type);

        orderItemEntityDaoConfig = daoConfigMap.get(OrderItemEntityDao.class).clone();
        orderItemEntityDaoConfig.initIdentityScope(type);

        parameterDao = new ParameterDao(parameterDaoConfig, this);
        orderEntityDao = new OrderEntityDao(orderEntityDaoConfig, this);
        orderItemEntityDao = new OrderItemEntityDao(orderItemEntityDaoConfig, this);

        // Registration is keyed by entity class, which lets the session's generic insert, load and
        // delete calls pick the matching DAO.
        registerDao(Parameter.class, parameterDao);
        registerDao(OrderEntity.class, orderEntityDao);
        registerDao(OrderItemEntity.class, orderItemEntityDao);
    }
    
    /**
     * Empties the cached entities in all three identity scopes; rows in the database are not
     * touched.
     */
    public void clear() {
        parameterDaoConfig.getIdentityScope().clear();
        orderEntityDaoConfig.getIdentityScope().clear();
        orderItemEntityDaoConfig.getIdentityScope().clear();
    }

    public ParameterDao getParameterDao() {
        return parameterDao;
    }

    public OrderEntityDao getOrderEntityDao() {
        return orderEntityDao;
    }

    public OrderItemEntityDao getOrderItemEntityDao() {
        return orderItemEntityDao;
    }

}
