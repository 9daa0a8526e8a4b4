/*
 * Carries the number of one completed order to order_complete; Gson writes it under the key
 * order_number, and only the constructor sets it, since there is no setter.
 */
package hr.fenmera.adeokds.integration.restful.client.xvisio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of order_complete: the completed order's number, taken from the main KDS's print remark.
 */
public class OrderCompleteRequest {

    @SerializedName("order_number")
    private int orderNumber;

    public OrderCompleteRequest(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getOrderNumber() {
        return orderNumber;
    }
}
