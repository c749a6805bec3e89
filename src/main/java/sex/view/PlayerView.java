/*
 * Builds and drives a video player screen: a dimmed background, a scrolling column with the title,
 * video, seek bar, time labels, a row of control buttons and a description, plus a transparent
 * toolbar on top. The activity pushes playback state through setState and orientation through
 * changeConfig, and both end in setIcons, which redraws the button icons from the current state
 * and orientation. Seek-bar progress is kept in whole seconds while ExoPlayer works in
 * milliseconds, so every crossing multiplies or divides by 1000. A Handler loop, a fromSeek flag
 * and a userSeek flag keep the bar and the player from fighting each other during seeks.
 */
package sex.view;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.HashMap;

import sex.R;
import sex.activity.PlayerActivity;
import sex.lib.BaseActivity;
import sex.lib.BaseView;
import sex.lib.ui.AppButton;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.model.Media;
import sex.view.custom.AppVideoView;
import sex.view.custom.bubble.BubbleSeekBar;

public class PlayerView extends BaseView<PlayerActivity> {

    private AppText detail, elapsing, remaining;
    private BubbleSeekBar seekBar;

    /**
     * Fixed view ids that the RelativeLayout BELOW rules refer to, and also the keys of buttonMap
     * and the switch cases in the click handler and setIcons; each must stay distinct.
     */
    private final static int DESCRIPTION_LAYOUT = 65255515;
    private final static int SHUFFLE = 6487000;
    private final static int REPEAT = 6487111;
    private final static int PLAY = 6487444;
    private final static int PRE = 6487333;
    private final static int NEXT = 6487222;

    private final static int CONTROLLER = 546842;
    private final static int PROGRESS = 5748641;

    private ViewGroup layout;

    private LinearLayout controller, descriptionLayout;
    private FrameLayout seekBarLayout, labels;

    private SpinKitView spinKitView;

    /**
     * Maps each button id to its button so setIcons can restyle them later; it is created lazily
     * by the first btn call and filled only while the constructor builds the controller.
     */
    private HashMap<Integer, AppButton> buttonMap;

    /**
     * The full description text from hint(false), kept so changeConfig can hide it in landscape
     * and show it in portrait.
     */
    private AppText hint;

    /**
     * Starts at -1 so the first changeConfig call never takes the early return, whatever
     * orientation it gets.
     */
    private int orientation = -1;

    public PlayerView(PlayerActivity context) {
        super(context);


        // Video height for portrait, taken as 9/16 of dimen[0] less two medium margins;
        // changeConfig applies it, because the RelativeLayout rules for the video are only set
        // there.
        size = (int) ((dimen[0] - medium * 2) * 9f / 16f);

        // Later children are drawn above earlier ones, so the toolbar added last stays over the
        // scrolling content.
        addView(fade());
        addView(list());

        addView(toolbar());
        // Must run after list(), because fetch hands options to the player that videoContainer
        // creates.
        fetch();
    }

