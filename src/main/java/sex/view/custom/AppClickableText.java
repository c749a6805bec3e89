/*
 * Builds a tappable label: a horizontal row holding an optional icon and an optional single-line
 * text, centered in a relative container, with a separate overlay view on top that carries the
 * click feedback and listener. The constructor flag decides whether the icon comes before or after
 * the text. Both start hidden, and each gets its layout params and becomes visible on the first
 * setText or setIcon call. The overlay has zero size until setOnClickListener stretches it over
 * the whole container. An optional underline is created on demand and aligned to the row through
 * the row's id.
 */
package sex.view.custom;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sex.R;
import sex.lib.BaseActivity;
import sex.lib.BaseView;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;

public class AppClickableText extends BaseView {

    /**
     * Id given to the row so the underline built in showLine can point its RelativeLayout
     * alignment rules at it.
     */
    private static final int LAYOUT = 65292;
    private View clickable;

    private LinearLayout layout;
    private boolean leftIcon;
    private View lineView;
    private ImageView icon;
    private AppText text;

    /**
     * Flags that make the layout params and visibility of the text and icon apply only once, on
     * their first use.
     */
    private boolean setIcon, setText;

    public AppClickableText(BaseActivity context) {
        this(context, false);
    }

    public AppClickableText(BaseActivity context, boolean left) {
        super(context);
        leftIcon = left;
        // The overlay is added after the row, so among views of equal elevation it is drawn above
        // the row and receives the touches.
        addView(box());
        addView(clickable());
    }

    private View box() {
        layout = new LinearLayout(context);
        layout.setId(LAYOUT);
        layout.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        if (leftIcon) {
            layout.addView(icon());
            layout.addView(text());
        } else {
            layout.addView(text());
            layout.addView(icon());
        }
        return layout;
    }

    private View icon() {
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        return icon;
    }

    private View text() {
        text = new AppText(context);
        text.setMaxLines(1);
        text.setVisibility(View.GONE);
        return text;
    }

    private View clickable() {
        clickable = new View(context);
        // On material contexts the overlay is lifted above the row by elevation 5.
        if (context.isMaterial) clickable.setElevation(5);
        //noinspection deprecation
        clickable.setBackgroundResource(context.selectableBackground());
        // Starts at 0 x 0, so the selectable background covers nothing until setOnClickListener
        // gives it MATCH_PARENT.
        clickable.setLayoutParams(
                RelativeParams.get(0, 0, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return clickable;
    }

    /**
     * Replaces the row's layout params, so the default CENTER_IN_PARENT rule is dropped unless it
     * is passed again in rules.
     */
    public void setRules(int[] margin, long... rules) {
        layout.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, margin, rules));
    }

    public void setRules(long... rules) {
        layout.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, rules));
    }

    public void setTextSize(int unit, float size) {
        text.setTextSize(unit, size);
    }

    public void setTextColorResource(int resId) {
        text.setTextColorResource(resId);
    }

    /**
     * Only the first call adds margins of small on both sides and reveals the text; later calls
     * only swap the string.
     */
    public void setText(CharSequence value) {
        text.setText(value);
        if (!setText) {
            setText = true;
            text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{small, 0, small, 0},
                    Gravity.CENTER_VERTICAL));
            text.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setIconEmpty(int size) {
        setIcon(size, R.color.transparent);
    }

    /**
     * The color argument is passed on as the image resource id; scale 1.0 keeps the icon at its
     * laid-out size.
     */
    public void setIcon(int size, int color) {
        setIcon(size, color, 1.0f);
    }

    /**
     * The size only counts on the first call, when the icon gets size x size params and becomes
     * visible; later calls change the image and scale but keep that first size.
     */
    public void setIcon(int size, int color, float scale) {
        icon.setImageResource(color);
        icon.setScaleY(scale);
        icon.setScaleX(scale);
        if (!setIcon) {
            setIcon = true;
            icon.setLayoutParams(LinearParams.get(size, size,
                    new int[]{small, 0, small, 0}, Gravity.CENTER_VERTICAL));
            icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The overlay is stretched to fill the container here, so the whole area, not only the
        // row, becomes the touch target.
        clickable.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        clickable.setOnClickListener(listener);
    }

    public String getText() {
        return text.getText().toString();
    }

    /**
     * A repeated call only makes the existing line visible again instead of adding a second view.
     */
    public void showLine() {
        if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
            return;
        }
        lineView = new View(context);
        lineView.setBackgroundColor(Color.WHITE);
        // Width is WRAP_CONTENT, but the left and right rules stretch it to the row's edges; its
        // height is line and its bottom sits on the row's bottom edge.
        lineView.setLayoutParams(
                RelativeParams.get(WRAP_CONTENT, line, new long[]{RelativeLayout.ALIGN_RIGHT, LAYOUT,
                        RelativeLayout.ALIGN_LEFT, LAYOUT, RelativeLayout.ALIGN_BOTTOM, LAYOUT}));
        if (Build.VERSION.SDK_INT >= 21) lineView.setElevation(4);
        addView(lineView);
    }

    public void hideLine() {
        // INVISIBLE keeps the line's space in the layout; does nothing if showLine was never
        // called.
        if (lineView != null) lineView.setVisibility(View.INVISIBLE);
    }

    /**
     * Outside material contexts nothing changes and the selectable background set at construction
     * stays.
     */
    public void setRippleWide() {
        if (context.isMaterial)
            clickable.setBackground(context.rippleWideBackground());
    }

    public void setIconResource(int icon) {
        this.icon.setImageResource(icon);
    }

    public void setMaxLine(int maxLine) {
        text.setMaxLines(maxLine);
    }

    public void setTextGravity(int gravity) {
        text.setGravity(gravity);
    }

    public void setLineSpacing(float add, float multiple) {
        text.setLineSpacing(add, multiple);
    }

    public LinearLayout getLayout() {
        return layout;
    }

    public AppText getTextView() {
        return text;
    }

    public void setTypeface(int style) {
        // Keeps the current typeface family and changes only its style.
        text.setTypeface(text.getTypeface(), style);
    }

    public void setIconBackgroundResource(int res) {
        icon.setBackgroundResource(res);
    }

    public void setRotationIcon(int rotation) {
        if (icon != null) icon.setRotation(rotation);
    }
}
