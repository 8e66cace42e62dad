package com.yy.framework.core;

import android.os.Handler;
import android.os.Message;

/**
 * Common surface of the message dispatchers; each posts through its own main-looper Handler.
 */
public abstract class AbstractMsgDispatcher {
    /**
     * Not assigned here; subclasses set it.
     */
    protected Handler mHandler;

    /**
     * Dispatchers that keep no handlers of their own ignore registration.
     */
    public void register(IMessageHandler handler) {
    }

    /**
     * A no-op like register, so unregistering an unknown handler does nothing.
     */
    public void unregister(IMessageHandler handler) {
    }

    public abstract void sendMessage(int what, int arg1, int arg2, Object obj);

    public abstract void sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delay);

    public abstract Object sendMessageSync(Message msg);

    public abstract void sendMessage(Message message);

    public abstract void sendMessageDelayed(Message message, long delay);
}
