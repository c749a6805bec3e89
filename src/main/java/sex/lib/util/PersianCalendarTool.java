package sex.lib.util;

import sex.lib.BaseApplication;
import sex.lib.model.AppDate;

/**
 * Gregorian to Jalali (Persian) dates.
 */
public class PersianCalendarTool {

    /**
     * Days before each month in a common year; the leap day is added below.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Reads a Gregorian "yyyy-MM-dd" date.
     */
    public static AppDate parse(String gregorianDate) {
        // Needs three numeric parts, or parsing throws.
        String[] parts = gregorianDate.trim().split("-");
        int[] georgian = {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        return new AppDate(toPersian(georgian[0], georgian[1], georgian[2]), georgian, BaseApplication.getLanguage().ordinal());
    }

    /**
     * Counts the days since 1 Farvardin 1 (22 March 622) and splits them into Jalali years of the
     * 33-year cycle, then into months of 31 days (the first six) and 30 days.
     */
    public static int[] toPersian(int year, int month, int day) {
        int gy = year - 1600, gm = month - 1, gd = day - 1;
        // Days since 1 January 1600, plus the leap day when this year's February has passed.
        long days = 365L * gy + (gy + 3) / 4 - (gy + 99) / 100 + (gy + 399) / 400 + DAYS_BEFORE_MONTH[gm] + gd;
        if (gm > 1 && ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0))
            days++;
        // For 2024-03-20, jDays is 154863: 12 cycles leave 10227, which is exactly seven 1461-day
        // blocks. So jy is 979 + 396 + 28 = 1403, and jDays is 0, which gives 1403/1/1.
        long jDays = days - 79;
        long cycles = jDays / 12053;
        jDays %= 12053;
        long jy = 979 + 33 * cycles + 4 * (jDays / 1461);
        jDays %= 1461;
        // The first year of each four-year block has 366 days and the other three 365.
        if (jDays >= 366) {
            jy += (jDays - 1) / 365;
            jDays = (jDays - 1) % 365;
        }
        int jm, jd;
        // The first six months are 31 days each, 186 days in all.
        if (jDays < 186) {
            jm = (int) (1 + jDays / 31);
            jd = (int) (1 + jDays % 31);
        } else {
            jm = (int) (7 + (jDays - 186) / 30);
            jd = (int) (1 + (jDays - 186) % 30);
        }
        return new int[]{(int) jy, jm, jd};
    }
}
