/*
 * Drives the main KDS with POS order updates and cancels, then checks the stored items, the sounds
 * played and the order cards on the screen. The first test sends orders over HTTP through the
 * running server and request-handler services, and post idles the main looper so the screen takes
 * the refresh; the other tests call the KDS manager directly. stored renders an order's items
 * sorted by id, so one string compares every item's state and quantity. The services and the
 * screen are kept in fields so that tearDown can close whatever a test built.
 */
package hr.fenmera.adeokds;

import static hr.fenmera.adeokds.KdsTestSupport.KITCHEN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.MAIN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.activate;
import static hr.fenmera.adeokds.KdsTestSupport.order;
import static hr.fenmera.adeokds.KdsTestSupport.played;
import static hr.fenmera.adeokds.OrdersScreenTest.card;
import static hr.fenmera.adeokds.OrdersScreenTest.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.google.gson.Gson;

import hr.fenmera.adeokds.activity.OrdersMainKdsActivity;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.dao.repository.IOrderRepository;
import hr.fenmera.adeokds.integration.restful.server.pos.model.CancelKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderItemState;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderState;
import hr.fenmera.adeokds.integration.restful.server.pos.model.UpdateKdsOrderRequest;
import hr.fenmera.adeokds.manager.IKdsManager;
import hr.fenmera.adeokds.service.ServerRequestHandlerService;
import hr.fenmera.adeokds.service.ServerService;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** New, changed and cancelled orders (KdsManager, OrderDiffHelper) on the main KDS's screen. */
@RunWith(RobolectricTestRunner.class)
public class OrderUpdateTest {

    /**
     * Suffix that sends an item to the main KDS's type; the item strings read "id:name:qty" with
     * this suffix added.
     */
    private static final String S = ":" + MAIN_TYPE;
    private List<ShadowMediaPlayer> sounds;
    private ActivityController<OrdersMainKdsActivity> screen;
    private ServiceController<ServerService> server;
    private ServiceController<ServerRequestHandlerService> handler;

    @Before
    public void setUp() {
        // Every test reads the played sounds from this list; played(sounds) gives only those since
        // its last call, which is why each later step expects just its own sounds.
        sounds = KdsTestSupport.recordSounds();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // handler is built only together with server, so this one check covers both.
        if (server != null) {
            handler.destroy();
            server.destroy();
        }
    }

    @Test
    public void posOrderIsShownAndItsChangesMergeItemByItemWithSounds() throws Exception {
        // The two services must exist before post, since each order travels through the server and
        // its request handler before the screen sees it.
        activate(true, true);
        server = Robolectric.buildService(ServerService.class).create();
        handler = Robolectric.buildService(ServerRequestHandlerService.class).create();
        screen = Robolectric.buildActivity(OrdersMainKdsActivity.class).setup();

        // Three new items on one order give a single new-order sound for the whole order, and
        // three rows on card "1".
        post(order("1", 1, 1000, "a:Soup:1" + S, "b:Salad:1" + S, "c:Cake:1" + S));
        assertEquals(List.of(R.raw.new_sound), played(sounds));
        assertEquals(3, items(card(screen.get(), "1")).getCount());

        // Against the stored order: a keeps qty 1 (unchanged), b goes from 1 to 2 (changed, update
        // sound), c is missing (removed, cancel sound) and d is new (stored as UNCHANGED, new
        // sound); the sounds come in that order.
        post(order("1", 1, 2000, "a:Soup:1" + S, "b:Salad:2" + S, "d:Tea:1" + S));
        assertEquals(List.of(R.raw.update_sound, R.raw.cancel_sound, R.raw.new_sound), played(sounds));
        assertEquals("{a=UNCHANGED 1.0, b=CHANGED 2.0, c=REMOVED 1.0, d=UNCHANGED 1.0}", stored("1"));
        // Four rows, because the removed item c stays on the card beside a, b and d.
        assertEquals(4, items(card(screen.get(), "1")).getCount());

        // The same items again with a later timestamp: nothing differs from the stored order and c
        // is already REMOVED, so there is no sound and no state change.
        post(order("1", 1, 3000, "a:Soup:1" + S, "b:Salad:2" + S, "d:Tea:1" + S));
        assertEquals("an item is removed once, with one sound", List.of(), played(sounds));
        assertEquals("{a=UNCHANGED 1.0, b=CHANGED 2.0, c=REMOVED 1.0, d=UNCHANGED 1.0}", stored("1"));

        // c returns with qty 1 and, coming back from REMOVED, counts as CHANGED with the update
        // sound rather than as a new item.
        post(order("1", 1, 4000, "a:Soup:1" + S, "b:Salad:2" + S, "c:Cake:1" + S, "d:Tea:1" + S));
        assertEquals("a removed item that is back is a change", List.of(R.raw.update_sound), played(sounds));
        assertEquals("{a=UNCHANGED 1.0, b=CHANGED 2.0, c=CHANGED 1.0, d=UNCHANGED 1.0}", stored("1"));
    }

