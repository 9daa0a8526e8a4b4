/*
 * Robolectric tests of MainActivity in each device state: activated main, activated kitchen,
 * activated but inactive, and not activated. Each test activates as needed through KdsTestSupport
 * and opens the screen with launch(). It reads what was started from shadows of the activity and
 * the application. tearDown runs the screen through destroy, so nothing carries over. Clean-all is
 * checked through its confirmation dialog, pressing each button in turn.
 */
package hr.fenmera.adeokds;

import static hr.fenmera.adeokds.KdsTestSupport.KITCHEN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.activate;
import static hr.fenmera.adeokds.KdsTestSupport.app;
import static hr.fenmera.adeokds.KdsTestSupport.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeokds.activity.ActivationActivity;
import hr.fenmera.adeokds.activity.MainActivity;
import hr.fenmera.adeokds.activity.OrdersActivity;
import hr.fenmera.adeokds.activity.OrdersMainKdsActivity;
import hr.fenmera.adeokds.dialog.MessageDialogFragmentOk;
import hr.fenmera.adeokds.service.ServerRequestHandlerService;
import hr.fenmera.adeokds.service.ServerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, its view-orders button and cleaning all orders. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by launch(); every test launches, so tearDown uses it without a null check.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void setUp() {
        // Screens and orders may play sounds, and recordSounds makes MediaPlayer.create work here.
        KdsTestSupport.recordSounds();
    }

    @After
    public void tearDown() {
        screen.pause().stop().destroy();
    }

    @Test
    public void mainScreenNamesMainKdsStartsServersAndOpensMainKdsOrders() throws Exception {
        activate(true, true);
        MainActivity main = launch();

        // A main display shows its code, MAIN, while a kitchen shows its name, Kitchen, as the
        // next test checks.
        assertEquals("KDS: MAIN", ((TextView) main.findViewById(R.id.kds_name)).getText().toString());
        // Each getNextStartedService call takes the next start in order, so the server must start
        // before the request handler.
        assertEquals(ServerService.class.getName(), started(shadowOf(app()).getNextStartedService()));
        assertEquals(ServerRequestHandlerService.class.getName(), started(shadowOf(app()).getNextStartedService()));
        main.findViewById(R.id.view_orders_button).performClick();
        assertEquals(OrdersMainKdsActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void kitchenScreenShowsItsNameAndOpensKitchenOrders() throws Exception {
        activate(false, true);
        MainActivity main = launch();

        assertEquals("KDS: Kitchen", ((TextView) main.findViewById(R.id.kds_name)).getText().toString());
        main.findViewById(R.id.view_orders_button).performClick();
        assertEquals(OrdersActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
    }

    @Test
    public void inactiveKdsGetsInfoInsteadOfOrders() throws Exception {
        activate(false, false);
        MainActivity main = launch();

        main.findViewById(R.id.view_orders_button).performClick();
        // Runs the posted work so the message fragment is really added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // No orders screen opens for an inactive display.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(MessageDialogFragmentOk.TAG) != null);
        assertEquals(app().getString(R.string.msg_kds_deactivated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After recreation the latest dialog still shows the deactivated message, so it survives a
        // configuration change.
        screen.recreate(); // e.g. the screen turned
        assertEquals(app().getString(R.string.msg_kds_deactivated),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void deviceNotActivatedIsSentToActivation() {
        // There is no activate call, so the device has no database and no parameters.
        MainActivity main = launch();

        // The main screen closes itself and hands over to activation.
        assertTrue(main.isFinishing());
        assertEquals(ActivationActivity.class.getName(), started(shadowOf(main).getNextStartedActivity()));
        // null here means neither server was started.
        assertNull("no servers before activation", shadowOf(app()).getNextStartedService());
    }

    @Test
    public void cleanAllOrdersDeletesThemOnlyAfterConfirm() throws Exception {
        activate(false, true);
        // One finalized order (state 1) and one drafted order (state 0), so clean-all is shown to
        // remove both states.
        app().getKdsManager().handleUpdateOrderRequest(order("1", 1, 1000, "a:Soup:1:" + KITCHEN_TYPE));
        app().getKdsManager().handleUpdateOrderRequest(order("2", 0, 1000, "b:Cake:1:" + KITCHEN_TYPE));
        MainActivity main = launch();

        main.findViewById(R.id.clean_all_order_title).performClick();
        // The negative button leaves both orders in the database.
        clickOnLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, app().getKdsManager().reloadOrderListFromDb().size());

        main.findViewById(R.id.clean_all_order_title).performClick();
        clickOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, app().getKdsManager().reloadOrderListFromDb().size());
        // The order is deleted from the repository too, not just hidden from the list.
        assertNull(app().getRepositoryProvider().getOrderRepository().find("1"));
    }

    private MainActivity launch() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        return screen.get();
    }

    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Package-visible so other tests in this package can press dialog buttons the same way; idling
     * afterwards runs whatever the click posted.
     */
    static void clickOnLatestDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
