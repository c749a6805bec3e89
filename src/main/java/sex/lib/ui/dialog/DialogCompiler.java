package sex.lib.ui.dialog;

import android.app.Dialog;

import sex.lib.BaseActivity;

/**
 * Shows a dialog only while its activity is alive.
 */
public class DialogCompiler {

    public static void show(Dialog dialog, BaseActivity activity) {
        // Showing a dialog on a finishing or closed activity would fail for want of a live window.
        if (dialog == null || activity == null || activity.isFinishing() || activity.isClosed)
            return;
        // Any other failure of show is logged and swallowed.
        try {
            dialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
