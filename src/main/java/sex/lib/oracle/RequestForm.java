/*
 * Plain string request used for every Rest call without a MULTIPART map. URL, method, headers,
 * body and content type all come from the Rest that created it, and that Rest is also its success
 * and error listener. It records the HTTP status and response headers so Rest can log them and
 * refresh the stored token.
 */
package sex.lib.oracle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import sex.lib.oracle.interfaces.ApiAttributes;
import sex.lib.oracle.interfaces.RequestInterface;

class RequestForm extends StringRequest implements RequestInterface {

    private Rest rest;
    private Map<String, String> headers;
    private int status;

    RequestForm(Rest rest) {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        // Zero retries and zero backoff multiplier: a slow or failed request is reported once,
        // never resent.
        this.setRetryPolicy(new DefaultRetryPolicy(ApiAttributes.TIMEOUT, ApiAttributes.RETRIES, 0));
        this.setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return this.rest.headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        this.status = response.statusCode;
        this.headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // Takes the status from the error response only when parseNetworkResponse has not already
        // set one; a status code of 0 is ignored.
        if (this.status <= 0) {
            if ((error != null) && (error.networkResponse != null) && (error.networkResponse.statusCode != 0)) {
                this.status = error.networkResponse.statusCode;
            }
        }
        super.deliverError(error);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        // Same backfill as deliverError. Volley calls this before deliverError, so the status is
        // usually already set by the time deliverError checks it.
        if (this.status <= 0) {
            if ((error != null) && (error.networkResponse != null) && (error.networkResponse.statusCode != 0)) {
                this.status = error.networkResponse.statusCode;
            }
        }
        return super.parseNetworkError(error);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Returns null when Rest built no body, as for a GET or a call without a JSON argument;
        // otherwise the text is encoded with the platform's default charset.
        byte[] body = null;
        if (this.rest.body != null) {
            body = this.rest.body.getBytes();
        }
        return body;
    }

    @Override
    public String getBodyContentType() {
        return this.rest.contentType;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return headers;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public Request getRequest() {
        return this;
    }
}
