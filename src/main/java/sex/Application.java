/*
 * At process start it runs the base setup, tries to update the device security provider and build
 * a TLSv1.2 context, then initialises LockInstance; GSON is the shared parser.
 */
package sex;

import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import javax.net.ssl.SSLContext;

import sex.instance.LockInstance;
import sex.lib.BaseApplication;

public class Application extends BaseApplication {

    public final static Gson GSON = new Gson();

    @Override
    public void onCreate() {
        super.onCreate();
        initProvider();
        LockInstance.init(this);
    }

    private void initProvider() {
        // Any failure is caught and only printed, so startup still reaches LockInstance.init.
        try {
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            sslContext.createSSLEngine();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
