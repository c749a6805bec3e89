/*
 * Builds an alert dialog in code, with a right-aligned message above a row of buttons. Each
 * set*Button call goes through button, which creates a button on its first call and later only
 * relabels and rewires it. Clicks are passed to the caller's listener with this dialog and the
 * platform's button constant, so listeners written for standard dialogs work unchanged.
 */
package sex.lib.ui.dialog;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import sex.R;
import sex.lib.BaseActivity;
import sex.lib.ui.AppTextButton;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.text.AppText;

/**
 * A message with up to three buttons. A button does not dismiss the dialog: its listener does,
 * when it is done.
 */
public class AppAlertDialog extends Dialog {

    private final BaseActivity context;
    private final AppText message;
    private final LinearLayout buttons;
    /**
     * Null until their setter is first called, so a dialog shows only the buttons that were set.
     */
    private AppTextButton positive, negative, neutral;

    public AppAlertDialog(BaseActivity context) {
        super(context);
        this.context = context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // The bottom padding is medium rather than margin, leaving less space under the buttons
        // than around the message.
        layout.setPadding(context.margin, context.margin, context.margin, context.medium);
        message = new AppText(context);
        message.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.RIGHT);
        layout.addView(message);
        buttons = new LinearLayout(context);
        buttons.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, context.margin, 0, 0}));
        buttons.setGravity(Gravity.LEFT);
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    /**
     * Calling a setter again reuses its button, so the text and listener change without adding a
     * second button.
     */
    public void setPositiveButton(String text, OnClickListener listener) {
        positive = button(positive, text, listener, BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        negative = button(negative, text, listener, BUTTON_NEGATIVE);
    }

    public void setNeutralButton(String text, OnClickListener listener) {
        neutral = button(neutral, text, listener, BUTTON_NEUTRAL);
    }

    private AppTextButton button(AppTextButton button, String text, final OnClickListener listener, final int which) {
        // Buttons are added on first creation, so their order in the row follows the order of the
        // first setter calls.
        if (button == null) {
            button = new AppTextButton(context);
            // Buttons are two thirds of the toolbar height; for a toolbar_size of 56, 56 * 2 / 3
            // gives 37 pixels with integer division.
            button.setLayoutParams(LinearParams.get(WRAP_CONTENT, context.toolbar_size * 2 / 3, new int[]{context.small, 0, context.small, 0}));
            button.setPadding(context.medium, 0, context.medium, 0);
            button.setTextColor(context.parseColor(R.color.colorAccent));
            button.setBackgroundResource(context.selectableBackground());
            buttons.addView(button);
        }
        button.setText(text);
        // The click listener is replaced on each call, and a null listener leaves a button that
        // does nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(AppAlertDialog.this, which);
            }
        });
        return button;
    }
}
