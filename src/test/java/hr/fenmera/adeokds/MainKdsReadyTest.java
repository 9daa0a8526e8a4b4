/*
 * Tests, on a main display, how a kitchen's ready message changes item states and how the last
 * ready order is undone. setUp activates a main KDS and stores order o1 with a kitchen item, soup,
 * and a main item, cola, at timestamp 1000. The tests send UpdateMainKdsOrderRequest either
 * straight to the KDS manager or through the request queue and ServerRequestHandlerService. They
 * then read item states back from the order repository.
 */
package hr.fenmera.adeokds;

import static hr.fenmera.adeokds.KdsTestSupport.KITCHEN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.MAIN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.events.EventFireHelper;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderItemState;
import hr.fenmera.adeokds.manager.IKdsManager;
import hr.fenmera.adeokds.service.ServerRequestHandlerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** A kitchen's ready reaching the main KDS, and undoing the last ready order. */
@RunWith(RobolectricTestRunner.class)
public class MainKdsReadyTest {

    private AdeoKDSApplication app;
    private IKdsManager kds;

    @Before
    public void mainKdsWithAnOrder() throws Exception {
        // Storing orders can play sounds, and those need the media info that recordSounds
        // supplies.
        KdsTestSupport.recordSounds();
        app = KdsTestSupport.activate(true, true);
        kds = app.getKdsManager();
        kds.handleUpdateOrderRequest(order("o1", 1, 1000, "soup:Soup:1:" + KITCHEN_TYPE, "cola:Cola:1:" + MAIN_TYPE));
    }

    private static UpdateMainKdsOrderRequest ready(String orderId, long timestamp) {
        // The ready names the kitchen's type, so only the order's items of that type are affected.
        UpdateMainKdsOrderRequest request = new UpdateMainKdsOrderRequest(orderId, KITCHEN_TYPE);
        request.setRequestTimestamp(timestamp);
        return request;
    }

    private OrderItemState state(String orderId, String itemId) {
        for (OrderItemEntity item : app.getRepositoryProvider().getOrderRepository().find(orderId).getOrderItemEntityList()) {
            if (item.getIntegrationId().equals(itemId)) {
                return item.getOrderItemState();
            }
        }
        // An unknown item id fails the test instead of returning null.
        throw new AssertionError("no item " + itemId);
    }

    @Test
    public void kitchenReadyMarksThatKitchensItemsReadyOnTheMainKds() {
        // As the POS server does: queue the request and wake the handler service.
        app.getRequestQueue().add(ready("o1", 2000));
        // The service is created before the event so it is there to react. The assertions after
        // destroy rely on the request being handled during fireNewServerRequestEvent.
        ServiceController<ServerRequestHandlerService> handler = Robolectric.buildService(ServerRequestHandlerService.class).create();
        try {
            EventFireHelper.fireNewServerRequestEvent();
        } finally {
            handler.destroy();
        }
        assertEquals(OrderItemState.READY_ON_SLAVE_KDS, state("o1", "soup"));
        assertEquals(OrderItemState.UNCHANGED, state("o1", "cola"));
    }

    @Test
    public void staleClosedOrUnknownOrdersIgnoreAKitchensReady() throws Exception {
        // Timestamp 1000 equals the order's own, so this ready counts as stale and soup stays
        // UNCHANGED; only a strictly newer ready applies.
        kds.handleUpdateMainKdsOrderRequest(ready("o1", 1000));
        assertEquals(OrderItemState.UNCHANGED, state("o1", "soup"));

        // An unknown order id is ignored without an exception.
        kds.handleUpdateMainKdsOrderRequest(ready("unknown", 2000));

        // Once the main KDS has closed o1 itself, even a newer ready at 3000 changes nothing.
        kds.orderReady("o1");
        kds.handleUpdateMainKdsOrderRequest(ready("o1", 3000));
        assertEquals(OrderItemState.UNCHANGED, state("o1", "soup"));
    }

    @Test
    public void undoReopensTheLastReadyOrderOnly() throws Exception {
        // Nothing has been marked ready yet, so undo reports false.
        assertFalse(kds.undoOrderReady());

        kds.handleUpdateOrderRequest(order("o2", 1, 1000, "tea:Tea:1:" + MAIN_TYPE));
        kds.orderReady("o1");
        // The pause gives o2 a later close time than o1, so o2 is clearly the last order marked
        // ready.
        Thread.sleep(5);
        kds.orderReady("o2");
        assertTrue(kds.undoOrderReady());

        OrderEntity o2 = app.getRepositoryProvider().getOrderRepository().find("o2");
        assertFalse(o2.getIsClosed());
        assertNull(o2.getCloseDateTime());
        assertTrue(app.getRepositoryProvider().getOrderRepository().find("o1").getIsClosed());
        // The reopened o2 heads the list reloaded from the database, while o1 stays closed.
        assertEquals("o2", kds.reloadOrderListFromDb().get(0).getIntegrationId());
    }
}
