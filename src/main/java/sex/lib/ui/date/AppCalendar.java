/*
 * Opens the date picker on today's date, then moves it to the date stored under the given select
 * type, if the map holds one.
 */
package sex.lib.ui.date;

import java.util.HashMap;

import sex.lib.activity.ViewManager;
import sex.lib.model.AppDate;

/**
 * The Persian date picker, opened on the date already selected, if any.
 */
public class AppCalendar extends AppDatePicker {

    public enum CalendarSelectType {
        SELECTED
    }

    public enum CalenderViewType {
        DIALOG
    }

    public AppCalendar(ViewManager ctx, CalenderViewType type) {
        super(ctx);
    }

    public void show(DateCallBack callBack, CalendarSelectType type, HashMap<CalendarSelectType, AppDate> selected) {
        // Called without a year limit, so any year the picker allows is possible.
        show(callBack, null, false);
        if (selected != null && selected.get(type) != null)
            select(selected.get(type).getPersian());
    }
}
