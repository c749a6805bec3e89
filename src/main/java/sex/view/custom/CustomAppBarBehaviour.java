/*
 * Makes collapsing of an AppBarLayout opt-in. While shouldScroll is false, which is the default,
 * the bar will not start nested scrolls and ignores direct drags. setScrollBehavior turns both on
 * or off together.
 */
package sex.view.custom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Custom app bar behaviour scroll
 */
public class CustomAppBarBehaviour extends AppBarLayout.Behavior {

    private boolean shouldScroll = false;

    public CustomAppBarBehaviour(Context context) {
        super(context, null);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent,
                                       @NonNull AppBarLayout child, @NonNull View directTargetChild,
                                       @NonNull View target, int nestedScrollAxes, int type) {
        // The flag is the whole decision, so no scrolling child can collapse the bar until
        // setScrollBehavior(true) is called.
        return shouldScroll;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        return shouldScroll && super.onTouchEvent(parent, child, ev);
    }

    public void setScrollBehavior(boolean shouldScroll) {
        this.shouldScroll = shouldScroll;
    }

    public boolean isShouldScroll() {
        return shouldScroll;
    }

}
