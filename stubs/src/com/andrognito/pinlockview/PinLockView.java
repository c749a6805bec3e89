/*
 * Stand-in for PinLockView (no registry serves the library): a keypad of the digits and delete.
 * Once pinLength digits are in it calls onComplete with them and starts a new pin.
 */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PinLockView extends LinearLayout {

    private static final String DELETE = "⌫";
    private final String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", DELETE};
    private final TextView[] buttons = new TextView[keys.length];
    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private PinLockListener listener;
    private IndicatorDots dots;

    public PinLockView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                final int i = row * 3 + col;
                TextView button = buttons[i] = new TextView(context);
                button.setText(keys[i]);
                button.setGravity(Gravity.CENTER);
                button.setMinWidth((int) (64 * getResources().getDisplayMetrics().density));
                button.setMinHeight((int) (56 * getResources().getDisplayMetrics().density));
                if (keys[i].length() > 0)
                    button.setOnClickListener(v -> press(keys[i]));
                line.addView(button);
            }
            addView(line);
        }
    }

    private void press(String key) {
        if (key.equals(DELETE)) {
            if (pin.length() == 0)
                return;
            pin.deleteCharAt(pin.length() - 1);
        } else if (pin.length() < pinLength) {
            pin.append(key);
        }
        if (dots != null)
            dots.updateDot(pin.length());
        if (listener == null)
            return;
        if (pin.length() == 0)
            listener.onEmpty();
        else
            listener.onPinChange(pin.length(), pin.toString());
        // Unlike the library, which calls onComplete in place of onPinChange and keeps the pin
        // until reset, this calls both and clears the pin.
        if (pin.length() == pinLength) {
            String complete = pin.toString();
            pin.setLength(0);
            if (dots != null)
                dots.updateDot(0);
            listener.onComplete(complete);
        }
    }

    public void setTextSize(int px) {
        for (int i = 0; i < buttons.length - 1; i++)
            buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextColor(int color) {
        for (TextView button : buttons)
            button.setTextColor(color);
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        if (dots != null)
            dots.setPinLength(pinLength);
    }

    public void setDeleteButtonSize(int px) {
        buttons[buttons.length - 1].setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setShowDeleteButton(boolean show) {
        buttons[buttons.length - 1].setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setPinLockListener(PinLockListener listener) {
        this.listener = listener;
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        this.dots = dots;
        dots.setPinLength(pinLength);
    }
}
