/*
 * Tests the support conversation: the welcome row shown first, server replies after it, sending a
 * message, leaving out a reply that cannot be read, the 10-second refresh and clearing the
 * drawer's unread count. count reads the recycler's item count, which includes the welcome row, so
 * it is one more than the replies shown. Refreshes are triggered by idling the main looper 10
 * seconds and are then awaited with until.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.Backend;
import sex.AppTest;
import sex.instance.UserInstance;
import sex.view.DrawerView;

public class TicketActivityTest extends AppTest {

    /**
     * View ids of the send button and the message input.
     */
    private static final int SEND = 45184781, INPUT = 187178;

    private static int count(TicketActivity tickets) {
        return recycler(root(tickets)).getAdapter().getItemCount();
    }

    @Test
    public void theConversationOpensWithTheWelcomeAndTakesANewMessage() {
        handshake();
        signIn();
        Backend.reply(Backend.user(PHONE), "پشتیبانی", "پاسخ اول");
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        // One reply plus the welcome row gives 2 rows.
        until(() -> count(tickets) == 2);
        assertNotNull(text(row(root(tickets), 0), "سلام، پرسش خود را بنویسید"));
        assertNotNull(text(row(root(tickets), 1), "پاسخ اول"));
        ((EditText) root(tickets).findViewById(INPUT)).setText("پرسش تازه");
        root(tickets).findViewById(SEND).performClick();
        until(() -> count(tickets) == 3);
        // The backend now holds 2 tickets, the reply and the new message, with the message second.
        assertEquals(2, Backend.tickets.size());
        assertEquals("پرسش تازه", Backend.tickets.get(1).get("ticket_description").getAsString());
    }

    @Test
    public void anAnswerThatCannotBeReadLeavesTheWelcomeAndTheListKeepsRefreshing() {
        signIn();
        Backend.reply(Backend.user(PHONE), "پشتیبانی", "پاسخ");
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        until(() -> count(tickets) == 2);
        // Replacing ticket_description with an object makes the reply unreadable, and the next
        // refresh shows only the welcome row instead of failing.
        Backend.tickets.get(0).add("ticket_description", new JsonObject());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> count(tickets) == 1);
        Backend.tickets.get(0).addProperty("ticket_description", "پاسخ");
        // Restoring a string lets the next refresh show the reply again, so one bad answer does
        // not stop the refresh cycle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> count(tickets) == 2);
    }

    @Test
    public void anEmptyMessageIsNotSent() {
        signIn();
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        root(tickets).findViewById(SEND).performClick();
        settle();
        // With no text typed, the send click must add nothing to the backend.
        assertEquals(0, Backend.tickets.size());
    }

    @Test
    public void readingZeroesTheUnreadCountInTheDrawer() {
        signIn();
        Backend.reply(Backend.user(PHONE), "پشتیبانی", "پاسخ");
        // The stored user is loaded from the backend profile after the reply, so it carries the
        // unread count of 1 that the drawer shows.
        UserInstance.setUser(sex.Application.GSON.fromJson(Backend.profile(Backend.user(PHONE).get("token").getAsString()), sex.model.User.class), app());
        MainActivity main = next(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        TextView entry = root(main).findViewById(DrawerView.TICKETS);
        assertTrue(entry.getText().toString().contains("(1)"));
        entry.performClick();
        next(main, TicketActivity.class);
        until(() -> !entry.getText().toString().contains("(1)"));
        // Opening the ticket screen marks the replies read: the drawer entry loses its "(1)" and
        // the stored user holds 0.
        assertEquals(0, (int) UserInstance.getUser(app()).getUnreadTickets());
    }

    @Test
    public void theListRefreshesEvery10Seconds() {
        signIn();
        TicketActivity tickets = Robolectric.buildActivity(TicketActivity.class).setup().get();
        until(() -> count(tickets) == 1);
        Backend.reply(Backend.user(PHONE), "پشتیبانی", "پاسخ با تاخیر");
        // Idling exactly 10 seconds is enough to fire the next refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> count(tickets) == 2);
    }
}
