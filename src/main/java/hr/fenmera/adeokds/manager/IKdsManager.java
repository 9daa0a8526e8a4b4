/*
 * Contract for order handling on a kitchen display: applying order updates, readiness reports from
 * other displays and cancellations, closing and reopening orders, reloading the list shown on
 * screen and deleting orders. KdsManager implements it; undoOrderReady, cleanAllOrders and
 * deleteOrder report their outcome as a boolean.
 */
package hr.fenmera.adeokds.manager;

import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.CancelKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.UpdateKdsOrderRequest;

import java.util.List;

public interface IKdsManager {
    void handleUpdateOrderRequest(UpdateKdsOrderRequest kdsOrderRequest) throws AdeoKDSException;
    void handleUpdateMainKdsOrderRequest(UpdateMainKdsOrderRequest  updateMainKdsOrderRequest) throws AdeoKDSException;
    void handleCancelOrderRequest(CancelKdsOrderRequest cancelKdsOrderRequest) throws AdeoKDSException;
    void orderReady(String orderId) throws AdeoKDSException;
    boolean undoOrderReady() throws AdeoKDSException;
    List<OrderEntity> reloadOrderListFromDb();
    boolean cleanAllOrders();
    boolean deleteOrder(OrderEntity...orders);
}
