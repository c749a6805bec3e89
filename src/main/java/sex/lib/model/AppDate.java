/*
 * Holds a date in two calendar forms as int arrays, plus a time of day and a language ordinal,
 * read and written only through plain getters and setters. The three-argument constructor leaves
 * hour, minute and second at 0.
 */
package sex.lib.model;

public class AppDate {
    private int hour;
    private int minute;
    private int second;
    private int languageOrdinal;
    private int[] georgian;
    private int[] persian;

    /**
     * Keeps the given arrays by reference, so later changes the caller makes to them show through
     * this object.
     */
    public AppDate(int[] persian, int[] georgian, int languageOrdinal) {
        this.languageOrdinal = languageOrdinal;
        this.georgian = georgian;
        this.persian = persian;
    }

    public AppDate() {
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getLanguageOrdinal() {
        return languageOrdinal;
    }

    public void setLanguageOrdinal(int languageOrdinal) {
        this.languageOrdinal = languageOrdinal;
    }

    public int[] getPersian() {
        return persian;
    }

    public void setPersian(int[] persian) {
        this.persian = persian;
    }

    public int[] getGeorgian() {
        return georgian;
    }

    public void setGeorgian(int[] georgian) {
        this.georgian = georgian;
    }
}
