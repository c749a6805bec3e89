/*
 * A NumberPicker whose child views cannot take focus, and whose text children all get a fixed
 * 17dip black style. Each addView overload restyles the child after adding it, so the style
 * applies whichever overload adds it.
 */
package sex.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

public class AppPicker extends NumberPicker {
    public AppPicker(Context context) {
        super(context);
        // Blocking descendant focus keeps the picker's inner text field from being focused, so it
        // can't be typed into.
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public AppPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    public AppPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void addView(View child) {
        // ViewGroup's shorter overloads forward to the three-argument one, so a child may be
        // styled twice; this is harmless because the settings are fixed values.
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        updateView(child);
    }

    /**
     * Applies the picker's text size and color to a text child.
     *
     * @param view The added child view.
     */
    private void updateView(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            ((TextView) view).setTextColor(Color.BLACK);
        }
    }
}
