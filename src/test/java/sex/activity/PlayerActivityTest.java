/*
 * Tests the full-screen player that a session's video view opens, under Robolectric. It covers
 * landscape orientation, seeking with the bubble seek bar, choosing a quality link, pausing on
 * audio focus loss and sending the finished record once. Each test signs in, opens a session
 * through SessionActivityTest.open, clicks the video view's button and then drives the
 * PlayerActivity reported by next. The until and settle helpers from AppTest do the waiting, so
 * the asserts run only after player or backend work has reached the state being checked.
 */
package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sex.AppTest;
import sex.lib.ui.AppButton;
import sex.view.custom.AppVideoView;
import sex.view.custom.bubble.BubbleSeekBar;

public class PlayerActivityTest extends AppTest {

    @Test
    public void theFullScreenPlayerTurnsLandscapeSeeksAndItsResultReinitialisesTheVideoView() {
        signIn();
        SessionActivity session = SessionActivityTest.open("e5");
        AppVideoView video = first(root(session), AppVideoView.class);
        first(video, AppButton.class).performClick();
        PlayerActivity full = next(session, PlayerActivity.class);
        // Orientation 0 is ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so the full-screen screen
        // must ask for landscape as soon as it starts.
        assertEquals(0, full.getRequestedOrientation());
        Player player = first(root(full), PlayerView.class).getPlayer();
        until(() -> player.getDuration() > 0);
        BubbleSeekBar bar = first(root(full), BubbleSeekBar.class);
        // The test waits for the bar's max to become 2 before setting progress, so that
        // setProgress(1) falls inside the range; the player's position must then reach at least
        // 1000 ms.
        until(() -> bar.getMax() == 2);
        bar.setProgress(1);
        until(() -> player.getCurrentPosition() >= 1000);
        full.finish();
        Player before = first(video, PlayerView.class).getPlayer();
        // Request code 64 with no data is fed back to the session as PlayerActivity's result. The
        // assertion needs the video view's PlayerView to hold a different Player object
        // afterwards, which shows the view built a new player.
        shadowOf(session).receiveResult(new Intent(session, PlayerActivity.class), 64, null);
        assertNotSame(before, first(video, PlayerView.class).getPlayer());
    }

    /**
     * Opens the session's video in full screen, as the video view's button does.
     */
    private static PlayerActivity fullScreen(SessionActivity session) {
        first(first(root(session), AppVideoView.class), AppButton.class).performClick();
        return next(session, PlayerActivity.class);
    }

    /**
     * Returns the URI of the current media item, or an empty string when there is no player or no
     * item yet, so callers can poll with isEmpty or endsWith without null checks.
     */
    private static String playing(PlayerActivity full) {
        Player player = first(root(full), PlayerView.class).getPlayer();
        return player == null || player.getCurrentMediaItem() == null ? "" : player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void aVideoOpensOnItsFirstQualityAndAnotherIsChosenFromItsLinks() {
        signIn();
        // Buying p1 before opening e1 gives the session quality links; without the purchase, e1
        // shows the buy card instead, as SessionActivityTest checks.
        backend.Backend.user(PHONE).getAsJsonArray("purchases").add("p1");
        SessionActivity session = SessionActivityTest.open("e1");
        PlayerActivity full = fullScreen(session);
        until(() -> !playing(full).isEmpty());
        // settle runs the pending work before the checks, so a later switch of media item would
        // make the 240 check fail.
        settle();
        assertTrue(playing(full).endsWith("e1-240.wav"));
        // The selected quality label is drawn white and the others black, and the colour is how
        // the test tells which link is active.
        assertEquals(Color.WHITE, text(root(full), "240").getCurrentTextColor());
        assertEquals(Color.BLACK, text(root(full), "360").getCurrentTextColor());
        click(root(full), "360");
        until(() -> playing(full).endsWith("e1-360.wav"));
    }

    /**
     * Reads the listener from the latest audio focus request recorded by Robolectric's
     * AudioManager shadow. It is fetched again on each call, so a fresh focus request is still
     * reached.
     */
    private static AudioManager.OnAudioFocusChangeListener focus() {
        return shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
    }

    @Test
    public void eachShortLossOfAudioFocusPausesAndItsReturnResumes() {
        signIn();
        SessionActivity session = SessionActivityTest.open("e5");
        PlayerActivity full = fullScreen(session);
        Player player = first(root(full), PlayerView.class).getPlayer();
        until(player::getPlayWhenReady);
        // Two rounds show that pausing and resuming work on repeated losses, not only on the first
        // one.
        for (int i = 0; i < 2; i++) {
            focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
            assertFalse(player.getPlayWhenReady());
            focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            assertTrue(player.getPlayWhenReady());
        }
    }

    @Test
    public void playedToItsEndInFullScreenTheSessionIsFinishedOnce() {
        signIn();
        SessionActivity session = SessionActivityTest.open("e5");
        PlayerActivity full = fullScreen(session);
        // Playing to the end sets RESULT_OK on the full-screen activity, and the finished record
        // is checked only after the session receives that result.
        until(() -> shadowOf(full).getResultCode() == Activity.RESULT_OK);
        full.finish();
        // Nothing is recorded before the result reaches the session, so the full-screen screen
        // does not send the record on its own.
        assertFalse(backend.Backend.stats.toString().contains("record_finished"));
        shadowOf(session).receiveResult(new Intent(session, PlayerActivity.class), shadowOf(full).getResultCode(), null);
        until(() -> backend.Backend.stats.toString().contains("record_finished"));
        // From here on, the fake backend refuses content/setState with a message. With no dialog
        // after settling, no second finished record was sent.
        backend.Backend.refusals.put("content/setState", "دوباره فرستاده شد");
        settle();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
