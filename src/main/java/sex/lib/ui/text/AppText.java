/*
 * Text view with app-wide defaults: the typeface from BaseActivity.getTypefaceStatic, dark grey
 * centred text, and an ellipsis at the end when text is cut off. The style helpers fetch that
 * shared typeface again on each call, so calling one replaces any typeface set earlier instead of
 * adding to it.
 */
package sex.lib.ui.text;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatTextView;

import sex.lib.BaseActivity;

public class AppText extends AppCompatTextView {

    private Activity context;

    public AppText(Activity context) {
        super(context);
        init(context);
    }

    public AppText(Activity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppText(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Activity context) {
        this.context = context;
        setTypeface(BaseActivity.getTypefaceStatic(context));
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
    }

    public final void setTextColorResource(@ColorRes int color) {
        setTextColor(getResources().getColor(color));
    }

    /**
     * Applies a Typeface style constant such as Typeface.BOLD to the app typeface, not to the
     * current one.
     */
    public final void setTypeface(int style) {
        setTypeface(BaseActivity.getTypefaceStatic(context), style);
    }

    public final void bold() {
        setTypeface(BaseActivity.getTypefaceStatic(context), Typeface.BOLD);
    }

    public final void italic() {
        setTypeface(BaseActivity.getTypefaceStatic(context), Typeface.ITALIC);
    }

    /**
     * Sets the app typeface with no style argument, dropping bold or italic set by the helpers
     * above.
     */
    public void regular(){
        setTypeface(BaseActivity.getTypefaceStatic(context));
    }
}
