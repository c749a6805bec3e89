package sex.view;

import sex.activity.LaunchActivity;
import sex.lib.BaseView;

/**
 * Splash screen: the intro background, shown while the start-up chain runs.
 */
public class LaunchView extends BaseView<LaunchActivity> {

    public LaunchView(LaunchActivity context) {
        super(context);
        // No other views: the intro background alone fills the splash.
        addView(base());
    }
}
