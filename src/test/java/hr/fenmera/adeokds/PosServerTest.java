/*
 * Runs the POS HTTP server on port 8080 and checks how each endpoint's requests are validated,
 * queued and handled on a kitchen KDS and on a main KDS. startServers creates the server service
 * and, when asked, the handler service that takes requests off the application's queue and applies
 * them. Without the handler the queue keeps every accepted request, which lets the last test count
 * them. http sends a body and returns the reply text, and json builds the bodies with Gson from
 * the request models.
 */
package hr.fenmera.adeokds;

import static hr.fenmera.adeokds.KdsTestSupport.KITCHEN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.MAIN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.activate;
import static hr.fenmera.adeokds.KdsTestSupport.http;
import static hr.fenmera.adeokds.KdsTestSupport.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.dao.repository.IOrderRepository;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderItemState;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderState;
import hr.fenmera.adeokds.service.ServerRequestHandlerService;
import hr.fenmera.adeokds.service.ServerService;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The POS server on port 8080, its requests validated, queued and handled. */
@RunWith(RobolectricTestRunner.class)
public class PosServerTest {

    /**
     * Base address of the server that startServers creates.
     */
    private static final String KDS = "http://127.0.0.1:8080";
    private ServiceController<ServerService> server;
    private ServiceController<ServerRequestHandlerService> handler;

    @Before
    public void setUp() {
        KdsTestSupport.recordSounds();
    }

    @After
    public void tearDown() {
        // handler stays null after startServers(false), so it is checked apart from server.
        if (handler != null) {
            handler.destroy();
        }
        if (server != null) {
            server.destroy();
        }
    }

    @Test
    public void kitchenKdsKeepsOnlyItsOwnItemsAndTakesCancels() throws Exception {
        AdeoKDSApplication app = activate(false, true);
        startServers(true);

        assertEquals("OK", http(KDS + "/Ping", null));
        // Item a is for the kitchen and b for the main KDS; the kitchen stores the order with a
        // alone.
        assertEquals("OK", http(KDS + "/UpdateOrder", json(order("1", 1, 1000,
                "a:Soup:1:" + KITCHEN_TYPE, "b:Wine:1:" + MAIN_TYPE))));
        IOrderRepository orders = app.getRepositoryProvider().getOrderRepository();
        OrderEntity stored = orders.find("1");
        assertEquals(1, stored.getOrderItemEntityList().size());
        assertEquals("a", stored.getOrderItemEntityList().get(0).getIntegrationId());

        // The cancel names the order and carries a later timestamp (2000) than the order's 1000.
        http(KDS + "/CancelOrder", "{\"canceledOrderIntegrationId\":\"1\",\"requestTimestamp\":2000}");
        assertEquals(OrderState.CANCELED, orders.find("1").getOrderState());
    }

    @Test
    public void mainKdsKeepsAllItemsAndTakesKitchensReady() throws Exception {
        AdeoKDSApplication app = activate(true, true);
        startServers(true);

        http(KDS + "/UpdateOrder", json(order("1", 1, 1000, "a:Soup:1:" + KITCHEN_TYPE, "b:Wine:1:" + MAIN_TYPE)));
        // A kitchen reports order 1 ready; only the items of its type, here a, become
        // READY_ON_SLAVE_KDS.
        http(KDS + "/UpdateMainKdsOrder", json(new UpdateMainKdsOrderRequest("1", KITCHEN_TYPE)));

        OrderEntity stored = app.getRepositoryProvider().getOrderRepository().find("1");
        assertEquals(2, stored.getOrderItemEntityList().size());
        for (OrderItemEntity item : stored.getOrderItemEntityList()) {
            assertEquals(item.getIntegrationId().equals("a") ? OrderItemState.READY_ON_SLAVE_KDS : OrderItemState.UNCHANGED,
                    item.getOrderItemState());
        }
    }

    @Test
    public void invalidRequestsAreRefusedAndNotQueued() throws Exception {
        AdeoKDSApplication app = activate(true, true);
        startServers(false); // nothing takes requests off the queue
        // The one valid order; each invalid update below is made from it by a single edit, and the
        // rest are written out in full.
        String valid = json(order("1", 1, 1000, "a:Soup:1:" + MAIN_TYPE));

        // In turn: an empty order id, no PosId, no PosIntegrationId, a negative Qty, no item list,
        // an update with only a timestamp, a cancel without the order id, a ready report without
        // the sender or without the order id, an empty body, broken JSON and a JSON array.
        String[][] invalid = {
                {"/UpdateOrder", valid.replace("\"IntegrationId\":\"1\"", "\"IntegrationId\":\"\"")},
                {"/UpdateOrder", valid.replace("\"PosId\":\"pos-1\",", "")},
                {"/UpdateOrder", valid.replace("\"PosIntegrationId\":\"pos-1\",", "")},
                {"/UpdateOrder", valid.replace("\"Qty\":1.0", "\"Qty\":-1.0")},
                {"/UpdateOrder", valid.replaceAll(",?\"kdsOrderItemList\":\\[.*?]", "")},
                {"/UpdateOrder", "{\"requestTimestamp\":1000}"},
                {"/CancelOrder", "{\"requestTimestamp\":1000}"},
                {"/UpdateMainKdsOrder", "{\"orderIntegrationId\":\"1\",\"requestTimestamp\":1000}"},
                {"/UpdateMainKdsOrder", "{\"sendingKdsTypeIntegrationId\":\"t\",\"requestTimestamp\":1000}"},
                {"/UpdateOrder", ""}, {"/CancelOrder", "{"}, {"/UpdateMainKdsOrder", "[]"}};
        for (String[] request : invalid) {
            // Each edit must really change the body, so a pattern that stops matching the JSON
            // fails here instead of sending a valid order.
            assertTrue(request[1], !request[1].equals(valid));
            IOException refused = assertThrows(request[1], IOException.class, () -> http(KDS + request[0], request[1]));
            // HttpURLConnection reports the 400 reply as an IOException whose message carries the
            // code; the queue stays empty, so no refused request reaches a handler.
            assertTrue(refused.getMessage(), refused.getMessage().contains("response code: 400"));
            assertEquals(request[1], 0, app.getRequestQueue().size());
        }

        assertEquals("OK", http(KDS + "/UpdateOrder", valid));
        assertEquals("OK", http(KDS + "/CancelOrder", "{\"canceledOrderIntegrationId\":\"1\",\"requestTimestamp\":2000}"));
        assertEquals("OK", http(KDS + "/UpdateMainKdsOrder", json(new UpdateMainKdsOrderRequest("1", KITCHEN_TYPE))));
        // The three valid requests, one per endpoint, stay queued because no handler runs.
        assertEquals(3, app.getRequestQueue().size());
    }

    private void startServers(boolean handleRequests) {
        server = Robolectric.buildService(ServerService.class).create();
        if (handleRequests) {
            handler = Robolectric.buildService(ServerRequestHandlerService.class).create();
        }
    }

    private static String json(Object request) {
        return new Gson().toJson(request);
    }
}
