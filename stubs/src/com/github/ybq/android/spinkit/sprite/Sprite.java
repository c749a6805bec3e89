/*
 * Stand-in for SpinKit (no registry serves it): an animated busy indicator, drawn in the colour
 * it is given.
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public abstract class Sprite extends Drawable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Draws one frame; phase runs from 0 to 1 once a second.
     */
    protected abstract void draw(Canvas canvas, Rect bounds, float phase);

    @Override
    public void draw(Canvas canvas) {
        // The phase comes from the uptime clock, so there is no start or stop as on the library's
        // Animatable sprite.
        draw(canvas, getBounds(), (SystemClock.uptimeMillis() % 1000) / 1000f);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
