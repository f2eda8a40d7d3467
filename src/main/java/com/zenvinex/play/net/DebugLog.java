/*
 * Gates tagged log calls by the static level, which starts at 0. Debug calls pass when level is at
 * most 1, info calls at most 3 and warn calls at most 4.
 */
package com.zenvinex.play.net;

public class DebugLog {

    private static int level;

    public static void info(final String tag, final String text) {
        if (level > 3) {
            return;
        }
    }

    public static void debug(final String tag, final String text) {
        if (level > 1) {
            return;
        }

    }


    public static void warn(final String tag, final String text) {
        if (level > 4) {
            return;
        }
    }

    public static void infoWithArgs(String tag, String message, Object... args) {
        if (level > 3) {
            return;
        }
    }

    public static void debugWithArgs(String tag, String message, Object... args) {
        if (level > 1) {
            return;
        }
        // Prefixing "" turns a null message into the text "null" before printf formats it with
        // args to standard output.
        System.out.printf("" + message, args);
    }

    public static void warnWithArgs(String tag, String message, Object... args) {
        if (level > 4) {
            return;
        }
    }

}
