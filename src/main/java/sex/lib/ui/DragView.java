/*
 * A panel view with a lite background, full width and content height, that consumes taps so they
 * don't reach views behind it. space() builds a hidden, zero-height Space. onOpen and onClose show
 * it at the given keyboard height and hide it again. Both do nothing unless isMovable returns true
 * and space() has been called. header builds a title bar with a close button that acts as the back
 * key.
 */
package sex.lib.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;

import sex.R;
import sex.lib.BaseActivity;
import sex.lib.BaseView;
import sex.lib.ui.params.FrameParams;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.text.AppText;

@SuppressLint("ViewConstructor")
public class DragView extends BaseView<BaseActivity> {
    /**
     * Guards onOpen and onClose so repeated calls with no change in state do nothing.
     */
    public boolean keyboardShow;
    private Space space;

    public DragView(BaseActivity context) {
        super(context);
        setBackgroundResource(R.color.lite);
        setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        // Clickable views consume touches, so taps on empty parts of the panel don't fall through.
        setLongClickable(true);
        setClickable(true);
    }

    public View space() {
        space = new Space(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, 0));
        space.setVisibility(View.GONE);
        return space;
    }

    public final void onOpen(int keyboard) {
        if (isMovable() && space != null) {
            // While the Space is already open, a second onOpen with a different height is ignored
            // until onClose runs.
            if (keyboardShow) return;
            keyboardShow = true;
            space.getLayoutParams().height = keyboard;
            space.requestLayout();
            space.setVisibility(View.VISIBLE);
        }
    }

    public final void onClose() {
        if (isMovable() && space != null) {
            if (!keyboardShow) return;
            keyboardShow = false;
            // Only visibility changes here; the stored height stays until the next onOpen
            // overwrites it.
            space.setVisibility(View.GONE);
        }
    }

    public View header(String title) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));

        AppText label = new AppText(context);
        // The label and the close button share a height of big + medium. The label is
        // right-aligned with a right padding of margin, while the button sits at the left.
        label.setLayoutParams(FrameParams.get(MATCH_PARENT, big + medium, new int[]{0, 0, 0, 0}));
        label.setBackgroundResource(R.color.colorPrimary);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        label.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        label.setMaxLines(1);
        label.setText(title);
        label.setPadding(0, 0, margin, 0);

        AppButton button = new AppButton(context);
        button.setLayoutParams(FrameParams.get(big + medium, big + medium, Gravity.LEFT));
        button.setImageResource(R.drawable.ic_close);
        // Overrides AppButton's default 0.4 icon scale with 0.5.
        button.setScale(0.5f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                context.onBackPressed();
            }
        });

        frameLayout.addView(label);
        frameLayout.addView(button);

        return frameLayout;
    }

    /**
     * Always false here, so onOpen and onClose are inert unless a subclass returns true.
     */
    public boolean isMovable() {
        return false;
    }
}
