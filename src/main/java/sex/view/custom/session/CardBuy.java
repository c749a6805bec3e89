/*
 * Shows a card telling the user that the session is locked, with a button that leads to the
 * purchase flow. The constructor builds an empty description and an empty button and leaves the
 * card GONE. fetch(visibility) fills both and wires the button only when asked to show the card,
 * then applies the given visibility.
 */
package sex.view.custom.session;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import sex.R;
import sex.activity.PaymentActivity;
import sex.activity.SessionActivity;
import sex.activity.SignActivity;
import sex.instance.AppInstance;
import sex.instance.UserInstance;
import sex.lib.BaseView;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.view.custom.AppClickableText;

public class CardBuy extends BaseView<SessionActivity> {

    /**
     * text is the description row with an icon; clickableText is the full-width purchase button.
     */
    private AppClickableText text, clickableText;

    public CardBuy(SessionActivity context) {
        super(context);
        setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        addView(card());
    }

    private View card() {
        CardView cardView = new CardView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(medium, medium, medium, small);
        cardView.setLayoutParams(params);
        cardView.setRadius(context.small);
        cardView.setCardElevation(context.tiny);
        cardView.setCardBackgroundColor(Color.WHITE);
        //inner
        LinearLayout innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        innerLayout.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, 0, medium, 0}));
        innerLayout.addView(locked());
        innerLayout.addView(purchaseButton());
        cardView.addView(innerLayout);
        return cardView;
    }

    //locked description text
    private View locked() {
        this.text = new AppClickableText(context);
        text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, medium, 0, medium}, Gravity.RIGHT));
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setMaxLine(10);
        text.setTextGravity(Gravity.RIGHT);
        // The inner text view is dimen[0] minus toolbar_size and margin wide, leaving room for the
        // icon this row gets in fetch. For example, 1080 - 168 - 32 gives 880 px.
        text.getTextView().setLayoutParams(LinearParams.get((int) (dimen[0] - toolbar_size - margin), LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{small, 0, small, 0}, Gravity.CENTER_VERTICAL));
        return text;
    }

    //purchase button
    private View purchaseButton() {
        clickableText = new AppClickableText(context);
        if (isMaterial)
            clickableText.setElevation(5);
        clickableText.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toPx(45), new int[]{medium, small, medium, medium}));
        // Only the icon is set here; the text, background and click handler come in fetch.
        clickableText.setIcon(margin, R.drawable.ic_vpn_key);
        clickableText.setTextColor(Color.WHITE);
        clickableText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return clickableText;
    }

    /**
     * A visibility other than VISIBLE skips all setup and only applies the visibility, so a button
     * never fetched with VISIBLE has no click handler.
     */
    public void fetch(int visibility) {
        if (visibility == VISIBLE) {
            text.setText("برای دسترسی کامل و مشاهده این آموزش به صفحه دریافت این آموزش مراجعه نمایید.");
            text.setIcon(margin, R.drawable.ic_verified_user);
            clickableText.setBackgroundResource(R.color.secondary_green);
            clickableText.setText("صفحه دریافت آموزش");
            clickableText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When UserInstance.isEmpty reports true, an alert offers sign-in: its button
                    // dismisses it and opens SignActivity, and nothing is stored for payment.
                    if (UserInstance.isEmpty(context))
                        context.showAlertMessage("برای دریافت این محتوای آموزشی، در ابتدا وارد حساب کاربری خود شوید.", "   ایجاد/ورود به حساب کاربری   ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                context.redirect(SignActivity.class);
                            }
                        });
                    else {
                        // The payment type and the current session are stored on the AppInstance
                        // singleton before the redirect, so they are in place when PaymentActivity
                        // starts.
                        AppInstance.getInstance().setPaymentType(1);
                        AppInstance.getInstance().setContent(context.session);
                        context.redirect(PaymentActivity.class);
                    }
                }
            });
        }
        // Applied last in both branches, so the card appears only after its text and button are
        // set.
        setVisibility(visibility);
    }

}
