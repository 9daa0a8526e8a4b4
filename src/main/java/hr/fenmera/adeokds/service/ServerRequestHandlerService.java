/*
 * Drains the application's request queue that KdsServer fills, handing each request to the KDS
 * manager according to its type. The service listens on the event bus between onCreate and
 * onDestroy. Each NewServerRequestEvent starts a drain unless one is already running. On a device
 * that is not the main KDS, update requests are first trimmed to the items of its own KDS type.
 */
package hr.fenmera.adeokds.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.events.NewServerRequestEvent;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.CancelKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.IRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.KdsOrderItem;
import hr.fenmera.adeokds.integration.restful.server.pos.model.UpdateKdsOrderRequest;
import hr.fenmera.adeokds.util.EventBusUtil;
import hr.fenmera.adeokds.util.LoggingUtil;
import hr.fenmera.adeokds.util.StringUtils;

import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;

public class ServerRequestHandlerService extends Service {

    public static String TAG = ServerRequestHandlerService.class.getSimpleName();

    /**
     * Stays true for the length of a drain, so an event arriving meanwhile does not start a second
     * loop. Requests added during the drain are still handled, because the loop re-checks the
     * queue on every pass.
     */
    private boolean handlingRequestsInProgress = false;

    public ServerRequestHandlerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        EventBusUtil.unregister(this);

        super.onDestroy();
    }

    @Subscribe
    public void onEvent(NewServerRequestEvent event) {
        if (!handlingRequestsInProgress) {
            handleRequests();
        }
    }

    private void handleRequests() {

        handlingRequestsInProgress = true;

        while (getApp().getRequestQueue().peek() != null) {

            // poll can still return null if the head was taken between the peek and this call,
            // which is why the null check breaks out of the loop.
            IRequest request = getApp().getRequestQueue().poll();

            if (request == null) {
                break;
            }

            try {
                if (request instanceof UpdateKdsOrderRequest) {
                    UpdateKdsOrderRequest updateKdsOrderRequest = (UpdateKdsOrderRequest) request;
                    if (!getApp().getBasicData().isKdsIsMain()) {
                        // A non-main KDS keeps only the items of its own KDS type
                        for (Iterator<KdsOrderItem> iterator = updateKdsOrderRequest.getKdsOrder().getKdsOrderItemList().iterator(); iterator.hasNext(); ) {
                            KdsOrderItem kdsOrderItem = iterator.next();
                            if (StringUtils.areDifferentOrNull(kdsOrderItem.getKdsTypeIntegrationId(), getApp().getBasicData().getKdsTypeIntegrationId())) {
                                iterator.remove();
                            }
                        }
                    }
                    getApp().getKdsManager().handleUpdateOrderRequest(updateKdsOrderRequest);
                } else if (request instanceof CancelKdsOrderRequest) {
                    getApp().getKdsManager().handleCancelOrderRequest((CancelKdsOrderRequest) request);
                } else if (request instanceof UpdateMainKdsOrderRequest) {
                    getApp().getKdsManager().handleUpdateMainKdsOrderRequest((UpdateMainKdsOrderRequest) request);
                }
            } catch (Exception e) {
                LoggingUtil.e(TAG, e.getMessage(), e);
            }
        }
        handlingRequestsInProgress = false;
    }

    private AdeoKDSApplication getApp() {
        return (AdeoKDSApplication) getApplicationContext();
    }
}
