/*
 * Stand-in for ExpandableLayout (no registry serves it): starts collapsed; toggle() expands or
 * collapses it, animated, by the share of its children's height that it shows.
 */
package net.cachapa.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ExpandableLayout extends FrameLayout {

    private int orientation = LinearLayout.VERTICAL;
    private Interpolator interpolator;
    private int duration = 300;
    private float expansion;
    private boolean expanded;
    private ValueAnimator animator;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void toggle() {
        expanded = !expanded;
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(expansion, expanded ? 1f : 0f);
        animator.setDuration(duration);
        // Without setInterpolator the animator keeps its own default easing, while the library
        // starts with FastOutSlowInInterpolator.
        if (interpolator != null)
            animator.setInterpolator(interpolator);
        animator.addUpdateListener(animation -> {
            expansion = (float) animation.getAnimatedValue();
            requestLayout();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth(), height = getMeasuredHeight();
        if (orientation == LinearLayout.VERTICAL)
            height = Math.round(height * expansion);
        else
            width = Math.round(width * expansion);
        setMeasuredDimension(width, height);
    }
}
