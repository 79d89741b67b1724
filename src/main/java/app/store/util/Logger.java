/*
 * Static billing log under the fixed tag Billing. One process-wide verbose flag, which
 * BillingConfig.Builder.build sets, gates every debug overload, while error writes every time.
 */
package app.store.util;

import android.os.Looper;
import android.util.Log;

/**
 * Billing log. log writes only while verbose is on; error always writes.
 */
public final class Logger {

    private static final String TAG = "Billing";

    /**
     * Starts false, so the log overloads write nothing until setVerbose(true) is called.
     */
    private static boolean verbose;

    private Logger() { }

    public static void setVerbose(boolean verbose) {
        Logger.verbose = verbose;
    }

    /**
     * A thread without a looper gets null from myLooper, so it gets false here.
     */
    public static boolean mainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void log(Object message) {
        if (verbose) Log.d(TAG, String.valueOf(message));
    }

    public static void log(String format, Object... args) {
        if (verbose) Log.d(TAG, String.format(format, args));
    }

    public static void log(String message, Throwable e) {
        if (verbose) Log.d(TAG, message, e);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
