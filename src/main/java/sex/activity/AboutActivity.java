/*
 * Shows an AboutView for the info type stored in AppInstance, copying it into type before the view
 * is built; with no stored type the activity finishes at once.
 */
package sex.activity;

import android.view.View;

import sex.instance.AppInstance;
import sex.lib.BaseActivity;
import sex.view.AboutView;

public class AboutActivity extends BaseActivity {

    public Type type;

    public enum Type {
        ABOUT,
        CALL
    }

    @Override
    public void onCreate() {
        if (AppInstance.getInstance().getInfoType() == null) {
            finish();
            return;
        }
        type = AppInstance.getInstance().getInfoType();
        setContentView();
    }

    @Override
    public View createViewObject() {
        return new AboutView(this);
    }

}
