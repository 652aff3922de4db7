/*
 * Sends the settings presenters' debug messages to Trace.d, with the caller's tag unchanged.
 */
package com.vallanix.bpresenter.settings;

import com.vallanix.component.log.Trace;

/**
 * Debug logging of the settings presenters, through Trace.
 */
public class LogUtil {

    public static void debugD(String tag, String msg) {
        Trace.d(tag, msg);
    }
}
