/*
 * Passes each log call, with the same tag, message and any throwable, straight on to Android's own
 * logging, so the library's classes log through one place.
 */
package com.zenratra.keosklib.util;

/**
 * The library's logging, handed on to {@link android.util.Log}.
 */
public final class Log {

    /**
     * Private, since the class only has static methods.
     */
    private Log() {
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable throwable) {
        android.util.Log.w(tag, message, throwable);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
