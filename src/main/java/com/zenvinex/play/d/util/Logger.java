/*
 * Writes every message under one fixed log tag and folds the caller's tag and the thread name into
 * the text. infoForTest uses its own tag, and error logs at warn level with the throwable and an
 * empty message.
 */
package com.zenvinex.play.d.util;

import android.util.Log;

public class Logger {
    private static final String tag = "lebo";
    
    public static void debug(String tag, String msg) {
        Log.d(Logger.tag, buildMessage(tag, msg));
    }
    
    public static void info(String tag, String msg) {
        Log.i(Logger.tag, buildMessage(tag, msg));
    }
    
    public static void infoForTest(String tag, String msg) {
        Log.i("lebo-test", buildMessage(tag, msg));
    }

    public static void error(String tag, Throwable throwable) {
        Log.w(Logger.tag, buildMessage(tag, null), throwable);
    }

    private static String buildMessage(String tag, String msg) {
        if (tag == null) {
            tag = "";
        }
        if (msg == null) {
            msg = "";
        }
        // Nulls become empty strings, so debug("Net", null) on the main thread yields
        // "[main]:Net:".
        String log = tag + ":" + msg;
        return "[" + Thread.currentThread().getName() + "]:" + log;
    }
}
