/*
 * X509 trust manager that trustAllHosts installs as the process-wide default for
 * HttpsURLConnection. Its client and server checks and its list of accepted issuers go to the
 * platform's default X509 trust manager, which is looked up on first use and cached once found.
 * One shared instance is reused, while each trustAllHosts call builds a new TLS SSLContext around
 * it.
 */
package base.utils.network;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private static TrustManager[] trustManagers;
    private static final X509Certificate[] acceptedIssuers = new X509Certificate[] {};
    private static X509TrustManager platformTrustManager;

    /**
     * Synchronized so concurrent first checks build the delegate once. A failed lookup is not
     * cached and is retried on the next call.
     */
    private static synchronized X509TrustManager platformTrustManager() throws CertificateException {
        if (platformTrustManager == null) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted CA
                // certificates.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        platformTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Lookup errors are reported as CertificateException, so a failed setup rejects
                // the chain instead of accepting it.
                throw new CertificateException(e);
            }
            if (platformTrustManager == null)
                throw new CertificateException("No X509TrustManager available");
        }
        return platformTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        platformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // Throws CertificateException for any chain the platform default rejects, which fails the
        // TLS handshake.
        platformTrustManager().checkServerTrusted(chain, authType);
    }

    public boolean allowCertChain(X509Certificate[] chain) {
        return true;
    }

    public boolean allowCertPath(X509Certificate[] certs) {
        return true;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        try {
            return platformTrustManager().getAcceptedIssuers();
        } catch (CertificateException e) {
            // Returns an empty issuer list when no platform delegate can be found.
            return acceptedIssuers;
        }
    }

    public static void trustAllHosts() {
        if (trustManagers == null) {
            // The TrustAllManager instance is created once and reused for every context.
            trustManagers = new TrustManager[] { new TrustAllManager() };
        }

        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and each context gets a new
            // SecureRandom.
            sc.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Replaces the default factory for all later HttpsURLConnection instances in the process
        // that use it, not only Volley's.
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }
}
