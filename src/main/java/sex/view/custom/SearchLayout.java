/*
 * Builds a search overlay: a header row holding a close button and a single-line input, with a
 * pull-to-refresh result list below it. The overlay stays GONE until toggleSearchBar reveals it.
 * Every text change calls search, which cancels any pending request and then either clears the
 * results or asks the server for matching contents. The flags searchEnabled, searchInProgress and
 * showing link the header animation, the keyboard and the fading of the list.
 */
package sex.view.custom;

import android.animation.Animator;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import sex.R;
import sex.activity.MainActivity;
import sex.adaptor.ItemAdaptor;
import sex.lib.BaseView;
import sex.lib.oracle.Rest;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.AppButton;
import sex.lib.ui.AppSwipeRefresh;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppEditText;
import sex.model.Content;
import sex.model.Filter;

public class SearchLayout extends BaseView<MainActivity> {

    /**
     * View ids: the result list is placed below the header through HEAD in a RelativeLayout rule,
     * and INPUT lets the activity find the field when it closes the keyboard.
     */
    private static final int
            HEAD = 88710,
            INPUT = 587178;

    /**
     * ANIM times the header animation and the delayed cleanup after it; MINI_ANIM is the shorter
     * fade of the list when the overlay hides.
     */
    private static final long
            ANIM = 400,
            MINI_ANIM = 250;

    /**
     * Last request started by search, kept so the next keystroke can cancel it.
     */
    private Rest rest;

    /**
     * Centre of the circular reveal: half of dimen[0] across and half the toolbar-height header
     * down. For example, dimen[0] = 1080 and toolbar_size = 168 give (540, 84).
     */
    private int cx, cy;
    /**
     * searchEnabled tells whether the header is shown or is being revealed. searchInProgress
     * blocks toggles until the delayed runnable ends. showing tells whether the list holds at
     * least one item and is visible.
     */
    private boolean searchEnabled, searchInProgress, showing;
    private ItemAdaptor adaptor;
    /**
     * Shared with the adaptor, so it is cleared and refilled in place, followed by
     * notifyDataSetChanged, and never replaced.
     */
    private ArrayList<Content> list = new ArrayList<>();
    private AppSwipeRefresh refresh;
    private LinearLayout searchLayout;

    public SearchLayout(MainActivity context) {
        super(context);
        if (isMaterial)
            setElevation(10);
        adaptor = new ItemAdaptor(context, 7, list);
        cy = toolbar_size / 2;
        cx = (int) (dimen[0] / 2);
        addView(header());
        addView(list());
        setVisibility(GONE);
    }

