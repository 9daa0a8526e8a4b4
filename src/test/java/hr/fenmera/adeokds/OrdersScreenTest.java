/*
 * Opens the kitchen and main KDS order screens over orders fed to the KDS manager, and checks the
 * card grid, the item rows, their colours, and the ready and delete actions. launch builds a
 * screen into the screen field and idles the looper once. card finds a card by the order id set as
 * its tag, and item draws one row of a card's list through its adapter; text, background and color
 * then read that row. card and items are package-visible so that OrderUpdateTest reads the main
 * screen the same way. tearDown closes the screen, the server and the stub process that the
 * main-KDS ready test starts.
 */
package hr.fenmera.adeokds;

import static hr.fenmera.adeokds.KdsTestSupport.KITCHEN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.MAIN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.activate;
import static hr.fenmera.adeokds.KdsTestSupport.order;
import static hr.fenmera.adeokds.KdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hr.fenmera.adeokds.activity.OrdersActivity;
import hr.fenmera.adeokds.activity.OrdersMainKdsActivity;
import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.repository.IOrderRepository;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.UpdateKdsOrderRequest;
import hr.fenmera.adeokds.manager.IKdsManager;
import hr.fenmera.adeokds.service.ServerService;
import hr.fenmera.adeokds.util.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The kitchen's and the main KDS's order screens and their ready buttons. */
@RunWith(RobolectricTestRunner.class)
public class OrdersScreenTest {

    /**
     * Item suffixes that route an item to the kitchen or to the main KDS, as in "k1:Soup:2" + K.
     */
    private static final String K = ":" + KITCHEN_TYPE;
    private static final String M = ":" + MAIN_TYPE;
    private ActivityController<? extends Activity> screen;
    private ServiceController<ServerService> server;
    /**
     * The stub process on port 8091 that takes the completed-order calls; only the main-KDS ready
     * test starts it.
     */
    private Process orderStatus;

    @Before
    public void setUp() {
        KdsTestSupport.recordSounds();
    }

    @After
    public void tearDown() throws InterruptedException {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (server != null) {
            server.destroy();
        }
        if (orderStatus != null) {
            // destroy then waitFor, so the stub has exited before the next test starts.
            orderStatus.destroy();
            orderStatus.waitFor();
        }
    }

    @Test
    public void kitchenGridShowsOwnItemsAndReadyClosesOrderAndTellsMainKds() throws Exception {
        // Set before activate, so the basic data that activate loads already has this name type.
        PreferenceUtil.setSharedPreferenceValueCommit(KdsTestSupport.app(), "display_name_type", "2"); // first and last
        AdeoKDSApplication app = activate(false, true); // 4 columns, 2 rows
        // Nine orders for a grid of eight cells; each has one kitchen item and one main-KDS item,
        // and only the kitchen item should show.
        for (int i = 1; i <= 9; i++) {
            app.getKdsManager().handleUpdateOrderRequest(order("" + i, 1, 1000, "k" + i + ":Soup:2" + K, "m" + i + ":Wine:1" + M));
        }
        OrderEntity first = orders().find("1");
        // Created 150 s ago, which is 2 whole minutes and a half, so the waiting-time text starts
        // with "2m ".
        first.setCreationDateTime(new Date(System.currentTimeMillis() - 150_000));
        orders().saveOrUpdate(first);
        server = Robolectric.buildService(ServerService.class).create(); // the main KDS's address is this one
        Activity kitchen = launch(OrdersActivity.class);

        // The grid holds one view per row, and that view's first child holds the row's cards: two
        // rows of four, eight cards for nine orders.
        ViewGroup grid = kitchen.findViewById(R.id.orders_table_layout);
        assertEquals(2, grid.getChildCount());
        for (int row = 0; row < 2; row++) {
            assertEquals(4, ((ViewGroup) ((ViewGroup) grid.getChildAt(row)).getChildAt(0)).getChildCount());
        }
        View card = card(kitchen, "1");
        // Order "1" fills the first cell of the first row.
        assertEquals(card, ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildAt(0));
        assertEquals("Ana Horvat ", text(card, R.id.order_pos_user_full_name));
        assertTrue(text(card, R.id.order_waiting_time_text_view).startsWith("2m "));
        // Only the kitchen's Soup is listed, since Wine carries the main KDS's type; its quantity
        // 2 shows as "2x".
        assertEquals(1, items(card).getCount());
        assertEquals("Soup", text(item(card, 0), R.id.order_item_name));
        assertEquals("2x", text(item(card, 0), R.id.order_item_qty));

        // Ready closes the order in the repository, takes its card off the grid and queues a ready
        // request for the main KDS; waitFor polls because that request may reach the queue after
        // the click returns.
        card.findViewById(R.id.order_ready_button).performClick();
        assertTrue(orders().find("1").getIsClosed());
        assertNull(card(kitchen, "1"));
        waitFor(() -> !app.getRequestQueue().isEmpty());
        UpdateMainKdsOrderRequest ready = (UpdateMainKdsOrderRequest) app.getRequestQueue().poll();
        // The request names the order and gives the kitchen's type as the sender.
        assertEquals("1", ready.getOrderIntegrationId());
        assertEquals(KITCHEN_TYPE, ready.getSendingKdsTypeIntegrationId());
    }

