/*
 * Passes every X509TrustManager check to the platform's default trust manager, which the
 * constructor looks up once. Client checks, server checks and the accepted-issuer list all come
 * from that one delegate.
 */
package hr.fenmera.adeokds.util;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server certificate checks for the client-certificate connection: the platform's trusted
 * certificates decide.
 */
public class HttpsTrustManager implements X509TrustManager {

    private final X509TrustManager platformTrustManager;

    public HttpsTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificates.
            factory.init((KeyStore) null);
            // The first manager the factory returns becomes the delegate. Any failure in the
            // lookup, the init or this cast is rethrown as IllegalStateException, so construction
            // either yields a delegate or fails outright.
            platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A chain the platform does not trust throws CertificateException, which makes the TLS
        // handshake fail.
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
