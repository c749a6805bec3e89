/*
 * Builds an activity's content as a coordinator root that holds a sliding-up panel: the main layer
 * is the subclass's view and the drag layer is a white frame filled on demand. onCreate reads
 * stored dimensions and caches spacing values. setContentView then builds the tree and calls
 * onAttached, either at once when the stored dimensions are non-zero or after the first layout
 * pass that has a real size, which it hands to setDimen. showSliding and hideSliding open and
 * close the panel and switch on or off a global layout listener that reports keyboard height to
 * the drag child. Back presses are consumed in a fixed order: the panel, the guide, open date
 * dialogs, the content view, then an exit snackbar on two activities, before default handling.
 */
package sex.lib.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;

import sex.R;
import sex.activity.MainActivity;
import sex.activity.SignActivity;
import sex.lib.model.AppDate;
import sex.lib.ui.AppSliding;
import sex.lib.ui.DragView;
import sex.lib.ui.date.AppCalendar;
import sex.lib.ui.date.AppDatePicker;
import sex.lib.ui.date.DateCallBack;
import sex.lib.ui.guide.GuideInstance;
import sex.lib.ui.params.CoordinatorParams;

public abstract class ViewManager<T extends View> extends UtilityManager implements ViewTreeObserver.OnGlobalLayoutListener, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Fixed id set on the content view in createdView, whatever its source.
     */
    private static final int VIEW_ID = 400000001;
    private FrameLayout dragView;
    private AppSliding sliding;
    private View createdView;
    private Snackbar snack;
    private AppCalendar calendar;
    private AppDatePicker datePicker;
    public float[] dimen;
    /**
     * True only when getDimen returned exactly two values with a non-zero sum, so {0, 0} counts as
     * missing and sends createContentView down the wait-for-layout path.
     */
    private boolean hasDimen = false;

    public int toolbar_size;
    public int margin;
    public int medium;
    public int small;
    public int tiny;
    public int line;
    public int big;

    /**
     * Placed in the drag layer by showSliding, and told by onGlobalLayout when the keyboard opens
     * or closes, as long as it reports itself movable.
     */
    public DragView dragChild;

    /**
     * A content view implementing this is asked only after the panel, guide and date dialogs;
     * returning true stops further back handling.
     */
    public interface BackPressed {
        boolean onBackPressed();
    }

    public enum Type {
        DASHBOARD
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dimen = getDimen();
        hasDimen = dimen != null && dimen.length == 2 && dimen[0] + dimen[1] != 0;

        // toPx results are cached once as public fields for subclasses laying out views.
        toolbar_size = toPx(60);
        margin = toPx(20);
        medium = toPx(10);
        small = toPx(5);
        tiny = toPx(3);
        line = toPx(1);
        big = toPx(30);
    }

    /**
     * Builds and installs the view tree; onAttached fires from inside this call or after a later
     * layout pass.
     */
    public void setContentView() {
        setContentView(createContentView());
    }

    private View createContentView() {
        system = new CoordinatorLayout(this);
        system.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        system.addView(createdView());
        if (hasDimen) {
            onAttached();
        } else {
            // Layout passes where either side is still zero are skipped and the listener stays
            // registered until a real size appears.
            system.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (system.getMeasuredWidth() == 0 || system.getMeasuredHeight() == 0)
                        return;
                    // Removed before the size is stored, so dimensions are recorded and onAttached
                    // runs once.
                    system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    dimen[0] = system.getMeasuredWidth();
                    dimen[1] = system.getMeasuredHeight();
                    setDimen(dimen);
                    onAttached();
                }
            });
        }
        return system;
    }

    /**
     * A null root or view is ignored, and any error from removal is printed and swallowed.
     */
    public final void removeOverlay(View view) {
        try {
            if (system == null || view == null) return;
            system.removeView(view);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the root created by setContentView first, since system is used unchecked.
     */
    public final void addOverlay(View view, ViewGroup.LayoutParams params) {
        system.addView(view, params);
    }

    /**
     * Content comes from createViewObject, else from the layout resource of createViewResource,
     * else an empty View. The panel layout treats its first child as main content and its second
     * as the sliding panel, so the add order matters.
     */
    private View createdView() {
        sliding = new AppSliding(this);
        sliding.setLayoutParams(CoordinatorParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        sliding.setBackgroundResource(R.color.transparent);

        if ((createdView = createViewObject()) == null) {
            int res;
            // A resource of 0 means none was given.
            if ((res = createViewResource()) == 0) createdView = new View(this);
            else createdView = getViewFromResource(res);
        }
        createdView.setId(VIEW_ID);
        createdView.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        sliding.addView(createdView);
        sliding.addView(drag());
        return sliding;
    }

    private View drag() {
        dragView = new FrameLayout(this);
        // Height wraps content, so the panel is as tall as whatever dragChild needs.
        SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dragView.setLayoutParams(params);
        dragView.setBackgroundColor(Color.WHITE);
        return dragView;
    }

    public abstract T createViewObject();

    /**
     * Override to return a layout resource; it is read only when createViewObject returns null.
     */
    public int createViewResource() {
        return 0;
    }

    public final void closeSoftKey(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view == null || imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Ids are looked up only inside the content view; ids not found are skipped, and nothing
     * happens before the content view exists.
     */
    public final void closeSoftKey(int... id) {
        if (createdView == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        for (int i : id) {
            View view = createdView.findViewById(i);
            if (view == null) continue;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public final void openSoftKey(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view == null || imm == null) return;
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void showCalendar(DateCallBack callBack) {
        showCalendar(callBack, null);
    }

    /**
     * One calendar dialog is created lazily and reused; a call while it is showing is ignored.
     * selectedData is null through the shorter overload.
     */
    public final void showCalendar(DateCallBack callBack, HashMap<AppCalendar.CalendarSelectType, AppDate> selectedData) {
        if (this.calendar != null && this.calendar.isShowing()) return;
        if (this.calendar == null) this.calendar = new AppCalendar(this, AppCalendar.CalenderViewType.DIALOG);
        this.calendar.show(callBack, AppCalendar.CalendarSelectType.SELECTED, selectedData);
    }

    public final void showDatePicker(DateCallBack callBack, String constraintsMax) {
        showDatePicker(callBack, constraintsMax, false);
    }

    /**
     * Same reuse rule as the calendar: a call while the picker is showing is ignored.
     */
    public final void showDatePicker(DateCallBack callBack, String constraintsMax, boolean isIcon) {
        if (this.datePicker != null && this.datePicker.isShowing()) return;
        if (this.datePicker == null)
            this.datePicker = new AppDatePicker(this);
        this.datePicker.show(callBack, constraintsMax, isIcon);
    }

    @Override
    public void onBackPressed() {
        // Any state other than collapsed (expanded, anchored, dragging) counts as open, and
        // closing it consumes the press.
        if (sliding != null && sliding.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            hideSliding();
            return;
        }

        // A true result from the guide's dismiss consumes the press.
        if (GuideInstance.getInstance().dismiss(this)) {
            return;
        }

        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
            return;
        }
        if (calendar != null && calendar.isShowing()) {
            calendar.dismiss();
            return;
        }

        if (createdView != null && createdView instanceof BackPressed && ((BackPressed) createdView).onBackPressed()) {
            return;
        }

        // On these two screens the first press shows an exit snackbar and presses while it is
        // shown are ignored. Clearing snack on dismiss lets the next press show it again.
        if (this instanceof MainActivity || this instanceof SignActivity) {
            if (snack != null && snack.isShown()) return;
            snack = showExitSnack();
            snack.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    snack = null;
                }
            });
            return;
        }

        // Reached only when no step above consumed the press.
        super.onBackPressed();
    }

    public final void showSliding(Type type) {
        // Registers keyboard tracking while the panel is in use, once however often the panel
        // opens; closing it through back or hideSliding removes it.
        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        system.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The drag layer is rebuilt on each call; the only case, DASHBOARD, adds nothing itself,
        // so its content is just dragChild.
        dragView.removeAllViews();
        switch (type) {
            case DASHBOARD:
                break;
        }
        dragView.addView(dragChild);
        sliding.invalidate();
        sliding.requestLayout();
        // Collapsing first and expanding through post lets the expand happen after the layout
        // requested above, with the new child in place.
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        post(new Runnable() {
            @Override
            public void run() {
                sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                sliding.removePanelSlideListener(ViewManager.this);
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        // Ignored when there is no drag child or it is not movable.
        if (dragChild == null || !dragChild.isMovable()) return;
        Rect r = new Rect();
        system.getWindowVisibleDisplayFrame(r);

        int screenHeight = system.getRootView().getHeight();
        // Keyboard height is the root height minus the visible frame bottom. Example: root 2000,
        // bottom 1200 gives 800, above 300 (15%), so onOpen(800); bottom 1950 gives 50, so
        // onClose.
        int keypadHeight = screenHeight - r.bottom;
        if (keypadHeight > screenHeight * 0.15F) {
            dragChild.onOpen(keypadHeight);
        } else {
            dragChild.onClose();
        }
    }

    /**
     * Used directly and by back handling; removing the listener stops keyboard reports to
     * dragChild.
     */
    public void hideSliding() {
        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    /**
     * Hook run once the root has known dimensions; empty by default.
     */
    public void onAttached() {

    }

    /**
     * The panel listener callbacks are empty here; subclasses may override them.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

    }
}
