/*
 * Writes strings, and the stack traces of throwables, to the debug log under one tag; nulls and
 * other types are ignored.
 */
package com.quatetec.p2p.utils;

import android.util.Log;

public class LogUtil {
    public static void printLog(Object obj) {
        if (obj == null) return;
        if (obj instanceof String) Log.d("p2p_printLog", String.valueOf(obj));
        else if (obj instanceof Throwable) {
            Log.d("p2p_printLog", "error: " + Log.getStackTraceString(((Throwable) obj)));
        }
    }
}
