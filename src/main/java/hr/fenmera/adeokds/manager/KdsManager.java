/*
 * Keeps the kitchen display's stored orders in step with requests from the POS and from other
 * displays, and drives sounds and screen refresh events. An incoming request is applied only if
 * its timestamp is newer than the order's stored last modification time and the order is not
 * closed. viewOrderList caches the open orders currently on screen. Handlers use it to decide
 * between refreshing one order, bringing an order to the front, or staying silent, but only
 * reloadOrderListFromDb changes it.
 */
package hr.fenmera.adeokds.manager;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.dao.filter.OrderEntityFilter;
import hr.fenmera.adeokds.dao.filter.Sort;
import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.dao.repository.IOrderRepository;
import hr.fenmera.adeokds.events.EventFireHelper;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.PosModelConverter;
import hr.fenmera.adeokds.integration.restful.server.pos.model.CancelKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderItemState;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderState;
import hr.fenmera.adeokds.integration.restful.server.pos.model.UpdateKdsOrderRequest;
import hr.fenmera.adeokds.provider.Sound;
import hr.fenmera.adeokds.util.DateTimeUtil;

import java.util.Date;
import java.util.List;

public class KdsManager implements IKdsManager {

    private final AdeoKDSApplication app;
    private final IOrderRepository orderRepository;
    /**
     * Open orders shown on screen, oldest first, at most getMaxNumOfOrdersToShow of them; the
     * handlers read it but never change it, so a newly saved order stays out of it until the next
     * reload.
     */
    private List<OrderEntity> viewOrderList = null;


    public KdsManager(AdeoKDSApplication app) {
        this.app = app;
        orderRepository = app.getRepositoryProvider().getOrderRepository();
        // The repository must be assigned first because the reload queries it.
        viewOrderList = reloadOrderListFromDb();
    }

    public void handleUpdateOrderRequest(UpdateKdsOrderRequest kdsOrderRequest) throws AdeoKDSException {
        // order received from POS
        OrderEntity orderEntityFromPos = PosModelConverter.convert(kdsOrderRequest.getKdsOrder());
        OrderEntity orderEntityFromDb = orderRepository.find(kdsOrderRequest.getKdsOrder().getIntegrationId());

        // Stale or duplicate requests are dropped: with a stored time of 1000, a request stamped
        // 1000 is ignored and one stamped 1001 applies. New orders saved below always get this
        // time set, and the comparison reads it.
        if (orderEntityFromDb != null && kdsOrderRequest.getRequestTimestamp() <= orderEntityFromDb.getLastModificationRequestDateTime().getTime()) {
            return ;
        }

        // if order is in closed
        if (orderEntityFromDb!=null && orderEntityFromDb.getIsClosed())
        {
            return;
        }

        // if not main receipt and order doesn't exist and doesn't contain items for this KDS
        if (!app.getBasicData().isKdsIsMain() && orderEntityFromDb == null && !OrderDiffHelper.orderItemForThisKdsTypeExists(kdsOrderRequest.getKdsOrder(),app.getBasicData().getKdsTypeIntegrationId()))
        {
            // drop order
            return;
        }

        // Reaching here, a non-main display keeps a new order only if it has at least one item for
        // its own KDS type; an order already stored is updated even if none of its items are for
        // this type. New orders get the current time as creation time, the request time as last
        // modification, and start open.
        if (orderEntityFromDb == null) {
            // new order
            orderEntityFromPos.setCreationDateTime(DateTimeUtil.getCurrentDateTime());
            orderEntityFromPos.setLastModificationRequestDateTime(new Date(kdsOrderRequest.getRequestTimestamp()));
            orderEntityFromPos.setIsClosed(false);
            orderRepository.saveOrUpdate(orderEntityFromPos);

            // A new order is announced only when the screen has a free slot: with a maximum of 8
            // and 8 orders shown, it is saved silently and appears after a later reload frees
            // room.
            if(viewOrderList!=null && viewOrderList.size() < app.getMaxNumOfOrdersToShow()) {
                app.getSoundProvider().playSound(Sound.NEW);
                EventFireHelper.fireRefreshAllOrdersScreenEvent();
            }
        } else {
            // order CHANGED
            orderEntityFromDb.setLastModificationRequestDateTime(new Date(kdsOrderRequest.getRequestTimestamp()));
            // Header fields are overwritten from the POS copy, while items are merged by
            // OrderDiffHelper, which also returns the sounds describing the changes.
            orderEntityFromDb.setReceiptOrder(orderEntityFromPos.getReceiptOrder());
            orderEntityFromDb.setReceiptNumber(orderEntityFromPos.getReceiptNumber());
            orderEntityFromDb.setDate(orderEntityFromPos.getDate());
            orderEntityFromDb.setTime(orderEntityFromPos.getTime());
            orderEntityFromDb.setPosUserUsername(orderEntityFromPos.getPosUserUsername());
            orderEntityFromDb.setPosUserFirstName(orderEntityFromPos.getPosUserFirstName());
            orderEntityFromDb.setPosUserLastName(orderEntityFromPos.getPosUserLastName());
            orderEntityFromDb.setPrintRemark(orderEntityFromPos.getPrintRemark());
            orderEntityFromDb.setState(orderEntityFromPos.getState());

            OrderDiff diffResult = OrderDiffHelper.mergeOrderItems(orderEntityFromDb.getOrderItemEntityList(), orderEntityFromPos.getOrderItemEntityList());

            List<OrderItemEntity> mergedItems = diffResult.getMergedList();
            // The entity's own item list is emptied and refilled rather than replaced, and the
            // saved result is kept because the screen check and event below use it.
            orderEntityFromDb.getOrderItemEntityList().clear();
            orderEntityFromDb.getOrderItemEntityList().addAll(mergedItems);
            orderEntityFromDb = orderRepository.saveOrUpdate(orderEntityFromDb);

            // check if order is currently on screen
            if (OrderDiffHelper.orderIsInList(orderEntityFromDb, viewOrderList)) {
                // play changes
                app.getSoundProvider().playSounds(diffResult.getSounds());
                EventFireHelper.fireRefreshSingleOrderOnScreenEvent(orderEntityFromDb);
            }
            else
            {
                // An order not on screen is brought forward only if the screen has room, as for
                // new orders; otherwise it changes silently.
                if(viewOrderList!=null && viewOrderList.size() < app.getMaxNumOfOrdersToShow()) {
                    // bring on front
                    app.getSoundProvider().playSound(Sound.NEW);
                    EventFireHelper.fireRefreshAllOrdersScreenEvent();
                }
            }
        }
    }

