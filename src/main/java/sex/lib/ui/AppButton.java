/*
 * A square-ish image button: a centered ImageView drawn at 40% scale, with a small red circular
 * counter badge pinned top-right. The badge stays hidden until setCounter or setDotState shows it.
 * Sizes, the material flag and the backgrounds all come from the ViewManager passed in. On
 * material devices the button gets a ripple background; otherwise it uses the platform's
 * selectable background.
 */
package sex.lib.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sex.R;
import sex.lib.activity.ViewManager;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;

public class AppButton extends RelativeLayout {

    /**
     * Fixed id given to the center image, so sibling rules or lookups can find it.
     */
    public static final int IMAGE = 158358496;
    private AppText dot;
    private ImageView center;
    private ViewManager context;
    private boolean isMaterial;
    /**
     * Badge side length, taken from context.margin; the badge is a square of this size.
     */
    private int dotSize;

    public AppButton(ViewManager context) {
        super(context);
        init(context);
    }

    public AppButton(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppButton(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(ViewManager context) {
        this.context = context;
        this.isMaterial = context.isMaterial;
        this.dotSize = context.margin;

        // The image is added before the badge, so the badge is drawn above it.
        addView(view());
        addView(dot());
        if (isMaterial)
            setBackground(context.rippleWideBackground(getResources().getColor(R.color.ripple)));
        else setBackgroundResource(context.selectableBackground());

        setClickable(true);
        setLongClickable(true);
    }

    private View dot() {
        dot = new AppText(context);
        if (isMaterial) dot.setElevation(context.tiny);
        dot.setBackgroundResource(R.drawable.shape_circle_red);
        dot.setLayoutParams(RelativeParams.get(dotSize, dotSize, new int[]{context.small, context.medium, context.small, context.small}, new long[]{ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP}));
        dot.setGravity(Gravity.CENTER);
        dot.setTextColor(Color.WHITE);
        dot.setMaxLines(1);
        dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        dot.bold();
        dot.setVisibility(View.GONE);
        return dot;
    }

    public final void setImageResource(int resource) {
        center.setImageResource(resource);
    }

    private View view() {
        center = new ImageView(context);
        center.setId(IMAGE);
        center.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        // Scaling shrinks only the drawn icon around its center to 40%; the view still fills the
        // whole button for touches and layout.
        center.setScaleX(0.4f);
        center.setScaleY(0.4f);
        return center;
    }

    /**
     * Does nothing on non-material devices, or while center is still null, which is the case for
     * calls made before init has run. Otherwise the image and the button both get the same
     * elevation.
     */
    public void setElevation(float elevation) {
        if (isMaterial && center != null) {
            center.setElevation(elevation);
            super.setElevation(elevation);
        }
    }

    public final void setScale(float scale) {
        if (center != null) {
            center.setScaleY(scale);
            center.setScaleX(scale);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setDotState(boolean status) {
        if (dot != null) dot.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    public void setCounter(int counter) {
        // Zero hides the badge; any other value, negative included, shows it with the text
        // produced by context.formatPrice.
        if (counter == 0) setDotState(false);
        else {
            setDotState(true);
            dot.setText(context.formatPrice(counter));
        }
    }
}
