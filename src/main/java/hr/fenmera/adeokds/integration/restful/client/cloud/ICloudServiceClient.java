/*
 * Declares the cloud endpoints as synchronous Retrofit calls. Each method POSTs its argument as a
 * JSON body to the path in its annotation and returns the decoded response. Android forbids
 * network access on the main thread, so callers must run these calls on a background thread.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud;

import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.CheckForKdsApplicationUpdateRequest;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.CheckForKdsApplicationUpdateResponse;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.CloudParameter;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KDSSyncStartRequest;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KDSSyncSuccessRequest;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KdsActivateResponse;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KdsActivationRequest;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;

public interface ICloudServiceClient {

    @POST("/CheckForKDSApplicationUpdate")
    CheckForKdsApplicationUpdateResponse CheckForKDSApplicationUpdate(@Body CheckForKdsApplicationUpdateRequest checkForKdsApplicationUpdateRequest) throws AdeoKDSException;

    @POST("/ActivateKDS")
    KdsActivateResponse ActivateKDS(@Body KdsActivationRequest kdsActivationRequest) throws AdeoKDSException;

    /**
     * The boolean result is the decoded response body.
     */
    @POST("/KDSSyncSuccess")
    boolean KDSSyncSuccess(@Body KDSSyncSuccessRequest kdsSyncSuccessRequest) throws AdeoKDSException;

    @POST("/KDSSyncStart")
    boolean KDSSyncStart(@Body KDSSyncStartRequest kdsSyncStartRequest) throws AdeoKDSException;

    /**
     * The Gson converter serializes the GUID string itself as the whole request body, so it is
     * sent as a quoted JSON string, and the reply is decoded as a JSON array of CloudParameter.
     */
    @POST("/GetKDSParameters")
    List<CloudParameter> GetKDSParameters(@Body String kdsGuid) throws AdeoKDSException;
}
