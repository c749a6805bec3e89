package sex.lib.oracle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import org.junit.Test;

import java.io.IOException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import sex.Api;
import sex.AppTest;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ApiAttributes;

public class TransportTest extends AppTest {

    interface Search extends ApiAttributes {
        @GET(Api.ROUTE + "content/search")
        Rest find(@QUERY("q") String text);
    }

    @Test
    public void aQueryValueReachesTheServerWhole() {
        Rest rest = BaseActivity.oracle(app(), Search.class).find("a b&c=d#e");
        assertEquals("a b&c=d#e", Uri.parse(rest.url).getQueryParameter("q"));
        assertEquals(1, Uri.parse(rest.url).getQueryParameterNames().size());
    }

    @Test
    public void certificatesAndHostNamesAreStillChecked() throws Exception {
        SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
        String store = System.getProperty("javax.net.ssl.trustStore");
        try {
            SSL.nuke();
            try (SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket("api.sampleapp.example", 443)) {
                socket.startHandshake();
                assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("other.example", socket.getSession()));
            }
            // A trust store without the backend's certificate: the backend is not trusted.
            System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
            SSL.nuke();
            assertThrows(IOException.class, () -> {
                try (SSLSocket socket = (SSLSocket) HttpsURLConnection.getDefaultSSLSocketFactory().createSocket("api.sampleapp.example", 443)) {
                    socket.startHandshake();
                }
            });
        } finally {
            System.setProperty("javax.net.ssl.trustStore", store);
            HttpsURLConnection.setDefaultSSLSocketFactory(factory);
            HttpsURLConnection.setDefaultHostnameVerifier(verifier);
        }
    }
}
