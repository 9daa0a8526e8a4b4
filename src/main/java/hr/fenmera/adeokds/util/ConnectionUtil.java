/*
 * Builds networking objects: an SSL socket factory that presents a client certificate from a
 * PKCS12 keystore, and an Apache HTTP client set up for HTTPS on port 443. Both methods catch
 * their failures, log them and return null instead of throwing.
 */
package hr.fenmera.adeokds.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ConnectionUtil {

    private static final String TAG = "ConnectionUtil";

    /**
     * The same password both opens the keystore and unlocks its private key, so the two must
     * match. aPassword must not be null, since toCharArray would throw a NullPointerException that
     * none of the catches below handles. The stream is read by KeyStore.load and is not closed
     * here.
     */
    public static SSLSocketFactory getSSLSocketFactory(String aPassword, InputStream aInputStream) {
        SSLSocketFactory sslFactory = null;
        SSLContext context = null;
        try {
            KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
            clientKeyStore.load(aInputStream, aPassword.toCharArray());

            KeyManagerFactory keyMgrFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyMgrFactory.init(clientKeyStore, aPassword.toCharArray());
            // Server certificates are judged by HttpsTrustManager alone, since this array replaces
            // the platform's default trust managers.
            TrustManager[] trustAllcerts = new TrustManager[]{new HttpsTrustManager()};

            context = SSLContext.getInstance("TLS");
            // Passing null as the random source lets the TLS provider use its default
            // SecureRandom.
            context.init(keyMgrFactory.getKeyManagers(), trustAllcerts, null);

        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException
                | KeyManagementException | UnrecoverableKeyException ex) {
            ex.printStackTrace();
            LoggingUtil.e(TAG, ex);
        }
        // a keystore that could not be read leaves no context, and so no factory
        if (context != null) {
            sslFactory = context.getSocketFactory();
        }
        return sslFactory;
    }

    // HTTP client with an HTTPS scheme that uses the platform's certificate and host name checks
    public static DefaultHttpClient getDefaultHttpClient() {
        try {
            org.apache.http.conn.ssl.SSLSocketFactory sf = org.apache.http.conn.ssl.SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

            SchemeRegistry registry = new SchemeRegistry();
            // Only the https scheme is registered, so requests through this client must use https
            // URLs.
            registry.register(new Scheme("https", sf, 443));

            // The thread-safe connection manager lets one client instance be shared by several
            // threads.
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            LoggingUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

}
