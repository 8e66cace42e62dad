/*
 * Routes integer message ids to registered IMessageHandler objects on the main thread, and falls
 * back to the MsgDispatcher singleton when no registered handler claims an id. Sends are posted to
 * an Android Handler on the main looper that uses this object as its callback, so handleMessage
 * runs later on the main thread. It picks the first registered handler whose messages() contains
 * the id, and otherwise forwards a copy of the message. sendMessageSync does the same lookup at
 * once, but only on the main thread. In debuggable builds, register rejects a handler that claims
 * an id another registered handler already claims.
 */
package com.yy.framework.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.base.env.RuntimeContext;
import com.yy.base.taskexecutor.YYTaskExecutor;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ModuleMsgDispatcher extends AbstractMsgDispatcher implements Handler.Callback {
    public static final String TAG = "ModuleMsgDispatcher";
    /**
     * Concurrent queue, so handlers can be added or removed while dispatch iterates it;
     * registration order decides which handler findHandler returns when two claim the same id.
     */
    private ConcurrentLinkedQueue<IMessageHandler> mHandlers = new ConcurrentLinkedQueue<>();

    public ModuleMsgDispatcher() {
        // mHandler is inherited, so it is created here only when the superclass has not already
        // set it.
        if (null == mHandler) {
            mHandler = new Handler(Looper.getMainLooper(), this);
        }
    }

    private void checkDuplicateRegister(IMessageHandler handler) {
        if (RuntimeContext.sIsDebuggable) {
            Collection<Integer> msgsToRegister = handler.messages();
            if (msgsToRegister == null) {
                return;
            }
            for (Integer integer : msgsToRegister) {
                Iterator<IMessageHandler> it = mHandlers.iterator();
                while (it.hasNext()) {
                    IMessageHandler c = it.next();
                    // Compared by identity, so registering the same handler again does not count
                    // as a clash with itself.
                    if (c != handler) {
                        Collection<Integer> msgs = c.messages();
                        if (null != msgs && msgs.contains(integer)) {
                            // The exception names both the clashing id and the handler that
                            // already owns it.
                            Error error = new Error("msg: " + integer + " already registered by " + c);
                            throw new IllegalStateException(error);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void register(IMessageHandler handler) {
        checkDuplicateRegister(handler);
        mHandlers.add(handler);
    }

    @Override
    public void unregister(IMessageHandler handler) {
        mHandlers.remove(handler);
    }

    @Override
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        sendMessageDelayed(what, arg1, arg2, obj, 0);
    }

    @Override
    public void sendMessageDelayed(int what, int arg1, int arg2, Object obj, long delay) {
        // obtainMessage targets mHandler, so the message comes back to this class's handleMessage;
        // a delay of 0 still queues it behind messages already pending.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(what, arg1, arg2, obj), delay);
    }

    public void removeMessages(int what) {
        // Only affects messages still waiting in this Handler's queue; ones already forwarded to
        // MsgDispatcher are not removed.
        mHandler.removeMessages(what);
    }

    private IMessageHandler findHandler(Message msg) {
        if (msg == null) {
            return null;
        }
        /**
         * 1.先走自己的handleMessage
         */
        Iterator<IMessageHandler> it = mHandlers.iterator();

        while (it.hasNext()) {
            IMessageHandler c = it.next();
            Collection<Integer> msgs = c.messages();
            // msg.what is boxed to Integer for contains, and the first match in registration order
            // wins.
            if (null != msgs && msgs.contains(msg.what)) {
                return c;
            }
        }
        return null;
    }

    /**
     * 1.先走自己的handleMessage
     * 2.走旧的MsgDispatcher的handleMessage
     */
    public boolean handleMessage(Message msg) {
        IMessageHandler c = findHandler(msg);
        if (c != null) {
            c.handleMessage(msg);
            // Returning true in both branches tells the Handler the message was consumed.
            return true;
        }
        /**
         * 2.最后走旧的handler
         */
        MsgDispatcher.getInstance().sendMessage(Message.obtain(msg));
        return true;
    }

    @Override
    public Object sendMessageSync(Message msg) {
        /**
         * 主线程同步调用，异步调用返回null
         */
        Should.beTrue(YYTaskExecutor.isMainThread(), "non-ui thread");
        if (YYTaskExecutor.isMainThread()) {
            IMessageHandler c = findHandler(msg);
            if (c != null) {
                return c.handleMessageSync(msg);
            }
            // With no registered handler, the synchronous result comes from the singleton's
            // processor instead.
            return MsgDispatcher.getInstance().sendMessageSync(msg);
        } else {
            // Off the main thread the message is only queued, and the caller gets null rather than
            // a result.
            sendMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
        return null;
    }

    @Override
    public void sendMessage(Message message) {
        if (message != null) {
            // Only the fields are copied, so the caller's Message object is not placed on the
            // queue; a null message is ignored.
            sendMessage(message.what, message.arg1, message.arg2, message.obj);
        }
    }

    @Override
    public void sendMessageDelayed(Message message, long delay) {
        if (message != null) {
            sendMessageDelayed(message.what, message.arg1, message.arg2, message.obj, delay);
        }
    }
}
