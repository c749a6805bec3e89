/*
 * Builds TLS settings for HttpsURLConnection in two ways. nuke replaces the process-wide default
 * socket factory and hostname verifier with wrappers that pass server checks to the platform's own
 * trust manager and verifier. It returns the new SSLContext, or null if any setup step throws.
 * generate returns a Volley HurlStack that gives each connection it opens its own socket factory
 * and the verifier from getHostnameVerifier. That factory is built from a one-entry keystore and
 * the trust managers made by getWrappedTrustManagers. Errors during per-connection setup are
 * swallowed, so the connection then keeps the settings it was created with.
 */
package sex.lib.oracle;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSL {

    /**
     * The defaults are static, so every HttpsURLConnection created after this call anywhere in the
     * process picks them up, while connections created earlier keep the settings they already had.
     */
    public static SSLContext nuke() {
        try {
            // Server certificates and host names are still checked by the platform's own trust
            // manager and verifier.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store. The first
            // manager it yields is cast to X509TrustManager, so a first manager of another type
            // ends in a ClassCastException, caught below and turned into a null result.
            tmf.init((KeyStore) null);
            final X509TrustManager platform = (X509TrustManager) tmf.getTrustManagers()[0];
            // Captured before the default is replaced further down; reading the default from
            // inside the new verifier would return that verifier itself and recurse without end.
            final HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
            TrustManager[] nuke = new TrustManager[]{new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    platform.checkServerTrusted(x509Certificates, s);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};

            SSLContext sc = SSLContext.getInstance("SSL");
            // No key managers are passed, so this context offers no client certificate of its own.
            sc.init(null, nuke, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String arg0, SSLSession arg1) {
                    return verifier.verify(arg0, arg1);
                }
            });
            return sc;
        } catch (Exception ignored) {
        }
        // Reached after any exception above, such as an unknown algorithm name; defaults already
        // set before the failing step stay set.
        return null;
    }

    /**
     * The context argument is only handed on to getSSLSocketFactory, which runs again for every
     * connection, so a fresh socket factory and verifier are built each time.
     */
    static HurlStack generate(final Context context) {
        return new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection conn = (HttpsURLConnection) super.createConnection(url);
                try {
                    conn.setSSLSocketFactory(getSSLSocketFactory(context));
                    conn.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception ignored) {
                }
                return conn;
            }
        };
    }

    private static SSLSocketFactory getSSLSocketFactory(Context context) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca = cf.generateCertificate(null);
        ((InputStream) null).close();
        //Create a KeyStore containing our trusted CA
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream and null password creates an empty keystore; a KeyStore must
        // be loaded before entries can be set.
        keyStore.load(null, null);
        // After this the store holds exactly one trusted entry, under the alias "ca".
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CA in our KeyStore.
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Initialized from that keystore, the factory's managers anchor trust only in the entries
        // the keystore holds.
        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the context pick its default randomness source.
        sslContext.init(null, wrappedTrustManagers, null);

        return sslContext.getSocketFactory();
    }

    /**
     * Only the first manager of the array is wrapped and any others are dropped; an empty array
     * throws ArrayIndexOutOfBoundsException to the caller.
     */
    private static TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) throws Exception {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        // The issuer list passes straight through from the wrapped manager.
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkServerTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                    }
                }
        };
    }

    private static HostnameVerifier getHostnameVerifier() throws Exception {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify("localhost", session);
            }
        };
    }
}
