/*
 * Static shortcuts that post each event type to the default EventBus instance, one method per
 * event, so callers neither build events nor reach for the bus themselves.
 */
package hr.fenmera.adeokds.events;

import hr.fenmera.adeokds.dao.generated.OrderEntity;

import org.greenrobot.eventbus.EventBus;

public class EventFireHelper {

    public static void fireAutoUpdateFinishedEvent(String updateFilePath){
        EventBus.getDefault().post(new AutoUpdateFinishedEvent(updateFilePath));
    }

    public static void fireNewServerRequestEvent(){
        EventBus.getDefault().post(new NewServerRequestEvent());
    }

    public static void fireRefreshAllOrdersScreenEvent(){
        EventBus.getDefault().post(new RefreshAllOrdersScreenEvent());
    }

    /**
     * The order object is handed to subscribers as it is.
     */
    public static void fireRefreshSingleOrderOnScreenEvent(OrderEntity order){
        EventBus.getDefault().post(new RefreshSingleOrderOnScreenEvent(order));
    }

    public static void fireKdsDeactivatedEvent(){
        EventBus.getDefault().post(new KdsDeactivatedEvent());
    }

    public static void fireSyncFinishedEvent(){
        EventBus.getDefault().post(new SyncFinishedEvent());
    }
}
