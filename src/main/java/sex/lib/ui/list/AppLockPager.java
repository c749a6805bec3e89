package sex.lib.ui.list;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that the user can't swipe: its page changes only through setCurrentItem.
 */
public class AppLockPager extends ViewPager {

    public AppLockPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting lets the pages' children still take touches.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swipes are ignored, so pages move only by code.
        return false;
    }
}
