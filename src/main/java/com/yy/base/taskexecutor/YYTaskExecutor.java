/*
 * Tells whether the current thread is the main thread, and posts delayed tasks to it.
 */
package com.yy.base.taskexecutor;

import android.os.Handler;
import android.os.Looper;

public class YYTaskExecutor {
    /**
     * Created at class load on the main Looper, so tasks posted from any thread run on the main
     * thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void postToMainThread(Runnable task, long delay) {
        sMainHandler.postDelayed(task, delay);
    }
}
