package sex.lib;

import io.github.inflationx.viewpump.ViewPump;

/**
 * The process's application object: kept for static access, and starts ViewPump, with which
 * BaseActivity wraps every screen's context.
 */
public class BaseApplication extends android.app.Application {

    public enum Language {
        EN, FA
    }

    /**
     * Set in onCreate; null before that.
     */
    private static BaseApplication instance;
    /**
     * Never reassigned in this class. The date pickers pass its ordinal into AppDate.
     */
    private static Language language = Language.FA;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Language getLanguage() {
        return language;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs once per process, before any activity wraps its context with ViewPump.
        ViewPump.init(ViewPump.builder().build());
    }
}
