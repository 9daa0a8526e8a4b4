/*
 * Lazily builds and caches one Retrofit proxy for the cloud REST API. The first call to get reads
 * the endpoint, timeouts, credentials and certificate password from resources. It wires in a Gson
 * converter, a request interceptor, an error handler and an HTTP client that loads the bundled
 * certificate, then creates the ICloudServiceClient proxy. Every later call returns the same proxy
 * and does not use its Context argument.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.integration.restful.utils.JsonTypeAdapterFactory;
import hr.fenmera.adeokds.integration.restful.utils.RetrofitErrorHandler;
import hr.fenmera.adeokds.integration.restful.utils.RetrofitRequestInterceptor;
import hr.fenmera.adeokds.integration.restful.utils.RetrofitUrlConnectionClient;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class CloudServiceClient {
    private static ICloudServiceClient service;

    private CloudServiceClient(){}

    public static ICloudServiceClient get(Context context){
        if(service == null) {
            String endpointUrl = context.getString(R.string.cloud_endpoint);
            long cloudServicecConnectionTimeout = context.getResources().getInteger(R.integer.cloud_service_connection_timeout);
            long cloudServicecReadTimeout = context.getResources().getInteger(R.integer.cloud_service_read_timeout);
            String endpointCertificatePassword = context.getString(R.string.cloud_endpoint_certificate_auth_file_password);

            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new JsonTypeAdapterFactory())
                                         .create();

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.HEADERS)
                    .setEndpoint(endpointUrl)
                    .setConverter(new GsonConverter(gson))
                    .setRequestInterceptor(new RetrofitRequestInterceptor(context.getString(R.string.rest_authentication_username),
                                                                          context.getString(R.string.rest_authentication_password)))
                    .setErrorHandler(new RetrofitErrorHandler())
                    .setClient(new RetrofitUrlConnectionClient(context, endpointUrl, cloudServicecConnectionTimeout, cloudServicecReadTimeout, R.raw.cloud_certificate, endpointCertificatePassword))
                    .build();

            // Development builds switch from header-only logging to full logging, which also
            // writes request and response bodies.
            if(context.getResources().getBoolean(R.bool.is_dev)){
                restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
            }

            // Retrofit turns each annotated method of the interface into a blocking HTTP call
            // through this adapter.
            service =  restAdapter.create(ICloudServiceClient.class);
        }

        return  service;
    }
}
