/*
 * Builds the home screen: a right-side navigation drawer wrapping a toolbar, a collapsing banner
 * slider, a swipe-to-refresh list and a search overlay. The constructor builds the empty view
 * tree, and each later fetch() call fills one section from the activity's banners, socials and
 * categories lists, in that order. Each filled section's view is marked with a tag so it is not
 * filled again. Category tiles record their favourite icons in favoriteMap so that
 * refreshFavorites() can update them without rebuilding the grid.
 */
package sex.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

import sex.R;
import sex.activity.MainActivity;
import sex.activity.QuizActivity;
import sex.instance.UserInstance;
import sex.lib.BaseActivity;
import sex.lib.BaseView;
import sex.lib.ui.AppSwipeRefresh;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.CoordinatorParams;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;
import sex.model.Banner;
import sex.model.Content;
import sex.model.Handshake;
import sex.model.Social;
import sex.view.custom.AppSlider;
import sex.view.custom.SearchLayout;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class MainView extends BaseView<MainActivity> {

    /**
     * contactLayout receives one button per social entry in fetch(); box holds the title and the
     * category rows and is rebuilt when the categories are filled.
     */
    private LinearLayout contactLayout, box;
    /**
     * The drawer root. Several builder methods use a local also named layout that hides this
     * field; the toolbar's menu click and onBackPressed() use the field.
     */
    private DrawerLayout layout;
    private SearchLayout searchLayout;
    private CircleIndicator circleIndicator;
    /**
     * Index of the next category that packageHolder() reads. fetch() resets it to 0 before
     * building rows, and each row moves it on by two.
     */
    private int counter;
    private DrawerView drawerView;
    private AppSlider slider;
    private Handshake handshake;
    private AppSwipeRefresh refresh;

    /**
     * Keys are the Content objects used to build the tiles. refreshFavorites() matches them to the
     * current categories by content id, not by key identity.
     */
    private HashMap<Content, ImageView> favoriteMap = new HashMap<>();

    public MainView(MainActivity context) {
        super(context);
        // The handshake must be read before container() runs, because quiz() and contactTitle()
        // read from it while the tree is built.
        handshake = UserInstance.getHandshake(context);
        addView(base());
        addView(container());
    }

    private View container() {
        layout = new DrawerLayout(context);
        if (isMaterial) {
            layout.setElevation(tiny);
        }
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        layout.addView(inside());
        layout.addView(drawer());
        return layout;
    }

    private View inside() {
        RelativeLayout layout = new RelativeLayout(context);
        // Uses DrawerLayout params with no gravity, so this is the drawer's main content and not a
        // sliding panel.
        layout.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(toolbar());
        layout.addView(coordinator());
        // Added last so the full-size search overlay sits above the toolbar and the scrolling
        // content.
        layout.addView(searchLayout());
        return layout;
    }

    private View searchLayout() {
        searchLayout = new SearchLayout(context);
        searchLayout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new int[]{0, 0, 0, 0}));
        return searchLayout;
    }

    private View coordinator() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        // Placed below the view whose id is HEADER, so the app bar and list start under it.
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER}));
        layout.addView(appBar());
        layout.addView(nested());
        return layout;
    }

    private View nested() {
        refresh = new AppSwipeRefresh(context);
        // ScrollingViewBehavior lets the coordinator put this content under the app bar and link
        // its scrolling to the bar's collapse.
        refresh.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior()));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh only asks the activity for new data. The spinner is turned off
                // through setRefreshing().
                context.sendRequest();
            }
        });
        NestedScrollView view = new NestedScrollView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        view.setSmoothScrollingEnabled(true);
        view.setVerticalScrollBarEnabled(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        // box starts with only the title. fetch() clears it and adds the title again before
        // appending the category rows.
        box.addView(title());
        layout.addView(box);
        layout.addView(quiz());
        layout.addView(contact());
        layout.addView(space());
        view.addView(layout);
        refresh.addView(view);
        return refresh;
    }

    private View title() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));
        text.setTextColor(Color.BLACK);
        text.setMaxLines(2);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.bold();
        SpannableString string = new SpannableString("عاقلانه انتخاب کن و عاشقانه زندگی کن");
        // Colours two character ranges of the title, 0 to 7 and 20 to 27. The end indexes are
        // exclusive, so the spans must change if the string changes.
        string.setSpan(new ForegroundColorSpan(parseColor(R.color.secondary_green)), 0, 7, 0);
        string.setSpan(new ForegroundColorSpan(parseColor(R.color.secondary_red)), 20, 27, 0);
        text.setText(string);
        text.setPadding(margin, 0, margin, 0);
        return text;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, toolbar_size));
        return space;
    }

    private View appBar() {
        // Keeps a 16:9 banner. For example, a dimen[0] of 1080 gives a height of 607 after the
        // cast truncates.
        int height = (int) (dimen[0] * 9f / 16f);
        AppBarLayout layout = new AppBarLayout(context);
        layout.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, height));
        layout.addView(collapsing());
        return layout;
    }

    private View collapsing() {
        CollapsingToolbarLayout layout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // SCROLL lets the bar scroll away with the content, and EXIT_UNTIL_COLLAPSED keeps it from
        // scrolling past its collapsed height.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        layout.setLayoutParams(params);
        layout.addView(slider());
        return layout;
    }

    private View slider() {
        FrameLayout layout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // Parallax mode makes the slider move slower than the bar while it collapses.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        layout.setLayoutParams(params);
        slider = new AppSlider(context);
        slider.setBackgroundResource(R.color.black);
        slider.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        circleIndicator = new CircleIndicator(context);
        if (isMaterial) {
            circleIndicator.setElevation(tiny);
        }
        // Pinned to the bottom centre of the slider, lifted by medium.
        circleIndicator.setLayoutParams(FrameParams.get(
                WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, medium}, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
        ));
        // The indicator is only styled here. It is bound to the slider in fetch(), after the
        // slider has its data.
        circleIndicator.initialize(new Config.Builder()
                .animator(R.animator.scale_with_alpha)
                .animatorReverse(0)
                .drawable(R.drawable.white_radius)
                .drawableUnselected(R.drawable.white_radius)
                .width(small)
                .height(small)
                .margin(tiny)
                .build()
        );
        layout.addView(slider);
        layout.addView(circleIndicator);
        return layout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));
        toolbar.setText("پیوند عقل و عشق", Gravity.CENTER);
        // Opens the drawer on the right, which matches the gravity set on the drawer's params in
        // drawer().
        toolbar.setButton(R.drawable.ic_menu, Gravity.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.openDrawer(Gravity.RIGHT);
            }
        });
        toolbar.setButton(R.mipmap.icon_search, Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.toggleSearchBar();
            }
        }).setScale(0.45f);
        return toolbar;
    }

    private View drawer() {
        drawerView = new DrawerView(context);
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
                (int) (dimen[0] * 3f / 4f),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // This gravity marks the view as the drawer panel. It must match the gravity used by
        // openDrawer, closeDrawer and isDrawerOpen.
        params.gravity = Gravity.RIGHT;
        drawerView.setLayoutParams(params);
        return drawerView;
    }

    private View quiz() {
        // The height is one third of the width inside the margins. For example, with a dimen[0] of
        // 1080 and a margin of 40, (1080 - 80) * 9 / 27 gives 333.
        int height = (int) ((dimen[0] - margin - margin) * 9f / 27f);
        ImageView view = new ImageView(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, height, new int[]{margin, medium, margin, medium}));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        view.setBackgroundDrawable(drawable);
        if (isMaterial) {
            view.setElevation(tiny);
        }
        context.loadImage(handshake.getQuiz_image(), view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.redirect(QuizActivity.class);
            }
        });
        return view;
    }

    private View contact() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parseColor(R.color.fade_white));
        layout.setBackgroundDrawable(drawable);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{margin, medium, margin, medium}));
        if (isMaterial) {
            layout.setElevation(tiny);
        }
        // The weights or widths of the spacers come from spaceH(). The title and the buttons sit
        // between them.
        layout.addView(spaceH(2));
        layout.addView(contactTitle());
        layout.addView(spaceH(1));
        layout.addView(contactLayout());
        layout.addView(spaceH(2));
        return layout;
    }

    private View contactLayout() {
        contactLayout = new LinearLayout(context);
        contactLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This layout is left empty here. fetch() fills it with buttons once the socials are
        // available.
        contactLayout.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        return contactLayout;
    }

    private View contactBtn(Social social) {
        int size = toPx(45);
        CircleImageView view = new CircleImageView(context);
        view.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial) {
            view.setElevation(small);
        }
        view.setLayoutParams(LinearParams.get(size, size, Gravity.CENTER_VERTICAL));
        // The scale shrinks the drawn circle to 70 percent of 45dp while the layout keeps the full
        // 45dp slot, which leaves room between buttons.
        view.setScaleX(0.7f);
        view.setScaleY(0.7f);
        context.loadImage(social.getSocial_avatar(), view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click opens that social entry's url through the activity.
                context.intentBrowse(social.getSocial_url());
            }
        });
        return view;
    }

    private View contactTitle() {
        AppText text = new AppText(context);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setMaxLines(2);
        text.setLayoutParams(LinearParams.get(WRAP_CONTENT, MATCH_PARENT, new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // If reading the social text throws, the label stays empty and the build goes on.
        try {
            text.setText(handshake.getSocial_text());
        } catch (Throwable ignored) {
        }
        return text;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Updates the base view's state and also the swipe spinner, so a refresh started by a pull
        // is stopped here too.
        super.setRefreshing(refreshing);
        refresh.setRefreshing(refreshing);
    }

    private View packageHolder(boolean inverse, ArrayList<Content> categories) {
        // Gives square-ish rows that are one third of the inner width. The outer margins are
        // reduced by tiny because each tile adds a tiny margin of its own.
        int height = (int) ((dimen[0] - margin * 2) / 3f);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, height, new int[]{margin - tiny, 0, margin - tiny, 0}));
        Content category = null;
        if (counter < categories.size()) {
            category = categories.get(counter);
        }
        Content nextCategory = null;
        if (counter + 1 < categories.size()) {
            nextCategory = categories.get(counter + 1);
        }
        // The item at counter + 1 is added before the item at counter, and the wide slot switches
        // sides on each row. For example, with three categories the first row (inverse false)
        // holds a wide tile for index 1 and then a narrow one for index 0. The second row holds a
        // narrow empty tile, because index 3 is out of range, and then a wide tile for index 2.
        layout.addView(packageItem(!inverse, nextCategory));
        layout.addView(packageItem(inverse, category));
        counter += 2;
        return layout;
    }

    /**
     * Builds one tile as a stack: a placeholder image with a random colour, an empty content row,
     * a touch overlay with the ripple background and click handler, and the favourite icon on top.
     * A null category gives only an empty transparent slot of the same width.
     */
    private View packageItem(boolean wide, final Content category) {
        int iconSize;
        FrameLayout layout = new FrameLayout(context);
        if (wide) {
            // Wide tiles get 18/30 and narrow tiles 12/30 of the inner width after small is taken
            // off, so each pair fills the row.
            layout.setLayoutParams(LinearParams.get(
                    (int) ((dimen[0] - margin * 2 - small) * 18f / 30f), MATCH_PARENT,
                    new int[]{tiny, tiny, tiny, tiny}, Gravity.CENTER_VERTICAL
            ));
        } else {
            layout.setLayoutParams(LinearParams.get(
                    (int) ((dimen[0] - margin * 2 - small) * 12f / 30f), MATCH_PARENT,
                    new int[]{tiny, tiny, tiny, tiny}, Gravity.CENTER_VERTICAL
            ));
        }
        if (isMaterial) {
            layout.setElevation(line);
        }

        if (category == null) {
            layout.setBackgroundResource(R.color.transparent);
        } else {
            layout.setBackgroundResource(R.drawable.shape_rectangle_white);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
            // Shows a generated solid colour until the poster loads into this same ImageView.
            imageView.setImageDrawable(new ColorDrawable(context.generateColor()));
            LinearLayout linearLayout = new LinearLayout(context);
            if (isMaterial) {
                linearLayout.setElevation(tiny);
            }
            linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER));
            if (wide) {
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            } else {
                linearLayout.setOrientation(LinearLayout.VERTICAL);
            }
            View touch = new View(context);
            touch.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
            touch.setBackgroundResource(context.selectableBackground());
            if (isMaterial) {
                touch.setElevation(small);
            }
            touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    category.redirect(context);
                }
            });

            iconSize = toPx(20);
            // Narrow tiles get an icon that is smaller by small.
            if (!wide) {
                iconSize -= small;
            }

            ImageView favorite = new ImageView(context);
            favorite.setLayoutParams(FrameParams.get(iconSize, iconSize, new int[]{medium, medium, medium, medium},
                    Gravity.TOP | (wide ? Gravity.LEFT : Gravity.RIGHT)));
            // The heart shows only when stats exist and the favourite flag is non-null and true.
            // Otherwise the transparent colour clears the icon.
            favorite.setImageResource(category.getStats() != null && category.getStats().getRecord_favorite() != null && category.getStats().getRecord_favorite() ? R.drawable.ic_favorite : R.color.transparent);
            if (isMaterial) {
                favorite.setElevation(margin);
            }
            layout.addView(imageView);
            layout.addView(linearLayout);
            layout.addView(touch);
            layout.addView(favorite);
            favoriteMap.put(category, favorite);

            // Use the locally cached poster when it exists, otherwise download and cache it
            String path = BaseActivity.db(context).getString(category.getContent_id(), null);
            // A stored path whose file is gone counts as not cached, so the poster is downloaded
            // again.
            if (path == null || !new File(path).exists()) {
                AppSlider.cacheBanner(imageView, category.getContent_poster(), category.getContent_id(), context);
            } else {
                context.loadImageFile(path, imageView, R.color.colorPrimary);
            }
        }
        return layout;
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are handled in this order: the open drawer closes first, then an active
        // search bar closes. Only if neither applies does the base class get the event. Returning
        // true means the press was consumed.
        if (layout.isDrawerOpen(Gravity.RIGHT)) {
            layout.closeDrawer(Gravity.RIGHT);
            return true;
        } else if (searchLayout != null && searchLayout.isSearchEnabled()) {
            searchLayout.toggleSearchBar();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void fetch() {
        // Each call fills the next section not yet filled; once all are filled, favourites are refreshed
        if (slider != null && slider.getTag() == null) {
            slider.setTag("View");
            slider.setData(context.banners);
            circleIndicator.setViewPager(slider);
            slider.setListener(new AppSlider.Listener() {
                @Override
                public void onClick(int position) {
                    // Positions come from the same banners list given to setData, so the index
                    // matches. Banners without content are ignored on click.
                    Banner banner = context.banners.get(position);
                    if (banner != null && banner.getContent() != null) {
                        banner.getContent().redirect(context);
                    }
                }
            });
        } else if (contactLayout != null && contactLayout.getTag() == null) {
            // The tag is set before adding buttons, so a later call never adds the social buttons
            // twice.
            contactLayout.setTag("View");
            for (Social social : context.socials) {
                contactLayout.addView(contactBtn(social));
            }
        } else if (box != null && box.getTag() == null) {
            box.setTag("View");
            // counter must start at 0 because packageHolder() reads categories from this index and
            // moves it on by two per row.
            counter = 0;
            box.removeAllViews();
            box.addView(title());
            if (context.categories.size() > 0) {
                // Rounds the row count up so an odd count still gets a last row. For example, 5
                // categories give 3 rows. Odd rows have inverse set, which switches the side of
                // the wide tile.
                for (int i = 0; i < (context.categories.size() % 2 == 0 ? context.categories.size() / 2 : (context.categories.size() / 2) + 1); i++) {
                    box.addView(packageHolder(i % 2 != 0, context.categories));
                }
            }
        } else {
            refreshFavorites();
        }
    }

    public void refreshFavorites() {
        try {
            for (Content category : context.categories) {
                // Compares every category with every mapped tile, so a category whose id appears
                // under more than one key updates all of those icons.
                for (Content content : favoriteMap.keySet()) {
                    if (content.getContent_id().equals(category.getContent_id())) {
                        ImageView imageView = favoriteMap.get(content);
                        if (imageView != null) {
                            imageView.setImageResource(category.getStats() != null && category.getStats().getRecord_favorite() != null && category.getStats().getRecord_favorite() ? R.drawable.ic_favorite : R.color.transparent);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any error during the update is printed and the loop stops there. Icons already
            // updated keep their new state.
            e.printStackTrace();
        }
    }

    @Override
    public void updateUser() {
        super.updateUser();
        // Passes the user update on to the drawer, which shows user details of its own.
        drawerView.updateUser();
    }

}
