package sex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Test;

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
        assertEquals(0, full.getRequestedOrientation());
        Player player = first(root(full), PlayerView.class).getPlayer();
        until(() -> player.getDuration() > 0);
        BubbleSeekBar bar = first(root(full), BubbleSeekBar.class);
        until(() -> bar.getMax() == 2);
        bar.setProgress(1);
        until(() -> player.getCurrentPosition() >= 1000);
        full.finish();
        assertEquals(64, shadowOf(full).getResultCode());
        Player before = first(video, PlayerView.class).getPlayer();
        shadowOf(session).receiveResult(new Intent(session, PlayerActivity.class), 64, null);
        assertNotSame(before, first(video, PlayerView.class).getPlayer());
    }

    private static String playing(PlayerActivity full) {
        Player player = first(root(full), PlayerView.class).getPlayer();
        return player == null || player.getCurrentMediaItem() == null ? "" : player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void aVideosQualityIsChosenFromItsLinks() {
        signIn();
        backend.Backend.user(PHONE).getAsJsonArray("purchases").add("p1");
        SessionActivity session = SessionActivityTest.open("e1");
        first(first(root(session), AppVideoView.class), AppButton.class).performClick();
        PlayerActivity full = next(session, PlayerActivity.class);
        until(() -> !playing(full).isEmpty());
        click(root(full), "240");
        until(() -> playing(full).endsWith("e1-240.wav"));
        click(root(full), "360");
        until(() -> playing(full).endsWith("e1-360.wav"));
    }
}
