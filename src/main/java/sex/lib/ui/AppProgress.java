/*
 * A horizontal ProgressBar that draws a flat track in fade_white with a secondary_orange fill on
 * top. All three constructors build the same bar, passing null attributes and the horizontal
 * style, so the attrs and defStyle arguments are not used.
 */
package sex.lib.ui;

import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import sex.R;
import sex.lib.activity.ViewManager;

public class AppProgress extends ProgressBar {

    @SuppressWarnings("ResourceAsColor")
    public AppProgress(ViewManager context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);

        init(context);
    }

    public AppProgress(ViewManager context, AttributeSet attrs) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init(context);
    }

    public AppProgress(ViewManager context, AttributeSet attrs, int defStyle) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init(context);
    }

    private void init(ViewManager context) {
        // No shape is set, so each ShapeDrawable fills its whole bounds as a plain rectangle.
        ShapeDrawable background = new ShapeDrawable();
        background.getPaint().setStyle(Paint.Style.FILL);
        background.getPaint().setColor(context.parseColor(R.color.fade_white));

        ShapeDrawable progress = new ShapeDrawable();
        progress.getPaint().setStyle(Paint.Style.FILL);
        progress.getPaint().setColor(context.parseColor(R.color.secondary_orange));

        // ProgressBar maps progress onto a drawable level from 0 to 10000, and the clip shows that
        // share of the fill from the left. For example, progress 30 of max 100 gives level 3000,
        // so the left 30% is shown.
        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] layers = {background, progressClip};
        // The layers carry no ids, so the level is set on the whole LayerDrawable and passed to
        // both layers; only the clip reacts to it.
        setProgressDrawable(new LayerDrawable(layers));
    }
}
