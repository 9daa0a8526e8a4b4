/*
 * Adds headers to every outgoing Retrofit request. JSON Accept and Content-Type are always added,
 * a connection close header only when built with closeConnection true, and Basic authorization
 * only when both a user name and a password are set. Each constructor sets only one of these
 * options, so one instance never both closes connections and authenticates.
 */
package hr.fenmera.adeokds.integration.restful.utils;

import android.util.Base64;

import retrofit.RequestInterceptor;

public class RetrofitRequestInterceptor implements RequestInterceptor {

    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    private String userName;
    private String password;

    private Boolean closeConnection = false;

    public RetrofitRequestInterceptor() {
    }

    public RetrofitRequestInterceptor(Boolean closeConnection) {
        this.closeConnection = closeConnection;
    }

    public RetrofitRequestInterceptor(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void intercept(RequestFacade request) {

        request.addHeader("Accept", CONTENT_TYPE_JSON);
        request.addHeader("Content-Type", CONTENT_TYPE_JSON);

        // closeConnection is a Boolean that a caller may pass as null, and this check keeps it
        // from being unboxed.
        if ((closeConnection != null) && closeConnection) {
            request.addHeader("connection", "close");
        }

        if (userName != null && password != null) {
            request.addHeader("Authorization", encodeCredentialsForBasicAuthorization());
        }
    }

    private String encodeCredentialsForBasicAuthorization() {
        // User name and password are joined with a colon and Base64-encoded without line breaks;
        // getBytes uses the platform default charset.
        final String userAndPassword = userName + ":" + password;
        return "Basic " +
                Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP);
    }
}
