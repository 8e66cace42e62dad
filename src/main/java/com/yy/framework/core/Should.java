/*
 * Assertion helpers that send each failed check to fail, which throws or logs depending on
 * RuntimeContext.sIsDebuggable.
 */
package com.yy.framework.core;

import com.yy.base.env.RuntimeContext;
import com.yy.base.logger.MLog;

/**
 * Assertions: a failure throws in debuggable builds and is only logged otherwise.
 */
public class Should {
    private static final String TAG = "Should";

    public static void beTrue(boolean condition, String message) {
        if (!condition) {
            fail(message);
        }
    }

    public static void notNull(Object object) {
        notNull(object, "object is null");
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            fail(message);
        }
    }

    /**
     * In non-debuggable builds the exception is built only to carry a stack trace into the error
     * log, and the caller carries on.
     */
    private static void fail(String message) {
        if (RuntimeContext.sIsDebuggable) {
            throw new IllegalStateException(message);
        }
        MLog.error(TAG, new IllegalStateException(message));
    }
}
