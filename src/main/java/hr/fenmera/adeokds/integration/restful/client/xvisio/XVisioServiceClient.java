/*
 * Builds a Retrofit client on first use for the API URL stored in the application's basic data and
 * caches it in a static field. It follows MainKdsClient but takes the full URL as given, uses the
 * default web service timeouts and sets no request interceptor. Once built, the client keeps its
 * first URL for the life of the process.
 */
package hr.fenmera.adeokds.integration.restful.client.xvisio;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.integration.restful.utils.JsonTypeAdapterFactory;
import hr.fenmera.adeokds.integration.restful.utils.RetrofitErrorHandler;
import hr.fenmera.adeokds.integration.restful.utils.RetrofitUrlConnectionClient;
import hr.fenmera.adeokds.util.StringUtils;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class XVisioServiceClient {

    private static IXVisioServiceClient service;

    private XVisioServiceClient() {
    }

    public static IXVisioServiceClient get(Context context) {
        if (service == null) {
            // The context must be the AdeoKDSApplication instance, otherwise the cast throws
            // ClassCastException.
            AdeoKDSApplication app = (AdeoKDSApplication)context;
            String API_URL = app.getBasicData().getxVisioApiUrl();
            // A null or empty URL returns null without caching, so callers must handle null, and a
            // later call retries once the URL is set.
            if (StringUtils.isNullOrEmpty(API_URL)) {
                return null;
            }

            long connectionTimeout = context.getResources().getInteger(R.integer.default_web_service_connection_timeout);
            long readTimeout = context.getResources().getInteger(R.integer.default_web_service_read_timeout);

            Gson gson = new GsonBuilder().registerTypeAdapterFactory(new JsonTypeAdapterFactory()).create();

            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.HEADERS)
                    .setEndpoint(API_URL)
                    .setConverter(new GsonConverter(gson))
                    .setErrorHandler(new RetrofitErrorHandler())
                    .setClient(new RetrofitUrlConnectionClient(
                            context,
                            API_URL,
                            connectionTimeout,
                            readTimeout))
                    .build();

            // Development builds switch logging from headers only to full after the adapter is
            // built.
            if (context.getResources().getBoolean(R.bool.is_dev)) {
                restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
            }

            service = restAdapter.create(IXVisioServiceClient.class);
        }
        return service;
    }
}
