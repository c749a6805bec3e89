/*
 * Writes debug log lines under one tag, and only in debug builds.
 */
package sex.lib.util;

import android.util.Log;

import sex.BuildConfig;

/**
 * Debug logging, written only in debug builds.
 */
public class PrinterTool {

    private static final String TAG = "sex";

    /**
     * String.valueOf turns a null argument into the text "null", so printing never fails on null.
     */
    public static void print(Object text) {
        print(TAG, String.valueOf(text));
    }

    public static void print(String tag, String message) {
        if (BuildConfig.DEBUG)
            Log.d(tag, String.valueOf(message));
    }
}
