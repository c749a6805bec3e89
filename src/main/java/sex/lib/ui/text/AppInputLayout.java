/*
 * Material text input layout that creates its own single-line TextInputEditText child in the
 * constructor, gives both the ViewManager's typeface, and centres content vertically.
 */
package sex.lib.ui.text;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import sex.lib.activity.ViewManager;

public class AppInputLayout extends TextInputLayout {

    private ViewManager context;
    private TextInputEditText editText;

    public AppInputLayout(ViewManager context) {
        super(context);
        this.context = context;
        addView(editText());
        setTypeface(context.getTypeface());
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Builds the child field, stores it for getEditText(), and sizes it to the full width with
     * wrapped height.
     */
    private View editText() {
        editText = new TextInputEditText(context);
        editText.setTypeface(context.getTypeface());
        editText.setMaxLines(1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        editText.setLayoutParams(lp);
        return editText;
    }

    /**
     * Returns the field built here, typed as TextInputEditText so callers need no cast.
     */
    @Override
    public TextInputEditText getEditText() {
        return editText;
    }
}
