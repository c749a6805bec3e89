/*
 * Builds the session content screen for SessionActivity, choosing its layout once from the
 * session's content format. Format 4 gets a RelativeLayout with the detail cards and a hidden PDF
 * pane. Every other format gets a CoordinatorLayout with a collapsing app bar, holding a
 * placeholder image and a video player, above a nested scroll of the same cards. The content frame
 * starts invisible, and each time it attaches to a window it calls fetch() and then the activity's
 * sendRequest(). fetch() fills the cards and, once context.isFetched is true, either shows the
 * content (attachments, media, header) or the buy card, then updates the favorite icon.
 */
package sex.view;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;

import sex.R;
import sex.activity.SessionActivity;
import sex.lib.BaseView;
import sex.lib.ui.AppButton;
import sex.lib.ui.AppSwipeRefresh;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.CoordinatorParams;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.RelativeParams;
import sex.view.custom.AppVideoView;
import sex.view.custom.CustomAppBarBehaviour;
import sex.view.custom.session.CardAttachment;
import sex.view.custom.session.CardBuy;
import sex.view.custom.session.CardDetail;
import sex.view.custom.session.Downloader;

public class SessionView extends BaseView<SessionActivity> {

    /**
     * This declaration hides the HEADER inherited from BaseView. The toolbar id and the BELOW rule
     * in this class therefore both use this value.
     */
    private static final int HEADER = 14784574;

    public boolean expanded;
    private LinearLayout detailBox;

    private CardDetail cardDetail;
    public FrameLayout frame;
    private ImageView imageView;
    private AppBarLayout appBarLayout;
    private PDFView pdfView;
    private FrameLayout pdfViewer;
    private AppSwipeRefresh refresh;

    private CardBuy cardBuy;
    private CardAttachment cardAttachment;
    private AppButton fave;
    private AppVideoView playerView;
    private CustomAppBarBehaviour behavior;

