/*
 * Wraps an ExoPlayer from PlayerInstance in a frame that adds, in order, the player view, a poster
 * image, a full-size play overlay and a fullscreen button, plus a loading spinner and a row of
 * media option chips when hosted by PlayerActivity. fetch stores the content, loads its poster,
 * and prepares the player from a downloaded file if Downloader has one, or else from the media
 * link over HTTP. Tapping the overlay calls forcePlay, which fades the overlay and poster away,
 * reveals the player's controls and sets the player to play. Inside PlayerActivity, fetch calls
 * forcePlay at once. Player state changes are forwarded to the host activity until it is closed.
 */
package sex.view.custom;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Wave;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.RepeatModeUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import sex.R;
import sex.activity.PlayerActivity;
import sex.instance.AppInstance;
import sex.instance.PlayerInstance;
import sex.lib.BaseActivity;
import sex.lib.ui.AppButton;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.text.AppText;
import sex.lib.util.ProviderTool;
import sex.model.Content;
import sex.model.Media;
import sex.view.custom.session.Downloader;

public class AppVideoView extends FrameLayout {

    private ImageView imageView;
    private FrameLayout layout;
    private PlayerView playerView;
    private AppButton fullScreen;
    private SpinKitView progressBar;
    private LinearLayout types;

    /**
     * Maps each option to its chip so a single click can restyle every chip; setOptions clears and
     * refills it.
     */
    private HashMap<Media, AppText> tagMap = new HashMap<>();

    /**
     * Assigned in init from PlayerInstance and public so callers can drive playback directly.
     */
    public ExoPlayer player;
    private BaseActivity context;

    /**
     * Set once the play overlay has faded out; after that forcePlay skips the animation.
     */
    public boolean isLayoutGone;
    private Content dataModel;

    public AppVideoView(BaseActivity context) {
        super(context);

        this.context = context;
        setId(BaseActivity.PLAYER_VIEW);

        // playerView must exist before init attaches the player to it, and add order sets drawing
        // order among views of equal elevation.
        addView(playerView());
        addView(background());
        addView(playButton());
        addView(fullScreen());

        if (context instanceof PlayerActivity) {
            addView(progress());
            addView(types());
        }

        init();

        // Controls start fully transparent and the player is set not to play until forcePlay.
        setController(false);

        if (context instanceof PlayerActivity) {
            // Applies orientation-dependent placement at once, replacing the default top-left
            // params of the fullscreen button.
            changeConfig(getResources().getConfiguration().orientation);
        }
    }

    public void init() {
        // The listener skips forwarding once the activity is closed, so a finished activity gets
        // no more state calls.
        SimpleExoPlayer player = (SimpleExoPlayer) (this.player = PlayerInstance.getInstance().getPlayer(context, new PlayerInstance.MediaListener() {
            @Override
            public void mediaStateChanges(boolean playWhenReady, int playbackState) {
                if (!AppVideoView.this.context.isClosed) AppVideoView.this.context.mediaStateChanges(playWhenReady, playbackState);
            }
        }));
        playerView.setPlayer(player);
    }

