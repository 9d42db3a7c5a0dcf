/*
 * Static logging helpers that pass a tag and message to android.util.Log at info, debug, warning
 * or error level, with several method names sharing each level. Each message goes through
 * String.valueOf, so a null message is logged as the text "null".
 */
package app.util;

import android.util.Log;

/**
 * The app's one logger: static calls that hand each message to android.util.Log under its tag.
 */
public final class Logger {

    /**
     * Private constructor: only static methods are meant to be used.
     */
    private Logger() {
    }

    /**
     * log writes at info level, the same as info below.
     */
    public static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    /**
     * Warnings without a tag go under the fixed tag "Logger".
     */
    public static void warn(String message) {
        Log.w("Logger", String.valueOf(message));
    }

    public static void warning(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warning(String message) {
        Log.w("Logger", String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void exception(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
