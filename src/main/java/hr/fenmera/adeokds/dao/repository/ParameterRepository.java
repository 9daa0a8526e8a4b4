/*
 * Stores key and value parameters through greenDAO's parameter DAO. Lookups build query-builder
 * queries, and the filter-based one ANDs a condition for each non-null filter field. Writes use
 * the DAO's InTx methods, so each call runs in its own transaction, and any failure is logged and
 * rethrown as AdeoKDSException with a parameter CRUD error message.
 */
package hr.fenmera.adeokds.dao.repository;

import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.dao.filter.ParameterFilter;
import hr.fenmera.adeokds.dao.generated.DaoSession;
import hr.fenmera.adeokds.dao.generated.Parameter;
import hr.fenmera.adeokds.dao.generated.ParameterDao;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.util.LoggingUtil;

import java.util.ArrayList;
import java.util.List;

public class ParameterRepository implements IParameterRepository {

    private DaoSession daoSession;

    public ParameterRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public Parameter find(long id) {
        // unique() returns null when nothing matches and throws if more than one row does.
        return daoSession.getParameterDao().queryBuilder()
                .where(ParameterDao.Properties.Id.eq(id))
                .unique();
    }

    @Override
    public Parameter findByKey(String key) {
        // If several rows share the same key, unique() throws rather than picking one.
        return daoSession.getParameterDao().queryBuilder()
                .where(ParameterDao.Properties.Key.eq(key))
                .unique();
    }

    @Override
    public List<Parameter> find(ParameterFilter parameterFilter) {
        QueryBuilder<Parameter> qb = daoSession.getParameterDao().queryBuilder();

        // Null filter fields add no condition; with none set, every parameter is returned.
        List<WhereCondition> whereConditions = new ArrayList<>();

        if (parameterFilter.getId() != null) {
            whereConditions.add(ParameterDao.Properties.Id.eq(parameterFilter.getId()));
        }

        if (parameterFilter.getKey() != null) {
            whereConditions.add(ParameterDao.Properties.Key.eq(parameterFilter.getKey()));
        }

        if (parameterFilter.getValue() != null) {
            whereConditions.add(ParameterDao.Properties.Value.eq(parameterFilter.getValue()));
        }

        if (whereConditions.size() == 1) {
            qb.where(whereConditions.get(0));
        } else if (!whereConditions.isEmpty()) {
            // The first condition is removed so it is passed only once, and the rest are ANDed to
            // it as varargs.
            qb.where(whereConditions.remove(0), whereConditions.toArray(new WhereCondition[0]));
        }

        return qb.list();
    }

    @Override
    public Parameter save(Parameter parameters) throws AdeoKDSException {

        try {
            // A plain insert, so a parameter whose primary key already exists fails and surfaces
            // as AdeoKDSException.
            daoSession.getParameterDao().insertInTx(parameters);
            return parameters;

        } catch (Exception ex) {
            LoggingUtil.e("ParameterRepository", ex.getMessage(), ex);
            throw new AdeoKDSException(R.string.msg_crud_parameters_error);
        }
    }

    @Override
    public Parameter saveOrUpdate(Parameter parameters) throws AdeoKDSException {

        try {
            // Inserts the row, or replaces the existing row with the same primary key.
            daoSession.getParameterDao().insertOrReplaceInTx(parameters);
            return parameters;

        } catch (Exception ex) {
            LoggingUtil.e("ParameterRepository", ex.getMessage(), ex);
            throw new AdeoKDSException(R.string.msg_crud_parameters_error);
        }
    }

    @Override
    public void update(Parameter parameters) throws AdeoKDSException {
        try {
            // Updates the row that matches the parameter's primary key.
            daoSession.getParameterDao().updateInTx(parameters);

        } catch (Exception ex) {
            LoggingUtil.e("ParameterRepository", ex.getMessage(), ex);
            throw new AdeoKDSException(R.string.msg_crud_parameters_error);
        }
    }

    @Override
    public void delete(Parameter parameter) throws AdeoKDSException {
        try {
            daoSession.getParameterDao().deleteInTx(parameter);

        } catch (Exception ex) {
            LoggingUtil.e("ParameterRepository", ex.getMessage(), ex);
            throw new AdeoKDSException(R.string.msg_crud_parameters_error);
        }
    }

    @Override
    public void delete(long id) throws AdeoKDSException {
        // The lookup and the delete run as separate steps, not inside one shared transaction.
        delete(find(id));
    }

    @Override
    public void save(List<Parameter> parameters) throws AdeoKDSException {
        try {
            // The whole list is inserted in one transaction, so a single failing row leaves none
            // of them inserted.
            daoSession.getParameterDao().insertInTx(parameters);

        } catch (Exception ex) {
            Log.e("Greska prilikom", "parametara", ex);
            LoggingUtil.e("ParameterRepository", ex.getMessage(), ex);
            throw new AdeoKDSException(R.string.msg_crud_parameters_error);
        }
    }
}
