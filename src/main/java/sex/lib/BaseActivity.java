/*
 * Base for the app's activities. The final onCreate loads the stored user, rewinds the shared
 * player for session and download screens, and registers six local broadcast receivers before
 * calling the subclass's abstract onCreate(); onDestroy unregisters them. The receivers turn
 * app-wide broadcasts into refresh hooks (updateUser, updateList, updateMessage) or into closing
 * the activity, and ending any activity pauses the shared player. After setup it sends a changed
 * push token to the server and subscribes to messaging topics. Helpers cover image loading, date
 * and number formatting, sharing, keeping the screen on, and logout.
 */
package sex.lib;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.lang.annotation.Annotation;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import sex.Api;
import sex.Application;
import sex.R;
import sex.activity.DownloadActivity;
import sex.activity.MainActivity;
import sex.activity.PlayerActivity;
import sex.activity.SessionActivity;
import sex.instance.LockInstance;
import sex.instance.PlayerInstance;
import sex.instance.UserInstance;
import sex.lib.activity.ViewManager;
import sex.lib.fcm.MessagingService;
import sex.lib.model.AppDate;
import sex.lib.model.FirebaseToken;
import sex.lib.oracle.Binder;
import sex.lib.oracle.Rest;
import sex.lib.oracle.interfaces.ApiAttributes;
import sex.lib.oracle.interfaces.ResultClass;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.dialog.DialogCompiler;
import sex.lib.util.PersianCalendarTool;
import sex.lib.util.PrinterTool;
import sex.model.Content;
import sex.model.Message;
import sex.model.User;
import sex.view.custom.AppVideoView;

