/*
 * Builds a Retrofit client for the main KDS on first use, at the IP and port held in the
 * application's basic data, and caches it in a static field. Later calls return the cached client
 * without reading the address again, so a changed IP or port takes effect only in a new process.
 * Gson with JsonTypeAdapterFactory handles the JSON conversion, and a request interceptor is
 * attached here, unlike in the XVisio client.
 */
package hr.fenmera.adeokds.integration.restful.client.mainkds;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.integration.restful.utils.JsonTypeAdapterFactory;
import hr.fenmera.adeokds.integration.restful.utils.RetrofitErrorHandler;
import hr.fenmera.adeokds.integration.restful.utils.RetrofitRequestInterceptor;
import hr.fenmera.adeokds.integration.restful.utils.RetrofitUrlConnectionClient;
import hr.fenmera.adeokds.util.StringUtils;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class MainKdsClient {

    private static IMainKdsClient service;

    private MainKdsClient() {
    }

    public static IMainKdsClient get(Context context) {
        if (service == null) {
            AdeoKDSApplication app = (AdeoKDSApplication)context;
            String mainKdsIP = app.getBasicData().getMainKdsIP();
            String mainKdsPort = app.getBasicData().getMainKdsPort();

            // An address that fails the IPv4 check returns null and leaves the cache empty, so
            // callers must handle null and the next call tries again.
            if (!StringUtils.isValidIPv4Address(mainKdsIP)) {
                return null;
            }

            String API_URL = String.format("http://%s:%s", mainKdsIP, mainKdsPort);
            long connectionTimeout = context.getResources().getInteger(R.integer.cloud_service_connection_timeout);
            long readTimeout = context.getResources().getInteger(R.integer.cloud_service_read_timeout);

            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new JsonTypeAdapterFactory()).create();

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.HEADERS)
                    .setEndpoint(API_URL)
                    .setConverter(new GsonConverter(gson))
                    .setRequestInterceptor(new RetrofitRequestInterceptor(true))
                    .setErrorHandler(new RetrofitErrorHandler())
                    .setClient(new RetrofitUrlConnectionClient(
                            context,
                            API_URL,
                            connectionTimeout,
                            readTimeout))
                    .build();

            // Development builds raise logging from headers only to full request and response
            // logging after the adapter is built.
            if (context.getResources().getBoolean(R.bool.is_dev)) {
                restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
            }

            service = restAdapter.create(IMainKdsClient.class);
        }
        return service;
    }
}
