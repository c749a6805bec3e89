/*
 * Builds, sends and interprets one HTTP call described by an annotated API method. connect checks
 * connectivity and stores the callback, annotations and argument map. createRequest then derives
 * the method and path, fills placeholders and the query string, picks JSON or form content,
 * chooses a multipart or plain request, and computes body and headers before queueing it on the
 * shared Instance. Both request types read this object's package fields and report to onResponse
 * or onErrorResponse. Those pass every body through compileError, so a failure or logout status
 * reaches the callback as an error.
 */
package sex.lib.oracle;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import sex.Application;
import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.model.AppError;
import sex.lib.oracle.interfaces.ApiAttributes;
import sex.lib.oracle.interfaces.RequestInterface;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.util.PrinterTool;

public class Rest implements Response.Listener<String>, Response.ErrorListener {

    public final static Gson GSON = Application.GSON;

    /**
     * Set only once connect gets past the connectivity check; it stays null otherwise.
     */
    public ResultInterface callBack;
    /**
     * method, url, body, contentType and headers are package-private because RequestForm and
     * RequestFile read them; createRequest fills them.
     */
    int method;
    private final Context context;
    String url;
    String body;
    String contentType;
    Map<String, String> params;
    Map<String, String> headers;
    private Request request;
    private Annotation[] annotations;
    private RequestInterface requestForm;
    private HashMap<Binder.BinderObject, Annotation[]> data;

