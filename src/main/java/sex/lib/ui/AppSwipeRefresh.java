/*
 * A SwipeRefreshLayout with a white spinner on an accent-colored circle, whose own refresh
 * listener hides the spinner again 1500 ms after every pull.
 */
package sex.lib.ui;

import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import sex.R;
import sex.lib.activity.ViewManager;

public class AppSwipeRefresh extends SwipeRefreshLayout {
    public AppSwipeRefresh(ViewManager context) {
        super(context);
        setProgressBackgroundColorSchemeResource(R.color.colorAccent);
        setColorSchemeColors(context.parseColor(R.color.white));
        // The spinner starts 45 units above the top and comes to rest toolbar_size pixels down, as
        // passed to setProgressViewOffset.
        setProgressViewOffset(false, - context.toPx(45), context.toolbar_size);
        // SwipeRefreshLayout keeps only one listener, so a later setOnRefreshListener call
        // replaces this auto-stop behavior.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1500);
            }
        });
    }
}