public abstract class BaseActivity extends ViewManager implements PlayerInstance.MediaListener {
    /**
     * Set to this in onCreate.
     */
    public BaseActivity context;
    /**
     * Set by finish and onDestroy.
     */
    public boolean isClosed;
    public User user;
    /**
     * Result code set by the exit receiver; the launch activity's onActivityResult treats it as a
     * restart.
     */
    public static final int RESULT_EXIT = 909090;
    public static final String UPDATE_USER = "UPDATE_USER";
    public static final String UPDATE_PUSH = "UPDATE_PUSH";
    public static final String UPDATE_HOME = "UPDATE_HOME";
    public static final String UPDATE_EXIT = "UPDATE_EXIT";
    public static final String UPDATE_LIST = "UPDATE_LIST";
    public static final String FINISH_SESSION = "FINISH_SESSION";
    /**
     * Fixed view id that onActivityResult uses to find an embedded AppVideoView.
     */
    public static final int PLAYER_VIEW = 69818900;
    public static final Gson GSON = Application.GSON;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        user = UserInstance.getUser(this);
        if (this instanceof SessionActivity || this instanceof DownloadActivity)
            PlayerInstance.getInstance().resetProgress();
        LocalBroadcastManager.getInstance(this).registerReceiver(userReceiver,
                new IntentFilter(UPDATE_USER));
        LocalBroadcastManager.getInstance(this).registerReceiver(listReceiver,
                new IntentFilter(UPDATE_LIST));
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver,
                new IntentFilter(UPDATE_PUSH));
        LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver,
                new IntentFilter(UPDATE_EXIT));
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter(FINISH_SESSION));
        LocalBroadcastManager.getInstance(this).registerReceiver(homeReceiver,
                new IntentFilter(UPDATE_HOME));
        // Subclass setup runs after user and the receivers are ready, so it can rely on both.
        onCreate();
        checkForPushRegistration();
    }

    @Override
    protected final void attachBaseContext(Context base) {
        // Wraps the base context with ViewPump, which intercepts view inflation for every
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a PIN is due, the dialog is shown and updatePin is skipped.
        if (LockInstance.getInstance().isShowPin(context)) {
            LockInstance.showPinDialog(context);
            return;
        }
        LockInstance.updatePin(context);
    }

    @Override
    public void finish() {
        isClosed = true;
        // Pauses the shared player whenever any activity finishes, not only the player screen.
        PlayerInstance.getInstance().stop(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        isClosed = true;
        // Repeated here because an activity can be destroyed without finish being called.
        PlayerInstance.getInstance().stop(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeReceiver);
        super.onDestroy();
    }

    public final void show(Dialog dialog) {
        DialogCompiler.show(dialog, this);
    }

    /**
     * Builds a proxy for the interface klas; each call is routed to Rest.connect with the method's
     * annotations and its parameter annotations.
     */
    public static <T extends ApiAttributes> T oracle(Context context, Class<T> klas) {
        return Binder.createInstance(klas, context, new Binder.BindComplete() {
            @Override
            public void onCall(ResultInterface resultInterface, Rest rest, Annotation[] annotations, HashMap<Binder.BinderObject, Annotation[]> parameterAnnotations) {
                rest.connect(resultInterface, annotations, parameterAnnotations);
            }
        });
    }


    public abstract void onCreate();

    public final Api oracle() {
        return oracle(this, Api.class);
    }

    /**
     * Synchronized on the activity; with no fallback drawable, a missing file leaves the view
     * unchanged.
     */
    public final synchronized void loadImageFile(File path, ImageView iv) {
        loadImageFile(path, iv, 0);
    }

    public final synchronized void loadImageFile(File path, ImageView iv, int error) {
        try {
            // A missing file shows the error drawable when one is given and never reaches Picasso.
            if (!path.exists()) {
                if (error != 0)
                    iv.setImageResource(error);
                return;
            }
            if (error == 0)
                Picasso.get().load(path).fit().centerCrop().into(iv);
            else
                Picasso.get().load(path).fit().centerCrop().error(error).into(iv);
        } catch (Throwable e) {
            e.printStackTrace();
            if (error != 0)
                iv.setImageResource(error);
        }
    }

    private void checkForPushRegistration() {
        // No stored token starts MessagingService.check. Otherwise, the token is sent to the
        // server only when it has an update and a user is stored.
        final FirebaseToken token = UserInstance.getPushToken(this);
        if (token == null) {
            MessagingService.check(this);
            return;
        }
        // These early returns also skip the topic subscription below, so topics are only tried
        // when a token update is pending and a user exists.
        if (!token.hasUpdate())
            return;

        if (UserInstance.isEmpty(this))
            return;
        final User user = new User();
        // Only the push id is set, so the profile request carries that single field.
        user.setUser_pushId(token.getNewToken());
        oracle().setProfile(new ResultInterface() {
            @Override
            public void onResult(String result) {
                // Only a successful request records the new token as the old one; a failed request
                // leaves the stored token unchanged.
                token.setOldToken(token.getNewToken());
                UserInstance.setPushToken(BaseActivity.this, token);
            }

            @Override
            public void onError(String message) {
            }


            @Override
            public void onBefore() {

            }

            @Override
            public void onConnection() {

            }

            @Override
            public void onRetry() {

            }
        }, user);

        // One flag covers both topics, so the device is marked subscribed only once both
        // subscriptions have succeeded.
        if (!UserInstance.isSubscribed(this)) {
            final Task<Void> all = FirebaseMessaging.getInstance().subscribeToTopic("all");
            final Task<Void> users = FirebaseMessaging.getInstance().subscribeToTopic("users");
            all.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // Each listener checks the other task, which reports unsuccessful
                            // until it completes, so the flag is written by whichever task
                            // finishes second. For example, if "all" completes first while "users"
                            // is still running, only the "users" listener subscribes.
                            if (task.isSuccessful() && users.isSuccessful())
                                UserInstance.subscribe(BaseActivity.this);
                        }
                    });
            users.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful() && all.isSuccessful())
                                UserInstance.subscribe(BaseActivity.this);
                        }
                    });
        }
    }

    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Detects a change from no user to a user, which is the moment push registration
                // can go ahead.
                boolean isEmpty = user == null;
                user = UserInstance.getUser(context);
                if (user != null && isEmpty)
                    checkForPushRegistration();
                updateUser();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the player, download and session screens close on this broadcast.
            if (BaseActivity.this instanceof PlayerActivity || BaseActivity.this instanceof DownloadActivity || BaseActivity.this instanceof SessionActivity)
                finish();
        }
    };

    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The launch activity stays open; every other activity reports RESULT_EXIT to the one
            // below it.
            if (isLaunchActivity())
                return;
            BaseActivity.this.setResult(RESULT_EXIT);
            finish();
        }
    };

    private BroadcastReceiver homeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLaunchActivity())
                return;
            // Both the launch activity and MainActivity stay, so every screen above home closes.
            if (BaseActivity.this instanceof MainActivity)
                return;
            finish();
        }
    };

    private BroadcastReceiver listReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                updateList();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String title = intent.getStringExtra("title");
                String body = intent.getStringExtra("body");
                String type = intent.getStringExtra("type");
                // A message without a title or body is dropped; type may be null.
                if (title == null || body == null)
                    return;
                Message message = new Message();
                message.setMessage_body(body);
                message.setMessage_title(title);
                message.setMessage_type(type);
                updateMessage(message);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    public void updateList() {

    }

    public void updateUser() {

    }

    public void updateMessage(Message message) {

    }

    @Override
    public void mediaStateChanges(boolean playWhenReady, int playbackState) {

    }

    public static String format(double value) {
        // The cast truncates, so 1234.9 gives "1,234", and values outside the int range clamp to
        // its limits.
        return NumberFormat.getNumberInstance(Locale.US).format((int) value);
    }

    /**
     * Expects exactly two space-separated parts, a date and a remainder; for input "d t" it
     * returns the converted d, a space, then t. Empty input or any other number of parts comes
     * back unchanged.
     */
    public static String format(String string) {
        try {
            if (string == null || string.length() <= 0)
                return string;
            String nums[] = string.split(" ");
            if (nums.length == 2) {
                String result = transfer(nums[0]);
                // If the conversion fails, the input comes back unchanged.
                return result != null ? result + " " + nums[1] : string;
            }
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return string;
    }

    private static String transfer(String value) {
        try {
            AppDate appDate = PersianCalendarTool.parse(value);
            // Joins elements 0, 1 and 2 of the Persian date array with '/'.
            return appDate.getPersian()[0] + "/" + appDate.getPersian()[1] + "/" + appDate.getPersian()[2];
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void share(Content content) {
        try {
            // A missing handshake or user throws here, and the catch below logs it and drops the
            // share.
            String about = UserInstance.getHandshake(context).getShare_text() + context.user.getUser_share_id();
            // A missing or blank share text leaves only the handshake text and share id.
            String des = content.getContent_share() != null && content.getContent_share().trim().length() > 0 ? content.getContent_share() : null;
            if (des != null)
                des += "\n\n" + about;
            String result = des != null ? des : about;
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(android.content.Intent.EXTRA_SUBJECT, "پیوند عقل و عشق");
            share.putExtra(android.content.Intent.EXTRA_TEXT, result);
            startActivity(Intent.createChooser(share, "به اشتراک گذاری " + getResources().getString(R.string.app_name)));
            // The share is reported to the server once the chooser is started, whether or not a
            // target is picked; only the content id and share flag are sent.
            Content history = new Content();
            history.setContent_id(content.getContent_id());
            history.setRecord_share(true);
            context.oracle().setState(new ResultClass(), history);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 64 from REQUEST_CODE reinitialises the embedded video view found by the fixed
        // PLAYER_VIEW id.
        if (requestCode == REQUEST_CODE && resultCode == 64) {
            try {
                AppVideoView videoView = findViewById(PLAYER_VIEW);
                if (videoView != null) {
                    videoView.init();
                    updateList();
                }
            } catch (Throwable ignore) {
            }
        }
        if (isLaunchActivity()) {
            if (requestCode == REQUEST_CODE && resultCode != 1) {
                // On the launch screen, an exit or RESULT_OK from REQUEST_CODE starts over through
                // onAttached; any other result except 1 closes the app.
                if (resultCode == RESULT_EXIT || resultCode == RESULT_OK) {
                    onAttached();
                    return;
                }
                // For example, RESULT_CANCELED (0) closes the launch activity, and result 1 is
                // ignored.
                finish();
            }
        }
    }

    public void onCompletionPlaying() {

    }

    /**
     * Sets keep-screen-on on the content root, on its first child, and on the window flag, all to
     * the same value.
     */
    public void setScreenMode(boolean play) {
        try {
            View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.setKeepScreenOn(play);
                if (rootView instanceof ViewGroup)
                    ((ViewGroup) rootView).getChildAt(0).setKeepScreenOn(play);
            }
            if (play)
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Turns each literal backslash-n pair into a real newline; null and text without the pair come
     * back unchanged.
     */
    public static String filter(String value) {
        if (value == null)
            return value;
        if (value.contains("\\n"))
            return value.replace("\\n", "\n");
        return value;
    }

    public final void log(Object text) {
        PrinterTool.print(text);
    }

    public final void logout() {
        logout(this);
    }

    public static void logout(Context context) {
        // Dimensions saved through getDimen are read first and restored after the clear, so they
        // survive logout when they form a pair of two.
        float[] old = getDimen(context);
        db(context).edit().clear().apply();
        if (old != null && old.length == 2)
            setDimen(context, old);
        // On the launch activity, logout restarts the flow in place through onAttached.
        if (context instanceof BaseActivity && ((BaseActivity) context).isLaunchActivity()) {
            ((BaseActivity) context).onAttached();
            return;
        }
        // Every other activity then finishes with RESULT_EXIT, and the launch activity's
        // onActivityResult answers that code by calling onAttached.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.UPDATE_EXIT));
    }
}
