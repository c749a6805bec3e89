/*
 * Factory for LinearLayout params from a size plus any mix of weight, gravity and margins. The
 * overloads chain: each builds the simpler params and then sets one more field, so all of them
 * return a new object.
 */
package sex.lib.ui.params;

import android.widget.LinearLayout;

/**
 * LinearLayout params: margins are {left, top, right, bottom}.
 */
public class LinearParams {

    public static LinearLayout.LayoutParams get(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams get(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = get(width, height);
        params.gravity = gravity;
        return params;
    }

    /**
     * With a width of 0 and a weight of 1, the child takes the space its siblings leave along a
     * horizontal row.
     */
    public static LinearLayout.LayoutParams get(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int gravity) {
        LinearLayout.LayoutParams params = get(width, height, weight);
        params.gravity = gravity;
        return params;
    }

    /**
     * Built through the weight and gravity overload, then given margins; margins must hold four
     * entries.
     */
    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins, int gravity) {
        LinearLayout.LayoutParams params = get(width, height, weight, gravity);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    /**
     * An int[] third argument picks this margins overload, while a float picks weight and a plain
     * int picks gravity.
     */
    public static LinearLayout.LayoutParams get(int width, int height, int[] margins) {
        LinearLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        LinearLayout.LayoutParams params = get(width, height, margins);
        params.gravity = gravity;
        return params;
    }
}
