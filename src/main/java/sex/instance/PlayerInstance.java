/*
 * Holds one app-wide ExoPlayer behind a singleton and ties its play/pause changes to Android audio
 * focus and to the calling activity's keep-screen-on mode. getPlayer builds a fresh player on
 * every call, releasing any previous one and saving its position in progress so that checkProgress
 * can seek the new player back; resetProgress drops that position instead. The state listener
 * records playWhenReady in isPlaying, requests focus on each switch to playing, and forwards
 * changes to the registered MediaListener and, for a BaseActivity context, to onCompletionPlaying
 * and setScreenMode. The focus callback reads the shared isPlaying, isPaused, changed and state
 * fields to decide whether to pause or resume, and release clears all of them.
 */
package sex.instance;

import android.content.Context;
import android.media.AudioManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import sex.lib.BaseActivity;
import sex.model.Content;

public class PlayerInstance {
    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final PlayerInstance ourInstance = new PlayerInstance();
    private SimpleExoPlayer player;
    /**
     * Boxed so that null means no play/pause change has been seen since the last release. isPaused
     * true marks a pause caused by a transient focus loss, and that is the only kind of pause a
     * later focus gain undoes.
     */
    private Boolean isPlaying, isPaused;
    /**
     * Position carried from a released player to the next one, or null when there is nothing to
     * restore.
     */
    private Long progress;
    /**
     * Set after a focus gain resumes playback, so that the next full focus loss is swallowed once
     * instead of pausing.
     */
    private boolean changed;
    /**
     * Last playback state, or -1 right after playback starts, which makes the next AUDIOFOCUS_LOSS
     * be ignored. That loss resets it to 0, and release resets it to null.
     */
    private Integer state;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private Content content;
    private MediaListener listener;

    public static PlayerInstance getInstance() {
        return ourInstance;
    }

    private PlayerInstance() {
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public SimpleExoPlayer getPlayer(final Context context, MediaListener l) {
        listener = l;
        if (player != null) {
            // Read before release nulls the player. A position of 0 stores null, so checkProgress
            // then does nothing.
            progress = player.getCurrentPosition() > 0 ? player.getCurrentPosition() : null;
            // release also abandons focus and clears the flags, so the new player starts with
            // isPlaying null and its first state callback always counts as a change.
            release(context);
        }
        // In milliseconds: at least 32768 buffered, at most 65536, and 1024 needed both to start
        // playback and to resume after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(32 * 1024, 1024 * 64, 1024, 1024)
                .build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        player = new SimpleExoPlayer.Builder(context)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();
        // false keeps ExoPlayer from handling audio focus itself, because enablePlayer and its
        // listener do that.
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(C.CONTENT_TYPE_MOVIE)
                .setUsage(C.USAGE_MEDIA)
                .build(), false);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // listener is replaced on each getPlayer call, so only the latest caller receives
                // events.
                if (getInstance().listener != null)
                    getInstance().listener.mediaStateChanges(playWhenReady, playbackState);
                // Stored before the change check, so every callback updates it, even repeated
                // ones.
                state = playbackState;
                if (context != null && playbackState == Player.STATE_ENDED && context instanceof BaseActivity)
                    ((BaseActivity) context).onCompletionPlaying();
                // Repeated callbacks with the same playWhenReady stop here, for example buffering
                // followed by ready while playing. Focus requests and screen-mode updates
                // therefore happen only on a real flip between play and pause.
                if (isPlaying != null && isPlaying == playWhenReady)
                    return;
                isPlaying = playWhenReady;
                if (playWhenReady) {
                    // Marks a fresh start for the AUDIOFOCUS_LOSS case below.
                    state = -1;
                    enablePlayer();
                }
                // Uses the content given to setContent; with none set, the screen mode is not
                // updated.
                checkNotifications(context, content);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
        });
        // enablePlayer returns early while this is null. The field is kept across release.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return player;
    }

    /**
     * A new focus listener is registered on every transition to playing; the latest is abandoned
     * when the player stops or is released.
     */
    private void enablePlayer() {
        if (player == null)
            return;
        if (audioManager == null)
            return;
        // The value returned by the request is ignored; playback is governed only by the callbacks
        // below.
        audioManager.requestAudioFocus(focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (player == null)
                    return;
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Resumes only when playback is stopped and was paused by a transient
                        // loss. For example, isPlaying false with isPaused true resumes; a pause
                        // by the user leaves isPaused null or false, so gaining focus does not
                        // restart it.
                        if (isPlaying == null || isPlaying || isPaused == null || !isPaused)
                            break;
                        setPlayWhenReady(true);
                        // The pause is over, so a later transient loss pauses again.
                        isPaused = false;
                        changed = true;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // playback has just started and requested focus itself
                        if (changed || state != null && state == -1) {
                            changed = false;
                            state = 0;
                            break;
                        }

                        // A permanent loss otherwise pauses active playback without setting
                        // isPaused, so a later gain does not resume it.
                        if (isPlaying != null && isPlaying)
                            setPlayWhenReady(false);
                        changed = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // The first transient loss during playback pauses it; the state callback
                        // that follows then sets isPlaying to false.
                        if (isPlaying != null && isPlaying && (isPaused == null || !isPaused)) {
                            isPaused = true;
                            setPlayWhenReady(false);
                            break;
                        }
                        // A transient loss while already stopped clears isPaused. For example, a
                        // second transient loss after a transient pause (isPlaying false, isPaused
                        // true) sets isPaused false, and the next gain no longer resumes.
                        if (isPlaying == null || isPlaying)
                            break;
                        isPaused = false;
                        break;
                }
            }
        }, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (player == null)
            return;
        player.setPlayWhenReady(playWhenReady);
    }

    public void checkNotifications(Context context, Content content) {
        if (context == null || content == null)
            return;
        try {
            // Keeps the screen on while playWhenReady is true and lets it turn off otherwise.
            if (player != null && context instanceof BaseActivity)
                ((BaseActivity) context).setScreenMode(player.getPlayWhenReady());
        } catch (Throwable ignore) {
        }
    }

    /**
     * Clears every change flag and abandons the latest focus listener. Nulling the player turns
     * setPlayWhenReady and the focus callback into no-ops.
     */
    public void release(Context context) {
        changed = false;
        isPlaying = null;
        isPaused = null;
        state = null;
        if (audioManager != null && focusListener != null)
            audioManager.abandonAudioFocus(focusListener);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Pauses without releasing, so the player and saved flags survive; isPlaying turns false
     * through the state callback.
     */
    public void stop(Context context) {
        try {
            if (player != null)
                player.pause();
            if (audioManager != null && focusListener != null)
                audioManager.abandonAudioFocus(focusListener);
        } catch (Throwable ignore) {
        }
    }

    public void setProgress(long pos) {
        try {
            if (player != null)
                player.seekTo(pos);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns 0 when there is no player or the read fails.
     */
    public long getProgress() {
        try {
            return player == null ? 0 : player.getCurrentPosition();
        } catch (Throwable ex) {
            return 0;
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && player.getPlayWhenReady();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Applies the position saved by getPlayer and then consumes it, so a second call does nothing.
     */
    public void checkProgress() {
        try {
            if (progress != null) {
                setProgress(progress);
                progress = null;
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Discards any saved position and rewinds the current player to the start.
     */
    public void resetProgress() {
        try {
            if (progress != null)
                progress = null;
            if (player != null)
                player.seekTo(0);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Implemented by BaseActivity; getPlayer keeps only the most recent one.
     */
    public interface MediaListener {
        void mediaStateChanges(boolean playWhenReady, int playbackState);
    }
}
