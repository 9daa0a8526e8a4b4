/*
 * Declares lookups of orders by numeric id, by integration id or by filter with optional row limit
 * and sort, plus save-or-update and delete operations that signal failure with AdeoKDSException.
 */
package hr.fenmera.adeokds.dao.repository;

import hr.fenmera.adeokds.dao.filter.OrderEntityFilter;
import hr.fenmera.adeokds.dao.filter.Sort;
import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.exception.AdeoKDSException;

import java.util.List;

public interface IOrderRepository {

    OrderEntity find(long id);

    OrderEntity find(String integrationId);

    List<OrderEntity> find(OrderEntityFilter orderFilter);

    List<OrderEntity> find(OrderEntityFilter orderFilter, Integer top, Sort sort);

    OrderEntity saveOrUpdate(OrderEntity order) throws AdeoKDSException;

    void delete(OrderEntity... orders) throws AdeoKDSException;

    void deleteAll() throws AdeoKDSException;

}
