/*
 * Factory for CoordinatorLayout params, with an optional behavior attached.
 */
package sex.lib.ui.params;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CoordinatorParams {

    public static CoordinatorLayout.LayoutParams get(int width, int height) {
        return new CoordinatorLayout.LayoutParams(width, height);
    }

    /**
     * The behavior is set on the new params; a null behavior leaves the params with none.
     */
    public static CoordinatorLayout.LayoutParams get(int width, int height, CoordinatorLayout.Behavior behavior) {
        CoordinatorLayout.LayoutParams params = get(width, height);
        params.setBehavior(behavior);
        return params;
    }
}
