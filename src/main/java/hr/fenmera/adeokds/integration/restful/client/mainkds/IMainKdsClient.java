/*
 * Retrofit interface with one POST to /UpdateMainKdsOrder that sends the request as the body and
 * returns the reply as a String.
 */
package hr.fenmera.adeokds.integration.restful.client.mainkds;

import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.model.UpdateMainKdsOrderRequest;

import retrofit.http.Body;
import retrofit.http.POST;

public interface IMainKdsClient {

    @POST("/UpdateMainKdsOrder")
    String updateMainKdsOrder (@Body UpdateMainKdsOrderRequest wsUpdateMainKdsOrderRequest) throws AdeoKDSException;

}