    public void changeConfig(int orientation) {
        // Outside PlayerActivity, types is null and this does nothing.
        if (fullScreen != null && types != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, Gravity.TOP | Gravity.RIGHT));
                fullScreen.setImageResource(R.mipmap.player_expand);
                types.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT));
            } else {
                // In landscape the button is pushed down by the toolbar height plus, on material,
                // the status bar height, and the chips move to the bottom-right with small
                // margins.
                fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, new int[]{0, (context.isMaterial ? context.getStatusBarSize() : 0) + context.toolbar_size, 0, 0}, Gravity.TOP | Gravity.RIGHT));
                fullScreen.setImageResource(R.mipmap.player_collapse);
                types.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, context.isMaterial ? context.getStatusBarSize() : 0, context.small, context.small}, Gravity.BOTTOM | Gravity.RIGHT));
            }
        }
    }

    private View progress() {
        progressBar = new SpinKitView(context);
        progressBar.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        if (context.isMaterial)
            progressBar.setElevation(context.margin);
        progressBar.setColor(Color.WHITE);
        progressBar.setIndeterminateDrawable(new Wave());
        progressBar.setVisibility(View.GONE);
        return progressBar;
    }

    private View types() {
        types = new LinearLayout(context);
        types.setOrientation(LinearLayout.HORIZONTAL);
        if (context.isMaterial)
            types.setElevation(context.margin);
        return types;
    }

    private View background() {
        imageView = new ImageView(context);
        if (context.isMaterial)
            imageView.setElevation(context.line);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    private View playerView() {
        playerView = new PlayerView(context);
        playerView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        playerView.setForegroundGravity(Gravity.CENTER);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // In PlayerActivity the built-in controller is off and its buffering indicator never
        // shows, with the spinner toggled by setRefreshing instead; elsewhere the controller shows
        // on its own, without repeat or shuffle buttons.
        if (context instanceof PlayerActivity) {
            playerView.setUseController(false);
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);
        } else {
            playerView.setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_NONE);
            playerView.setControllerAutoShow(true);
            playerView.setShowShuffleButton(false);
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        }
        return playerView;
    }

    private View fullScreen() {
        fullScreen = new AppButton(context);
        if (context.isMaterial)
            fullScreen.setElevation(context.small);
        fullScreen.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, Gravity.TOP | Gravity.LEFT));
        fullScreen.setImageResource(R.drawable.ic_fullscreen);
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof PlayerActivity) {
                    ((PlayerActivity) context).changeOrientation();
                } else {
                    // The content is stored in AppInstance before redirecting to PlayerActivity.
                    AppInstance.getInstance().setContent(dataModel);
                    context.redirect(PlayerActivity.class);
                }
            }
        });
        return fullScreen;
    }

    private View type(final int i, final Media model, final CallBack callBack) {
        final AppText textView = new AppText(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (model.isSelected()) {
                    // Posting defers the click until attach finishes, so a chip already marked
                    // selected restyles the row and fires the callback once it is shown.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            performClick();
                        }
                    });
                }
            }
        };
        textView.setSingleLine();
        if (context.isMaterial)
            textView.setElevation(context.tiny);
        textView.setMaxLines(1);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        textView.setGravity(Gravity.CENTER);
        // The first chip gets a medium leading margin and the others get small; the chip height is
        // margin minus small.
        textView.setLayoutParams(LinearParams.get(WRAP_CONTENT, context.margin - context.small, new int[]{i == 0 ? context.medium : context.small, context.small, context.small, context.small}, Gravity.CENTER_VERTICAL));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(context.margin);
        gradientDrawable.setColor(context.parseColor(R.color.white));
        textView.setBackgroundDrawable(gradientDrawable);
        textView.setTextColor(Color.BLACK);
        textView.setText("  " + model.getRecord_name() + "  ");
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every chip is restyled on each click: the clicked one gets the accent background
                // and white text and its Media is marked selected, while the rest go back to white
                // with black text and are marked unselected.
                for (Media tag : tagMap.keySet()) {
                    AppText textView = tagMap.get(tag);
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setCornerRadius(context.margin);
                    // Compares by identity, so only the exact Media instance passed to type counts
                    // as the clicked one.
                    if (tag == model) {
                        tag.setSelected(true);
                        textView.setTextColor(Color.WHITE);
                        gradientDrawable.setColor(context.parseColor(R.color.colorAccent));
                    } else {
                        tag.setSelected(false);
                        textView.setTextColor(Color.BLACK);
                        gradientDrawable.setColor(context.parseColor(R.color.white));
                    }
                    textView.setBackgroundDrawable(gradientDrawable);
                }
                // Runs after restyling, for taps and for the selected-at-attach click alike.
                callBack.onSelectType(model);
            }
        });
        tagMap.put(model, textView);
        return textView;
    }

    private View playButton() {
        layout = new FrameLayout(context);
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        //noinspection deprecation
        layout.setBackgroundResource(context.selectableBackground());
        if (context.isMaterial)
            layout.setElevation(context.tiny);
        ImageView imageView = new ImageView(context);
        LayoutParams params = FrameParams.get(context.toolbar_size, context.toolbar_size, new int[]{0, context.small, 0, 0}, Gravity.CENTER);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.mipmap.icon_play);
        layout.addView(imageView);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                forcePlay();
            }
        });
        return layout;
    }

    public void forcePlay() {
        // Without content from fetch, tapping play does nothing.
        if (dataModel == null) return;
        // Later calls skip the animation and only show the controls and start playback.
        if (isLayoutGone) {
            setController(true);
        } else {
            YoYo.with(Techniques.FadeOutUp).duration(300).onEnd(new YoYo.AnimatorCallback() {
                @Override
                public void call(Animator animate) {
                    imageView.setVisibility(GONE);
                    layout.setVisibility(GONE);
                    isLayoutGone = true;
                    setController(true);
                    // Only for content format 1 does the player view get player_background as its
                    // default artwork.
                    if (dataModel.getContent_format() == 1) {
                        playerView.setDefaultArtwork(context.getResources().getDrawable(R.mipmap.player_background));
                    }
                }
            }).playOn(layout);
        }
    }

    private void setController(boolean show) {
        try {
            // Reads the PlayerView's private field named controller through reflection.
            Field field = playerView.getClass().getDeclaredField("controller");
            field.setAccessible(true);
            PlayerControlView playerControlView = (PlayerControlView) field.get(playerView);
            // Showing fades the controls in over 300 ms; hiding makes them transparent at once.
            if (show) playerControlView.animate().alpha(1.0f).setDuration(300);
            else playerControlView.setAlpha(0.0f);
            field.setAccessible(false);
            // Showing also starts playback and hiding stops it; if the reflection above throws,
            // this line is not reached and the play state stays as it was.
            PlayerInstance.getInstance().setPlayWhenReady(show);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void fetch(Content model) {
        // Plays the media entry held by the content itself.
        fetch(model.getMedia(), model);
    }

    public void fetch(Media model, Content dataModel) {
        try {
            // Stored before the null check, so fetch with null content clears it and later
            // forcePlay calls return early.
            this.dataModel = dataModel;
            if (dataModel == null) return;
            context.loadImage(dataModel.getContent_poster(), imageView, R.color.black);
            String link = model.getRecord_link();
            boolean isDownloaded = false;
            // A null link means nothing is prepared and nothing plays automatically, though the
            // poster is still loaded.
            if (link != null) {
                // A non-null file means a downloaded copy exists for this content id; null means
                // the link is streamed.
                File file = Downloader.getFile(dataModel.getContent_id(), context);
                MediaItem videoItem;
                if (file != null) {
                    isDownloaded = true;
                    Uri uri;
                    // On Android N and later, a provider URI is used if Uri.fromFile throws.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            uri = Uri.fromFile(file);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            uri = ProviderTool.getUriForFile(context, context.getPackageName() + ".provider", file);
                        }
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    videoItem = MediaItem.fromUri(uri);
                } else {
                    videoItem = MediaItem.fromUri(link);
                }
                PlayerInstance.getInstance().setContent(dataModel);
                // The data source matches the URI: FileDataSource for the local copy, the HTTP
                // factory for the link.
                player.setMediaSource(new ProgressiveMediaSource.Factory(isDownloaded ? new FileDataSource.Factory() : new DefaultHttpDataSourceFactory()).createMediaSource(videoItem));
                player.prepare();
                PlayerInstance.getInstance().checkProgress();
                // In PlayerActivity playback starts right after preparing; elsewhere the user must
                // tap the overlay.
                if (context instanceof PlayerActivity) {
                    forcePlay();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setRefreshing(boolean refreshing) {
        // Only PlayerActivity has a spinner, so elsewhere this call has no effect.
        if (progressBar != null) progressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /**
     * Chips are rebuilt from scratch, and tagMap with them.
     */
    public void setOptions(ArrayList<Media> models, CallBack callBack) {
        // Needs a PlayerActivity host, because types is created only there.
        types.removeAllViews();
        tagMap.clear();
        // The index lets the first chip get its wider leading margin.
        int i = 0;
        for (Media model : models) {
            types.addView(type(i++, model, callBack));
        }
    }

    /**
     * Gets the Media chosen either by a tap or by the selected-at-attach click.
     */
    public interface CallBack {
        void onSelectType(Media tag);
    }
}
