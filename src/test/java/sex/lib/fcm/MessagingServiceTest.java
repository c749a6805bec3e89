package sex.lib.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Backend;
import sex.AppTest;
import sex.activity.LaunchActivity;
import sex.activity.ProfileActivity;
import sex.activity.TicketActivity;
import sex.instance.UserInstance;
import sex.lib.model.FirebaseToken;

public class MessagingServiceTest extends AppTest {

    private static MessagingService service() {
        return Robolectric.buildService(MessagingService.class).create().get();
    }

    @Test
    public void aNewTokenIsStoredAndTheNextScreenSendsIt() {
        signIn();
        service().onNewToken("token-1");
        assertTrue(UserInstance.getPushToken(app()).hasUpdate());
        Robolectric.buildActivity(ProfileActivity.class).setup();
        until(() -> !UserInstance.getPushToken(app()).hasUpdate());
        assertEquals("token-1", Backend.user(PHONE).get("user_pushId").getAsString());
    }

    @Test
    public void anUnchangedTokenIsNotSentAgain() {
        signIn();
        FirebaseToken token = new FirebaseToken();
        token.setNewToken("token-1");
        token.setOldToken("token-1");
        UserInstance.setPushToken(app(), token);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        settle();
        assertFalse(Backend.user(PHONE).has("user_pushId"));
    }

    @Test
    public void aDataMessagePostsTheNotificationThatOpensTheTicketsAndReachesTheOpenTickets() {
        signIn();
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        until(() -> recycler(root(tickets)).getAdapter().getItemCount() == 1);
        Backend.reply(Backend.user(PHONE), "پشتیبانی", "پاسخ تازه");
        service().onMessageReceived(new RemoteMessage.Builder("server").addData("title", "پیام تازه").addData("body", "پاسخ تازه").build());
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tapped.getComponent().getClassName());
        until(() -> recycler(root(tickets)).getAdapter().getItemCount() == 2);
        next(Robolectric.buildActivity(LaunchActivity.class, tapped).setup().get(), TicketActivity.class);
    }
}