    @Test
    public void kitchenCardsShowOrderStatesAndDeleteDraftedOnlyAfterConfirm() throws Exception {
        IKdsManager kds = activate(false, true).getKdsManager();
        // Order "1" changes from qty 1 to 3 at a later timestamp, so its item gets the edit colour
        // and "3x"; order "2" (second argument 2) draws its item in the deleted colour; order "3"
        // (second argument 0) has no ready button and no item colour.
        kds.handleUpdateOrderRequest(order("1", 1, 1000, "a:Soup:1" + K));
        kds.handleUpdateOrderRequest(order("1", 1, 2000, "a:Soup:3" + K));
        kds.handleUpdateOrderRequest(order("2", 2, 1000, "b:Cake:1" + K));
        kds.handleUpdateOrderRequest(order("3", 0, 1000, "c:Tea:1" + K));
        Activity kitchen = launch(OrdersActivity.class);

        assertEquals(View.VISIBLE, card(kitchen, "1").findViewById(R.id.order_ready_button).getVisibility());
        assertEquals(color(R.color.orderitem_edit), background(item(card(kitchen, "1"), 0)));
        assertEquals("3x", text(item(card(kitchen, "1"), 0), R.id.order_item_qty));
        assertEquals(View.VISIBLE, card(kitchen, "2").findViewById(R.id.order_ready_button).getVisibility());
        assertEquals(color(R.color.orderitem_deleted), background(item(card(kitchen, "2"), 0)));
        assertEquals(View.GONE, card(kitchen, "3").findViewById(R.id.order_ready_button).getVisibility());
        assertEquals(0, background(item(card(kitchen, "3"), 0)));
        // performLongClick returns false for order "1", because its card takes no long click.
        assertTrue("only a drafted order is deleted", !card(kitchen, "1").performLongClick());

        // The long click opens a confirm dialog: NEGATIVE keeps the order, while POSITIVE deletes
        // it from the repository and removes its card from the grid.
        card(kitchen, "3").performLongClick();
        MainScreenTest.clickOnLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(orders().find("3"));
        card(kitchen, "3").performLongClick();
        MainScreenTest.clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(orders().find("3"));
        assertNull(card(kitchen, "3"));
    }

    @Test
    public void mainKdsShowsAllItemsAndReadySendsOrderComplete() throws Exception {
        // Stub on port 8091 that records completed orders; ordersCompleted reads them back from
        // its /orders.
        orderStatus = KdsTestSupport.startStub("ordermanager/order_manager.py", 8091);
        IKdsManager kds = activate(true, true).getKdsManager();
        kds.handleUpdateOrderRequest(order("1", 1, 1000, "a:Soup:1" + K, "b:Wine:1" + M));
        // The kitchen reports order "1" ready, so the kitchen item a gets the ready colour while
        // the main KDS's own item b has none.
        kds.handleUpdateMainKdsOrderRequest(new UpdateMainKdsOrderRequest("1", KITCHEN_TYPE));
        Activity main = launch(OrdersMainKdsActivity.class);

        View card = card(main, "1");
        assertEquals(2, items(card).getCount());
        assertEquals(color(R.color.orderitem_ready), background(item(card, 0)));
        assertEquals(0, background(item(card, 1)));

        // Ready on the main KDS closes the order, drops its card and sends the completed order to
        // the stub; the last check polls until the stub's record shows it.
        card.findViewById(R.id.order_ready_button).performClick();
        assertTrue(orders().find("1").getIsClosed());
        assertNull(card(main, "1"));
        waitFor(() -> ordersCompleted().contains("\"order_number\": 42"));
    }

