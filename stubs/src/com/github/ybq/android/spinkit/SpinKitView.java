/*
 * Stand-in for SpinKit's SpinKitView (no registry serves it): shows its sprite, animated while
 * the view is visible.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * Extends View here, not ProgressBar as SpinKit's view does, so ProgressBar's methods are absent.
 */
public class SpinKitView extends View {

    private Sprite sprite;
    private int color;

    public SpinKitView(Context context) {
        super(context);
    }

    public void setIndeterminateDrawable(Sprite sprite) {
        this.sprite = sprite;
        sprite.setColor(color);
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        if (sprite != null)
            sprite.setColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sprite == null)
            return;
        sprite.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        sprite.draw(canvas);
        if (getVisibility() == VISIBLE)
            postInvalidateOnAnimation();
    }
}
