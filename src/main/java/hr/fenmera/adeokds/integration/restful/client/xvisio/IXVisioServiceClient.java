/*
 * Retrofit interface with a single POST to /order_complete that sends an OrderCompleteRequest as
 * the body and maps the reply to an OrderCompleteResponse.
 */
package hr.fenmera.adeokds.integration.restful.client.xvisio;

import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.client.xvisio.model.OrderCompleteRequest;
import hr.fenmera.adeokds.integration.restful.client.xvisio.model.OrderCompleteResponse;

import retrofit.http.Body;
import retrofit.http.POST;

public interface IXVisioServiceClient {

    @POST("/order_complete")
    OrderCompleteResponse orderComplete(@Body OrderCompleteRequest request) throws AdeoKDSException;

}