    public Rest(Context context) {
        this.context = context;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void connect(ResultInterface callBack, Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> data) {

        // When offline, the callback gets only onConnection: no fields are stored and nothing is
        // queued, so isCanceled keeps returning true.
        if (!Rest.isConnected(context)) {
            if (callBack != null) {
                callBack.onConnection();
            }
            return;
        }

        this.annotations = annotations;
        this.callBack = callBack;
        this.data = data;

        if (callBack != null) {
            callBack.onBefore();
        }

        this.request = this.createRequest().getRequest();
        Instance.getInstance(context).add(request);
    }

    private RequestInterface createRequest() {
        // Defaults to GET with an empty path. The first POST, PUT, GET or DELETE annotation found
        // sets both the method and the path, and any later one is ignored.
        StringBuilder stringBuilder = new StringBuilder();
        this.method = Request.Method.GET;
        String type = "GET";
        loop:
        for (Annotation annotation : annotations) {
            if (annotation instanceof ApiAttributes.POST) {
                method = Request.Method.POST;
                type = "POST";
                stringBuilder.append((((ApiAttributes.POST) annotation).value()));
                break loop;
            } else if (annotation instanceof ApiAttributes.PUT) {
                method = Request.Method.PUT;
                type = "PUT";
                stringBuilder.append((((ApiAttributes.PUT) annotation).value()));
                break loop;
            } else if (annotation instanceof ApiAttributes.GET) {
                method = Request.Method.GET;
                stringBuilder.append((((ApiAttributes.GET) annotation).value()));
                break loop;
            } else if (annotation instanceof ApiAttributes.DELETE) {
                method = Request.Method.DELETE;
                type = "DELETE";
                stringBuilder.append((((ApiAttributes.DELETE) annotation).value()));
                break loop;
            }
        }

        checkReplacement(stringBuilder, data);

        checkQuery(stringBuilder, data);

        this.contentType = setContent(data, method, annotations);

        this.url = setUrl(stringBuilder.toString());

        // url and method must be set before this, because both request constructors pass
        // rest.method and rest.url to their superclass. body and headers are only read later, when
        // Volley asks the request for them.
        this.requestForm = createRequest(data);

        this.body = setBody(data, method);

        this.params = setParams(data);

        this.headers = setHeaders();

        String m = "connect[" + type + "]";
        String u = "(" + this.url + ") ";
        if (this.body != null) {
            u += this.body;
        }
        // the auth token is kept out of the log
        Map<String, String> loggedHeaders = new HashMap<>(this.headers);
        loggedHeaders.remove("Authorization");
        String h = this.contentType + " (" + GSON.toJson(loggedHeaders) + ")";
        PrinterTool.print(m, u);
        PrinterTool.print("header", h);

        return this.requestForm;
    }

    private String setUrl(String url) {
        if(!url.startsWith("http")){
            url = "https://"+url;
        }
        return url;
    }

    private RequestInterface createRequest(HashMap<Binder.BinderObject, Annotation[]> data) {
        RequestInterface request = null;

        // The first argument annotated MULTIPART whose value is a HashMap makes the call
        // multipart; when there are several, HashMap order decides which wins. A MULTIPART
        // argument that is not a HashMap is ignored.
        loop:
        for (Binder.BinderObject q : data.keySet()) {
            for (Annotation i : data.get(q)) {
                if ((i != null) && (q != null) && (q.getObject() != null)) {
                    if (i instanceof ApiAttributes.MULTIPART) {
                        if (q.getObject() instanceof HashMap) {
                            request = new RequestFile(this, (HashMap<String, Object>) q.getObject());
                            break loop;
                        }
                    }
                }
            }

        }
        if (request == null) {
            request = new RequestForm(this);
        }
        return request;
    }

    /**
     * Entries are joined with "&" and appended after "?", each value URL-encoded. For example,
     * QUERY("page") with 2 gives "?page=2". Map entries follow HashMap order, and a null map value
     * is written as "null".
     */
    private static void checkQuery(StringBuilder stringBuilder, HashMap<Binder.BinderObject, Annotation[]> data) {
        StringBuilder query = new StringBuilder();
        for (Binder.BinderObject q  : data.keySet()) {
            for (Annotation i : data.get(q)) {
                if ((i != null) && (q != null) && (q.getObject() != null)) {
                    // A QUERYMAP argument that is not a HashMap fails both tests and adds nothing.
                    if ((q.getObject() instanceof HashMap) && (i instanceof ApiAttributes.QUERYMAP)) {
                        for (Object key : ((HashMap) q.getObject()).keySet()) {
                            if (query.length() != 0) {
                                query.append("&");
                            }
                            query.append(key).append("=").append(Uri.encode(String.valueOf(((HashMap) q.getObject()).get(key))));
                        }
                    } else if (i instanceof ApiAttributes.QUERY) {
                        if (query.length() != 0) {
                            query.append("&");
                        }
                        query.append(((ApiAttributes.QUERY) i).value()).append("=").append(Uri.encode(String.valueOf(q.getObject())));
                    }
                }
            }
        }

        if (query.length() > 0) {
            stringBuilder.append("?").append(query);
        }
    }

    /**
     * The loop only runs while a literal "{}" occurs, so a path whose only placeholders are named,
     * such as "{id}", is left unchanged.
     */
    private static void checkReplacement(StringBuilder stringBuilder, HashMap<Binder.BinderObject, Annotation[]> data) {
        HashMap<Binder.BinderObject, Annotation[]> remaining = new HashMap<>(data);
        int loopStop = 0;
        // Each pass walks the arguments by parameter position, and every REPLACE argument not yet
        // used overwrites the text from the first "{" through the first "}". For
        // "users/{}/posts/{}" with "7" at position 0 and "3" at position 1, this yields
        // "users/7/posts/3". The value is cast to String, so any other type throws
        // ClassCastException.
        while (stringBuilder.toString().contains("{}")) {
            ArrayList<Binder.BinderObject> keys = new ArrayList<>(data.keySet());
            Collections.sort(keys, new Comparator<Binder.BinderObject>() {
                @Override
                public int compare(Binder.BinderObject lhs, Binder.BinderObject rhs) {
                    return Integer.compare(lhs.getPosition(), rhs.getPosition());
                }
            });

            for (Binder.BinderObject q : keys) {
                if (remaining.containsKey(q)) {
                    for (Annotation i : data.get(q)) {
                        if ((i != null) && (i instanceof ApiAttributes.REPLACE)) {
                            stringBuilder.replace(stringBuilder.indexOf("{"), stringBuilder.indexOf("}") + 1, (String) q.getObject());
                            remaining.remove(q);
                        }
                    }
                }
            }

            // After the first pass no REPLACE argument remains, so later passes change nothing;
            // this cap ends the loop after the twelfth pass when placeholders outnumber REPLACE
            // arguments.
            if (loopStop++ > 10) {
                break;
            }
        }
    }

    private Map<String, String> setParams(HashMap<Binder.BinderObject, Annotation[]> data) {
        // Without a FORM HashMap argument the result is an empty immutable map; otherwise the
        // first such map found is copied, with its keys cast to String.
        Map<String, String> params = Collections.emptyMap();
        loop:
        for (Binder.BinderObject q : data.keySet()) {
            for (Annotation i : data.get(q)) {
                if ((i != null) && (q != null) && (q.getObject() != null)) {
                    if (i instanceof ApiAttributes.FORM) {
                        if (q.getObject() instanceof HashMap) {
                            params = new HashMap<>();
                            HashMap<Object, String> hashMap = (HashMap<Object, String>) q.getObject();
                            for (Object key : hashMap.keySet()) {
                                params.put((String) key, hashMap.get(key));
                            }
                            break loop;
                        }
                    }
                }
            }
        }

        return params;
    }

    private Map<String, String> setHeaders() {
        Map<String, String> params = new HashMap<>();

        // The stored token is sent as is in the Authorization header; a null token leaves the
        // header out.
        String token = UserInstance.getToken(context);
        if (token != null) {
            params.put("Authorization", token);
        }

        params.put("APP-CONFIG-KEY","YOUR_APP_CONFIG_KEY");

        return params;
    }

    private String setBody(HashMap<Binder.BinderObject, Annotation[]> data, int method) {
        String json = null;
        // A GET never gets a body. For other methods the first JSON-annotated argument is
        // serialized with the shared Gson; if that throws, the search moves on to the next JSON
        // argument, and with none the body is null.
        if (method != Request.Method.GET) {
            loop:
            for (Binder.BinderObject q : data.keySet()) {
                for (Annotation i : data.get(q)) {
                    if ((i != null) && (i instanceof ApiAttributes.JSON) ) {
                        try {
                            json = GSON.toJson(q.getObject());
                            break loop;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return json;
    }

    private void checkHeaders() {

        // Response headers exist only when parseNetworkResponse ran; an Authorization header there
        // replaces the stored token for later calls.
        if (this.requestForm.getResponseHeaders() != null) {
            String token = this.requestForm.getResponseHeaders().get("Authorization");
            if (token != null) {
                UserInstance.setToken(context, token);
            }
        }
    }

    private String setContent(HashMap<Binder.BinderObject, Annotation[]> data, int method, Annotation[] annotations) {
        String content = "application/x-www-form-urlencoded; charset=UTF-8";

        // The label is on the if block, so break loop ends the whole check at the first JSON
        // match. Non-GET calls switch to JSON when an argument has JSON or the method has
        // JSONHEADER; a GET always stays form-encoded.
        loop:
        if ((method != Request.Method.GET) && (data != null)) {
            for (Binder.BinderObject q : data.keySet()) {
                Annotation[] parameterAnnotations = data.get(q);
                if (parameterAnnotations != null) {
                    for (Annotation i : parameterAnnotations) {
                        if ((i != null) && (i instanceof ApiAttributes.JSON)) {
                            content = "application/json; charset=UTF-8";
                            break loop;
                        }
                    }
                }
            }

            if (annotations != null) {
                for (Annotation i : annotations) {
                    if ((i != null) && (i instanceof ApiAttributes.JSONHEADER)) {
                        content = "application/json; charset=UTF-8";
                        break loop;
                    }
                }
            }

        }
        return content;
    }

    @Override
    public void onResponse(String response) {
        // A 2xx body can still carry a failure or logout status; compileError then reports it, and
        // onResult and the header check are skipped.
        boolean error = compileError(response, false);
        if (error) {
            return;
        }
        checkHeaders();
        String m = "onResponse";
        String u = "(" + this.requestForm.getStatus() + ")" + " " + response;
        PrinterTool.print(m, u);

        if (this.callBack != null) {
            // An exception thrown by onResult is turned into onError(null), so a crash in the
            // callback's own handling still ends in an error call.
            try {
                this.callBack.onResult(response);
            } catch (Throwable e) {
                e.printStackTrace();
                this.callBack.onError(null);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String response = null;
        // Prefers the raw error body, decoded with the platform default charset, and falls back to
        // the exception message. The status is backfilled only when the request has none yet and
        // the code is non-zero.
        if ((error != null) && (error.networkResponse != null) && (error.networkResponse.data != null)) {
            response = new String(error.networkResponse.data);
            if (this.requestForm.getStatus() <= 0) {
                if (error.networkResponse.statusCode != 0) {
                    this.requestForm.setStatus(error.networkResponse.statusCode);
                }
            }
        } else if ((error != null) && (error.getMessage() != null)) {
            response = error.getMessage();
        }
        compileError(response, true);
    }

    private boolean compileError(String response, boolean onError) {
        // With no callback there is nobody to notify, and the result simply mirrors whether this
        // is the error path.
        if (this.callBack == null) {
            return onError;
        }
        boolean isError = false;
        boolean logout = false;
        boolean failed = false;
        try {

            // A null response yields null here; a body that is not a JSON object, such as an
            // array, throws and sets failed.
            AppError er = GSON.fromJson(response, AppError.class);

            // Logout takes precedence: BaseActivity.logout runs and the call counts as an error on
            // either path, with onError(null) sent only on the error path.
            if ((er != null) && (er.isLogout())) {
                BaseActivity.logout(context);
                logout = true;
            } else if ((er != null) && (er.isError())) {
                if (er.getMessage() != null) {
                    this.callBack.onError(er.getMessage());
                } else {
                    this.callBack.onError(null);
                }
                isError = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (onError) {
                this.callBack.onError(null);
            }
            failed = true;
        }

        if (logout) {
            if (onError) {
                this.callBack.onError(null);
            }
            return true;
        }

        // Covers an error-path body that parsed but had no failure or logout status, such as a
        // null response.
        if (!failed && !isError && onError) {
            this.callBack.onError(null);
        }

        // A success body that parsed without a failure status, or could not be parsed at all,
        // returns false so onResponse goes on to onResult.
        if (!onError && !isError) {
            return false;
        }

        String m = "onFailure";
        String u = "(" + this.requestForm.getStatus() + ")" + " " + response;
        PrinterTool.print(m, u);
        return true;
    }

    /**
     * Cancels the queued request if there is one; Volley delivers no response for a cancelled
     * request.
     */
    public void cancel() {
        try {
            if (request != null) {
                request.cancel();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public boolean isCanceled() {
        // Also true when nothing was queued, for example after a connect made while offline.
        return request == null || request.isCanceled();
    }
}
