/*
 * Shows a card that lists the current session's attachments, each with its key as a label and a
 * button that passes its value to the activity's intentBrowse. The card and its empty box are
 * built once. Each call to fetch rebuilds the box from context.session and leaves the whole view
 * GONE when there are no attachments.
 */
package sex.view.custom.session;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import sex.R;
import sex.activity.SessionActivity;
import sex.lib.BaseView;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.text.AppText;
import sex.model.Attach;

public class CardAttachment extends BaseView<SessionActivity> {

    /**
     * Holds the hint, the rows and the dividers; fetch empties it and fills it again.
     */
    private LinearLayout box;

    public CardAttachment(SessionActivity context) {
        super(context);
        setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        addView(card());
    }

    //card view
    private View card() {
        CardView cardView = new CardView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(medium, medium, medium, small);
        cardView.setLayoutParams(params);
        cardView.setRadius(context.small);
        cardView.setCardElevation(context.tiny);
        cardView.setCardBackgroundColor(Color.WHITE);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}));
        cardView.addView(box);
        return cardView;
    }


    //hint text view
    private View hint() {
        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{medium, medium, medium, medium}));
        appText.setMaxLines(50);
        appText.setGravity(Gravity.RIGHT);
        appText.setTextColor(Color.GRAY);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        appText.setText("فایلهای ضمیمه را در این بخش مشاهده کنید.");
        return appText;
    }

    //attachment view
    private View attachment(final Attach attach) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(attachmentTv(attach));
        frameLayout.addView(attachmentBtn(attach));
        return frameLayout;
    }

    //attachment button
    private View attachmentBtn(final Attach attach) {
        Button button = new Button(context);
        // The button shares its FrameLayout with the label, which gets the wider first margin
        // (toolbar_size + margin) so its right-aligned text keeps clear of the button.
        button.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, toPx(35), new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        button.setMaxLines(1);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        button.setAllCaps(false);
        button.setTypeface(context.getTypeface(), Typeface.BOLD);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(big);
        gradientDrawable.setColor(context.parseColor(R.color.colorPrimary));
        button.setBackgroundDrawable(gradientDrawable);
        button.setText("   نمایش   ");
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the attachment's value, not its key, which is only shown as the label.
                context.intentBrowse(attach.getValue());
            }
        });
        return button;
    }

    //attachment name
    private View attachmentTv(Attach attach) {
        AppText appText = new AppText(context);
        appText.setLayoutParams(FrameParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{toolbar_size + margin, medium, medium, medium}, Gravity.CENTER_VERTICAL));
        // Allows up to 50 lines, so long names wrap instead of being cut short.
        appText.setMaxLines(50);
        appText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        appText.setTextColor(Color.BLACK);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        appText.setText(attach.getKey());
        return appText;
    }

    //divider line view
    private View line() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, line));
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    @Override
    public void fetch() {
        super.fetch();
        // Resets to hidden and empty first, so a session without attachments leaves nothing from
        // an earlier fetch on screen.
        setVisibility(GONE);
        box.removeAllViews();
        // Null and an empty array are treated alike, and both leave the card GONE.
        boolean attachable = context.session.getContent_attachments() != null && context.session.getContent_attachments().length > 0;
        if (attachable) {
            box.addView(hint());
            box.addView(line());
            // Adds a divider after each row, so the hint, rows and dividers alternate.
            for (Attach attach : context.session.getContent_attachments()) {
                box.addView(attachment(attach));
                box.addView(line());
            }
            // Drops the divider after the last row; the array is non-empty here, so the last child
            // is always that divider. Two attachments end as hint, line, row, line, row.
            box.removeViewAt(box.getChildCount() - 1);
            setVisibility(VISIBLE);
        }
    }

}
