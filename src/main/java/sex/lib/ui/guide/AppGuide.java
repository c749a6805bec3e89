package sex.lib.ui.guide;

import android.view.View;

import sex.lib.BaseActivity;

/**
 * The highlight shape around a guide's target: a rectangle around a wide target, otherwise an
 * oval.
 */
public class AppGuide extends View {

    private final boolean rect;

    public AppGuide(BaseActivity ctx, float targetW, float targetH, float shapeW, float shapeH, boolean fullScreen) {
        super(ctx);
        // Wide means more than twice as wide as tall: 300x100 gets a rectangle, 200x100 an oval.
        // Full screen always gets an oval.
        rect = !fullScreen && targetW > targetH * 2;
    }

    public boolean isRect() {
        return rect;
    }
}
