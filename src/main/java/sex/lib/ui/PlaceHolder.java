/*
 * An empty-state view: an image over a message in a vertical column, centered in a RelativeLayout
 * parent and hidden at first. setVisibility animates changes. A show from hidden fades in upward
 * over 400 ms. A hide from shown stays visible through a 50 ms fade-out and only then becomes
 * GONE, unless a show arrived in the meantime. The constructor's own GONE bypasses the animation
 * through the force flag.
 */
package sex.lib.ui;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import sex.R;
import sex.lib.BaseActivity;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.lib.ui.text.AppText;

public class PlaceHolder extends LinearLayout {

    private BaseActivity context;
    private String message;
    private int resource;
    /**
     * showing records whether the last request was VISIBLE; force makes the next call apply
     * directly once.
     */
    private boolean showing, force;

    public PlaceHolder(BaseActivity context, int resource, String message) {
        super(context);
        this.message = message;
        this.context = context;
        this.resource = resource;

        setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        setOrientation(LinearLayout.VERTICAL);
        addView(image());
        addView(tv());

        // Set just before setVisibility(GONE) so that first call hides the view without animating.
        force = true;
        setVisibility(GONE);
        // A large elevation draws it above lower-elevation siblings on material devices.
        if (context.isMaterial) setElevation(100);
    }

    private View tv() {
        AppText text = new AppText(context);
        text.setMaxLines(5);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(context.parseColor(R.color.colorAccent));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.bold();
        text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{context.margin, context.medium, context.margin, context.medium}, Gravity.CENTER_HORIZONTAL));
        text.setText(message);
        return text;
    }

    private View image() {
        int size = context.toPx(50);
        // The holder_ad image is 50 units square and every other image is 80.
        if (resource != R.drawable.holder_ad) size = context.toPx(80);
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(LinearParams.get(size, size, new int[]{0, context.medium, 0, context.medium}, Gravity.CENTER_HORIZONTAL));
        imageView.setImageResource(resource);
        return imageView;
    }

    @Override
    public void setVisibility(int visibility) {
        // Used once: it clears itself and applies the requested visibility directly.
        if (force) {
            force = false;
            super.setVisibility(visibility);
        } else if (!showing && visibility == View.VISIBLE) {
            super.setVisibility(VISIBLE);
            YoYo.with(Techniques.FadeInUp)
                    .duration(400)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                        }
                    })
                    .playOn(this);
        } else if (showing && visibility == View.GONE) {
            // Stays VISIBLE so the fade-out can be seen; the switch to GONE waits until the
            // animation ends.
            super.setVisibility(VISIBLE);
            YoYo.with(Techniques.FadeOut)
                    .duration(50)
                    .onEnd(new YoYo.AnimatorCallback() {
                        @Override
                        public void call(Animator animator) {
                            // A show that came while fading out keeps the view.
                            if (!showing) PlaceHolder.super.setVisibility(GONE);
                        }
                    })
                    .playOn(this);
        } else {
            // Repeats of the current state and INVISIBLE requests land here. For example,
            // INVISIBLE while shown applies at once with no animation and sets showing to false.
            super.setVisibility(visibility);
        }
        // Updated after every branch, forced ones included, so the fade-out's end callback sees a
        // show that arrived later.
        showing = visibility == View.VISIBLE;
    }


}
