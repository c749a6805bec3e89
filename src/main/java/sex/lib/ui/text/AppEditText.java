/*
 * Text field that takes its typeface from the ViewManager it is built with, removes its padding,
 * and adds helpers for emptiness checks, turning input on and off, and keyboard show/hide
 * callbacks. enable() first records the view's focus and click flags so that a later enable() can
 * undo disable(). filterNumber() and translate() share one digit-extraction step: filterNumber
 * rewrites the field with ViewManager.formatPrice output and uses the view tag to skip its own
 * re-entrant change, while translate only returns the number.
 */
package sex.lib.ui.text;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatEditText;

import sex.lib.activity.ViewManager;

public class AppEditText extends AppCompatEditText {

    private ViewManager context;

    private boolean init;
    private boolean isFocusable;
    private boolean isClickable;
    private boolean isLongClickable;
    private boolean isFocusableInTouchMode;
    private boolean isEnabled;

    public AppEditText(ViewManager context) {
        super(context);
        setTypeface(context.getTypeface());
        init(context);
    }

    public AppEditText(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(context.getTypeface());
        init(context);
    }

    public AppEditText(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(context.getTypeface());
        init(context);
    }

    /**
     * Runs after the superclass constructor has applied XML attributes and style, so the enable()
     * call here records those flags.
     */
    private void init(ViewManager context) {
        this.context = context;
        setPadding(0, 0, 0, 0);
        enable();
    }

    public final void setTextColorResource(@ColorRes int color) {
        setTextColor(getResources().getColor(color));
    }

    public void bold() {
        setTypeface(context.getTypeface(), Typeface.BOLD);
    }

    /**
     * Passing a null icon shows the error message without the error drawable.
     */
    @Override
    public void setError(CharSequence error) {
        super.setError(error, null);
    }

    /**
     * Whitespace-only text counts as empty, so "   " returns true.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(getText()) || getText().toString().trim().length() == 0;
    }

    /**
     * On release of the back key, focus is dropped only when a keyboard listener is set; losing
     * focus then fires keyboardHiding() through the focus listener from setOnKeyboardListener. The
     * event still goes to the superclass.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface OnKeyboardListener {
        void keyboardShowing();

        void keyboardHiding();
    }

    private OnKeyboardListener listener;

    /**
     * Replaces any focus change listener set earlier on this view; gaining focus reports
     * keyboardShowing(), losing it keyboardHiding().
     */
    public void setOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
        setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    if (hasFocus) listener.keyboardShowing();
                    else listener.keyboardHiding();
                }
            }
        });
    }

    /**
     * The first call, made from init(), only records the flags and changes nothing; every later
     * call restores the recorded values.
     */
    public void enable() {
        if (!init) {
            init = true;
            isFocusable = isFocusable();
            isFocusableInTouchMode = isFocusableInTouchMode();
            isLongClickable = isLongClickable();
            isClickable = isClickable();
        } else {
            setFocusable(isFocusable);
            setClickable(isClickable);
            setLongClickable(isLongClickable);
            setFocusableInTouchMode(isFocusableInTouchMode);
        }
    }

    /**
     * Leaves the recorded flags untouched, so enable() can bring them back.
     */
    public void disable() {
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
        setFocusableInTouchMode(false);
    }

    /**
     * Example: "1a2,5" keeps "125", parses to 125, and is replaced by formatPrice(125) with the
     * cursor at the end. Text without digits, all zeros, or a value past Integer.MAX_VALUE
     * (NumberFormatException, caught) falls through to clearing the field.
     */
    public void filterNumber(Editable s) {
        // The tag marks a text change made here, so the re-entrant call is ignored
        if (getTag() != null && getTag() instanceof String && getTag().equals(AppEditText.class.getSimpleName())) {
            return;
        }
        if (s != null) {
            try {
                String text = s.toString();
                if (text.trim().length() > 0) {
                    StringBuilder number = new StringBuilder();
                    for (char c : text.toCharArray()) {
                        if (Character.isDigit(c))
                            number.append(c);
                    }
                    int price = Integer.parseInt(number.toString());
                    if (price > 0) {
                        setTag(AppEditText.class.getSimpleName());
                        String priceFormat = context.formatPrice(price);
                        setText(priceFormat);
                        setSelection(length());
                        setTag(null);
                        return;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // The tag is set around setText so the resulting change is skipped by the guard at the
        // top.
        setTag(AppEditText.class.getSimpleName());
        setText("");
        setSelection(length());
        setTag(null);
    }

    /**
     * Reads the same digits as filterNumber without changing the field: "12,500" returns 12500.
     * Empty text, no digits or overflow return 0.
     */
    public int translate(Editable s) {
        if (s != null) {
            try {
                String text = s.toString();
                if (text.trim().length() > 0) {
                    StringBuilder number = new StringBuilder();
                    for (char c : text.toCharArray()) {
                        if (Character.isDigit(c))
                            number.append(c);
                    }
                    int price = Integer.parseInt(number.toString());
                    if (price >= 0) {
                        return price;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return 0;
    }
}
