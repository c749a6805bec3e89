/*
 * Multipart request used when a Rest call has a MULTIPART map argument. It takes method, URL and
 * listeners from the Rest, sends that Rest's headers, and records the response status and headers
 * for Rest to read back.
 */
package sex.lib.oracle;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.request.SimpleMultiPartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sex.lib.oracle.interfaces.RequestInterface;

class RequestFile extends SimpleMultiPartRequest implements RequestInterface {

    private Rest rest;
    private int status;
    private Map<String, String> headers;

    RequestFile(Rest rest, HashMap<String, Object> fields) {
        super(rest.method, rest.url, rest, rest);
        this.rest = rest;
        // Each File value becomes a file part under its key, by absolute path; every other value
        // becomes a text part via String.valueOf, so a null value is sent as "null".
        for (String key : fields.keySet()) {
            Object item = fields.get(key);
            if (item instanceof File) {
                File file = (File) item;
                this.addFile(key, file.getAbsolutePath());
            } else {
                this.addStringParam(key, String.valueOf(item));
            }

        }
        this.setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.rest.headers;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Captured before parsing so Rest can log the status and pick up a new token from the
        // headers.
        this.status = response.statusCode;
        this.headers = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        return headers;
    }

    @Override
    public Request getRequest() {
        return this;
    }
}
