/*
 * A single-line Button that cuts long text with an ending ellipsis and keeps the activity's
 * typeface. It has no padding and uses 13dip text. The activity is kept in a field so bold can
 * reapply the same typeface in bold.
 */
package sex.lib.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import sex.lib.BaseActivity;

public class AppTextButton extends Button {

    private BaseActivity context;

    public AppTextButton(BaseActivity context) {
        super(context);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(BaseActivity context) {
        this.context = context;
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        // Keeps the text in the case it was given instead of the theme's uppercase button style.
        setAllCaps(false);
        setTypeface(context.getTypeface());
        setPadding(0, 0, 0, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    public void bold() {
        setTypeface(this.context.getTypeface(), Typeface.BOLD);
    }
}
