/*
 * Receives the date chosen once AppDatePicker's accept button is pressed.
 */
package sex.lib.ui.date;

import sex.lib.model.AppDate;

public interface DateCallBack {
    void onDate(AppDate date);
}