    /**
     * Applies a readiness report from another display to one order, subject to the same existence,
     * timestamp and closed checks as order updates.
     */
    public void handleUpdateMainKdsOrderRequest(UpdateMainKdsOrderRequest updateMainKdsOrderRequest) throws AdeoKDSException {
        // order is ready on slave kds
        OrderEntity orderFromDb = orderRepository.find(updateMainKdsOrderRequest.getOrderIntegrationId());
        if (orderFromDb == null) {
            return;
        }

        // if older than last received receipt
        if (updateMainKdsOrderRequest.getRequestTimestamp() <= orderFromDb.getLastModificationRequestDateTime().getTime()) {
            return;
        }

        // if order is in closed
        if (orderFromDb.getIsClosed())
        {
            return;
        }

        orderFromDb.setLastModificationRequestDateTime(new Date(updateMainKdsOrderRequest.getRequestTimestamp()));
        // order item is ready on slave kds
        for (OrderItemEntity oi : orderFromDb.getOrderItemEntityList()) {
            // Every item whose KDS type matches the sending display's type, ignoring case, is
            // marked READY_ON_SLAVE_KDS; items of other types keep their state.
            if (updateMainKdsOrderRequest.getSendingKdsTypeIntegrationId().equalsIgnoreCase(oi.getKdsTypeIntegrationId())) {
                oi.setOrderItemState(OrderItemState.READY_ON_SLAVE_KDS);
            }
        }
        orderFromDb = orderRepository.saveOrUpdate(orderFromDb);

        // check if order is currently on screen
        if (OrderDiffHelper.orderIsInList(orderFromDb, viewOrderList)) {
            // play changes
            app.getSoundProvider().playSound(Sound.UPDATE);
            EventFireHelper.fireRefreshSingleOrderOnScreenEvent(orderFromDb);
        }
        else
        {
            if(viewOrderList!=null && viewOrderList.size() < app.getMaxNumOfOrdersToShow()) {
                // bring on front
                app.getSoundProvider().playSound(Sound.NEW);
                EventFireHelper.fireRefreshAllOrdersScreenEvent();
            }
        }
    }

