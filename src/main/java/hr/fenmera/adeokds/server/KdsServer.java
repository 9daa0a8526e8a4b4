/*
 * Runs an embedded NanoHTTPD server on the application's port and accepts order messages over
 * HTTP. serve picks a handler by the request path. Each handler reads the raw body and turns its
 * JSON into a request object with Gson. It then checks the required fields and, if they pass,
 * appends the object to the application's request queue and fires a new-request event. The orders
 * are processed later by whatever drains that queue, so "OK" means the request was queued, not
 * applied. Any failure while parsing or checking makes the handler return null, which serve turns
 * into a 400 reply.
 */
package hr.fenmera.adeokds.server;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.iki.elonen.NanoHTTPD;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.events.EventFireHelper;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.CancelKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.server.pos.model.KdsOrderItem;
import hr.fenmera.adeokds.integration.restful.server.pos.model.UpdateKdsOrderRequest;
import hr.fenmera.adeokds.integration.restful.utils.JsonTypeAdapterFactory;
import hr.fenmera.adeokds.util.LoggingUtil;
import hr.fenmera.adeokds.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;

public class KdsServer extends NanoHTTPD {

    public static String TAG = KdsServer.class.getSimpleName();
    private AdeoKDSApplication app;
    /**
     * Built with JsonTypeAdapterFactory, so all three request types decode through the same
     * registered adapters.
     */
    private Gson gson;

    public KdsServer(AdeoKDSApplication app) throws IOException {
        super(app.getServerPort());
        this.app = app;
        Log.d(TAG, "Starting server KdsServer on port:" + app.getServerPort());
        gson = new GsonBuilder().registerTypeAdapterFactory(new JsonTypeAdapterFactory()).create();
        // Calling start() inside the constructor means creating the object already binds the port
        // and begins serving. A failed bind surfaces as the constructor's IOException.
        start();
    }

    @Override
    public Response serve(final IHTTPSession session) {

        String body = "";

        // Paths match exactly and case-sensitively. A path not listed here leaves body as the
        // empty string rather than null, so it gets a 200 reply with empty text instead of a 400.
        switch (session.getUri()) {
            case "/Ping":
                body = handlePing();
                break;

            case "/UpdateOrder":
                body = handleUpdateOrder(session);
                break;

            case "/CancelOrder":
                body = handleCancelOrder(session);
                break;

            case "/UpdateMainKdsOrder":
                body = handleUpdateMainKdsOrder(session);
                break;
        }

        // A request that was not taken is refused, so its sender does not count it as delivered.
        if (body == null) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Invalid request");
        }
        // Apart from the empty text of an unknown path, only "OK" from a handler reaches this
        // line, and it is sent as a 200.
        return newFixedLengthResponse(body);
    }

    private String handlePing() {
        return "OK";
    }

    private String handleUpdateOrder(IHTTPSession session) {
        try {

            final HashMap<String, String> map = new HashMap<String, String>();
            // parseBody stores the text of a body that is not form-encoded under "postData". If
            // the body is absent or form-encoded, jsonObj is null, Gson gives null, and a later
            // step throws, so the catch below makes the reply a 400.
            session.parseBody(map);
            String jsonObj = map.get("postData");

            UpdateKdsOrderRequest updateOrderRequest = gson.fromJson(jsonObj, UpdateKdsOrderRequest.class);
            Log.d("Request", jsonObj);
            if (validUpdateKdsOrderRequest(updateOrderRequest)) {
                // The request must be in the queue before the event fires, because the event's
                // subscriber drains the queue and would otherwise find nothing to handle.
                app.getRequestQueue().add(updateOrderRequest);
                EventFireHelper.fireNewServerRequestEvent();
                return "OK";
            }

        } catch (Exception e) {
            // Every exception ends here and makes the method return null: malformed JSON, a null
            // request reaching the validator, or a null item in the list.
            LoggingUtil.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    private String handleCancelOrder(IHTTPSession session) {
        try {

            final HashMap<String, String> map = new HashMap<String, String>();
            session.parseBody(map);
            String jsonObj = map.get("postData");

            CancelKdsOrderRequest cancelKdsOrderRequest = gson.fromJson(jsonObj, CancelKdsOrderRequest.class);
            Log.d("Request", jsonObj);
            if (validCancelKdsOrderRequest(cancelKdsOrderRequest)) {
                app.getRequestQueue().add(cancelKdsOrderRequest);
                EventFireHelper.fireNewServerRequestEvent();
                return "OK";
            }

        } catch (Exception e) {
            LoggingUtil.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    private String handleUpdateMainKdsOrder(IHTTPSession session) {
        try {

            final HashMap<String, String> map = new HashMap<String, String>();
            session.parseBody(map);
            String jsonObj = map.get("postData");

            UpdateMainKdsOrderRequest request = gson.fromJson(jsonObj, UpdateMainKdsOrderRequest.class);
            Log.d("Request", jsonObj);
            if (validUpdateMainKdsOrder(request)) {
                app.getRequestQueue().add(request);
                EventFireHelper.fireNewServerRequestEvent();
                return "OK";
            }

        } catch (Exception e) {
            LoggingUtil.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    private boolean validCancelKdsOrderRequest(CancelKdsOrderRequest request) {
        // The canceled order's integration id is the only required field, and an empty string
        // counts as missing just like null.
        if (StringUtils.isNullOrEmpty(request.getCanceledOrderIntegrationId())) {
            LoggingUtil.e(TAG, new Exception("Invalid canceledOrderIntegrationId"));
            return false;
        }

        return true;
    }

    private boolean validUpdateKdsOrderRequest(UpdateKdsOrderRequest request) {
        // The null checks come first and || short-circuits, so hasNegativeItems only ever sees a
        // non-null item list. For example, an order with integrationId, posId and posIntegrationId
        // set and items of qty 2 and 0 passes, while any item of qty -1 rejects it.
        if (request.getKdsOrder() == null || request.getKdsOrder().getKdsOrderItemList() == null ||
                hasNegativeItems(request) ||
                StringUtils.isNullOrEmpty(request.getKdsOrder().getIntegrationId()) ||
                StringUtils.isNullOrEmpty(request.getKdsOrder().getPosId()) ||
                StringUtils.isNullOrEmpty(request.getKdsOrder().getPosIntegrationId())) {
            LoggingUtil.e(TAG, new Exception("Invalid updateKdsOrderRequest"));
            return false;
        }

        return true;
    }

    private boolean hasNegativeItems(UpdateKdsOrderRequest request) {
        // A null element in the list throws here, and handleUpdateOrder's catch then rejects the
        // whole request.
        for (KdsOrderItem kdsOrderItem : request.getKdsOrder().getKdsOrderItemList()) {
            if (kdsOrderItem.getQty() < 0)
                return true;
        }

        return false;
    }

    private boolean validUpdateMainKdsOrder(UpdateMainKdsOrderRequest request) {
        // Only these two ids are checked; every other field of the request is passed on as Gson
        // parsed it.
        if (StringUtils.isNullOrEmpty(request.getOrderIntegrationId()) ||
                StringUtils.isNullOrEmpty(request.getSendingKdsTypeIntegrationId())) {
            LoggingUtil.e(TAG, new Exception("Invalid UpdateMainKdsOrderRequest"));
            return false;
        }

        return true;
    }
}
