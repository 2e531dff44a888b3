/*
 * Thin wrappers over android.util.Log with the same tags and levels.
 */
package com.zennolix.utils;

/**
 * The app's log, handing on to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so every wrapper accepts a
        // null message.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }
}
