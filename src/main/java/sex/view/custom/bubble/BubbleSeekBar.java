/*
 * Draws a horizontal seek bar and turns touches into whole-number progress. Bounds are gathered in
 * a ConfigBuilder and copied into the bar only by build(), while onDraw and onMeasure read colours
 * and sizes straight from the builder, so those take effect on the next draw. Both setProgress and
 * drags go through change(), which clamps, redraws and notifies the listener. A touch raises the
 * dragging flag that makes onDraw paint the bubble, until the finger lifts or the gesture is
 * cancelled.
 */
package sex.view.custom.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The player's seek bar: a track, its played part and a thumb, with a bubble over the thumb that
 * shows the progress while it is dragged. Progress is whole steps from min to max.
 */
public class BubbleSeekBar extends View {

    /**
     * change() calls the first and third methods on every change, whether from code or a drag. The
     * second is called once when a touch ends or is cancelled.
     */
    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ConfigBuilder config = new ConfigBuilder();
    private OnProgressChangedListener listener;
    /**
     * The bounds in effect, copied from the builder by build(); the builder's own min and max do
     * nothing until then.
     */
    private float min, max = 100;
    private int progress;
    /**
     * Set on touch down and cleared on up or cancel; onDraw paints the bubble only while it is
     * set.
     */
    private boolean dragging;

    public BubbleSeekBar(Context context) {
        super(context);
    }

    public ConfigBuilder getConfigBuilder() {
        return config;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public float getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        change(progress, false);
    }

    /**
     * Clamps to the bounds and truncates, so with min 0 and max 100 a value of 130 becomes 100.
     * The float argument to the listener is the same whole number.
     */
    private void change(int value, boolean fromUser) {
        progress = (int) Math.max(min, Math.min(max, value));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, progress, fromUser);
            listener.getProgressOnFinally(this, progress, progress, fromUser);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height leaves room for the bubble above the track. For example, 14 sp at a scaled
        // density of 2 with track size 4 gives 14 * 2 * 2.5 + 16 = 86 px.
        int height = (int) (config.bubbleTextSize * getResources().getDisplayMetrics().scaledDensity * 2.5f) + config.trackSize * 4;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float thumbRadius() {
        return config.trackSize * 2.5f;
    }

    private float thumbX() {
        // The thumb's centre moves between the padded edges inset by one radius. With min 0, max
        // 100, progress 25 and a usable width of 200, it sits 50 px right of left. Equal bounds
        // pin it at the left.
        float left = getPaddingLeft() + thumbRadius(), width = getWidth() - getPaddingRight() - thumbRadius() - left;
        return left + (max > min ? (progress - min) / (max - min) : 0) * width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track runs along the bottom, one thumb radius above the padding. The played part and
        // the thumb share thumbColor.
        float y = getHeight() - thumbRadius() - getPaddingBottom(), x = thumbX();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(config.trackSize);
        paint.setColor(config.trackColor);
        canvas.drawLine(getPaddingLeft() + thumbRadius(), y, getWidth() - getPaddingRight() - thumbRadius(), y, paint);
        paint.setStrokeWidth(config.secondTrackSize);
        paint.setColor(config.thumbColor);
        canvas.drawLine(getPaddingLeft() + thumbRadius(), y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius(), paint);
        if (dragging) {
            float textSize = config.bubbleTextSize * getResources().getDisplayMetrics().scaledDensity;
            paint.setColor(config.bubbleColor);
            canvas.drawCircle(x, y - thumbRadius() - textSize, textSize, paint);
            paint.setColor(config.bubbleTextColor);
            paint.setTextSize(textSize * .8f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(progress), x, y - thumbRadius() - textSize * .7f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Without touchToSeek, a touch more than two thumb radii from the thumb
                // horizontally is declined, and the bar gets no more of that gesture.
                if (!config.touchToSeek && Math.abs(event.getX() - thumbX()) > thumbRadius() * 2)
                    return false;
                dragging = true;
                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            // Reached from a down as well, with no break, so the first touch already seeks to the
            // finger.
            case MotionEvent.ACTION_MOVE:
                change(valueAt(event.getX()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Redraws to hide the bubble; cancel reports the final progress the same way as
                // up.
                dragging = false;
                invalidate();
                if (listener != null)
                    listener.getProgressOnActionUp(this, progress, progress);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private int valueAt(float x) {
        float left = getPaddingLeft() + thumbRadius(), width = getWidth() - getPaddingRight() - thumbRadius() - left;
        // The fraction is clamped to 0 to 1 and rounded to a whole step. With left 10, width 200
        // and x 60, the fraction is 0.25, which gives 25 of 0 to 100.
        float fraction = width > 0 ? Math.max(0, Math.min(1, (x - left) / width)) : 0;
        return Math.round(min + fraction * (max - min));
    }

    /**
     * Settings, applied by build(); the progress is kept, within the new bounds.
     */
    public class ConfigBuilder {
        /**
         * Builder defaults, which match the bar's own starting bounds.
         */
        private float min = 0, max = 100;
        private int bubbleColor = Color.GRAY, bubbleTextColor = Color.WHITE, bubbleTextSize = 14;
        private int trackColor = Color.LTGRAY, thumbColor = Color.GRAY;
        private int trackSize = 4, secondTrackSize = 4;
        private boolean touchToSeek;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder bubbleColor(int color) {
            this.bubbleColor = color;
            return this;
        }

        public ConfigBuilder bubbleTextColor(int color) {
            this.bubbleTextColor = color;
            return this;
        }

        public ConfigBuilder bubbleTextSize(int sp) {
            this.bubbleTextSize = sp;
            return this;
        }

        public ConfigBuilder trackColor(int color) {
            this.trackColor = color;
            return this;
        }

        public ConfigBuilder trackSize(int px) {
            this.trackSize = px;
            return this;
        }

        public ConfigBuilder thumbColor(int color) {
            this.thumbColor = color;
            return this;
        }

        public ConfigBuilder secondTrackSize(int px) {
            this.secondTrackSize = px;
            return this;
        }

        /**
         * The bar moves at once, without animation, whatever the duration.
         */
        public ConfigBuilder animDuration(long duration) {
            return this;
        }

        public ConfigBuilder touchToSeek() {
            this.touchToSeek = true;
            return this;
        }

        public void build() {
            BubbleSeekBar.this.min = min;
            // A max below min is raised to min. The current progress is then clamped into the new
            // bounds, and the layout is requested because the size settings may have changed.
            BubbleSeekBar.this.max = Math.max(min, max);
            progress = (int) Math.max(min, Math.min(BubbleSeekBar.this.max, progress));
            requestLayout();
            invalidate();
        }
    }
}
