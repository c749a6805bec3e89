/*
 * Formats a millisecond timestamp as Persian year/month/day plus hour and minute, in the device's
 * time zone.
 */
package sex.lib.util;

import java.util.Calendar;

/**
 * Date text for server timestamps (milliseconds), in the Persian calendar.
 */
public class DateHelper {

    /**
     * The timestamp must not be null, since it is unboxed; Locale.US keeps ASCII digits, and
     * month, day, hour and minute are zero-padded to two digits.
     */
    public static String format(Long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int[] persian = PersianCalendarTool.toPersian(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        return String.format(java.util.Locale.US, "%d/%02d/%02d %02d:%02d", persian[0], persian[1], persian[2], calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}
