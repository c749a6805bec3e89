/*
 * Contract for a request wrapper: a settable int status, the wrapped Volley Request and a map of
 * response headers.
 */
package sex.lib.oracle.interfaces;

import com.android.volley.Request;

import java.util.Map;

public interface RequestInterface {
    int getStatus();
    void setStatus(int status);
    Request getRequest();
    Map<String, String> getResponseHeaders();
}