    /**
     * The background is set before the children are added. Making the root focusable in touch mode
     * lets it take focus itself.
     */
    public SessionView(SessionActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        addView(base());
        addView(header());
        addView(containerLayout());
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    private View containerLayout() {
        refresh = new AppSwipeRefresh(context);
        // Placed below the toolbar. The swipe gesture is disabled, so the spinner appears only
        // when setRefreshing is called.
        refresh.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER}));
        refresh.setEnabled(false);
        if (isMaterial) refresh.setElevation(tiny);
        refresh.addView(frame());
        return refresh;
    }

    private View frame() {
        // fetch() runs first and fills the cards from whatever context.session already holds;
        // sendRequest() then asks the activity for data. A detach followed by a re-attach repeats
        // both calls.
        frame = new FrameLayout(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                fetch();
                context.sendRequest();
            }
        };
        frame.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // format 4 is a PDF document
        if (context.session.getContent_format() == 4) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
            // The PDF pane is added after the detail box, so when both are visible the pane covers
            // the cards.
            relativeLayout.addView(detailBox());
            relativeLayout.addView(pdfViewer());
            frame.addView(relativeLayout);
        } else {
            CoordinatorLayout coordinatorLayout = new CoordinatorLayout(context);
            coordinatorLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
            coordinatorLayout.addView(appBar());
            coordinatorLayout.addView(nested());
            frame.addView(coordinatorLayout);
        }

        // INVISIBLE rather than GONE, so the frame is still measured and attached, and
        // onAttachedToWindow still fires.
        frame.setVisibility(View.INVISIBLE);
        return frame;
    }

    private View pdfViewer() {
        pdfViewer = new FrameLayout(context);
        pdfViewer.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        pdfViewer.setBackgroundColor(Color.WHITE);
        // The PDFView stays inside a GONE container until fetchMedia finds a local file for the
        // session.
        pdfView = new PDFView(context, null);
        pdfView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        pdfView.setBackgroundColor(Color.WHITE);
        pdfViewer.addView(pdfView);
        pdfViewer.setVisibility(View.GONE);
        return pdfViewer;
    }

    private View header() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(HEADER);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setBackButton(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Taps are ignored while the spinner is showing, so a FAVE state change cannot start
        // during a load.
        fave = toolbar.setButton(R.color.transparent, Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refresh.isRefreshing()) return;
                context.setState(SessionActivity.StateType.FAVE);
            }
        });
        fave.setScale(.5f);
        // The button is hidden for sessions whose getOffline is true, or that have no content id.
        // A null offline flag counts as not offline.
        if ((context.session.getOffline() != null && context.session.getOffline()) || context.session.getContent_id() == null)
            fave.setVisibility(View.GONE);

        toolbar.setText(context.session.getContent_title(), Gravity.RIGHT, true);

        return toolbar;
    }

    private View appBar() {
        behavior = new CustomAppBarBehaviour(context);
        behavior.setScrollBehavior(false);
        appBarLayout = new AppBarLayout(context);
        // The app bar height is dimen[0] * 9 / 16, truncated to an int. For example, 1080 gives
        // 607.5, which becomes 607.
        appBarLayout.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, (int) (dimen[0] * 9 / 16f), behavior));
        appBarLayout.addView(collapsing());
        // The bar starts collapsed, and with scrolling disabled it cannot be dragged open until
        // fetch() enables it for formats 0–2.
        appBarLayout.setExpanded(false);
        return appBarLayout;
    }

    private View collapsing() {
        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // SCROLL with EXIT_UNTIL_COLLAPSED lets the bar collapse as the content scrolls up and
        // keeps it collapsed until the content returns to the top.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        collapsingToolbarLayout.setLayoutParams(layoutParams);
        collapsingToolbarLayout.addView(player());
        return collapsingToolbarLayout;
    }

    private View player() {
        FrameLayout frameLayout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // Parallax mode makes the image and player move more slowly than the bar while it
        // collapses.
        layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        frameLayout.setLayoutParams(layoutParams);
        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        // A black fill acts as a backdrop until fetchMedia either shows the video player or loads
        // the session picture into this view.
        imageView.setImageResource(R.color.black);
        playerView = new AppVideoView(context);
        // An elevation of 5 raw pixels keeps the player drawn above the image when both are
        // visible.
        if (isMaterial) playerView.setElevation(5);
        playerView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        playerView.setVisibility(View.GONE);
        frameLayout.addView(imageView);
        frameLayout.addView(playerView);
        return frameLayout;
    }

    private View nested() {
        NestedScrollView scrollView = new NestedScrollView(context);
        // ScrollingViewBehavior places the scroll content below the app bar and passes nested
        // scrolls to the bar so it can collapse.
        scrollView.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, MATCH_PARENT, new AppBarLayout.ScrollingViewBehavior()));
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.addView(detailBox());
        return scrollView;
    }

    /**
     * Called from only one branch of frame(). The layout params must match the parent type:
     * RelativeLayout params for format 4, and FrameLayout params for the NestedScrollView used
     * otherwise. The cards stack in this order: detail, buy, attachment.
     */
    private View detailBox() {
        detailBox = new LinearLayout(context);
        detailBox.setOrientation(LinearLayout.VERTICAL);
        detailBox.setId(VIEW);
        if (context.session.getContent_format() == 4)
            detailBox.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));
        else detailBox.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        cardBuy = new CardBuy(context);
        cardDetail = new CardDetail(context);
        cardAttachment = new CardAttachment(context);
        detailBox.addView(cardDetail);
        detailBox.addView(cardBuy);
        detailBox.addView(cardAttachment);
        return detailBox;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refresh.setRefreshing(refreshing);
    }

    /**
     * The detail card is always filled. Everything else waits for context.isFetched. A null
     * getAccessible() is treated as not accessible, which shows the buy card instead of the
     * content.
     */
    @Override
    public void fetch() {
        cardDetail.fetch();
        if (context.isFetched) {
            if (context.session.getAccessible() != null && context.session.getAccessible()) {
                cardAttachment.fetch();
                cardBuy.fetch(View.GONE);
                // appBarLayout and behavior are only created by appBar(), which format 4 never
                // calls, so for PDFs both are null and this block is skipped.
                if (appBarLayout != null && behavior != null) {
                    appBarLayout.setExpanded(true, true);
                    int format = context.session.getContent_format();
                    // only formats 0, 1 and 2 keep the collapsing header scrollable
                    if (format == 0 || format == 1 || format == 2) {
                        behavior.setScrollBehavior(true);
                    } else appBarLayout.setExpanded(false);
                }
                // Media loads only on the accessible path, so a session that must be bought never
                // starts the player or the PDF.
                fetchMedia();
            } else {
                cardBuy.fetch(View.VISIBLE);
                if (appBarLayout != null && behavior != null) {
                    // Without access, the header is collapsed and locked so the user cannot reveal
                    // the image area.
                    appBarLayout.setExpanded(false);
                    behavior.setScrollBehavior(false);
                }
            }

            fetchFavorite();
        }
    }

    public void fetchFavorite() {
        // The filled icon is used only when stats is present and getRecord_favorite() is non-null
        // and true. For example, a missing stats object gives the border icon.
        int res = context.session.getStats() != null && context.session.getStats().getRecord_favorite() != null && context.session.getStats().getRecord_favorite() ? R.drawable.ic_favorite : R.drawable.ic_favorite_border;
        fave.setImageResource(res);
    }

    public void fetchMedia() {
        cardDetail.fetchMedia();
        int format = context.session.getContent_format();
        // Only formats 0 and 1 use the video player. Format 2 falls to the last branch and shows a
        // picture, even though fetch() made its header scrollable.
        if (format == 0 || format == 1) {
            playerView.setVisibility(View.VISIBLE);
            playerView.fetch(context.session);
        } else if (format == 4) {
            File file = Downloader.getFile(context.session.getContent_id(), context);
            // A null file leaves the detail cards showing and the PDF pane hidden, yet the state
            // is still set to FINISH below.
            if (file != null) {
                // The fully configured load is tried first. If it throws anything, a load with
                // library defaults is tried. A second failure is only logged, and the pane is
                // still made visible.
                try {
                    pdfView.fromFile(file)
                            .autoSpacing(true)
                            .enableSwipe(true)
                            .enableDoubletap(true)
                            .swipeHorizontal(true)
                            .enableAntialiasing(true)
                            .pageFitPolicy(FitPolicy.BOTH)
                            .defaultPage(0)
                            .load();
                } catch (Throwable e) {
                    e.printStackTrace();
                    try {
                        pdfView.fromFile(file).load();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                pdfViewer.setVisibility(View.VISIBLE);
                detailBox.setVisibility(View.GONE);
            } else {
                detailBox.setVisibility(View.VISIBLE);
                pdfViewer.setVisibility(View.GONE);
            }
            // For format 4, FINISH is set whether or not a file was found. The video branch for
            // formats 0 and 1 sets no state here.
            context.setState(SessionActivity.StateType.FINISH);
        } else {
            // Prefers the content picture and falls back to the poster when the picture is null.
            context.loadImage(context.session.getContent_picture() != null ? context.session.getContent_picture() : context.session.getContent_poster(), imageView);
            context.setState(SessionActivity.StateType.FINISH);
        }
    }

    /**
     * Only the detail card is released here.
     */
    public void release() {
        cardDetail.release();
    }

}
