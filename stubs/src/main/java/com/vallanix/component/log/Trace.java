package com.vallanix.component.log;

import android.util.Log;

/**
 * Stand-in for the outside log component: forwards to android.util.Log above the set level.
 */
public class Trace {
    private static int sLevel = Log.VERBOSE;

    public static void init(int level) {
        sLevel = level;
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) Log.e(tag, String.valueOf(msg));
    }
}
