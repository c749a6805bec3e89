/*
 * Base RelativeLayout for the app's screens, built on a ViewManager context whose size values it
 * copies once in the constructor and to which it forwards resource, ripple, typeface, dialog and
 * snackbar calls. It also builds shared pieces: a bottom navigation strip, weighted Space fillers
 * for LinearLayouts, and a full-screen background image chosen from the handshake data. The update
 * and back-press methods are empty defaults that subclasses override. Because it implements
 * ViewInterface, the id constants there are in scope unqualified, as NAVIGATION is used below.
 */
package sex.lib;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.google.gson.Gson;

import java.io.File;

import sex.Application;
import sex.R;
import sex.instance.UserInstance;
import sex.lib.activity.ViewManager;
import sex.lib.oracle.interfaces.ResultInterface;
import sex.lib.ui.params.LinearParams;
import sex.lib.ui.params.RelativeParams;
import sex.model.Handshake;
import sex.model.Message;

public class BaseView<T extends ViewManager> extends RelativeLayout implements ViewManager.BackPressed, ViewInterface {
    public final static Gson GSON = Application.GSON;
    public int toolbar_size;
    public boolean isMaterial;
    public int margin;
    public int medium;
    public float[] dimen;
    public int small;
    public int tiny;
    public int line;
    public int big;

    public T context;

    /**
     * Copies the context's sizes into fields so subclasses can read them directly; the ints are a
     * snapshot taken now, while dimen refers to the same array object as the context.
     */
    public BaseView(T context) {
        super(context);
        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;
        this.context = context;
    }

    public final int toPx(float f) {
        return context.toPx(f);
    }

    public final int parseColor(int id) {
        return context.parseColor(id);
    }

    public final String string(int id) {
        return context.getResources().getString(id);
    }

    public final Drawable ripple() {
        return context.rippleBackground();
    }

    public final Drawable ripple(int color) {
        return context.rippleBackground(color);
    }

    public final Drawable wideRipple() {
        return context.rippleWideBackground();
    }

    public final Drawable wideRipple(int color) {
        return context.rippleWideBackground(color);
    }

    public final int selectableBackground() {
        return context.selectableBackground();
    }

    public final Typeface typeface() {
        return context.getTypeface();
    }

    public final View fadeOnNavigation() {
        return fadeOnNavigation(0);
    }

    /**
     * A drawableRes of 0 selects the default R.color.fade background, and any other value is used
     * as the resource. The id NAVIGATION lets siblings in the parent RelativeLayout position
     * themselves above the strip, and the strip's height follows the context's navigation bar
     * size.
     */
    public final View fadeOnNavigation(int drawableRes) {
        View view = new View(context);
        view.setId(NAVIGATION);
        if (isMaterial)
            view.setElevation(2);
        // The strip fills the width at the bottom of the parent.
        view.setLayoutParams(RelativeParams.get(MATCH_PARENT, context.getNavigationBarSize(), new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        if (drawableRes == 0)
            view.setBackgroundResource(R.color.fade);
        else
            view.setBackgroundResource(drawableRes);
        return view;
    }

    public final View spaceH() {
        return appSpace(1, false);
    }

    public final View spaceH(float weight) {
        return appSpace(weight, false);
    }

    public final View spaceV() {
        return appSpace(1, true);
    }

    public final View spaceV(float weight) {
        return appSpace(weight, true);
    }

    /**
     * The weight stretches the size passed as 0, so with v true the space grows vertically and
     * otherwise horizontally; for example, spaceV(2) beside spaceV(1) in one vertical LinearLayout
     * takes two thirds of the spare height.
     */
    private View appSpace(float weight, boolean v) {
        Space space = new Space(context);
        if (v)
            space.setLayoutParams(LinearParams.get(1, 0, weight));
        else
            space.setLayoutParams(LinearParams.get(0, 1, weight));
        return space;
    }

    public final void showWait() {
        context.showWait();
    }

    public final void hideDialog() {
        context.hideDialog();
    }

    public final void showError(ResultInterface restOracle, String message) {
        context.showError(restOracle, message);
    }

    public final void showConnection(ResultInterface manager) {
        context.showConnection(manager);
    }

    public final void showWaitSnack() {
        context.showWaitSnack();
    }

    public final void hideSnack() {
        context.hideSnack();
    }

    public final void showErrorSnack(ResultInterface restOracle, String message) {
        context.showErrorSnack(restOracle, message);
    }

    public final void showConnectionSnack(ResultInterface manager) {
        context.showConnectionSnack(manager);
    }

    /**
     * Returns a center-cropped, full-size image. The launch activity always shows the intro
     * background; other screens look up the handshake's background_image key in the stored
     * preferences to get a file path.
     */
    public final View base() {
        ImageView image = new ImageView(context);
        image.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if (context.isLaunchActivity()) {
            image.setImageResource(R.mipmap.background_intro);
        } else {
            boolean load = false;
            try {
                Handshake handshake = UserInstance.getHandshake(context);
                if (handshake != null && handshake.getBackground_image() != null) {
                    String link = BaseActivity.db(context).getString(handshake.getBackground_image(), null);
                    if (link != null) {
                        File file = new File(link);
                        // The stored path is loaded only when the file exists on disk; a missing
                        // handshake, key, path or file leaves load false, and the default
                        // background is set.
                        if (file.exists()) {
                            context.loadImageFile(link, image, R.mipmap.background);
                            load = true;
                        }
                    }
                }

                if (!load)
                    image.setImageResource(R.mipmap.background);
            } catch (Throwable t) {
                image.setImageResource(R.mipmap.background);
            }
        }
        return image;
    }

    /**
     * Returning false reports the back press as not consumed; subclasses override this to handle
     * it.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * These hooks do nothing by default, so any BaseView can receive refresh, list, message and
     * user updates; subclasses override only the ones they react to.
     */
    public void setRefreshing(boolean refreshing) {

    }

    public void fetch() {

    }

    public void updateList() {

    }

    public void updateMessage(Message message) {

    }

    public void updateUser() {

    }
}
