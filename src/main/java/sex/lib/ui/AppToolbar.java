/*
 * A flat, transparent Toolbar with the HEADER id and no content insets, plus helpers that add a
 * title text and image buttons. setLayoutParams stores the height, replacing any negative value
 * with toolbar_size. setButton sizes buttons from that stored height, so layout params must be set
 * before buttons are added, or the buttons get size 0.
 */
package sex.lib.ui;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import sex.R;
import sex.lib.ViewInterface;
import sex.lib.activity.ViewManager;
import sex.lib.ui.params.ToolbarParams;
import sex.lib.ui.text.AppText;

public class AppToolbar extends Toolbar {

    private ViewManager context;
    private int height;

    public AppToolbar(ViewManager context) {
        super(context);
        init(context);
    }

    public AppToolbar(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppToolbar(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(ViewManager context) {
        this.context = context;

        setId(ViewInterface.HEADER);
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);
        setBackgroundResource(R.color.transparent);

        // The argument is in pixels, since View.setElevation takes pixels.
        if (context.isMaterial) setElevation(8);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so both become toolbar_size; a
        // positive height is kept as given.
        height = params.height;
        if (height < 0) height = context.toolbar_size;
        params.height = height;
        super.setLayoutParams(params);
    }

    public final AppButton setBackButton(int direction) {
        return setButton(R.mipmap.ic_back_accent, direction, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
    }

    public final AppText setText(String text, int direction) {
        return setText(text, direction, false);
    }

    public final AppText setText(String text, int direction, boolean margin) {
        AppText result = new AppText(context);
        result.setTextColor(context.parseColor(R.color.colorAccent));
        // With margin true, context.margin goes into the first and third margin slots; otherwise
        // all margins are zero.
        result.setLayoutParams(ToolbarParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin ? context.margin : 0, 0, margin ? context.margin : 0, 0}, direction));
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        result.bold();
        result.setMaxLines(1);
        result.setText(text);
        addView(result);
        return result;
    }

    public final AppButton setButton(int resource, int direction, View.OnClickListener listener) {
        return setButton(View.NO_ID, resource, direction, listener);
    }

    public AppButton setButton(int id, int resource, int direction, View.OnClickListener listener) {
        // Buttons are square at the smaller of the stored height and toolbar_size. For example, a
        // height of 200 with a toolbar_size of 168 gives 168, and a height of 120 gives 120.
        int size = height > context.toolbar_size ? context.toolbar_size : height;
        AppButton appButton = new AppButton(context);
        // The three-argument overload passes View.NO_ID, so those buttons carry no id.
        appButton.setId(id);
        appButton.setImageResource(resource);
        appButton.setLayoutParams(ToolbarParams.get(size, size, direction));
        appButton.setOnClickListener(listener);
        addView(appButton);
        return appButton;
    }
}
