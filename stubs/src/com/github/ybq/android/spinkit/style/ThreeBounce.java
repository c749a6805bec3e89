/*
 * Stand-in for SpinKit's ThreeBounce: three dots growing and shrinking in turn.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ThreeBounce extends Sprite {

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        float step = bounds.width() / 3f;
        for (int i = 0; i < 3; i++) {
            float scale = (float) Math.abs(Math.sin(Math.PI * (phase + i / 6f)));
            canvas.drawCircle(bounds.left + step * (i + .5f), bounds.exactCenterY(), step / 2 * scale, paint);
        }
    }
}
