/*
 * Shows the payment screen for PaymentActivity in one of two modes chosen by context.paymentType:
 * 0 with a plain text description of context.payment, 1 with a card summarising the content in
 * context.root. The constructor builds the toolbar, list and bottom action bar, then calls
 * fetch(), which fills the text and wires the bottom button to context.purchase(). In mode 1 with
 * root loaded, fetch() also clicks that button itself. setRefreshing() dims the button to half
 * alpha and the click handlers act only at alpha 1, so taps during a request are ignored.
 * setText() switches the screen to its final result state.
 */
package sex.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import sex.R;
import sex.activity.PaymentActivity;
import sex.lib.BaseView;
import sex.lib.ui.AppToolbar;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;

public class PaymentView extends BaseView<PaymentActivity> {

    /**
     * Spinner layered over imageView; hidden once root is loaded or a result is shown.
     */
    private ProgressBar bar;
    /**
     * detailText is built by card() in mode 1 or by detail() in mode 0. button is the full-width
     * bottom action whose alpha gates purchase.
     */
    private AppText button, text, detailText;
    private ImageView imageView;
    /**
     * Built only in mode 1 and null otherwise, hence the null check in setText().
     */
    private CardView card;
    public SwitchCompat compat;
    private FrameLayout credit;

    public PaymentView(PaymentActivity context) {
        super(context);

        addView(base());
        addView(toolbar());
        addView(list());

        // fetch() runs last because it reads button, bar, detailText and card, which are built
        // above.
        fetch();
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        // The HEADER id lets list() place itself below the toolbar.
        toolbar.setId(HEADER);
        toolbar.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, toolbar_size));

        // Any type other than 0 and 1 leaves the title unset.
        switch (context.paymentType) {
            case 0: {
                toolbar.setText("افزایش اعتبار", Gravity.CENTER);
                break;
            }

            case 1: {
                toolbar.setText("خرید محتوای آموزشی", Gravity.CENTER);
                break;
            }
        }

        toolbar.setBackButton(Gravity.LEFT);
        return toolbar;
    }

    private View list() {
        LinearLayout layout = new LinearLayout(context);

        if (isMaterial) {
            layout.setElevation(tiny);
        }

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEADER}));
        // Minimum height is dimen[1] minus the toolbar and big. With 1920, 168 and 48 this gives
        // 1704.
        layout.setMinimumHeight((int) (dimen[1] - toolbar_size - big));

        layout.addView(progressLayout());
        layout.addView(hint());

        // Mode 0 gets the plain description text and any other mode gets the content card; both
        // paths assign detailText.
        if (context.paymentType == 0) {
            layout.addView(detail());
        } else {
            layout.addView(card());
        }

        layout.addView(spaceV());
        layout.addView(function());

        return layout;
    }

    private View credit () {
        credit = new FrameLayout(context);
        credit.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[] {margin, small, margin, small}));

        AppText title = new AppText(context);
        title.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        title.setTextColor(Color.DKGRAY);
        title.setMaxLines(1);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        title.bold();
        title.setText("کسر مبلغ خرید از اعتبار کیف پول");

        compat = new SwitchCompat(context);
        compat.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        compat.setChecked(true);

        credit.addView(title);
        credit.addView(compat);
        return credit;
    }

    private View card () {
        card = new CardView(context);
        card.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        // Radius and elevation both use the activity's small size.
        card.setRadius(context.small);
        card.setCardElevation(context.small);
        card.setCardBackgroundColor(Color.WHITE);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, toPx(100)));

        detailText = new AppText(context);
        detailText.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, medium, 0}, new long[]{15}));
        detailText.setMaxLines(30);
        detailText.setTextColor(Color.BLACK);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        detailText.setGravity(Gravity.RIGHT);
        detailText.bold();

        layout.addView(detailText);
        card.addView(layout);

        // Hidden until fetch() has content to show, then faded in over 500 ms.
        card.setAlpha(0);
        return card;
    }

    private View detail () {
        detailText = new AppText(context);
        detailText.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[] {margin, big, margin, medium}));
        detailText.setGravity(Gravity.RIGHT);
        detailText.setEllipsize(TextUtils.TruncateAt.END);
        detailText.setTextColor(Color.DKGRAY);
        detailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        detailText.setMaxLines(30);

        return detailText;
    }

    private View function() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toolbar_size));
        // The green strip sits behind the text button; setText() later paints the button itself
        // grey over it.
        layout.setBackgroundColor(context.parseColor(R.color.secondary_green));

        button = new AppText(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setGravity(Gravity.CENTER);
        // The selectable background gives touch feedback while the green layout behind it stays
        // visible.
        button.setBackgroundResource(context.selectableBackground());
        button.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        button.setTypeface(context.getTypeface(), Typeface.BOLD);

        layout.addView(button);
        return layout;
    }

    private View hint () {
        text = new AppText(context);
        text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        text.setMaxLines(100);
        text.bold();

        // Mode 0 starts with a centred black notice, other modes with smaller right-aligned grey
        // instructions; setText() restyles the text to the mode 0 look.
        if (context.paymentType == 0) {
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setText("در حال انتقال به درگاه پرداخت");
        } else {
            text.setTextColor(Color.DKGRAY);
            text.setGravity(Gravity.RIGHT);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            text.setText("برای دسترسی کامل به این محتوای آموزشی، با لمس 'تکمیل خرید محتوای آموزشی'، این محتوای آموزشی را خریداری نمایید.");
        }

        return text;
    }

    private View progressLayout() {
        int size = toPx(120);

        FrameLayout layout = new FrameLayout(context);
        // A 120dp square, centred horizontally with a top margin; it holds the image with the
        // spinner layered on top.
        layout.setLayoutParams(LinearParams.get(size, size, new int[] {0, margin, 0, 0}, Gravity.CENTER_HORIZONTAL));

        imageView = new ImageView(context);
        imageView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Only mode 1 starts with the launcher icon; mode 0 shows just the spinner until setText()
        // sets a result image.
        if (context.paymentType == 1) {
            imageView.setImageResource(R.mipmap.ic_launcher_round);
        }

        bar = new ProgressBar(context);
        bar.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        layout.addView(imageView);
        layout.addView(bar);

        return layout;
    }

    /**
     * Turns the screen into its result state: shows message s, a success or failure image chosen
     * by ok, and a grey back button. It hides whichever detail views exist.
     */
    public void setText (String s, boolean ok) {
        try {
            text.setTextColor(Color.BLACK);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            text.setText(s);

            // INVISIBLE keeps the spinner's space, so the layout does not shift.
            bar.setVisibility(View.INVISIBLE);

            if (ok) {
                imageView.setImageResource(R.drawable.pay_success);
            } else {
                imageView.setImageResource(R.drawable.ic_close_red);
            }

            button.setBackgroundColor(Color.LTGRAY);
            button.setText("بازگشت به صفحه قبلی");
            // Replacing the listener drops the purchase action, so further taps only go back.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.onBackPressed();
                }
            });

            // These are null-checked because which of them exist depends on the mode; credit stays
            // null unless credit() has run.
            if (detailText != null) {
                detailText.setVisibility(View.GONE);
            }

            if (card != null) {
                card.setVisibility(View.GONE);
            }

            if (credit != null) {
                credit.setVisibility(View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Half alpha marks the busy state. The click handlers compare alpha to exactly 1, so they
        // refuse to purchase until refreshing ends.
        button.setAlpha(refreshing ? 0.5f : 1);
    }

    @Override
    public void fetch() {
        super.fetch();

        if (context.paymentType == 1) {
            button.setText("تکمیل خرید محتوای آموزشی");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Requires both a loaded root and full alpha, so a click made by fetch() or by
                    // the user during a request does nothing.
                    if (context.root != null && button.getAlpha() == 1) {
                        context.purchase();
                    }
                }
            });

            // Without root the spinner stays visible and the card stays transparent.
            if (context.root != null) {
                bar.setVisibility(View.INVISIBLE);

                String expense = context.formatPrice(context.root.getContent_sell_price());
                // Builds three lines: title, type format with an optional discount phrase, then
                // the price and the currency word.
                String desc = context.root.getContent_title() + "\n" + context.root.getTypeFormat() + (context.root.getContent_discount() > 0 ? " با" + context.root.getContent_discount() + "درصد تخفیف ویژه" : "") + "\n" + expense + " تومان";
                SpannableString string = new SpannableString(desc);
                // Everything from the first newline on is 13dp grey, so only the title keeps the
                // default style.
                string.setSpan(new AbsoluteSizeSpan(13, true), desc.indexOf("\n"), desc.length(), 0);
                string.setSpan(new ForegroundColorSpan(Color.GRAY), desc.indexOf("\n"), desc.length(), 0);
                // The price, from its first occurrence up to the currency word, is then set to
                // 17dp green over the grey spans. The space before the currency word falls inside
                // this range.
                string.setSpan(new AbsoluteSizeSpan(17, true), desc.indexOf(expense), desc.indexOf("تومان"), 0);
                string.setSpan(new ForegroundColorSpan(parseColor(R.color.secondary_green)), desc.indexOf(expense), desc.indexOf("تومان"), 0);

                detailText.setText(string);
                card.animate().setDuration(500).alpha(1);

                // Fires the listener above at once, so a loaded root starts purchase() without a
                // tap whenever the button is at full alpha.
                button.performClick();
            } else {
                bar.setVisibility(View.VISIBLE);
            }
        } else {
            // Mode 0 relies on context.payment being set; its description fills the text built by
            // detail().
            detailText.setText(context.payment.getPayment_description());
            button.setText("انتقال به درگاه پرداخت");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (button.getAlpha() == 1) {
                        context.purchase();
                    }
                }
            });
        }
    }
}
