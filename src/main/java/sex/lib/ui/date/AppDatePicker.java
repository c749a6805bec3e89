/*
 * Builds a dialog with three number pickers and an accept button. show presets today's Persian
 * date, can cap the year, and stores the callback. Accepting dismisses the dialog and sends the
 * picked values as an AppDate.
 */
package sex.lib.ui.date;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import sex.lib.BaseApplication;
import sex.lib.activity.ViewManager;
import sex.lib.model.AppDate;
import sex.lib.ui.AppTextButton;
import sex.lib.ui.params.LinearParams;
import sex.lib.util.PersianCalendarTool;

/**
 * A dialog that picks a day of the Persian calendar: year, month and day, up to an optional
 * latest Gregorian date ("yyyy-MM-dd"). The choice is answered through the DateCallBack.
 */
public class AppDatePicker extends Dialog {

    /**
     * Year, month and day, always read together on accept; select sets them from a {year, month,
     * day} array.
     */
    protected final NumberPicker year, month, day;
    private DateCallBack callBack;

    public AppDatePicker(ViewManager ctx) {
        super(ctx);
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout pickers = new LinearLayout(ctx);
        // The year range is 1300 to 1500 until show lowers the maximum.
        year = picker(pickers, 1300, 1500);
        month = picker(pickers, 1, 12);
        day = picker(pickers, 1, 31);
        layout.addView(pickers);
        // The button's constructor needs a BaseActivity, so ctx must be one.
        AppTextButton accept = new AppTextButton((sex.lib.BaseActivity) ctx);
        accept.setLayoutParams(LinearParams.get(MATCH_PARENT, ctx.toolbar_size));
        accept.setText("تایید");
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null)
                    callBack.onDate(new AppDate(new int[]{year.getValue(), month.getValue(), day.getValue()}, null, BaseApplication.getLanguage().ordinal()));
            }
        });
        layout.addView(accept);
        setContentView(layout);
    }

    private NumberPicker picker(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1f));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        parent.addView(picker);
        return picker;
    }

    public void show(DateCallBack callBack, String constraintsMax, boolean isIcon) {
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, hence the +1 before converting today's date.
        select(PersianCalendarTool.toPersian(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)));
        if (constraintsMax != null)
            year.setMaxValue(PersianCalendarTool.parse(constraintsMax).getPersian()[0]);
        // The callback is stored before the dialog appears, so accept always reaches the newest
        // caller.
        this.callBack = callBack;
        show();
    }

    protected void select(int[] persian) {
        year.setValue(persian[0]);
        month.setValue(persian[1]);
        day.setValue(persian[2]);
    }
}