    @Test
    public void replacedCardsAndClosedScreensStopTheirWaitingTimes() throws Exception {
        IKdsManager kds = activate(true, true).getKdsManager();
        kds.handleUpdateOrderRequest(order("1", 1, 1000, "a:Soup:1" + M));
        // Both screen types at once, built directly rather than through launch, so the screen
        // field stays null and tearDown leaves them alone.
        List<ActivityController<? extends Activity>> screens = List.of(
                Robolectric.buildActivity(OrdersActivity.class).setup(), Robolectric.buildActivity(OrdersMainKdsActivity.class).setup());
        List<TextView> stopped = new ArrayList<>();
        // The waiting-time views of the cards shown first; after the update each screen draws a
        // new card, and that card's view is collected too.
        screens.forEach(shown -> stopped.add(card(shown.get(), "1").findViewById(R.id.order_waiting_time_text_view)));
        kds.handleUpdateOrderRequest(order("1", 1, 2000, "a:Soup:1" + M)); // each screen replaces the card
        for (ActivityController<? extends Activity> shown : screens) {
            stopped.add(card(shown.get(), "1").findViewById(R.id.order_waiting_time_text_view));
            // Destroyed here, so every view kept in stopped now belongs to a replaced card or a
            // closed screen.
            shown.pause().stop().destroy();
        }

        // The text is cleared and 30 s of main-looper time run; any tick still scheduled would
        // write a waiting time back, so empty text shows that every tick stopped.
        stopped.forEach(waitingTime -> waitingTime.setText(""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        for (TextView waitingTime : stopped) {
            assertEquals("", waitingTime.getText().toString());
        }
    }

    @Test
    public void anOrderWithoutACardRedrawsTheFullGrid() throws Exception {
        // Eight drafted orders (second argument 0) fill the four-by-two grid exactly.
        IKdsManager kds = activate(true, true).getKdsManager(); // 4 columns, 2 rows
        for (int i = 1; i <= 8; i++) {
            kds.handleUpdateOrderRequest(order("" + i, 0, 1000, "a" + i + ":Tea:1" + M));
        }
        Activity main = launch(OrdersMainKdsActivity.class);
        // Deletes order "8" through the confirm dialog, which frees the last cell.
        card(main, "8").performLongClick();
        MainScreenTest.clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // Sent again, the order gets no card on the full screen, and then a change to it has none to replace.
        kds.handleUpdateOrderRequest(order("8", 0, 2000, "a8:Tea:1" + M));
        kds.handleUpdateOrderRequest(order("8", 0, 3000, "a8:Tea:2" + M));

        // Row 0 keeps its four cards and order "8" lands in the last cell, row 1 position 3, which
        // a full redraw from the stored orders gives.
        ViewGroup grid = main.findViewById(R.id.orders_table_layout);
        assertEquals(4, ((ViewGroup) ((ViewGroup) grid.getChildAt(0)).getChildAt(0)).getChildCount());
        assertEquals(card(main, "8"), ((ViewGroup) ((ViewGroup) grid.getChildAt(1)).getChildAt(0)).getChildAt(3));
    }

    @Test
    public void recycledItemRowsShowOnlyTheirOwnNoteAndColours() throws Exception {
        IKdsManager kds = activate(true, true).getKdsManager();
        // Two updates: qty 1 then 2 for item a at later timestamps, so a ends CHANGED with its
        // note; b stays UNCHANGED and has no note.
        for (int qty = 1; qty <= 2; qty++) {
            UpdateKdsOrderRequest request = order("1", 1, 1000 * qty, "a:Soup:" + qty + M, "b:Cake:1" + M);
            request.getKdsOrder().getKdsOrderItemList().get(0).setNote("no salt");
            kds.handleUpdateOrderRequest(request); // a changed, with a note; b unchanged, without
        }
        for (Class<? extends Activity> type : List.of(OrdersActivity.class, OrdersMainKdsActivity.class)) {
            ListView list = card(launch(type), "1").findViewById(R.id.list_view_order_item_row);
            // Draws row 1 (b) into the view made for row 0 (a), as a ListView reuses rows; the
            // checks show that a's note, background and text colour don't carry over.
            View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
            assertEquals("Cake", text(row, R.id.order_item_name));
            assertEquals("", text(row, R.id.order_item_note));
            assertEquals(0, background(row));
            assertEquals(color(R.color.order_text), ((TextView) row.findViewById(R.id.order_item_name)).getCurrentTextColor());
            // launch stored this screen in the field; it is closed and cleared here so that
            // neither the next launch nor tearDown closes it a second time.
            screen.pause().stop().destroy();
            screen = null;
        }
    }

    private Activity launch(Class<? extends Activity> activity) {
        screen = Robolectric.buildActivity(activity).setup();
        ShadowLooper.idleMainLooper(); // the cards' first waiting-time tick
        return screen.get();
    }

    static View card(Activity screen, String orderId) {
        // Cards carry their order id as their tag; the result is null when the order has no card
        // on this screen.
        return screen.findViewById(R.id.orders_table_layout).findViewWithTag(orderId);
    }

    static Adapter items(View card) {
        return ((ListView) card.findViewById(R.id.list_view_order_item_row)).getAdapter();
    }

    /** The item's row as the card's list draws it. */
    private static View item(View card, int position) {
        ListView list = card.findViewById(R.id.list_view_order_item_row);
        // A null convertView makes the adapter build a fresh row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The item row's background colour, 0 for none. */
    private static int background(View row) {
        Drawable background = row.findViewById(R.id.order_item_relative_layout).getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    private static int color(int id) {
        return ContextCompat.getColor(KdsTestSupport.app(), id);
    }

    private static IOrderRepository orders() {
        return KdsTestSupport.app().getRepositoryProvider().getOrderRepository();
    }

    private static String ordersCompleted() {
        try {
            // The stub may not answer yet, and an error counts as no completed orders, so waitFor
            // keeps polling instead of failing.
            return KdsTestSupport.http("http://127.0.0.1:8091/orders", null);
        } catch (Exception notYet) {
            return "";
        }
    }
}
