/*
 * Lists the sessions saved by Downloader. onCreate reads the history, shows a toast and finishes
 * when it is empty, and otherwise builds DownloadView. A list update refetches media, and a
 * finished playback moves to the next track. The static isAvailable lets another activity offer
 * the saved sessions in a dialog that cannot be cancelled, with its retry button routed back to
 * the caller's listener.
 */
package sex.activity;

import android.content.DialogInterface;
import android.view.View;

import java.util.ArrayList;

import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.dialog.AppAlertDialog;
import sex.model.Content;
import sex.view.DownloadView;
import sex.view.custom.session.Downloader;

public class DownloadActivity extends BaseActivity {

    private DownloadView downloadView;
    public ArrayList<Content> list;

    @Override
    public void onCreate() {
        // The list is read once here; later changes reach the view through updateList and
        // fetchMedia.
        list = Downloader.getHistory(this);
        if (list.size() == 0) {
            toast("جلسه ای ذخیره نشده است.", 0);
            finish();
            return;
        }
        setContentView();
    }

    @Override
    public View createViewObject() {
        return downloadView = new DownloadView(this);
    }

    @Override
    public void updateList() {
        super.updateList();
        downloadView.fetchMedia();
    }

    @Override
    public void onCompletionPlaying() {
        super.onCompletionPlaying();
        // downloadView is only assigned in createViewObject, so the check skips the call when the
        // view was never built.
        if (downloadView != null) downloadView.nextTrack();
    }


    /**
     * Returns false without a dialog when UserInstance.isEmpty reports no user or the history is
     * empty; returns true only after showing the dialog.
     */
    public static boolean isAvailable(final BaseActivity context, final ResultInterface resultInterface) {
        if (UserInstance.isEmpty(context)) {
            return false;
        }
        boolean hasData = Downloader.getHistory(context).size() > 0;
        if (hasData) {
            AppAlertDialog dialog = new AppAlertDialog(context);
            // The positive button opens DownloadActivity and finishes the caller, the negative one
            // calls resultInterface.onRetry, and the neutral one only finishes the caller.
            dialog.setPositiveButton("   جلسات ذخیره شده   ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    context.redirect(DownloadActivity.class);
                    context.finish();
                }
            });
            dialog.setNegativeButton("  تلاش مجدد  ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    resultInterface.onRetry();
                }
            });
            dialog.setNeutralButton(" خروج ", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    di.dismiss();
                    context.finish();
                }
            });
            dialog.setMessage("اتصال اینترنت شما قطع است. ولی حتی بدون اینترنت هم میتوانید به فایلهایی که قبلا دانلود کرده اید دسترسی داشته باشید. برای رفتن به بخش 'جلسات ذخیره شده' دکمه مربوطه در زیر را لمس کنید. برای دسترسی به بقیه محتوای اپلیکیشن، پس\u200cاز اتصال به اینترنت، 'تلاش مجدد' را لمس کنید.");
            // With no cancel, back or an outside touch cannot close the dialog, so the user must
            // pick one of the three buttons.
            dialog.setCancelable(false);
            dialog.show();
        }
        // hasData doubles as the result, so a true return always means the dialog is on screen.
        return hasData;
    }

}
