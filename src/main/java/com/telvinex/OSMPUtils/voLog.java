/*
 * Every log line of the package goes to android.util.Log at one of five priorities, and all lines
 * are dropped while the shared switch is off. Each public method passes its arguments to print.
 * print formats the text, keeps going on a bad format string, and uses the default tag when none
 * is given.
 */
package com.telvinex.OSMPUtils;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The library's log. Messages go to android.util.Log while printing is enabled; a message is
 * formatted only when arguments are given, so text holding '%' passes as it is.
 */
public final class voLog {
    private static final String TAG = "@@@OSMP";
    /**
     * The field is volatile, so a switch made on one thread is seen by the logging on other
     * threads.
     */
    private static volatile boolean mEnablePrint = true;

    private voLog() {
    }

    public static boolean enablePrintLog() {
        return mEnablePrint;
    }

    public static void setEnablePrintLog(boolean enable) {
        mEnablePrint = enable;
    }

    public static void v(String tag, String fmt, Object... args) {
        print(Log.VERBOSE, tag, fmt, args);
    }

    public static void d(String tag, String fmt, Object... args) {
        print(Log.DEBUG, tag, fmt, args);
    }

    public static void i(String tag, String fmt, Object... args) {
        print(Log.INFO, tag, fmt, args);
    }

    public static void w(String tag, String fmt, Object... args) {
        print(Log.WARN, tag, fmt, args);
    }

    public static void e(String tag, String fmt, Object... args) {
        print(Log.ERROR, tag, fmt, args);
    }

    public static void i2(String fmt, Object... args) {
        print(Log.INFO, TAG, fmt, args);
    }

    private static void print(int priority, String tag, String fmt, Object... args) {
        if (!mEnablePrint) return;
        // With a null fmt and no arguments, the logged text is "null".
        String msg = String.valueOf(fmt);
        if (args != null && args.length > 0) {
            try {
                msg = String.format(fmt, args);
            } catch (IllegalFormatException e) {
                // A mismatch between format and arguments still logs the raw pattern with the
                // reason appended, instead of throwing into the caller.
                msg = fmt + " [bad format: " + e.getMessage() + "]";
            }
        }
        // A null tag falls back to the package tag, which i2 always uses.
        Log.println(priority, tag == null ? TAG : tag, msg);
    }
}
