/*
 * Holds the two values of a cancel request: the integration id that picks the stored order and the
 * timestamp sent with it.
 */
package hr.fenmera.adeokds.integration.restful.server.pos.model;

/**
 * Cancels one stored order, found by its integration id. Mapped by field name like the other
 * requests, so the JSON keys are canceledOrderIntegrationId and requestTimestamp.
 */
public class CancelKdsOrderRequest implements IRequest {

    private String canceledOrderIntegrationId;
    /**
     * Because this is a primitive long, a body without requestTimestamp leaves it at the language
     * default of 0, never null.
     */
    private long requestTimestamp;

    public String getCanceledOrderIntegrationId() {
        return canceledOrderIntegrationId;
    }

    public void setCanceledOrderIntegrationId(String canceledOrderIntegrationId) {
        this.canceledOrderIntegrationId = canceledOrderIntegrationId;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }
}
