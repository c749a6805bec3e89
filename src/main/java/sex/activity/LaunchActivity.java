/*
 * Runs app startup behind a full-screen splash view. Half a second after the view attaches, it
 * asks the server for release data for this package and may show an update dialog. It then loads
 * handshake info, then the stored user, and finally routes to sign-in, the ticket screen or the
 * main screen. Each step starts only from the previous step's success callback, so the order
 * getRepo, getInfo, fetchUser, checkBackground is fixed. Every retry callback reruns just its own
 * step. Connection failures first go to DownloadActivity.isAvailable, and a connection prompt
 * appears only if it returns false.
 */
package sex.activity;

import android.content.DialogInterface;
import android.view.View;

import sex.BuildConfig;
import sex.R;
import sex.instance.BackgroundInstance;
import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.dialog.AppAlertDialog;
import sex.model.Filter;
import sex.model.Handshake;
import sex.model.User;
import sex.view.LaunchView;

public class LaunchActivity extends BaseActivity {

    /* Views */

    private LaunchView launchView;

    /* Override Methods */

    @Override
    public void onCreate () {
        // Status bar settings are applied before setContentView, so the splash view is created
        // after they are set.
        setFullScreenStatus();
        setStatusColorResource(R.color.transparent);
        setContentView();
    }

    @Override
    public View createViewObject () {
        // Stores the new LaunchView in the field and also returns it.
        return launchView = new LaunchView(this);
    }

    @Override
    public boolean isLaunchActivity () {
        return true;
    }

    @Override
    public void onAttached () {
        super.onAttached();
        // The first request runs 500 ms after attachment, not immediately, and everything else in
        // startup follows from it.
        postDelayed(new Runnable() {
            @Override
            public void run () {
                getRepo();
            }
        }, 500);
    }

    private void getRepo () {
        Filter filter = new Filter();
        // The request is narrowed to this app's package name. getInfo builds the same filter.
        filter.setSearch_by(getPackageName());
        oracle().getRepo(new ResultInterface() {
            @Override
            public void onResult (String result) {
                Handshake data = GSON.fromJson(result, Handshake.class);
                // A missing body or data field is sent to onError with a null message. That gives
                // it the same error display and retry path as a failed request.
                if(data == null || data.getData() == null)
                    onError(null);
                else {
                    // VERSION_CODE is compared against the server's last version; only a larger
                    // value offers an update, otherwise startup continues with getInfo.
                    if(data.getData().getLast_version() > BuildConfig.VERSION_CODE) {
                        // The update is forced when force_update_from is at least VERSION_CODE;
                        // forced updates can only exit, optional ones go on with getInfo.
                        showUpdate(
                                data.getData().getForce_update_from() >= BuildConfig.VERSION_CODE,
                                data.getData().getUpdate_link()
                        );
                    }
                    else {
                        getInfo();
                    }
                }
            }

            @Override
            public void onBefore () { }

            @Override
            public void onError (String message) {
                showError(this, message);
            }

            @Override
            public void onConnection () {
                // When isAvailable returns true, it has dealt with the failure and nothing is
                // shown here. Otherwise the connection prompt gets this callback, so a retry can
                // reach onRetry.
                if(DownloadActivity.isAvailable(LaunchActivity.this, this)) return;
                showConnection(this);
            }

            @Override
            public void onRetry () {
                // A retry restarts only this step. Later steps run again from its success path.
                getRepo();
            }

        }, filter);
    }

    private void getInfo () {
        Filter filter = new Filter();
        filter.setSearch_by(getPackageName());
        oracle().getInfo(new ResultInterface() {
            @Override
            public void onResult (String result) {
                Handshake data = GSON.fromJson(result, Handshake.class);
                // Unlike getRepo, an empty handshake is not an error. The stored handshake simply
                // stays as it was, and startup moves on to fetchUser.
                if(data != null && data.getData() != null)
                    UserInstance.setHandshake(data.getData(), LaunchActivity.this);
                fetchUser();
            }

            @Override
            public void onBefore () { }

            @Override
            public void onError (String message) {
                showError(this, message);
            }

            @Override
            public void onConnection () {
                if(DownloadActivity.isAvailable(LaunchActivity.this, this)) return;
                showConnection(this);
            }

            @Override
            public void onRetry () {
                getInfo();
            }

        }, filter);
    }

    /**
     * The dialog cannot be cancelled, so one of its two buttons decides what happens. The neutral
     * button closes the dialog and then either exits or continues with getInfo. The positive
     * button opens the link and does not itself continue startup.
     */
    private void showUpdate (final boolean force, final String link) {
        AppAlertDialog dialog = new AppAlertDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("نسخه جدیدی از برنامه در دسترس است، برای بروزرسانی اقدام کنید.");
        dialog.setNeutralButton(force ? "خروج" : "صرف نظر", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
                // With force set, finishing here ends the launch screen, so getInfo and the later
                // steps never run.
                if(force) finish();
                else getInfo();
            }
        });
        dialog.setPositiveButton("بروزرسانی", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                intentBrowse(link);
            }
        });
        dialog.show();
    }

    private void fetchUser () {
        // With no stored user, the flow redirects to sign-in. getUser and checkBackground run only
        // when a user is already stored.
        if(UserInstance.isEmpty(this))
            redirect(SignActivity.class);
        else
            oracle().getUser(new ResultInterface() {
                @Override
                public void onResult (String result) {
                    User data = GSON.fromJson(result, User.class);
                    // As in getInfo, an empty user response keeps the stored user and does not
                    // stop startup.
                    if(data != null && data.getData() != null)
                        UserInstance.setUser(data.getData(), LaunchActivity.this);
                    checkBackground();
                }

                @Override
                public void onBefore () { }

                @Override
                public void onError (String message) {
                    showError(this, message);
                }

                @Override
                public void onConnection () {
                    if(DownloadActivity.isAvailable(LaunchActivity.this, this)) return;
                    showConnection(this);
                }

                @Override
                public void onRetry () {
                    fetchUser();
                }
            });
    }

    private void checkBackground () {
        try {
            Handshake handshake = UserInstance.getHandshake(context);
            // The download starts only if the handshake names a background image and db has no
            // string stored under that image value as the key. Any failure is printed and ignored,
            // so the routing below still runs.
            if(handshake != null && handshake.getBackground_image() != null && BaseActivity.db(context).getString(handshake.getBackground_image(), null) == null)
                BackgroundInstance.startDownload(context, handshake.getBackground_image());
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        // A launch intent whose action equals UPDATE_PUSH, compared ignoring case, opens
        // TicketActivity. Every other launch, including one with no intent action, opens
        // MainActivity.
        if(getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase(UPDATE_PUSH))
            redirect(TicketActivity.class);
        else
            redirect(MainActivity.class);
    }

}
