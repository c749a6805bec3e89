/*
 * Stand-in for SpinKit's Wave: five bars stretching in turn.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Wave extends Sprite {

    @Override
    protected void draw(Canvas canvas, Rect bounds, float phase) {
        float step = bounds.width() / 5f;
        for (int i = 0; i < 5; i++) {
            float scale = .4f + .6f * (float) Math.abs(Math.sin(Math.PI * (phase + i / 10f)));
            float half = bounds.height() / 2f * scale;
            canvas.drawRect(bounds.left + step * i + step / 6, bounds.exactCenterY() - half, bounds.left + step * (i + 1) - step / 6, bounds.exactCenterY() + half, paint);
        }
    }
}
