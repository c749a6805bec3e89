/*
 * Tests the session screen for each kind of content in the fake backend: an image, an inaccessible
 * session, audio in the video view, a PDF and an offline download. open puts the content into
 * AppInstance and waits for isFetched, so each test starts with the session's details loaded.
 * stats reads the backend's record for the signed-in user and a content id.
 */
package sex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.util.Random;

import backend.Backend;
import sex.AppTest;
import sex.instance.AppInstance;
import sex.lib.ui.AppButton;
import sex.model.Content;
import sex.view.custom.AppVideoView;
import sex.view.custom.session.Downloader;

public class SessionActivityTest extends AppTest {

    static SessionActivity open(String id) {
        // as a list row hands it on
        AppInstance.getInstance().setContent(sex.Application.GSON.fromJson(Backend.contents.get(id), Content.class));
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
        // session.session holds the server's details once isFetched is true, and the tests read it
        // directly.
        until(() -> session.isFetched);
        return session;
    }

    private static JsonObject stats(String id) {
        // The key joins the user id and the content id with a slash; user id 7 and content e5 give
        // "7/e5".
        return Backend.stats.get(Backend.user(PHONE).get("user_id").getAsString() + "/" + id);
    }

    private static void bought(String id) {
        Backend.user(PHONE).getAsJsonArray("purchases").add(id);
    }

    @Test
    public void anImageSessionShowsItsPictureAndIsFinished() {
        signIn();
        bought("p1");
        SessionActivity session = open("e4");
        until(() -> stats("e4").has("record_finished"));
        assertTrue(session.session.getAccessible());
    }

    @Test
    public void aSessionNotAccessibleShowsTheBuyCardInsteadOfTheMedia() {
        signIn();
        SessionActivity session = open("e1");
        assertFalse(session.session.getAccessible());
        // An inaccessible session carries no 240 link, so its media cannot be played from the
        // details.
        assertNull(session.session.getContent_link_240());
        assertNotNull(text(root(session), "صفحه دریافت آموزش"));
    }

    @Test
    public void audioPlaysToItsEndInTheVideoViewAndFinishedFavouriteAndShareAreSent() {
        handshake();
        signIn();
        SessionActivity session = open("e5");
        Player player = first(root(session), PlayerView.class).getPlayer();
        until(() -> player.getCurrentMediaItem() != null);
        assertEquals(session.session.getContent_audio(), player.getCurrentMediaItem().playbackProperties.uri.toString());
        // forcePlay starts playback in the video view, and reaching the end of the audio is what
        // sends the finished record.
        first(root(session), AppVideoView.class).forcePlay();
        until(() -> stats("e5").has("record_finished"));
        session.setState(SessionActivity.StateType.FAVE);
        until(() -> stats("e5").has("record_favorite") && Boolean.TRUE.equals(session.session.getStats().getRecord_favorite()));
        // A second FAVE toggles the favourite off, both in the backend and in the session's local
        // stats.
        session.setState(SessionActivity.StateType.FAVE);
        until(() -> !stats("e5").get("record_favorite").getAsBoolean() && !session.session.getStats().getRecord_favorite());
        session.share(session.session);
        // Sharing starts a chooser intent and also sends the share record.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(session).getNextStartedActivity().getAction());
        until(() -> stats("e5").has("record_share"));
    }

    @Test
    public void aPdfIsSavedToTheDeviceAndOpensFromTheSavedFile() {
        signIn();
        SessionActivity session = open("e6");
        click(root(session), "مشاهده و ذخیره جلسه آموزشی");
        until(() -> Downloader.getFile("e6", app()) != null);
        PDFView pdf = first(root(session), PDFView.class);
        until(() -> text(pdf, "3 pages") != null);
        assertEquals("e6", Downloader.getHistory(app()).get(0).getContent_id());
    }

    @Test
    public void aDownloadCancelledPartWayIsSavedWholeWhenSavedAgain() throws Exception {
        signIn();
        // 128 << 20 bytes is 128 MiB, large enough for the download to still be running when it is
        // cancelled; the fixed seed 7 makes the bytes the same on every run.
        byte[] large = new byte[128 << 20];
        new Random(7).nextBytes(large);
        Backend.files.put("large.wav", large);
        // e5's audio link is changed in the backend contents before open, so the session downloads
        // the large file.
        Backend.contents.get("e5").addProperty("content_audio", Backend.HOST + "files/large.wav");
        SessionActivity session = open("e5");
        Downloader downloader = first(root(session), Downloader.class);
        click(root(session), "ذخیره آفلاین");
        until(() -> downloader.progressBar.getProgress() > 0);
        first(downloader, AppButton.class).performClick();
        until(() -> downloader.getVisibility() == View.GONE);
        // After the cancel the downloader is hidden and no file is registered, so a partial
        // download is never counted as saved.
        assertNull(Downloader.getFile("e5", app()));
        click(root(session), "ذخیره آفلاین");
        until(() -> Downloader.getFile("e5", app()) != null);
        // The second save must give exactly the served bytes, not a file built on the cancelled
        // part.
        assertArrayEquals(large, Files.readAllBytes(Downloader.getFile("e5", app()).toPath()));
    }
}
