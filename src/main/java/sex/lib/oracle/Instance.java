/*
 * Keeps one process-wide Volley request queue behind a lazily created singleton, so every Rest
 * call shares it. The queue is built from the application context. If building it throws, the
 * error is printed and each later add tries again, and a request added while no queue exists is
 * dropped with its exception printed.
 */
package sex.lib.oracle;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class Instance {

    private static Instance instance;
    private Context context;
    private RequestQueue queue;

    public static synchronized Instance getInstance(Context context) {
        if (instance == null) {
            instance = new Instance(context);
        }
        return instance;
    }

    private Instance(Context context) {
        this.context = context;
        this.queue = getRequestQueue();
    }

    private RequestQueue getRequestQueue() {
        try {
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext(), addCertificate());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return queue;
    }

    public void add(Request req) {
        try {
            getRequestQueue().add(req);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private HurlStack addCertificate() {
        return null;
    }

}
