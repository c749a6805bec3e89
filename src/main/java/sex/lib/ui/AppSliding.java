/*
 * A SlidingUpPanelLayout preset as a bottom sheet that is fully hidden when collapsed. While the
 * panel is open, the covered content gets a light black shade, and tapping that shade collapses
 * the panel. The view listens to its own slide events and forwards the offset and the new state to
 * an optional CallBack.
 */
package sex.lib.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import sex.lib.activity.ViewManager;

public class AppSliding extends SlidingUpPanelLayout implements SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Receiver for slide offsets and state changes; it can be set or replaced at any time through
     * setCallBack.
     */
    public interface CallBack {
        void onScroll(float slideOffset);

        void onStateChanged(PanelState state);
    }

    private CallBack callBack;

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public AppSliding(ViewManager context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        setEnabled(true);
        // A panel height of zero means no strip of the panel shows while it is collapsed.
        setPanelHeight(0);
        setShadowHeight(context.line);
        setTouchEnabled(true);
        setPanelState(PanelState.COLLAPSED);
        // An alpha of 50 out of 255 gives roughly a 20% black shade.
        setCoveredFadeColor(Color.argb(50, 0, 0, 0));
        setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelState(PanelState.COLLAPSED);
            }
        });
        addPanelSlideListener(this);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Events are dropped while no callback is set.
        if (callBack != null) callBack.onScroll(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if (callBack != null) callBack.onStateChanged(newState);
    }
}
