/*
 * Builds a download screen with a video player on top, a bar of four repeat modes below it, and a
 * scrolling list of downloaded sessions grouped into collapsible collections by their parent's
 * title. fetch groups the activity's list into collectionMap. Building each header and card fills
 * the lookup maps that later click handlers use to highlight, collapse or delete entries. Tapping
 * a card hands it to preparePlay, which moves the highlight and calls play to load the player.
 * nextTrack then picks the next session from the selected repeat mode, and delete greys out a
 * removed card and stops playback if that card was playing.
 */
package sex.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.HashMap;

import net.cachapa.expandablelayout.ExpandableLayout;

import sex.R;
import sex.activity.DownloadActivity;
import sex.instance.PlayerInstance;
import sex.lib.BaseView;
import sex.lib.ui.AppButton;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.model.Content;
import sex.view.custom.AppVideoView;
import sex.view.custom.session.Downloader;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class DownloadView extends BaseView<DownloadActivity> {
    /**
     * Vertical container inside the scroll view; fetch clears it and adds one header-plus-list
     * block per collection.
     */
    private LinearLayout playList;
    private AppVideoView playerView;

    /**
     * Collection title to its sessions, in the order they appear in context.list; HashMap
     * iteration decides the order in which collections are shown.
     */
    private HashMap<String, ArrayList<Content>> collectionMap = new HashMap<>();
    /**
     * Collection title to its collapsible session list, used by the header tap to toggle it.
     */
    private HashMap<String, ExpandableLayout> expandMap = new HashMap<>();
    /**
     * Collection title to its current expanded flag, read and flipped by the header tap and by the
     * first attach of the layout.
     */
    private HashMap<String, Boolean> expandStateMap = new HashMap<>();
    /**
     * Session to its card, so highlight and delete can restyle a card without searching the view
     * tree.
     */
    private HashMap<Content, CardView> playMap = new HashMap<>();
    /**
     * Collection title to its header arrow, rotated when the header is tapped.
     */
    private HashMap<String, View> arrowMap = new HashMap<>();

    /**
     * Every session in the order its card was built, which is collection order and then list
     * order; REPEAT_ALL walks this list.
     */
    private ArrayList<Content> sessionList = new ArrayList<>();

    /**
     * Session loaded into the player; play sets it and delete leaves it in place.
     */
    private Content currentPlaying;

    private enum Type {
        REPEAT_ALL,
        REPEAT_ONE,
        REPEAT_STEP,
        REPEAT_NONE
    }

    /**
     * Repeat mode to its button, so setStateView can dim the modes that are not selected.
     */
    private HashMap<Type, View> typeMap = new HashMap<>();

    private Type type = Type.REPEAT_ALL;
    /**
     * Set once by the first playable session card to attach, so only that one is loaded
     * automatically.
     */
    private boolean played;

    /**
     * Order matters: list() creates playList before fetch fills it, and types() fills typeMap
     * before setStateView dims the unselected modes.
     */
    public DownloadView(DownloadActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        addView(player());
        addView(types());
        addView(list());
        setStateView();
        fetch();
    }

    /**
     * Builds the row of mode buttons, each given weight 1 so they share the width equally.
     */
    private View types() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // placed below the player (id HEADER)
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, margin + margin + medium, new long[]{RelativeLayout.BELOW, HEADER}));
        layout.setId(TABS);

        layout.setBackgroundColor(Color.WHITE);

        if (isMaterial)
            layout.setElevation(tiny);

        layout.addView(type(Type.REPEAT_ALL));
        layout.addView(type(Type.REPEAT_STEP));

        layout.addView(type(Type.REPEAT_ONE));
        layout.addView(type(Type.REPEAT_NONE));

        return layout;
    }

    /**
     * Each button shows an icon over a label; a tap makes its mode current and refreshes the
     * alphas.
     */
    private View type(Type type) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(0, MATCH_PARENT, 1F, Gravity.CENTER_VERTICAL));

        LinearLayout column = new LinearLayout(context);
        column.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(typeIcon(type));
        column.addView(typeTv(type));

        layout.addView(column);

        layout.setBackgroundResource(context.selectableBackground());
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadView.this.type = type;
                setStateView();
            }
        });

        typeMap.put(type, layout);

        return layout;
    }

    /**
     * Label for a mode, at most two lines and cut with an ellipsis at the end.
     */
    private View typeTv(Type type) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        text.setMaxLines(2);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        text.setEllipsize(TextUtils.TruncateAt.END);

        switch (type) {
            case REPEAT_NONE:
                text.setText("بدون تکرار");
                break;
            case REPEAT_ONE:
                text.setText("تکرار جلسه");
                break;
            case REPEAT_ALL:
                text.setText("تکرار همه");
                break;
            case REPEAT_STEP:
                text.setText("تکرار دوره");
                break;
        }
        return text;
    }

    /**
     * Icon for a mode, square with side margin.
     */
    private View typeIcon(Type type) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(LinearParams.get(margin, margin, Gravity.CENTER_HORIZONTAL));

        switch (type) {
            case REPEAT_NONE:
                view.setImageResource(R.drawable.ic_repeat_none);
                break;
            case REPEAT_ONE:
                view.setImageResource(R.drawable.ic_repeat_one);
                break;
            case REPEAT_ALL:
                view.setImageResource(R.drawable.ic_repeat_all);
                break;
            case REPEAT_STEP:
                view.setImageResource(R.drawable.ic_repeat_step);
                break;
        }

        return view;
    }

    /**
     * Player box whose height is dimen[0] times 9/16 cast to int, so 1080 gives 607.
     */
    private View player() {
        FrameLayout layout = new FrameLayout(context);
        layout.setId(HEADER);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, (int) (dimen[0] * 9F / 16F)));
        layout.setBackgroundColor(Color.BLACK);

        if (isMaterial) {
            layout.setElevation(tiny);
        }

        playerView = new AppVideoView(context);

        if (isMaterial) {
            playerView.setElevation(5);
        }

        playerView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        playerView.setBackgroundResource(R.color.black);

        layout.addView(playerView);

        return layout;
    }

    /**
     * Only playList is kept, because fetch and collection() add rows to it while the ScrollView
     * just wraps it.
     */
    private View list() {
        ScrollView view = new ScrollView(context);
        // placed below the repeat type bar (id TABS)
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.BELOW, TABS}));

        playList = new LinearLayout(context);
        playList.setOrientation(LinearLayout.VERTICAL);
        playList.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));

        view.addView(playList);

        return view;
    }

    /**
     * One collection block: a tappable header followed by its collapsible session list.
     */
    private View collection(String name) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));

        view.addView(click(name));
        view.addView(expand(name));

        return view;
    }

    private View expand(String name) {
        // The layout toggles itself each time it is attached to a window, and its state with it.
        ExpandableLayout layout = new ExpandableLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                toggle();
                // The get is unboxed, which relies on the false entry that expand stores before
                // returning the layout, so the first attach sets it to true.
                expandStateMap.put(name, !expandStateMap.get(name));
            }
        };
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setInterpolator(new AccelerateDecelerateInterpolator());
        layout.setDuration(250);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Must be called after fetch has filled collectionMap for this name, or the loop would hit
        // a null list.
        ArrayList<Content> list = collectionMap.get(name);
        for (Content session : list) {
            linearLayout.addView(session(session));
        }

        layout.addView(linearLayout);

        // Each collection's state starts as false and is keyed by name. Attaching and every tap
        // flip this entry.
        expandStateMap.put(name, false);
        expandMap.put(name, layout);

        return layout;
    }

    /**
     * Each session card sits in a fixed 80dp row; registering it in sessionList here is what makes
     * it reachable by REPEAT_ALL.
     */
    private View session(final Content session) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(80F)));

        frameLayout.addView(card(session));

        sessionList.add(session);

        return frameLayout;
    }

    /**
     * A card contains the icon, the title, a full-size tap layer and the delete button, in that
     * z-order, so the delete button stays above the tap layer.
     */
    private View card(final Content session) {
        CardView card = new CardView(context);
        card.setCardBackgroundColor(Color.WHITE);
        card.setRadius(small);
        card.setCardElevation(line);
        card.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{medium, small + tiny, medium, small + tiny}));

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));

        layout.addView(image(session));
        layout.addView(title(session));
        layout.addView(click(session));
        layout.addView(function(session));

        card.addView(layout);

        // When the list is rebuilt, the playing session gets back its accent background and
        // pulsing icon; deleted cards are dimmed to half alpha instead.
        if (session == currentPlaying && !session.isDeleted()) {
            card.setCardBackgroundColor(parseColor(R.color.colorAccent));
            // findViewById is scoped to this card, so it returns the card's own icon even though
            // header arrows reuse the id ICON.
            card.findViewById(ICON).startAnimation(createAnimation());
        } else if (session.isDeleted()) {
            card.setAlpha(.5F);
            card.setCardBackgroundColor(Color.WHITE);
        }

        // Registered even for deleted sessions, so delete and preparePlay can still find the card.
        playMap.put(session, card);

        return card;
    }

    /**
     * Transparent layer over the whole card that gives the ripple and handles taps on the session.
     */
    private View click(final Content session) {
        View v = new View(this.context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // the first non-pdf session to appear is loaded without starting playback
                if (session.getContent_format() != 4)
                    if (!played && !session.isDeleted()) {
                        played = true;
                        preparePlay(session, false);
                    }
            }
        };

        if (isMaterial) {
            v.setElevation(small);
        }

        v.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));

        v.setBackgroundResource(this.context.selectableBackground());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleted sessions ignore taps; format 4 is opened through redirect after being
                // flagged offline, and any other format is loaded and played.
                if (!session.isDeleted()) {
                    if (session.getContent_format() != 4) {
                        preparePlay(session, true);
                    } else {
                        session.setOffline(true);
                        session.redirect(context);
                    }
                }
            }
        });

        return v;
    }

    /**
     * Scales the icon from 1 to 1.1 around its center and back again, 750 ms each way, until
     * clearAnimation is called.
     */
    private Animation createAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1F, 1.1F, 1F, 1.1F, Animation.RELATIVE_TO_SELF, .5F, Animation.RELATIVE_TO_SELF, .5F);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setDuration(750);
        return scaleAnimation;
    }

    /**
     * Delete button fixed to the card's left edge; it asks for confirmation before removing
     * anything.
     */
    private View function(final Content session) {
        AppButton button = new AppButton(context);
        if (isMaterial) {
            button.setElevation(medium);
        }
        button.setId(DELETE);
        button.setLayoutParams(RelativeParams.get(big + medium, big + medium, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_LEFT}));
        button.setImageResource(R.drawable.ic_delete);
        button.setScale(.55F);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A session already deleted gets no dialog.
                if (session.isDeleted())
                    return;

                context.showAlertMessage("آیا این فایل را از حافظه حذف میکنید؟", "بله", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storage removal runs first, then delete() updates the card and stops the
                        // player if this session was loaded.
                        Downloader.removeSession(session.getContent_id(), context);

                        delete(session);

                        dialog.dismiss();
                    }
                });
            }
        });

        return button;
    }

    /**
     * Title is placed between the icon on the right and the delete button on the left,
     * right-aligned.
     */
    private View title(final Content session) {
        AppText text = new AppText(context);
        // between the icon (id ICON) and the delete button (id DELETE)
        text.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT, new long[]{RelativeLayout.LEFT_OF, ICON, RelativeLayout.RIGHT_OF, DELETE, RelativeLayout.CENTER_VERTICAL}));
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setMaxLines(5);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER);

        // The text from the first newline to the end is drawn smaller and gray, so with
        // "Intro\nVideo" the spans cover indices 5 to 11 and only the title keeps full size.
        String value = session.getContent_title() + "\n" + session.getMediaTypeFormat();
        SpannableString s = new SpannableString(value);
        s.setSpan(new AbsoluteSizeSpan(11, true), value.indexOf("\n"), value.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), value.indexOf("\n"), value.length(), 0);

        text.setText(s);

        return text;
    }

    /**
     * Icon at the card's right edge, chosen by format: the pdf icon for 4, the voice icon for 1,
     * and the play icon for all other formats.
     */
    private View image(Content session) {
        ImageView view = new ImageView(context);
        view.setId(ICON);

        if (session.getContent_format() == 4)
            view.setImageResource(R.mipmap.icon_pdf);
        else if (session.getContent_format() == 1)
            view.setImageResource(R.mipmap.icon_play_voice);
        else
            view.setImageResource(R.mipmap.icon_play);

        view.setLayoutParams(RelativeParams.get(big, big, new int[]{medium, 0, medium, 0}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_RIGHT}));
        return view;
    }

    /**
     * Collection header: accent dot and title on the right, arrow on the left, and a full-size tap
     * layer added last so it sits above the others.
     */
    private View click(final String name) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));

        if (isMaterial) {
            layout.setElevation(line);
        }

        layout.setBackgroundColor(Color.WHITE);
        layout.addView(dot());
        layout.addView(clickText(name));
        layout.addView(clickTextIcon(name));

        layout.addView(clickBackground(name));

        return layout;
    }

    /**
     * Small accent circle at the header's right edge, before the title.
     */
    private View dot() {
        ImageView view = new ImageView(context);
        view.setLayoutParams(FrameParams.get(medium, medium, new int[]{0, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        if (isMaterial) {
            view.setElevation(line);
        }
        view.setBackgroundResource(R.drawable.shape_circle_accent);
        return view;
    }

    /**
     * Flips the stored state and toggles the layout; the arrow angle comes from the state before
     * the flip, -90 when it was false and 90 when it was true.
     */
    private View clickBackground(final String collectionName) {
        View v = new View(this.context);
        v.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        v.setBackgroundResource(context.selectableBackground());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isExpand = expandStateMap.get(collectionName);
                expandStateMap.put(collectionName, !isExpand);

                View arrow = arrowMap.get(collectionName);
                if (!isExpand)
                    arrow.setRotation(-90F);
                else
                    arrow.setRotation(90F);

                expandMap.get(collectionName).toggle();
            }
        });

        return v;
    }

    /**
     * Arrow starts rotated 90 degrees; it reuses id ICON, which is why the cards search for their
     * icon only inside themselves.
     */
    private View clickTextIcon(String name) {
        ImageView view = new ImageView(context);
        view.setId(ICON);
        view.setLayoutParams(FrameParams.get(big, big, new int[]{medium, 0, medium, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        view.setScaleX(.85F);
        view.setScaleY(.85F);
        view.setImageResource(R.drawable.ic_chevron_dark_left);
        view.setRotation(90F);

        arrowMap.put(name, view);

        return view;
    }

    private View clickText(String name) {
        AppText text = new AppText(context);
        // The left margin of toolbar_size leaves room for the arrow, so long names wrap instead of
        // running under it.
        text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{toolbar_size, 0, margin + margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setMaxLines(2);

        text.bold();

        text.setGravity(Gravity.RIGHT);
        text.setText(name);

        return text;
    }

    /**
     * Public so the activity side can mark a session removed; sessions without a card are ignored.
     */
    public void delete(Content content) {
        try {
            CardView card = playMap.get(content);
            if (card != null) {
                // Playback is stopped only when the removed session is the loaded one.
                if (currentPlaying == content) {
                    PlayerInstance.getInstance().stop(context);
                }
                card.setAlpha(.5F);
                card.setCardBackgroundColor(Color.WHITE);
                // The flag is what makes later taps, preparePlay and playNext skip this session.
                content.setDeleted(true);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetch() {
        // Only the views are cleared here; collectionMap keeps its previous entries.
        playList.removeAllViews();
        for (Content content : context.list) {
            // Sessions with no parent or no parent title are left out of every collection and so
            // never get a card.
            if (content != null && content.getParent() != null &&
                    content.getParent().getContent_title() != null) {
                ArrayList<Content> contents = collectionMap.get(content.getParent().getContent_title());
                if (contents == null) {
                    contents = new ArrayList<>();
                }
                contents.add(content);
                collectionMap.put(content.getParent().getContent_title(), contents);
            }
        }

        // Each key becomes one header and list, in the HashMap's order.
        for (String e : collectionMap.keySet()) {
            playList.addView(collection(e));
        }
    }

    /**
     * The selected mode is shown at full alpha and every other mode at 0.3.
     */
    private void setStateView() {
        for (Type type : typeMap.keySet()) {
            View view = typeMap.get(type);
            if (type == this.type)
                view.setAlpha(1F);
            else
                view.setAlpha(.3F);
        }
    }

    /**
     * Does nothing until some session has been loaded; REPEAT_NONE has no case, so in that mode
     * playback just stops at the end.
     */
    public void nextTrack() {
        if (currentPlaying == null)
            return;

        try {
            switch (type) {
                case REPEAT_ALL:
                    playNext(sessionList);
                    break;
                case REPEAT_ONE:
                    play(currentPlaying, true);
                    break;
                case REPEAT_STEP:
                    // REPEAT_STEP cycles within the collection that holds the current session,
                    // looked up by its parent's title.
                    playNext(collectionMap.get(currentPlaying.getParent().getContent_title()));
                    break;
            }
        } catch (Throwable ignore) {

        }
    }

    /**
     * A one-item list replays the current session. Otherwise the next playable item plays, pdfs
     * and deleted sessions skipped, and the last one wraps to the first. If currentPlaying is not
     * in the list (index -1), nothing happens.
     */
    private void playNext(ArrayList<Content> list) {
        if (list.size() == 1) {
            play(currentPlaying, true);
            return;
        }

        // indexOf uses Content.equals, and -1 skips the loop so nothing is played.
        int index = list.indexOf(currentPlaying);
        if (index >= 0) {
            for (int i = 1; i < list.size(); i++) {
                // Walks forward with wrap-around, so with 5 items and index 3, i=1 gives 4 and i=2
                // gives 0; if every other item is format 4 or deleted, nothing plays.
                Content next = list.get((index + i) % list.size());
                if (next.getContent_format() != 4 && !next.isDeleted()) {
                    preparePlay(next, true);
                    return;
                }
            }
        }
    }

    /**
     * Moves the highlight to the new session and loads it, starting playback only when play is
     * true. Reselecting the current or a deleted session does nothing.
     */
    private void preparePlay(Content session, boolean play) {
        if (currentPlaying == session) {
            return;
        } else if (session.isDeleted())
            return;

        // The old card loses its color and pulse here; a deleted old card was already reset by
        // delete.
        if (currentPlaying != null && !currentPlaying.isDeleted()) {
            CardView view = playMap.get(currentPlaying);
            if (view != null) {
                view.setCardBackgroundColor(Color.WHITE);
                view.findViewById(ICON).clearAnimation();
            }
        }

        // Loading happens only when the session has a card, so sessions outside playMap are never
        // played through this path.
        CardView view = playMap.get(session);
        if (view != null) {
            view.setCardBackgroundColor(parseColor(R.color.colorPrimaryFade));
            view.findViewById(ICON).startAnimation(createAnimation());
            play(session, play);
        }
    }

    /**
     * Unlike preparePlay, this does no highlighting and no duplicate check, which lets REPEAT_ONE
     * and one-item lists reload the same session.
     */
    private void play(Content content, boolean play) {
        this.currentPlaying = content;

        playerView.fetch(content);
        // The notification check runs for each load, whether or not playback starts.
        PlayerInstance.getInstance().checkNotifications(context, content);

        if (play)
            playerView.forcePlay();
    }

    /**
     * Reloads the current session into the player without starting it, and does nothing if none
     * has been loaded.
     */
    public void fetchMedia() {
        if (currentPlaying != null)
            play(currentPlaying, false);
    }
}
