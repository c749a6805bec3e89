/*
 * Turns incoming Firebase data messages into system notifications and an in-app local broadcast,
 * and keeps the device's push token in user storage. onMessageReceived needs a title and body and
 * a non-empty user. On Android O and later it makes sure a channel named after the package exists,
 * posts a notification that opens LaunchActivity, then broadcasts the same fields under
 * BaseActivity.UPDATE_PUSH. Tokens arrive through onNewToken or through an explicit call to check;
 * both paths end in saveToken, which updates the stored FirebaseToken or creates one.
 */
package sex.lib.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import sex.R;
import sex.activity.LaunchActivity;
import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.model.FirebaseToken;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            // Only the data map is read; fields in a notification payload are not used here.
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            String type = remoteMessage.getData().get("type");

            // Messages without title or body, or when UserInstance reports no user, are dropped
            // silently; type may still be null.
            if (title == null || body == null || UserInstance.isEmpty(this)) {
                return;
            }

            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // The channel id is the package name; creating a channel whose id already
                    // exists adds no new one. Failures here are printed and the notification is
                    // still attempted.
                    manager.createNotificationChannel(new NotificationChannel(getPackageName(), "Notification Service", NotificationManager.IMPORTANCE_HIGH));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            NotificationCompat.Builder builder;

            // On O and later the builder must use the same channel id created above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(this, getPackageName());
            } else {
                builder = new NotificationCompat.Builder(this);
            }

            builder.setTicker(body);

            builder.setSmallIcon(R.drawable.ic_stat_notification);
            builder.setContentTitle(title);
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            builder.setContentText(body);
            // Android reads the pattern as a 200 ms wait, then 50 ms of vibration.
            builder.setVibrate(new long[]{200, 50});
            builder.setOngoing(false);
            builder.setContentIntent(createPending());
            builder.setAutoCancel(true);

            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(new Random().nextInt(5000) + 200, builder.build());

            // Sent after the notification so open screens can react; the extras mirror the data
            // fields, including a possibly null type.
            Intent intent = new Intent(BaseActivity.UPDATE_PUSH);
            intent.putExtra("title", title);
            intent.putExtra("body", body);
            intent.putExtra("type", type);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } catch (Throwable e) {
            // Any failure drops the message after printing.
            e.printStackTrace();
        }
    }

    /**
     * Tapping starts LaunchActivity in a new task that clears the existing one. Every notification
     * uses request code 0 and an equal intent, so all resolve to the same PendingIntent.
     */
    private PendingIntent createPending() {
        Intent notifyIntent = new Intent(this, LaunchActivity.class);
        notifyIntent.setAction(BaseActivity.UPDATE_PUSH);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(this, 0, notifyIntent, 0);
    }

    @Override
    public void onNewToken(String token) {
        saveToken(this, token);
    }

    /**
     * Asynchronous: the token is saved when the task completes, and an unsuccessful task is
     * ignored.
     */
    public static void check(final Context context) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String s = task.getResult().getToken();
                    saveToken(context, s);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A null token is ignored; the stored object is reused when present, so only its new token is
     * set before it is written back.
     */
    private static void saveToken(Context context, String token) {
        if (token == null) return;
        FirebaseToken firebaseToken = UserInstance.getPushToken(context);
        if (firebaseToken == null) {
            firebaseToken = new FirebaseToken();
        }
        firebaseToken.setNewToken(token);

        UserInstance.setPushToken(context, firebaseToken);
    }
}
