package com.yy.base.crash;

import com.yy.base.logger.MLog;

public class CrashMonitor {

    /**
     * Logs a throwable caught at where, and swallows it.
     */
    public static void tryCatch(Object target, String where, Throwable throwable) {
        // The throwable goes last so MLog.error logs it as the exception of the line.
        MLog.error(target, "caught in %s", where, throwable);
    }
}
