/*
 * Persists orders and their line items through a greenDAO session. Reads build query-builder
 * queries on the order DAO, and the filter-based read turns each non-null filter field into a
 * condition and ANDs them together. Each write wraps a private Callable in daoSession.callInTx, so
 * a save or delete runs as one transaction that rolls back if the callable throws. Any failure,
 * including failed validation, is logged and rethrown as AdeoKDSException with a generic CRUD
 * message. Saving validates the order, then diffs its items against the stored copy so items
 * dropped from the order are deleted.
 */
package hr.fenmera.adeokds.dao.repository;

import android.database.SQLException;
import android.util.Pair;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.dao.filter.OrderEntityFilter;
import hr.fenmera.adeokds.dao.filter.Sort;
import hr.fenmera.adeokds.dao.generated.DaoSession;
import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.generated.OrderEntityDao;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.exception.OrderEntityInvalidException;
import hr.fenmera.adeokds.util.LoggingUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OrderRepository implements IOrderRepository {

    public static final String TAG = "OrderRepository";

    /**
     * Shared by all queries and by the transaction callables, which reach it through the enclosing
     * instance.
     */
    private DaoSession daoSession;

    public OrderRepository(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    @Override
    public OrderEntity find(long id) {
        // unique() returns null when no order has this id.
        OrderEntity entity = daoSession.getOrderEntityDao().queryBuilder()
                .where(OrderEntityDao.Properties.Id.eq(id))
                .unique();

        if (entity != null) {
            // Clears the cached item list so the next getOrderItemEntityList call reloads the
            // items from the database.
            entity.resetOrderItemEntityList();
        }
        return entity;
    }

    @Override
    public OrderEntity find(String integrationId) {

        OrderEntity order = daoSession.getOrderEntityDao().queryBuilder()
                .where(OrderEntityDao.Properties.IntegrationId.eq(integrationId))
                .unique();

        if (order != null) {
            order.resetOrderItemEntityList();
            // Loads the items right away instead of on first access, so the returned order already
            // carries them.
            order.getOrderItemEntityList();
        }

        return order;
    }

    @Override
    public List<OrderEntity> find(OrderEntityFilter orderFilter) {
        // Delegates with no row limit and no ordering.
        return find(orderFilter, null, null);
    }

    @Override
    public List<OrderEntity> find(OrderEntityFilter orderFilter, Integer top, Sort sort) {
        QueryBuilder<OrderEntity> qb = daoSession.getOrderEntityDao().queryBuilder();
        // These are static greenDAO switches, so setting them here turns on SQL and bound-value
        // logging for every query builder in the process, not only this one.
        QueryBuilder.LOG_VALUES = true;
        QueryBuilder.LOG_SQL = true;

        // Only these two sort values add an ORDER BY; any other value, including null, leaves row
        // order to the database.
        if (Sort.CREATION_DATE_ASC == sort) {
            qb.orderAsc(OrderEntityDao.Properties.CreationDateTime);
        } else if (Sort.CLOSED_DATE_DESC == sort) {
            qb.orderDesc(OrderEntityDao.Properties.CloseDateTime);
        }

        if (top != null) {
            // top caps the number of rows returned; null means no LIMIT.
            qb.limit(top);
        }

        // Each non-null filter field adds one condition and null fields leave that column
        // unconstrained; the filter itself must not be null.
        List<WhereCondition> whereConditions = new ArrayList<>();

        if (orderFilter.getId() != null) {
            whereConditions.add(OrderEntityDao.Properties.Id.eq(orderFilter.getId()));
        }

        if (orderFilter.getIntegrationId() != null) {
            whereConditions.add(OrderEntityDao.Properties.IntegrationId.eq(orderFilter.getIntegrationId()));
        }

        if (orderFilter.getState() != null) {
            whereConditions.add(OrderEntityDao.Properties.State.eq(orderFilter.getState()));
        }

        if (orderFilter.getCreationDateTime() != null) {
            // The creation time is compared as epoch milliseconds taken from the Date.
            whereConditions.add(OrderEntityDao.Properties.CreationDateTime.eq(orderFilter.getCreationDateTime().getTime()));
        }

        if (orderFilter.getLastModificationRequestDateTime() != null) {
            whereConditions.add(OrderEntityDao.Properties.LastModificationRequestDateTime.eq(orderFilter.getLastModificationRequestDateTime().getTime()));
        }

        if (orderFilter.getClosed() != null) {
            // The closed flag is matched against the text TRUE or FALSE.
            whereConditions.add(OrderEntityDao.Properties.IsClosed.eq((orderFilter.getClosed() ? "TRUE" : "FALSE")));
        }

        // Both range bounds are inclusive and apply to the creation date time.
        if (orderFilter.getAfterCreationDateTime() != null) {
            whereConditions.add(OrderEntityDao.Properties.CreationDateTime.ge(orderFilter.getAfterCreationDateTime()));
        }

        if (orderFilter.getBeforeCreationDateTime() != null) {
            whereConditions.add(OrderEntityDao.Properties.CreationDateTime.le(orderFilter.getBeforeCreationDateTime()));
        }

        // With no conditions the query returns every order, still subject to limit and sort.
        if (whereConditions.size() == 1) {
            qb.where(whereConditions.get(0));
        } else if (!whereConditions.isEmpty()) {
            // greenDAO's where takes one condition plus varargs and ANDs them; removing the first
            // element keeps it out of the array so it is not passed twice. Example: [Id, State]
            // becomes where(Id, State).
            qb.where(whereConditions.remove(0), whereConditions.toArray(new WhereCondition[0]));
        }

        return qb.list();
    }

    @Override
    public OrderEntity saveOrUpdate(OrderEntity order) throws AdeoKDSException {

        SaveOrUpdateReceiptCallable saveOrUpdateReceiptCallable = new SaveOrUpdateReceiptCallable(order);
        try {
            // Validation runs inside the try, so an OrderEntityInvalidException is logged with its
            // reason but reaches the caller only as the generic AdeoKDSException.
            validate(order);
            // callInTx commits only if the callable returns normally, so a failure partway through
            // the item writes leaves no partial save.
            return daoSession.callInTx(saveOrUpdateReceiptCallable);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex.getMessage(), ex);
            throw new AdeoKDSException(R.string.msg_crud_error);
        }
    }

    @Override
    public void delete(OrderEntity... orders) throws AdeoKDSException {
        DeleteReceiptCallable deleteReceiptCallable = new DeleteReceiptCallable(orders);
        try {
            daoSession.callInTx(deleteReceiptCallable);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex.getMessage(), ex);
            throw new AdeoKDSException(R.string.msg_crud_error);
        }
    }

    @Override
    public void deleteAll() throws AdeoKDSException {
        DeleteAllReceiptCallable deleteAllReceiptCallable = new DeleteAllReceiptCallable();
        try {
            daoSession.callInTx(deleteAllReceiptCallable);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex.getMessage(), ex);
            throw new AdeoKDSException(R.string.msg_crud_error);
        }
    }

    /**
     * Upserts one order and its items; it must run inside the transaction opened by saveOrUpdate
     * so the stale-item deletes and the inserts commit or roll back together.
     */
    private class SaveOrUpdateReceiptCallable implements Callable<OrderEntity> {
        OrderEntity order;

        private SaveOrUpdateReceiptCallable(OrderEntity order) {
            this.order = order;
        }

        @Override
        public OrderEntity call() throws SQLException {

            List<Long> deletedItems = new ArrayList<>();

            // A null id marks a new order, which has no stored items to compare against.
            if (order.getId() != null) {

                // find resets the cached item list, so dbOrder's items are reloaded from the
                // database.
                OrderEntity dbOrder = find(order.getId());

                // items stored in the database but no longer present on the order are removed
                for (OrderItemEntity o : dbOrder.getOrderItemEntityList()) {
                    // A stored item is kept only if some current item has the same non-null id;
                    // items without an id are new and never match. Example: stored ids 1, 2, 3 and
                    // current ids 2, 3, null give deletedItems [1].
                    boolean itemDeleted = true;
                    for (OrderItemEntity i : order.getOrderItemEntityList()) {
                        if (o != null && i != null) {
                            if (o.getId() != null && i.getId() != null) {
                                if (o.getId().equals(i.getId())) {
                                    itemDeleted = false;
                                }
                            }
                        }
                    }

                    if (itemDeleted) {
                        deletedItems.add(o.getId());
                    }
                }
            }

            // The order row is written first so that a new order gets its generated id before any
            // item is linked to it.
            long orderId = daoSession.getOrderEntityDao().insertOrReplace(order);
            order.setId(orderId);

            // Stale items are removed by primary key after the order row is written.
            for (Long id : deletedItems) {
                daoSession.getOrderItemEntityDao().deleteByKey(id);
            }

            // Each item is pointed at the order id and upserted, and the returned id is written
            // back so a later save of the same object matches it instead of inserting it again.
            for (OrderItemEntity orderItem : order.getOrderItemEntityList()) {
                orderItem.setOrderId(orderId);
                long orderItemId = daoSession.getOrderItemEntityDao().insertOrReplace(orderItem);
                orderItem.setId(orderItemId);
            }

            return order;
        }
    }

    /**
     * Deletes each given order's items before the order row itself.
     */
    private class DeleteReceiptCallable implements Callable<Object> {

        OrderEntity[] orders;

        private DeleteReceiptCallable(OrderEntity... orders) {
            this.orders = orders;
        }

        @Override
        public Object call() throws SQLException {
            // A call with no orders, or with a null array, does nothing.
            if (orders != null && orders.length > 0) {
                for (int i = 0; i < orders.length; i++) {
                    OrderEntity order = orders[i];
                    // The item list is loaded from the database if the entity has not cached it
                    // yet.
                    for (OrderItemEntity oi : order.getOrderItemEntityList()) {
                        daoSession.getOrderItemEntityDao().delete(oi);
                    }
                    daoSession.getOrderEntityDao().delete(order);
                }
            }

            return null;
        }
    }

    private class DeleteAllReceiptCallable implements Callable<Object> {

        @Override
        public Object call() throws SQLException {
            // Items are cleared before orders, the same child-first order used when deleting
            // single orders.
            daoSession.getOrderItemEntityDao().deleteAll();
            daoSession.getOrderEntityDao().deleteAll();
            return null;
        }
    }

    /**
     * Turns a failed validity check into an exception carrying that check's message.
     */
    private void validate(OrderEntity order) throws OrderEntityInvalidException {
        Pair<Boolean, String> receiptValidity = isReceiptValidForSave(order);
        if (!receiptValidity.first) {
            throw new OrderEntityInvalidException(receiptValidity.second);
        }
    }

    /**
     * Returns (true, message) when the order may be saved, or (false, reason) for the first failed
     * check; the item-list check runs before the creation-date check.
     */
    private Pair<Boolean, String> isReceiptValidForSave(OrderEntity order) {

        Pair<Boolean, String> receiptItemListValidity = isReceiptItemListValid(order.getOrderItemEntityList());
        if (!receiptItemListValidity.first) {
            return receiptItemListValidity;
        }

        // A null creation time rejects the order.
        if (order.getCreationDateTime() == null) {
            return new Pair<>(false, "Receipt creation date time is null");
        }

        return receiptItemListValidity;
    }

    /**
     * Accepts any item list as it stands, so only the creation-date check can reject an order.
     */
    private Pair<Boolean, String> isReceiptItemListValid(List<OrderItemEntity> receiptItemList) {

        return new Pair<>(true, "");
    }
}
