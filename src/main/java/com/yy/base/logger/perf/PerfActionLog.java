/*
 * Records performance actions as debug lines, so only debuggable builds show them.
 */
package com.yy.base.logger.perf;

import com.yy.base.logger.MLog;

public class PerfActionLog {
    private static final String TAG = "PerfActionLog";

    public static void add(String action) {
        MLog.debug(TAG, action);
    }
}
