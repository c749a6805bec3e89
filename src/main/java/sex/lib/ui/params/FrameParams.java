/*
 * Factory for FrameLayout params of a given size, optionally with margins and gravity. Each
 * overload with more arguments builds on a simpler one and then sets the extra field.
 */
package sex.lib.ui.params;

import android.widget.FrameLayout;

/**
 * FrameLayout params: margins are {left, top, right, bottom}.
 */
public class FrameParams {

    public static FrameLayout.LayoutParams get(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }

    /**
     * The margins array must hold at least four entries, or an index exception is thrown.
     */
    public static FrameLayout.LayoutParams get(int width, int height, int[] margins) {
        FrameLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        // Margins are set first, then gravity, on the same params object.
        FrameLayout.LayoutParams params = get(width, height, margins);
        params.gravity = gravity;
        return params;
    }
}