    //create content view
    private View list() {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEAD}));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.color.white);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adaptor);
        refresh.addView(recyclerView);
        refresh.setVisibility(GONE);
        return refresh;
    }

    //toolbar view
    private View header() {
        searchLayout = new LinearLayout(context);
        searchLayout.setClickable(true);
        searchLayout.setId(HEAD);
        searchLayout.setBackgroundResource(R.color.white);
        searchLayout.setLayoutParams(RelativeParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toolbar_size));
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        searchLayout.addView(searchButton());
        searchLayout.addView(searchInput());
        return searchLayout;
    }

    //search toggle button
    private View searchButton() {
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(toolbar_size, toolbar_size));
        button.setImageResource(R.mipmap.icon_cancel);
        button.setScale(0.3f);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleSearchBar();
            }
        });
        return button;
    }

    //search box input
    private View searchInput() {
        final AppEditText editText = new AppEditText(context);
        editText.setId(INPUT);
        editText.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        editText.setTextColor(Color.DKGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        editText.setHintTextColor(Color.GRAY);
        editText.setBackgroundResource(R.color.transparent);
        editText.setHint("جستجوی آموزه‌های پیوند عقل و عشق ...");
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setSingleLine();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field shows the hint right-aligned at 13 sp; typed text uses 14 sp and
                // default horizontal gravity.
                if (editable.length() == 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                }
                // Runs on every edit, including clearing the field, in which case search empties
                // the results instead of querying.
                search(editable.toString());
            }
        });
        editText.setPadding(margin, 0, margin, 0);
        return editText;
    }

    //show or hide search bar
    public void toggleSearchBar() {
        // Ignores taps while an earlier toggle is still inside its ANIM delay, so a reveal and a
        // hide cannot overlap.
        if (searchInProgress)
            return;
        searchInProgress = true;
        // Visible in both directions, because the header must stay on screen while it animates
        // out; the posted runnable sets GONE afterwards.
        setVisibility(VISIBLE);
        if (isMaterial) {
            // Uses the diagonal of a 2cx by 2cy box so the circle centred at (cx, cy) covers the
            // header's corners. With (540, 84) this is hypot(1080, 168), about 1093.
            int radius = (int) Math.hypot(cx * 2, cy * 2);
            Animator animator;
            // The flag still holds the state before this toggle: false grows the circle from 0 to
            // the radius, and true shrinks it back to 0.
            if (!searchEnabled)
                animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, 0, radius);
            else
                animator = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, radius, 0);
            animator.setDuration(ANIM);
            animator.start();
        } else {
            if (searchEnabled)
                searchLayout.animate().setDuration(ANIM).alpha(0);
            else
                searchLayout.animate().setDuration(ANIM).alpha(1);
        }
        // On hide, the results fade out only if they are on screen, and the keyboard for INPUT is
        // closed.
        if (searchEnabled){
            if (showing)
                refresh.animate().setDuration(MINI_ANIM).alpha(0);
            context.closeSoftKey(new int[]{INPUT});
        }
        searchEnabled = !searchEnabled;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // After a hide, the list's alpha goes back to 1 for the next reveal and the
                // overlay goes GONE. In both directions, toggling is then allowed again.
                if (!searchEnabled) {
                    refresh.setAlpha(1);
                    setVisibility(GONE);
                }
                searchInProgress = false;
            }
        }, ANIM);
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    //search contents
    private void search(final String query) {
        // Keeps at most one request live, so quick typing cancels the previous query before
        // sending the new one.
        if (rest != null && !rest.isCanceled())
            rest.cancel();
        // Empty text resets everything: no items, the list hidden, showing false and the spinner
        // stopped.
        if (query.length() == 0) {
            list.clear();
            adaptor.notifyDataSetChanged();
            refresh.setVisibility(GONE);
            showing = false;
            refresh.setRefreshing(false);
        } else {
            Filter filter = new Filter();
            // Asks for at most 15 items, ordered by create_at with the DESCENDING sort value.
            filter.setLimit_by(15);
            filter.setOrder_by("create_at");
            filter.setSort_by(Filter.DESCENDING);
            filter.setSearch_by(query);
            rest = context.oracle().getContents(new ResultInterface() {
                @Override
                public void onBefore() {
                    refresh.setRefreshing(true);
                }

                @Override
                public void onResult(String result) {
                    refresh.setRefreshing(false);
                    context.hideSnack();
                    // Replaces the old results with the parsed data array, then shows the list
                    // only when the array has items.
                    list.clear();
                    Content contents = GSON.fromJson(result, Content.class);
                    Collections.addAll(list, contents.getData());
                    adaptor.notifyDataSetChanged();
                    if (list.size() == 0) {
                        refresh.setVisibility(GONE);
                        showing = false;
                    } else {
                        refresh.setVisibility(VISIBLE);
                        showing = true;
                    }
                }

                @Override
                public void onError(String error) {
                    refresh.setRefreshing(false);
                    context.showErrorSnack(this, error);
                }

                @Override
                public void onConnection() {
                    refresh.setRefreshing(false);
                    context.showConnectionSnack(this);
                }

                @Override
                public void onRetry() {
                    // Repeats the same query; search cancels the stored request first.
                    search(query);
                }
            }, filter);
        }
    }

}
