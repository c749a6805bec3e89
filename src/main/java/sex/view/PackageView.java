/*
 * Builds the screen for one content item held in context.category: a right-side drawer around a
 * toolbar, a scrolling description, and a row of three action buttons. The constructor builds the
 * whole view tree once. fetch() later fills that tree from context.category, sets or hides the
 * purchase label, and fades in the buttons, which start fully transparent. The buttons are kept in
 * buttonMap under the gravity used to build them, so fetch() finds the purchase and session
 * buttons by Gravity.CENTER and Gravity.RIGHT. Button taps store the category, and sometimes a
 * list type or payment type, in AppInstance before redirecting to another activity.
 */
package sex.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.HashMap;

import sex.R;
import sex.activity.CommentActivity;
import sex.activity.DataListActivity;
import sex.activity.PackageActivity;
import sex.activity.PaymentActivity;
import sex.activity.SignActivity;
import sex.instance.AppInstance;
import sex.instance.UserInstance;
import sex.lib.BaseView;
import sex.lib.ui.AppButton;
import sex.lib.ui.AppSwipeRefresh;
import sex.lib.ui.AppTextButton;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;

public class PackageView extends BaseView<PackageActivity> {

    /**
     * Root DrawerLayout, set in container(). The toolbar's menu button and onBackPressed() open
     * and close its right drawer through this field.
     */
    private DrawerLayout layout;
    /**
     * Kept so updateUser() can pass the user refresh on to the drawer.
     */
    private DrawerView drawerView;
    private AppSwipeRefresh refresh;
    /**
     * Maps Gravity.LEFT, CENTER and RIGHT to the buttons built by button(); fetch() looks entries
     * up by the same keys.
     */
    private HashMap<Integer, AppTextButton> buttonMap = new HashMap<>();
    /**
     * Favourite toggle in the toolbar; its icon and visibility are changed only by setFavorite().
     */
    private AppButton faveButton;
    /**
     * Filled with the category description in fetch(), not when it is built.
     */
    private AppText description;

    public PackageView(PackageActivity context) {
        super(context);

        addView(base());
        addView(container());
    }