    /**
     * Marks a stored, open order as canceled if the request is newer than its last modification.
     * Unlike updates, an order that is not on screen gets no sound and no event.
     */
    public void handleCancelOrderRequest(CancelKdsOrderRequest cancelKdsOrderRequest) throws AdeoKDSException {
        OrderEntity orderFromDb = orderRepository.find(cancelKdsOrderRequest.getCanceledOrderIntegrationId());

        if (orderFromDb == null) {
            return ;
        }

        // if older than last received receipt
        if (cancelKdsOrderRequest.getRequestTimestamp() <= orderFromDb.getLastModificationRequestDateTime().getTime()) {
            return;
        }

        // if order is in closed
        if (orderFromDb.getIsClosed())
        {
            return;
        }

        orderFromDb.setOrderState(OrderState.CANCELED);

        orderFromDb.setLastModificationRequestDateTime(new Date(cancelKdsOrderRequest.getRequestTimestamp()));
        orderFromDb = orderRepository.saveOrUpdate(orderFromDb);
        // check if order is currently on screen
        if (OrderDiffHelper.orderIsInList(orderFromDb, viewOrderList)) {
            // play changes
            app.getSoundProvider().playSound(Sound.CANCEL);
            EventFireHelper.fireRefreshSingleOrderOnScreenEvent(orderFromDb);
        }

    }

    /**
     * The READY sound plays before the lookup, so it sounds even for an unknown id. A found order
     * gets its close time and is closed, and the full refresh fires either way.
     */
    public void orderReady(String orderId) throws AdeoKDSException {
        app.getSoundProvider().playSound(Sound.READY);
        OrderEntity orderFromDb = orderRepository.find(orderId);

        if (orderFromDb != null) {
            orderFromDb.setCloseDateTime(DateTimeUtil.getCurrentDateTime());
            orderFromDb.setIsClosed(true);
            orderRepository.saveOrUpdate(orderFromDb);
        }
        EventFireHelper.fireRefreshAllOrdersScreenEvent();
    }

    /**
     * Reopens the most recently closed order, picked by close date descending with a limit of one,
     * and clears its close time. Returns false when no closed order is found; the full refresh
     * event fires in both cases.
     */
    public boolean undoOrderReady() throws AdeoKDSException {
        OrderEntity orderFromDb;
        boolean result = true;

        // get last closed order
        List<OrderEntity> lastClosedOrderList = orderRepository.find(
                new OrderEntityFilter().setClosed(true), 1, Sort.CLOSED_DATE_DESC);
        if (lastClosedOrderList == null || lastClosedOrderList.isEmpty() || lastClosedOrderList.get(0)==null) {
            // no closed orders
            result = false;
        } else {
            // retrieve last closed order
            orderFromDb = lastClosedOrderList.get(0);

            // remove close date and time and set close(done) flag to false
            orderFromDb.setCloseDateTime(null);
            orderFromDb.setIsClosed(false);

            // save the order
            orderRepository.saveOrUpdate(orderFromDb);
        }
        EventFireHelper.fireRefreshAllOrdersScreenEvent();
        return result;
    }

    /**
     * Loads open orders oldest first, capped at the display maximum, stores them in viewOrderList
     * and returns that same list.
     */
    public List<OrderEntity> reloadOrderListFromDb() {
        OrderEntityFilter orderFilter = new OrderEntityFilter();
        orderFilter.setClosed(false);

        viewOrderList = orderRepository.find(orderFilter, app.getMaxNumOfOrdersToShow(), Sort.CREATION_DATE_ASC);
        return viewOrderList;
    }

    /**
     * Only AdeoKDSException is turned into false; other exceptions from the repository propagate.
     */
    public boolean cleanAllOrders()
    {
        try {
            orderRepository.deleteAll();
        } catch (AdeoKDSException e) {
            return false;
        }
        return true;
    }

    /**
     * Deletes the given orders in one repository call, with the same exception handling as
     * cleanAllOrders.
     */
    public boolean deleteOrder(OrderEntity ...orders)
    {
        try {
            orderRepository.delete(orders);
        } catch (AdeoKDSException e) {
            return false;
        }
        return true;
    }
}
