/*
 * Checks whether a message id has a handler, reports ids without one, and dispatches messages.
 */
package com.yy.framework.core;

import android.os.Message;

/**
 * The app's processor behind MsgDispatcher.
 */
public interface IMsgProcessor {
    boolean hasMsgHandler(int msgId);

    void callNotMsgHandler(int msgId);

    Object dispatchMessage(Message msg, boolean sync);
}