    @Test
    public void staleClosedAndOtherKitchensOrdersAreIgnored() throws Exception {
        // A kitchen KDS; its items carry KITCHEN_TYPE, so it keeps them.
        IKdsManager kds = activate(false, true).getKdsManager();
        String k = ":" + KITCHEN_TYPE;
        kds.handleUpdateOrderRequest(order("1", 1, 2000, "a:Soup:1" + k));

        // Same timestamp 2000 as the stored order, so the request counts as stale and qty 5 is not
        // taken.
        kds.handleUpdateOrderRequest(order("1", 1, 2000, "a:Soup:5" + k));
        assertEquals("{a=UNCHANGED 1.0}", stored("1"));
        // orderReady closes the order, and a later timestamp (3000) is then still ignored because
        // the order is closed.
        kds.orderReady("1");
        kds.handleUpdateOrderRequest(order("1", 1, 3000, "a:Soup:5" + k));
        assertEquals("{a=UNCHANGED 1.0}", stored("1"));

        // Order "2" holds only a main-KDS item, so the kitchen KDS keeps nothing of it and stores
        // no order at all.
        kds.handleUpdateOrderRequest(order("2", 1, 1000, "b:Wine:1" + S));
        assertNull(KdsTestSupport.app().getRepositoryProvider().getOrderRepository().find("2"));
    }

    @Test
    public void cancelledOrderIsMarkedOnScreenWithSound() throws Exception {
        IKdsManager kds = activate(true, true).getKdsManager();
        screen = Robolectric.buildActivity(OrdersMainKdsActivity.class).setup();
        // Second argument 0 gives an order whose card hides its ready button, as the assertion
        // below shows; the next line discards the new-order sound.
        kds.handleUpdateOrderRequest(order("1", 0, 1000, "a:Soup:1" + S));
        played(sounds);
        assertEquals(View.GONE, card(screen.get(), "1").findViewById(R.id.order_ready_button).getVisibility());

        // Cancelling sets CANCELED, plays the cancel sound and makes the ready button visible on
        // the cancelled card.
        kds.handleCancelOrderRequest(cancel("1", 2000));
        assertEquals(OrderState.CANCELED, orders().find("1").getOrderState());
        assertEquals(List.of(R.raw.cancel_sound), played(sounds));
        assertEquals(View.VISIBLE, card(screen.get(), "1").findViewById(R.id.order_ready_button).getVisibility());

        // An unknown id is taken without error; order "2" is then closed by orderReady before its
        // cancel arrives, and the cancel leaves it FINALIZED.
        kds.handleCancelOrderRequest(cancel("unknown", 3000));
        kds.handleUpdateOrderRequest(order("2", 1, 1000, "b:Soup:1" + S));
        kds.orderReady("2");
        kds.handleCancelOrderRequest(cancel("2", 3000));
        assertEquals("a closed order stays as it was", OrderState.FINALIZED, orders().find("2").getOrderState());
    }

    /** Posts the order to the POS server, then lets the screen take the refresh events. */
    private static void post(UpdateKdsOrderRequest order) throws Exception {
        // Needs the server and handler services that the test created; the order goes to port 8080
        // as Gson JSON.
        KdsTestSupport.http("http://127.0.0.1:8080/UpdateOrder", new Gson().toJson(order));
        ShadowLooper.idleMainLooper();
    }

    private static CancelKdsOrderRequest cancel(String id, long timestamp) {
        // Builds the request from JSON, the form the server receives, with the cancelled order's
        // id and the request timestamp.
        return new Gson().fromJson(String.format("{\"canceledOrderIntegrationId\":\"%s\",\"requestTimestamp\":%d}", id, timestamp),
                CancelKdsOrderRequest.class);
    }

    private static IOrderRepository orders() {
        return KdsTestSupport.app().getRepositoryProvider().getOrderRepository();
    }

    /** The stored items as "id=STATE qty", by id. */
    private static String stored(String orderId) {
        // TreeMap sorts by item id, so the string does not depend on the repository's item order,
        // e.g. "{a=UNCHANGED 1.0, b=CHANGED 2.0}".
        Map<String, String> items = new TreeMap<>();
        for (OrderItemEntity item : orders().find(orderId).getOrderItemEntityList()) {
            items.put(item.getIntegrationId(), item.getOrderItemState() + " " + item.getQty());
        }
        return items.toString();
    }
}
