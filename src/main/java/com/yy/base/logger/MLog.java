/*
 * Formats log lines and writes them through android.util.Log. The tag is chosen from the caller
 * object, and a trailing Throwable is taken from the arguments; debug output depends on
 * RuntimeContext.sIsDebuggable.
 */
package com.yy.base.logger;

import android.util.Log;

import com.yy.base.env.RuntimeContext;

import java.util.Locale;

/**
 * Log facade over android.util.Log. Info lines and above are always on; debuggable builds also
 * log debug lines.
 */
public class MLog {

    public static boolean isLogLevelBlowInfo() {
        return true;
    }

    public static boolean isLogLevelAboveDebug() {
        // True in non-debuggable builds, which makes debug() drop its lines.
        return !RuntimeContext.sIsDebuggable;
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    /**
     * A trailing Throwable among args is logged as the exception of the line.
     */
    public static void error(Object tag, String format, Object... args) {
        Throwable t = null;
        // The Throwable also stays in args for formatting, and String.format ignores extra
        // arguments, so "caught in %s" with (where, t) prints only where.
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            t = (Throwable) args[args.length - 1];
        }
        Log.e(tagOf(tag), format(format, args), t);
    }

    public static void warn(Object tag, String format, Object... args) {
        Log.w(tagOf(tag), format(format, args));
    }

    public static void info(Object tag, String format, Object... args) {
        Log.i(tagOf(tag), format(format, args));
    }

    public static void debug(Object tag, String format, Object... args) {
        if (!isLogLevelAboveDebug()) {
            Log.d(tagOf(tag), format(format, args));
        }
    }

    private static String tagOf(Object tag) {
        if (tag instanceof String) {
            return (String) tag;
        }
        // A non-String tag names the line by its class, so passing this gives its simple class
        // name; null gives "MLog".
        return tag == null ? "MLog" : tag.getClass().getSimpleName();
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            // With no args the format is never run, so a literal % passes through; a null format
            // logs "null".
            return String.valueOf(format);
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (Exception e) {
            // A format that does not match its arguments logs the raw format instead of making the
            // call throw.
            return format;
        }
    }
}
