/*
 * Tests the offline downloads screen by writing saved sessions straight into the preference key
 * the screen reads and then turning off the network. saved() prepares the files and records, and
 * tap() finds the clickable view of a card. playing() reads the URI of the player's current item.
 * With these, the tests check that playback runs from local files in sequence and skips a PDF.
 * They also check that a saved PDF opens in the session screen and that a session is removed after
 * the delete is confirmed.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;
import sex.AppTest;
import sex.Application;
import sex.lib.BaseActivity;
import sex.lib.ViewInterface;
import sex.model.Content;
import sex.view.custom.session.Downloader;

public class DownloadActivityTest extends AppTest {

    /**
     * Sessions saved as the download saves them: the session as fetched, with the file's path.
     */
    private static File[] saved(String... ids) throws Exception {
        // Each record is the backend's content JSON parsed with the app's Gson, with its parent
        // content attached, access set to true, and a path to a file in the app's files directory.
        Content[] contents = new Content[ids.length];
        File[] files = new File[ids.length];
        for (int i = 0; i < ids.length; i++) {
            contents[i] = Application.GSON.fromJson(Backend.contents.get(ids[i]), Content.class);
            Content parent = Application.GSON.fromJson(Backend.contents.get(Backend.contents.get(ids[i]).get("parent_id").getAsString()), Content.class);
            contents[i].setParent(parent);
            contents[i].setAccessible(true);
            // Format 4 gets a .pdf name; every other format gets .wav.
            files[i] = new File(app().getFilesDir(), ids[i] + (contents[i].getContent_format() == 4 ? ".pdf" : ".wav"));
            // Every file gets the same short PDF-like bytes whatever its extension. The playback
            // tests compare only URIs and paths.
            Files.write(files[i].toPath(), "%PDF-1.4 /Type /Page".getBytes(StandardCharsets.ISO_8859_1));
            contents[i].setPath(files[i].getAbsolutePath());
        }
        // apply() writes to disk asynchronously, but SharedPreferences updates its in-memory
        // values at once, so the activity built next sees the records.
        BaseActivity.db(app()).edit().putString("_OFFLINE_DB_", Application.GSON.toJson(contents)).apply();
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        return files;
    }

    /**
     * The saved session's card, the one that holds its delete button.
     */
    private static View tap(DownloadActivity saved, int card) {
        // Starts from the first delete button and climbs its parents to the enclosing CardView. It
        // then takes the card-th child of the list that holds the cards and returns the first
        // clickable view inside it.
        View delete = root(saved).findViewById(ViewInterface.DELETE);
        View cardView = delete;
        while (!(cardView instanceof CardView))
            cardView = (View) cardView.getParent();
        ViewGroup list = (ViewGroup) cardView.getParent();
        return touch(list.getChildAt(card));
    }

    /**
     * Depth-first search: returns root if it is clickable and is not a delete button, otherwise
     * the first match among its children in order, or null when none is found.
     */
    private static View touch(View root) {
        if (root.hasOnClickListeners() && root.getId() != ViewInterface.DELETE)
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = touch(((ViewGroup) root).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Returns null while the player has no media item, so callers can poll on it.
     */
    private static Uri playing(DownloadActivity saved) {
        Player player = first(root(saved), PlayerView.class).getPlayer();
        return player.getCurrentMediaItem() == null ? null : player.getCurrentMediaItem().playbackProperties.uri;
    }

    @Test
    public void withNoSavedSessionItSaysSoAndCloses() {
        assertTrue(Robolectric.buildActivity(DownloadActivity.class).setup().get().isFinishing());
    }

    @Test
    public void savedSessionsPlayFromTheirFilesOfflineOneAfterAnother() throws Exception {
        // Saves e2 and e1 in that order, then taps card 0.
        File[] files = saved("e2", "e1");
        DownloadActivity saved = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertNotNull(text(root(saved), "بخش اول"));
        tap(saved, 0).performClick();
        until(() -> playing(saved) != null);
        Uri first = playing(saved);
        // The file scheme shows that playback reads the local file rather than the network.
        assertEquals("file", first.getScheme());
        // Calls the completion callback directly, as the end of a track does, and then waits for a
        // different URI.
        saved.onCompletionPlaying();
        until(() -> !first.equals(playing(saved)));
        // The next item may be either saved file; the test does not fix which one.
        assertTrue(playing(saved).getPath().equals(files[0].getPath()) || playing(saved).getPath().equals(files[1].getPath()));
    }

    @Test
    public void theNextTrackPassesOverAPdf() throws Exception {
        // Saves three sessions and taps the first. After completion, playback must reach files[2]
        // and pass over files[1], the PDF session.
        File[] files = saved("e2", "e3", "e1");
        DownloadActivity saved = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        tap(saved, 0).performClick();
        until(() -> playing(saved) != null);
        saved.onCompletionPlaying();
        until(() -> playing(saved) != null && playing(saved).getPath().equals(files[2].getPath()));
    }

    @Test
    public void aSavedPdfOpensInTheSessionScreenOffline() throws Exception {
        saved("e6");
        DownloadActivity saved = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        tap(saved, 0).performClick();
        SessionActivity session = next(saved, SessionActivity.class);
        // Waits until the session screen has fetched its content, then until the PDF view shows
        // its page count for the one-page file.
        until(() -> session.isFetched);
        PDFView pdf = first(root(session), PDFView.class);
        until(() -> text(pdf, "1 pages") != null);
    }

    @Test
    public void aSessionIsDeletedAfterTheConfirmation() throws Exception {
        File[] files = saved("e2");
        DownloadActivity saved = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // There is only one saved session, so the first delete button belongs to it. Confirming in
        // the dialog must remove the file and empty the Downloader history.
        root(saved).findViewById(ViewInterface.DELETE).performClick();
        click(dialog(), "بله");
        assertFalse(files[0].exists());
        assertTrue(Downloader.getHistory(app()).isEmpty());
    }
}
