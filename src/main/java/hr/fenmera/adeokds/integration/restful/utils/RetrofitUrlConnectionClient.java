/*
 * Retrofit HTTP client that opens connections through UrlConnectionClient and then adjusts them.
 * For an HTTPS url it installs an SSL socket factory built from a certificate stored as an Android
 * raw resource. Every connection gets connect and read timeouts, which are given in seconds.
 * Whether HTTPS applies is decided from the url passed to the constructor, not from each request's
 * own url.
 */
package hr.fenmera.adeokds.integration.restful.utils;

import android.content.Context;

import hr.fenmera.adeokds.util.ConnectionUtil;
import hr.fenmera.adeokds.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;

public class RetrofitUrlConnectionClient extends UrlConnectionClient {

    private Context context;
    private String url;

    /**
     * Raw resource id and password of the certificate, set only by the six-argument constructor
     * and read only for HTTPS urls.
     */
    private int certResourceId;
    private String certPassword;

    /**
     * Both timeouts are in seconds and are converted to milliseconds on each connection.
     */
    private long connectionTimeout;
    private long readTimeout;

    public RetrofitUrlConnectionClient(Context context, String url, long connectionTimeout, long readTimeout) {
        this.context = context;
        this.url = url;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    public RetrofitUrlConnectionClient(Context context, String url, long connectionTimeout, long readTimeout, int certResourceId, String certPassword) {
        this.context = context;
        this.url = url;
        this.certResourceId = certResourceId;
        this.certPassword = certPassword;
        this.connectionTimeout = connectionTimeout;
        this.readTimeout = readTimeout;
    }

    @Override protected HttpURLConnection openConnection(Request request) throws IOException {

        HttpURLConnection connection;

        if(StringUtils.isHttpsUrl(url)) {
            // A new resource stream is opened for every connection and handed to ConnectionUtil
            // along with the password to build the socket factory.
            connection = (HttpsURLConnection) super.openConnection(request);

            ( (HttpsURLConnection) connection).setSSLSocketFactory(ConnectionUtil.getSSLSocketFactory(certPassword, context.getResources().openRawResource(certResourceId)));
        } else {
            connection = super.openConnection(request);
        }

        // Seconds become milliseconds narrowed to int, as HttpURLConnection takes them; 30 gives
        // 30000, and 0 means no timeout.
        connection.setConnectTimeout(Long.valueOf(TimeUnit.SECONDS.toMillis(connectionTimeout)).intValue());
        connection.setReadTimeout(Long.valueOf(TimeUnit.SECONDS.toMillis(readTimeout)).intValue());

        return connection;
    }

}
