/*
 * Gson fills status from the reply's status key; nothing else sets it, so it stays null until a
 * reply has been deserialized into this object.
 */
package hr.fenmera.adeokds.integration.restful.client.xvisio.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of order_complete. A status of "success" (any case) means the order was accepted.
 */
public class OrderCompleteResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
