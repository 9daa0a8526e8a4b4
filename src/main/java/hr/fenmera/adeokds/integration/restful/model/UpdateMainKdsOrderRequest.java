/*
 * Request body that names an order and the KDS type sending it, and stamps the moment it was
 * built. The two-argument constructor fills all three fields. The no-argument constructor leaves
 * the timestamp at 0 and both ids null, so callers must fill them through the setters.
 */
package hr.fenmera.adeokds.integration.restful.model;

import hr.fenmera.adeokds.integration.restful.server.pos.model.IRequest;
import hr.fenmera.adeokds.util.DateTimeUtil;

public class UpdateMainKdsOrderRequest implements IRequest {

    private long requestTimestamp;
    private String orderIntegrationId;
    private String sendingKdsTypeIntegrationId;

    public UpdateMainKdsOrderRequest() {

    }

    public UpdateMainKdsOrderRequest(final String orderIntegrationId, final String sendingKdsTypeIntegrationId) {
        // The timestamp is fixed once, when the object is built, and only setRequestTimestamp
        // changes it afterwards.
        this.requestTimestamp = DateTimeUtil.getCurrentDateTime().getTime();
        this.orderIntegrationId = orderIntegrationId;
        this.sendingKdsTypeIntegrationId = sendingKdsTypeIntegrationId;
    }

    public long getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(long requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public String getOrderIntegrationId() {
        return orderIntegrationId;
    }

    public void setOrderIntegrationId(String orderIntegrationId) {
        this.orderIntegrationId = orderIntegrationId;
    }

    public String getSendingKdsTypeIntegrationId() {
        return sendingKdsTypeIntegrationId;
    }

    public void setSendingKdsTypeIntegrationId(String sendingKdsTypeIntegrationId) {
        this.sendingKdsTypeIntegrationId = sendingKdsTypeIntegrationId;
    }
}