    private View drawer() {
        drawerView = new DrawerView(context);

        // The drawer is three quarters as wide as dimen[0], so 1080 gives 810. Gravity.RIGHT makes
        // DrawerLayout treat it as a drawer sliding in from the right edge, which matches
        // openDrawer(Gravity.RIGHT).
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams((int) (dimen[0] * 3f / 4f), DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;

        drawerView.setLayoutParams(params);
        return drawerView;
    }

    private View container() {
        // The field is assigned before inside() builds the toolbar, whose menu listener reads it
        // later on click.
        layout = new DrawerLayout(context);

        if (isMaterial) {
            layout.setElevation(tiny);
        }
        layout.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // DrawerLayout takes the main content as its first child and the drawer view after it.
        layout.addView(inside());
        layout.addView(drawer());

        return layout;
    }

    private View inside() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT));

        layout.addView(toolbar());
        layout.addView(list());

        return layout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, toolbar_size));

        toolbar.setButton(R.drawable.ic_menu, Gravity.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This refers to the DrawerLayout field, not the RelativeLayout local declared in
                // inside().
                layout.openDrawer(Gravity.RIGHT);
            }
        });

        toolbar.setText(context.category.getContent_title(), Gravity.RIGHT);
        toolbar.setBackButton(Gravity.LEFT);

        // Starts with a transparent placeholder image; setFavorite() swaps in the real icon and
        // hides the button when there is no user.
        faveButton = toolbar.setButton(R.color.transparent, Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.setFavorite();
            }
        });

        faveButton.setScale(0.5f);
        return toolbar;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // Placed below the view with id HEADER, the id every AppToolbar gives itself.
        refresh.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER}));

        // The pull-to-refresh gesture is off, so the spinner shows only when setRefreshing()
        // drives it.
        refresh.setEnabled(false);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(detail());
        // functions() is added after detail(), so the button row is laid over the bottom of the
        // description panel.
        layout.addView(functions());

        refresh.addView(layout);
        return refresh;
    }

    private View functions() {
        LinearLayout layout = new LinearLayout(context);

        if (isMaterial) {
            layout.setElevation(medium);
        }

        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Wraps its three buttons in one horizontal row pinned to the bottom centre of the list
        // area.
        layout.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL}));

        layout.addView(button (Gravity.LEFT));
        layout.addView(button (Gravity.CENTER));
        layout.addView(button (Gravity.RIGHT));
        return layout;
    }

    private View button (int gravity) {
        // Each button takes a third of dimen[0] after removing four medium gaps. With dimen[0]
        // 1080 and medium 30 this is (1080 - 120) / 3 = 320.
        int width = (int) ((dimen[0] - medium * 4f) / 3f);

        AppTextButton button = new AppTextButton(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setMaxLines(3);
        button.bold();

        // The gravity both picks which button to build and becomes its map key: LEFT opens
        // comments, CENTER handles purchase, RIGHT opens the session list.
        switch (gravity) {
            case Gravity.RIGHT: {
                button.setLayoutParams(LinearParams.get(width, toPx(70), new int[]{small, medium, medium, medium + (margin)}, Gravity.CENTER_VERTICAL));
                button.setBackgroundResource(R.drawable.button_blue);
                button.setText("مشاهده\nجلسات");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The list type and content are stored in AppInstance before the redirect,
                        // since no data is passed with the redirect itself.
                        AppInstance.getInstance().setSessionListType(DataListActivity.SessionListType.DATA);
                        AppInstance.getInstance().setContent(context.category);
                        context.redirect(DataListActivity.class);
                    }
                });
                break;
            }
            case Gravity.LEFT: {
                button.setLayoutParams(LinearParams.get(width, toPx(70), new int[]{medium, medium, small, medium + (margin)}, Gravity.CENTER_VERTICAL));
                button.setBackgroundResource(R.drawable.button_purple);
                button.setText("تجربه\nشرکت کنندگان");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppInstance.getInstance().setContent(context.category);
                        context.redirect(CommentActivity.class);
                    }
                });
                break;
            }
            case Gravity.CENTER: {
                // The centre button gets no text here; fetch() sets its price label or hides it.
                button.setLayoutParams(LinearParams.get(width, toPx(70), new int[]{small, medium, small, medium + (margin)}, Gravity.CENTER_VERTICAL));
                button.setBackgroundResource(R.drawable.button_green);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // With no signed-in user the purchase is replaced by an alert whose button
                        // dismisses it and opens SignActivity.
                        if (UserInstance.isEmpty(context)) {
                            context.showAlertMessage("برای دریافت این محتوای آموزشی، در ابتدا وارد حساب کاربری خود شوید.", "   ایجاد/ورود به حساب کاربری   ", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    context.redirect(SignActivity.class);
                                }
                            });
                        } else {
                            AppInstance.getInstance().setContent(context.category);
                            // Payment type 1 is the value PaymentView treats as buying content,
                            // building the content card instead of the plain description.
                            AppInstance.getInstance().setPaymentType(1);
                            context.redirect(PaymentActivity.class);
                        }
                    }
                });
                break;
            }

        }


        // Starts invisible and stays so until fetch() fades every mapped button in.
        button.setAlpha(0);
        // Keyed by gravity so fetch() can find the purchase and session buttons; building the same
        // gravity twice would replace the earlier entry.
        buttonMap.put(gravity, button);
        return button;
    }

    private View detail () {
        FrameLayout layout = new FrameLayout(context);
        // The bottom margin of toolbar_size plus margin leaves room below the panel.
        layout.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, new int[]{margin, margin, margin, toolbar_size + margin}));
        layout.setBackgroundResource(R.color.fade_white);

        if (isMaterial) {
            layout.setElevation(line);
        }

        ScrollView view = new ScrollView(context);
        view.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}));

        // Failures while tuning the scroll bar are only logged, so the rest of the panel still
        // builds.
        try {
            view.setScrollBarDefaultDelayBeforeFade(5000);
            view.setScrollBarSize(medium);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        view.setVerticalScrollBarEnabled(true);

        description = new AppText(context);
        description.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        description.setTextColor(Color.DKGRAY);
        description.setMaxLines(1000);
        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        description.setLineSpacing(0, 1.2f);
        description.setGravity(Gravity.RIGHT);
        description.bold();
        // Long text is cut with an ellipsis only past the 1000-line cap set above.
        description.setEllipsize(TextUtils.TruncateAt.END);

        view.addView(description);
        layout.addView(view);
        return layout;
    }

    @Override
    public boolean onBackPressed() {
        // A back press first closes an open drawer and returns true to consume it; BaseView
        // handles back only when the drawer is closed.
        if (layout.isDrawerOpen(Gravity.RIGHT)) {
            layout.closeDrawer(Gravity.RIGHT);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public void setRefreshing (boolean refreshing) {
        super.setRefreshing(refreshing);
        // Mirrors the state onto the swipe widget, whose own gesture is disabled in list().
        refresh.setRefreshing(refreshing);
    }

    @Override
    public void fetch () {
        // Re-reads the category's current favourite flag on every fetch.
        setFavorite();

        description.setText(context.category.getContent_description());
        // The extra bottom padding lets the end of the text scroll up past the bottom-aligned
        // button row.
        description.setPadding(margin, margin, margin, toolbar_size + margin);

        AppTextButton purchaseButton = buttonMap.get(Gravity.CENTER);

        // Purchase is offered only for content that is not yet accessible and has a positive
        // price. Accessible or free content hides the button with GONE, so it takes no space in
        // the row.
        if (!context.category.getAccessible() && context.category.getContent_sell_price() > 0) {
            String price = "پرداخت کامل" + "\n" + context.formatPrice(context.category.getContent_sell_price(), true) + " تومان";
            SpannableString string = new SpannableString(price);

            // Both branches make the amount after the newline 17dp and the trailing unit words
            // 10dp. For example, with a second line of 12, then هزار, then the currency word, 17dp
            // covers the newline and 12, and 10dp covers the rest.
            if (price.contains("هزار")) {
                // The large span starts at the newline itself, so the line break is included in
                // it.
                string.setSpan(new AbsoluteSizeSpan(17, true), price.indexOf("\n"), price.indexOf(" هزار"), 0);
                string.setSpan(new AbsoluteSizeSpan(10, true), price.indexOf(" هزار"), price.length(), 0);
            } else {
                // The currency word is always appended above, so this index is found.
                string.setSpan(new AbsoluteSizeSpan(17, true), price.indexOf("\n"), price.indexOf(" تومان"), 0);
                string.setSpan(new AbsoluteSizeSpan(10, true), price.indexOf(" تومان"), price.length(), 0);
            }

            purchaseButton.setText(string);
            purchaseButton.setVisibility(View.VISIBLE);
        } else {
            purchaseButton.setVisibility(View.GONE);
        }

        // getContent_sub_sell() is a Boolean that may be null, so it is checked before unboxing.
        // Content type 2 with sub-sell on gets the alternative session-button label.
        if (context.category.getContent_type() == 2 && context.category.getContent_sub_sell() != null && context.category.getContent_sub_sell()) {
            buttonMap.get(Gravity.RIGHT).setText("مشاهده\nبخش ها");
        } else {
            buttonMap.get(Gravity.RIGHT).setText("مشاهده\nجلسات");
        }

        // Fades in all mapped buttons over 500 ms from the alpha 0 set in button(); a GONE
        // purchase button stays out of the layout.
        for (AppTextButton button : buttonMap.values()) {
            button.animate().setDuration(500).alpha(1.0f);
        }
    }

    /**
     * Shows the favourite button only when context.user is set, choosing a filled or outlined icon
     * from the category stats.
     */
    public void setFavorite () {
        // Guards against a call before toolbar() has created the button.
        if (faveButton != null) {
            if (context.user != null) {
                faveButton.setVisibility(View.VISIBLE);
                // Shows the filled icon only when stats exist and record_favorite is TRUE; null
                // stats or a null flag fall back to the outlined icon.
                int id = context.category.getStats() != null && context.category.getStats().getRecord_favorite() != null && context.category.getStats().getRecord_favorite() ? R.drawable.ic_favorite : R.drawable.ic_favorite_border;
                faveButton.setImageResource(id);
            } else {
                faveButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateUser() {
        super.updateUser();
        // drawerView is created in the constructor through container(), so it is set before any
        // user update.
        drawerView.updateUser();
    }
}