    private View fade() {
        View v = new View(context);
        v.setLayoutParams(RelativeParams.get
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        v.setBackgroundColor(Color.parseColor("#21283d"));
        if (isMaterial)
            v.setElevation(line);

        return v;
    }

    private View list() {
        // A ScrollView lets the portrait column, with its long description, scroll under the
        // toolbar; in landscape changeConfig resizes it to fill the parent.
        layout = new ScrollView(context);
        layout.setLayoutParams(RelativeParams.get
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (isMaterial)
            layout.setElevation(small);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        if (isMaterial)
            relativeLayout.setElevation(tiny);
        // Child order matters for the RELATIVE rules. The title (DETAIL) comes first, because
        // the video is placed below it. The seek bar, labels (LABEL), controller (CONTROLLER) and
        // description (DESCRIPTION_LAYOUT) then stack below one another.
        relativeLayout.addView(hint());
        relativeLayout.addView(videoContainer());
        relativeLayout.addView(seekBar());
        relativeLayout.addView(labels());
        relativeLayout.addView(controller());
        relativeLayout.addView(descriptionLayout());
        relativeLayout.addView(hint(false));
        layout.addView(relativeLayout);
        return layout;
    }


    private View descriptionLayout() {
        // A row of a rule line and a short caption that sits below the controller and acts as a
        // heading for the full description.
        descriptionLayout = new LinearLayout(context);
        descriptionLayout.setOrientation(LinearLayout.HORIZONTAL);
        descriptionLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.BELOW, CONTROLLER}));
        descriptionLayout.setId(DESCRIPTION_LAYOUT);
        descriptionLayout.addView(line());
        descriptionLayout.addView(hint(true));
        return descriptionLayout;
    }

    private View line() {
        View v = new View(context);
        // With a width of 0 and a weight of 1, the line takes all the width the caption leaves
        // over.
        v.setLayoutParams(LinearParams.get(0, line, 1f, Gravity.CENTER_VERTICAL));
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    /**
     * With true, it builds the one-line caption for the description row; with false, it builds the
     * long description, which can run to 1000 lines, anchored below that row and stored in the
     * hint field.
     */
    private View hint(boolean b) {
        AppText appText = new AppText(context);
        appText.setGravity(Gravity.RIGHT);
        appText.setTextColor(Color.WHITE);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        if (b) {
            appText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{medium, margin, 0, margin}, Gravity.CENTER_VERTICAL));
            appText.setMaxLines(1);
            appText.setText("توضیحات تکمیلی");
        } else {
            // The full description sits below the "additional details" row (DESCRIPTION_LAYOUT).
            // It is hidden in landscape through the hint field.
            appText.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{margin, 0, margin, margin}, new long[]{RelativeLayout.BELOW, DESCRIPTION_LAYOUT}));
            appText.setMaxLines(1000);
            appText.setText(context.content.getContent_description());
            hint = appText;
        }
        return appText;
    }

    private View hint() {
        // The title block that the video is placed below in portrait.
        detail = new AppText(context);
        detail.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                new int[]{margin, medium, margin, margin}));
        detail.setId(DETAIL);
        detail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        detail.setMaxLines(10);
        detail.setTextColor(Color.WHITE);
        detail.setGravity(Gravity.RIGHT);
        detail.bold();


        String title = context.content.getContent_title();
        // When a parent title exists, it is added on a second line under the content's own title.
        if (context.content.getParent() != null && context.content.getParent().getContent_title() != null)
            title += "\n" + context.content.getParent().getContent_title();

        if (title.contains("\n")) {

            // Both spans run from the first newline to the end, so only the second line turns
            // light grey at 14dp; for "Ep 3\nShow" they cover the characters from index 4 to 9.
            SpannableString buffer = new SpannableString(title);
            buffer.setSpan(new ForegroundColorSpan(Color.LTGRAY),
                    title.indexOf("\n"), title.length(), 0);

            buffer.setSpan(new AbsoluteSizeSpan(14, true),
                    title.indexOf("\n"), title.length(), 0);
            detail.setText(buffer);
        } else {
            detail.setText(title);
        }

        return detail;
    }

    private View labels() {
        labels = new FrameLayout(context);
        if (isMaterial)
            labels.setElevation(medium);
        // The LABEL id lets the controller hang below these labels in portrait.
        labels.setId(LABEL);
        labels.addView(label(true));
        labels.addView(label(false));
        return labels;
    }

    private View label(boolean b) {
        AppText textView = new AppText(context);
        // The remaining-time label sits on the right and the elapsed-time label on the left, both
        // centred vertically in the frame.
        textView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                (b ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL));
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMaxLines(1);
        if (b)
            remaining = textView;
        else elapsing = textView;
        return textView;
    }

    private View controller() {
        controller = new LinearLayout(context);
        if (isMaterial)
            controller.setElevation(medium);
        controller.setOrientation(LinearLayout.HORIZONTAL);
        controller.setId(CONTROLLER);
        // It gets the toolbar height and sits below the labels; changeConfig later resets these
        // params for each orientation.
        controller.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size,
                new long[]{RelativeLayout.BELOW, LABEL}));
        // The five buttons are placed between two spaceH views in the order repeat, previous,
        // play, next, shuffle.
        controller.addView(spaceH());
        controller.addView(btn(REPEAT));
        controller.addView(btn(PRE));
        controller.addView(btn(PLAY));
        controller.addView(btn(NEXT));
        controller.addView(btn(SHUFFLE));
        controller.addView(spaceH());
        return controller;
    }

    private View btn(int id) {
        FrameLayout frameLayout = new FrameLayout(context);
        int size;
        // btn runs only while the constructor builds the controller, when orientation is still -1,
        // so this landscape branch is not taken at that point. Later orientation changes affect
        // the buttons only through setIcons.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = (int) (id == PRE || id == NEXT ? (dimen[1] - dimen[1] / 6f * 3f) / 2f : dimen[1] / 6f);
            frameLayout.setLayoutParams(LinearParams.get(size,
                    big, Gravity.CENTER_VERTICAL));
            if (size > big)
                size = big;
        } else {
            // The frame width depends on the button. Taking dimen[0] = 1080 as an example, play,
            // repeat and shuffle get 1080/4.2 ≈ 257, while previous and next get (1080 −
            // 3·257.14)/2 ≈ 154.
            size = (int) (id == PRE || id == NEXT ? (dimen[0] - dimen[0] / 4.2f * 3f) / 2f : dimen[0] / 4.2f);
            frameLayout.setLayoutParams(LinearParams.get(size,
                    toolbar_size, Gravity.CENTER_VERTICAL));
            // The square button inside the frame is capped at the frame height, so it never grows
            // past the toolbar height.
            if (size > toolbar_size)
                size = toolbar_size;
        }

        final AppButton button = new AppButton(context);
        button.setLayoutParams(FrameParams.get(size, size, Gravity.CENTER));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setState has seen a positive duration, since the seek
                // logic relies on it.
                if (!initiated)
                    return;
                switch (id) {
                    case PLAY:
                        // When player.isLayoutGone is set, play toggles playWhenReady; otherwise
                        // it calls forcePlay on the player. Shuffle has no case and does nothing
                        // when clicked.
                        if (player.isLayoutGone)
                            exoPlayer.setPlayWhenReady(!exoPlayer.getPlayWhenReady());
                        else player.forcePlay();
                        break;
                    case PRE:
                        skip(false);
                        break;
                    case NEXT:
                        skip(true);
                        break;
                    // Repeat starts on with full opacity, and each click toggles it, showing the
                    // off state at half opacity; setState reads this flag when playback finishes.
                    case REPEAT:
                        repeat = !repeat;
                        if (repeat)
                            button.setAlpha(1);
                        else button.setAlpha(0.5f);
                        break;
                }
            }
        });

        frameLayout.addView(button);

        // The loading spinner overlays the play button in the same frame and is shown or hidden by
        // setState.
        if (id == PLAY) {
            spinKitView = new SpinKitView(context);
            if (isMaterial)
                spinKitView.setElevation(margin);
            spinKitView.setLayoutParams(FrameParams.get(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            spinKitView.setIndeterminateDrawable(new ThreeBounce());
            spinKitView.setColor(Color.WHITE);
            spinKitView.setScaleX(0.5f);
            spinKitView.setScaleY(0.5f);
            frameLayout.addView(spinKitView);
        }

        if (buttonMap == null)
            buttonMap = new HashMap<>();
        buttonMap.put(id, button);

        return frameLayout;
    }


    /**
     * While true, setState restarts playback from zero when it receives FINISHED.
     */
    private boolean repeat = true;
    private Handler repeatHandler = new Handler();
    // Syncs the seek bar with the playback position once a second while playing
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (!context.isClosed && initiated) {
                // After a seek, one tick is skipped so that the bar does not jump back to a
                // position the player reported before the seek took effect.
                if (!fromSeek) {
                    int pos = (int) exoPlayer.getContentPosition();
                    // Milliseconds become seconds, so 4500 ms sets the bar to 4.
                    seekBar.setProgress(pos < 1000 ? 0 : pos / 1000);
                } else fromSeek = false;
                // The loop reposts itself only while the activity is open and the view is
                // initiated, and setState removes it whenever the state changes.
                repeatHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Turns true once ExoPlayer reports a positive duration in setState; until then the buttons,
     * seeking and time labels do nothing.
     */
    public boolean initiated = false;
    /**
     * Set by a seek from the bar, so that the next tick of the update loop skips one position
     * update.
     */
    private boolean fromSeek = false;
    /**
     * Set by skip so that its programmatic setProgress still seeks the player, and cleared on the
     * next progress callback.
     */
    private boolean userSeek = false;

    private ExoPlayer exoPlayer;
    private AppVideoView player;

    private View videoContainer() {
        player = new AppVideoView(context);
        player.setId(BaseActivity.PLAYER_VIEW);
        if (isMaterial)
            player.setElevation(tiny);
        player.setBackgroundResource(R.color.black);
        // Both the play button and the seeking code drive this player instance, which comes from
        // the video view.
        exoPlayer = player.player;
        return player;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(HEADER);
        // Under Material styling, the toolbar is pushed below the status bar by a top margin equal
        // to its height.
        toolbar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size,
                new int[]{0, isMaterial ? context.getStatusBarSize() : 0, 0, 0}));

        toolbar.setBackButton(Gravity.LEFT)
                .setImageResource(R.mipmap.ic_back_white);

        // The share button appears only when the content has an id.
        if (context.content.getContent_id() != null)
            toolbar.setButton(R.drawable.ic_share, Gravity.RIGHT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.share(context.content);
                }
            }).setScale(0.5f);

        if (isMaterial)
            toolbar.setElevation(medium);
        // A colour of 0 is fully transparent, so the content shows through the toolbar.
        toolbar.setBackgroundColor(0);
        return toolbar;
    }

    private View seekBar() {
        seekBarLayout = new FrameLayout(context);
        seekBarLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBarLayout.setId(PROGRESS);
        if (isMaterial)
            seekBarLayout.setElevation(medium);

        seekBar = new BubbleSeekBar(context);
        seekBar.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {
                if (initiated)
                    if (b || userSeek) {
                        fromSeek = true;
                        userSeek = false;
                        // Progress is in seconds, so 75 seeks to 75000 ms.
                        exoPlayer.seekTo(i * 1000);
                    }
                updateTexts();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int i, float v) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int i, float v, boolean b) {

            }
        });
        // The maximum starts at 1500 seconds and is replaced with the real duration in setState
        // once it is known.
        seekBar.getConfigBuilder()
                .bubbleColor(parseColor(R.color.colorAccent))
                .bubbleTextColor(parseColor(R.color.white))
                .bubbleTextSize(14)
                .trackColor(parseColor(R.color.gray))
                .trackSize(tiny)
                .thumbColor(parseColor(R.color.colorAccent))
                .secondTrackSize(tiny)
                .animDuration(0)
                .touchToSeek()
                .max(1500).min(0)
                .build();
        seekBarLayout.addView(seekBar);
        return seekBarLayout;
    }

    private int size;

    public void changeConfig(int orientation) {

        // A repeated orientation does nothing, so layouts and icons are rebuilt only on a real
        // change.
        if (this.orientation == orientation)
            return;
        this.orientation = orientation;
        // In portrait, the parts stack in a chain below the toolbar: title, video, seek bar,
        // labels, controller and description.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            detail.setVisibility(View.VISIBLE);
            layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    new long[]{RelativeLayout.BELOW, HEADER}));
            seekBarLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{medium + small, 0, medium + small, 0}, new long[]{RelativeLayout.BELOW, BaseActivity.PLAYER_VIEW}));
            // In portrait the video sits below the title text (DETAIL), with the 16:9 height
            // computed in the constructor.
            player.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, size,
                    new int[]{medium, medium, medium, medium},
                    new long[]{RelativeLayout.BELOW, DETAIL}));

            labels.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.BELOW, PROGRESS}));
            controller.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size,
                    new long[]{RelativeLayout.BELOW, LABEL}));
            controller.setBackgroundResource(R.color.transparent);
            descriptionLayout.setVisibility(View.VISIBLE);
            hint.setVisibility(View.VISIBLE);
            player.setMinimumHeight(0);

        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape, the title and description are hidden, and the seek bar, labels and
            // controller are all anchored to the parent bottom, overlaying the video.
            detail.setVisibility(View.GONE);
            layout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            seekBarLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, (int) (toolbar_size * 1.7f),
                    new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            // Outside Material styling, the status bar size is subtracted from dimen[0] to get the
            // video height.
            player.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (dimen[0]) - (isMaterial ? 0 : context.getStatusBarSize())));
            labels.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big + big + margin,
                    new int[]{margin + small, 0, margin + small, 0}, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            controller.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big + margin,
                    new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            // The gradient behind the controller keeps the overlaid buttons readable against the
            // video.
            controller.setBackgroundResource(R.drawable.gradient_fade);
            descriptionLayout.setVisibility(View.GONE);
            hint.setVisibility(View.GONE);
        }

        // Runs for any orientation value, including ones that neither branch handled above.
        player.changeConfig(orientation);

        setIcons();

    }

    /**
     * Icons and scales are reapplied for every stored button; landscape uses smaller scales and
     * the "_small" play and pause drawables.
     */
    private void setIcons() {
        if (buttonMap == null)
            return;
        for (int i : buttonMap.keySet()) {
            AppButton button = buttonMap.get(i);
            if (button != null)
                switch (i) {
                    case REPEAT:
                        button.setImageResource(R.drawable.player_repeat);
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                            button.setScale(0.3f);
                        else button.setScale(0.4f);
                        break;
                    case PRE:
                        button.setImageResource(R.drawable.player_pre);
                        if (orientation != Configuration.ORIENTATION_LANDSCAPE)
                            button.setScale(0.5f);
                        else button.setScale(0.4f);
                        break;
                    case NEXT:
                        button.setImageResource(R.drawable.player_next);
                        if (orientation != Configuration.ORIENTATION_LANDSCAPE)
                            button.setScale(0.5f);
                        else button.setScale(0.4f);
                        break;
                    case SHUFFLE:
                        // Shuffle is hidden on every redraw.
                        button.setVisibility(View.GONE);
                        break;
                    case PLAY:
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                            button.setScale(0.6f);
                        else button.setScale(0.9f);
                        // The play icon follows current_state: pause while playing, a loading
                        // image while loading (a transparent one in landscape, where the spinner
                        // alone shows) and play otherwise.
                        switch (current_state) {
                            case PLAYING:

                                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                    buttonMap.get(PLAY).setImageResource(R.drawable.player_pause_small);
                                else
                                    buttonMap.get(PLAY).setImageResource(R.drawable.player_pause);
                                break;
                            case LOADING:
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                    buttonMap.get(PLAY).setImageResource(R.color.transparent);
                                else buttonMap.get(PLAY).setImageResource(R.drawable.player_loading);
                                break;
                            default:
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                                    button.setImageResource(R.drawable.player_play_small);
                                else button.setImageResource(R.drawable.player_play);
                                break;
                        }
                }
        }
    }

    @Override
    public void setRefreshing(boolean b) {
        super.setRefreshing(b);
        player.setRefreshing(b);
    }


    /**
     * Starts as LOADING, so the first setIcons shows the loading image.
     */
    private PlayerActivity.State current_state = PlayerActivity.State.LOADING;

    public void setState(PlayerActivity.State state) {
        this.current_state = state;

        // ExoPlayer reports an unknown duration as a negative value, so initiation waits for the
        // first state change that has a positive duration.
        if (!initiated && exoPlayer != null) {
            long duration = exoPlayer.getDuration();
            if (duration > 0) {
                initiated = true;
                // For example, a duration of 125000 ms gives the bar a maximum of 125 seconds.
                seekBar.getConfigBuilder().max(duration / 1000)
                        .build();
                updateTexts();
            }
        }

        // Any pending tick is removed first, so that only the PLAYING branch restarts the loop and
        // never two loops at once.
        repeatHandler.removeCallbacks(repeatRunnable);
        switch (state) {
            case LOADING:
                spinKitView.setVisibility(View.VISIBLE);
                break;
            case PLAYING:
                spinKitView.setVisibility(View.GONE);
                repeatHandler.post(repeatRunnable);
                break;
            case PAUSED:
                spinKitView.setVisibility(View.GONE);
                break;
            case FINISHED:
                spinKitView.setVisibility(View.GONE);
                // With repeat on, the end of playback goes back to zero and starts again.
                if (repeat && initiated) {
                    exoPlayer.seekTo(0);
                    exoPlayer.setPlayWhenReady(true);
                }
                break;
        }
        setIcons();
    }

    /**
     * The labels are computed from the bar's values in seconds. With a maximum of 125 and progress
     * 30, elapsed shows 00:30 and remaining shows 01:35.
     */
    private void updateTexts() {
        if (!initiated)
            return;
        int total = (int) seekBar.getMax();
        int current = seekBar.getProgress();
        elapsing.setText(format(current));
        remaining.setText(format(total - current));
    }

    /**
     * Negative values clamp to zero, and minutes are never folded into hours, so 3725 seconds
     * shows as 62:05.
     */
    private String format(int time) {
        if (time < 0)
            time = 0;
        int min = time / 60;
        int sec = time % 60;
        return (min < 10 ? "0" : "") + min + ":" + (sec < 10 ? "0" : "") + sec;
    }

    /**
     * Jumps by a tenth of the duration. Forward results are capped at the duration, and any result
     * under 1000 ms becomes 0.
     */
    private void skip(boolean b) {
        if (initiated) {

            long current = exoPlayer.getContentPosition();
            long skip = 0;
            if (b) {
                // For a duration of 200000 ms and a position of 50000 ms, forward gives 70000 ms
                // and backward gives 30000 ms.
                skip = (long) (current + exoPlayer.getDuration() * 1f / 10f);
                if (skip > exoPlayer.getDuration())
                    skip = exoPlayer.getDuration();
                else if (skip < 1000)
                    skip = 0;
            } else {
                skip = (long) (current - exoPlayer.getDuration() * 1f / 10f);
                if (skip < 1000)
                    skip = 0;
            }

            // The jump reaches the player through the seek bar's progress listener, which seeks
            // only because userSeek is set here.
            userSeek = true;
            seekBar.setProgress(skip == 0 ? 0 : (int) (skip * 1f / 1000f));
        }
    }


    @Override
    public void fetch() {
        super.fetch();
        player.setOptions(context.mediaList, new AppVideoView.CallBack() {
            @Override
            public void onSelectType(Media media) {
                player.fetch(media, context.content);
            }
        });
    }
}
