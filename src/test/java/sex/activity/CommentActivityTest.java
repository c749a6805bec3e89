/*
 * Tests the comment list of a content item that is placed in AppInstance before the activity is
 * built. The tests cover paging while scrolling, a pull-to-refresh that resets to the first page,
 * and a like that is sent to the test Backend's comment store and then taken back. A last test
 * opens an audio attachment in the player. comments() builds the activity and count() reads how
 * many comments the adapter has loaded so far.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.Backend;
import sex.AppTest;
import sex.instance.AppInstance;
import sex.lib.ViewInterface;
import sex.model.Content;

public class CommentActivityTest extends AppTest {

    /**
     * Row view ids passed to findViewById: LIKE is clicked to toggle a like, LABEL shows the like
     * text, and ATTACHMENT opens a comment's attachment.
     */
    private static final int LIKE = 2155717, LABEL = ViewInterface.LABEL, ATTACHMENT = ViewInterface.CARD;

    /**
     * The content id p1 must be in AppInstance before the build, because it decides whose comments
     * the activity loads.
     */
    private static CommentActivity comments() {
        Content content = new Content();
        content.setContent_id("p1");
        content.setContent_title("دوره آشنایی");
        AppInstance.getInstance().setContent(content);
        return Robolectric.buildActivity(CommentActivity.class).setup().get();
    }

    /**
     * This is the adapter's item count, which is the number loaded so far, not the number on
     * screen.
     */
    private static int count(CommentActivity comments) {
        return recycler(root(comments)).getAdapter().getItemCount();
    }

    @Test
    public void commentsComeInPagesOf15AsTheListIsScrolled() throws Exception {
        // Adds 17 comments on top of the seeded ones. create_at grows with i, so n16 is the newest
        // and is expected in row 0. Reaching 20 after the second page means 3 seeded comments: 17
        // + 3 = 20, shown as 15 and then 5.
        for (int i = 0; i < 17; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", "n" + i);
            comment.addProperty("content_id", "p1");
            comment.addProperty("comment_body", "نظر " + i);
            comment.addProperty("create_at", System.currentTimeMillis() + i);
            comment.add("likes", new JsonArray());
            Backend.comments.add(comment);
        }
        CommentActivity comments = comments();
        until(() -> recycler(root(comments)) != null && count(comments) == 15);
        assertEquals("نظر 16", ((TextView) row(root(comments), 0).findViewById(ViewInterface.TEXT)).getText().toString().trim());
        // Lets two seconds of pending main-thread work and delays run before the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        recycler(root(comments)).smoothScrollToPosition(14);
        until(() -> count(comments) == 20);
        // commentPage counts from zero, so one extra page makes it 1.
        assertEquals(1, comments.commentPage);
        recycler(root(comments)).scrollToPosition(19);
        // Row 19 is the last of the 20 and holds a seeded comment.
        assertEquals("دوره خوبی بود.", ((TextView) row(root(comments), 19).findViewById(ViewInterface.TEXT)).getText().toString().trim());
        // SwipeRefreshLayout keeps its listener in a private field, so reflection fetches it and
        // calls onRefresh as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(first(root(comments), SwipeRefreshLayout.class))).onRefresh();
        until(() -> count(comments) != 20);
        assertEquals("a pull starts again from the first page", 15, count(comments));
    }

    @Test
    public void aLikeIsSentAndShownAndTakenBack() {
        signIn();
        CommentActivity comments = comments();
        // Row 0 starts with the unliked label. Its like is checked against Backend.comments
        // element 2, the seeded comment shown first.
        TextView label = row(root(comments), 0).findViewById(LABEL);
        assertEquals("پسندیدم", label.getText().toString());
        row(root(comments), 0).findViewById(LIKE).performClick();
        // The label changes only after the backend answers, so the test polls until it reads one
        // like.
        until(() -> ((TextView) row(root(comments), 0).findViewById(LABEL)).getText().toString().equals("+ 1"));
        assertEquals(1, Backend.comments.get(2).getAsJsonArray("likes").size());
        // A second click takes the like back: the label returns and the server's likes array is
        // empty again.
        row(root(comments), 0).findViewById(LIKE).performClick();
        until(() -> ((TextView) row(root(comments), 0).findViewById(LABEL)).getText().toString().equals("پسندیدم"));
        assertEquals(0, Backend.comments.get(2).getAsJsonArray("likes").size());
    }

    @Test
    public void anAudioAttachmentOpensInThePlayer() {
        CommentActivity comments = comments();
        // Clicking row 1's attachment must open PlayerActivity with content format 1 in
        // AppInstance.
        row(root(comments), 1).findViewById(ATTACHMENT).performClick();
        next(comments, PlayerActivity.class);
        assertEquals(1, (int) AppInstance.getInstance().getContent().getContent_format());
    }
}
