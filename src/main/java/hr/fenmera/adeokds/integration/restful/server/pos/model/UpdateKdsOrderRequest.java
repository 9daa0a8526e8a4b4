/*
 * Request body that wraps a whole KdsOrder with a long timestamp. Unlike
 * UpdateMainKdsOrderRequest, nothing here sets the timestamp itself, so it stays 0 until
 * setRequestTimestamp is called.
 */
package hr.fenmera.adeokds.integration.restful.server.pos.model;

public class UpdateKdsOrderRequest implements IRequest {

    private KdsOrder kdsOrder;
    private long requestTimestamp;

    public KdsOrder getKdsOrder() {
        return kdsOrder;
    }

    public void setKdsOrder(KdsOrder kdsOrder) {
        this.kdsOrder = kdsOrder;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }
}
