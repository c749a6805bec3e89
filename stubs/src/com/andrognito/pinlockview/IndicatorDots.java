/*
 * Stand-in for PinLockView's IndicatorDots (no registry serves the library): one dot a digit,
 * filled as the digits are entered.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    public IndicatorDots(Context context) {
        super(context);
        setPinLength(4);
    }

    void setPinLength(int length) {
        removeAllViews();
        // Dots are a fixed 24 px and white; the library takes their size and colours from
        // attributes.
        for (int i = 0; i < length; i++)
            addView(new View(getContext()), new LayoutParams(24, 24));
        updateDot(0);
    }

    void updateDot(int filled) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(2, Color.WHITE);
            dot.setColor(i < filled ? Color.WHITE : Color.TRANSPARENT);
            getChildAt(i).setBackground(dot);
        }
    }
}
