/*
 * Factory for Toolbar params with gravity, and optionally margins.
 */
package sex.lib.ui.params;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar params: margins are {left, top, right, bottom}.
 */
public class ToolbarParams {

    /**
     * Every overload needs a gravity, which positions the child within the toolbar.
     */
    public static Toolbar.LayoutParams get(int width, int height, int gravity) {
        return new Toolbar.LayoutParams(width, height, gravity);
    }

    public static Toolbar.LayoutParams get(int width, int height, int[] margins, int gravity) {
        Toolbar.LayoutParams params = get(width, height, gravity);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }
}
