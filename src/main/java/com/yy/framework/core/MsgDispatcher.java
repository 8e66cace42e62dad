/*
 * Process-wide singleton that queues messages onto the main looper and hands each one to an
 * IMsgProcessor supplied through init. Each send wraps the target Message inside a carrier whose
 * what is MSG_SEND_MSG. MyHandler unwraps it on the main thread and calls dispatchMessage(realMsg,
 * false). sendMessageSync instead calls dispatchMessage(msg, true) directly on the calling thread.
 * The processor and the compatibility registrar are held only through weak references. Once either
 * is collected, queued messages are dropped and the register helpers do nothing, so init must run
 * before use and its arguments must stay referenced elsewhere.
 */
package com.yy.framework.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.base.logger.MLog;
import com.yy.base.logger.perf.PerfActionLog;
import com.yy.base.taskexecutor.YYTaskExecutor;
import com.yy.base.utils.SystemUtils;

import java.lang.ref.WeakReference;

/**
 * 消息派发器
 */
public class MsgDispatcher extends AbstractMsgDispatcher {
    //消息处理 handler 的弱引用
    private WeakReference<IMsgProcessor> mMsgProcessorRef;
    /**
     * Weak like the processor reference, and null until init has been called.
     */
    private WeakReference<ICompatibilityAutoRegister> mICompatibilityAutoRegister;

    private static final String TAG = "MsgDispatcher";

    /**
     * Each call replaces both references on the single shared instance.
     */
    public static void init(IMsgProcessor handler, ICompatibilityAutoRegister iCompatibilityAutoRegister) {
        Holder.INSTANCE.setMsgProcessorRef(handler, iCompatibilityAutoRegister);
    }

    /**
     * 单例获取,不允许为null
     */
    public static MsgDispatcher getInstance() {
        // getInstance asserts that a processor is already set before handing out the instance.
        Should.notNull(Holder.INSTANCE.getMsgProcessorRef(), "msg handler is null");
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is built on first use of Holder, and JVM class initialisation
     * makes that creation happen once across threads.
     */
    private static class Holder {
        private static MsgDispatcher INSTANCE = new MsgDispatcher();
    }

    private MsgDispatcher() {
        // The handler is bound to the main looper, so every queued dispatch runs on the UI thread
        // whichever thread sent it.
        mHandler = new MyHandler(this);
    }

    private void setMsgProcessorRef(IMsgProcessor handler, ICompatibilityAutoRegister iCompatibilityAutoRegister) {
        mMsgProcessorRef = new WeakReference<IMsgProcessor>(handler);
        mICompatibilityAutoRegister = new WeakReference<>(iCompatibilityAutoRegister);
    }

    private IMsgProcessor getMsgProcessorRef() {
        return mMsgProcessorRef != null ? mMsgProcessorRef.get() : null;
    }

    /**
     * Silently does nothing when init was never called or the registrar has been collected; the
     * unregister method below behaves the same.
     */
    protected void registerICompatibilityAutoMessage(int message, AbstractController abstractController) {
        if (mICompatibilityAutoRegister != null) {
            ICompatibilityAutoRegister iCompatibilityAutoRegister = mICompatibilityAutoRegister.get();
            if (iCompatibilityAutoRegister != null) {
                iCompatibilityAutoRegister.registerMessageController(message, abstractController);
            }
        }
    }

    protected void unRegisterICompatibilityAutoMessage(int message, AbstractController abstractController) {
        if (mICompatibilityAutoRegister != null) {
            ICompatibilityAutoRegister iCompatibilityAutoRegister = mICompatibilityAutoRegister.get();
            if (iCompatibilityAutoRegister != null) {
                iCompatibilityAutoRegister.unRegisterMessageController(message, abstractController);
            }
        }
    }

    /**
     * Only when SystemUtils.isShowEnvSetting() holds, an id the processor reports no handler for
     * triggers callNotMsgHandler and an error log; the message is still posted either way.
     */
    private void checkMsgHandler(int msgId) {
        if (SystemUtils.isShowEnvSetting()) {
            IMsgProcessor handler = getMsgProcessorRef();
            //测试环境下检测
            if (handler != null) {
                if (!handler.hasMsgHandler(msgId)) {
                    handler.callNotMsgHandler(msgId);    //回调
                    MLog.error(TAG, new RuntimeException(msgId + " not find handler!"));
                }
            }
        }
    }

    /**
     * 线程安全
     */
    @Override
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        checkMsgHandler(what);
        mHandler.sendMessage(buildPostMessage(what, arg1, arg2, obj));
    }

    @Override
    public void sendMessageDelayed(int what, int arg1, int arg2, Object object, long delay) {
        checkMsgHandler(what);
        mHandler.sendMessageDelayed(buildPostMessage(what, arg1, arg2, object), delay);
    }

    @Override
    public Object sendMessageSync(Message msg) {
        // A call off the main thread is only logged and still dispatched on the calling thread.
        if (!YYTaskExecutor.isMainThread()) {
            MLog.error("sendMessageSync", "non-ui thread, 注意线程安全");
        }
        Should.notNull(mMsgProcessorRef);
        if (mMsgProcessorRef != null) {//此处测试环境加检测
            Should.notNull(mMsgProcessorRef.get());
        }
        // Returns null when no processor is alive; the true flag marks this as a synchronous
        // dispatch.
        if (getMsgProcessorRef() != null) {
            return getMsgProcessorRef().dispatchMessage(msg, true);
        } else {
            return null;
        }
    }

    @Override
    public void sendMessage(Message message) {
        if (message != null) {
            // The Message itself is passed as obj, so buildPostMessage queues that same object;
            // the caller must not reuse or recycle it until it has been dispatched.
            sendMessage(message.what, message.arg1, message.arg2, message);
        }
    }

    @Override
    public void sendMessageDelayed(Message message, long delay) {
        if (message != null) {
            sendMessageDelayed(message.what, message.arg1, message.arg2, message, delay);
        }
    }

    /**
     * Example: (5, 1, 2, "x") gives an inner message with what 5, arg1 1, arg2 2 and obj "x",
     * carried in an outer message with what 1 whose obj is the inner one. When obj is already a
     * Message, its own fields are used and the passed what, arg1 and arg2 are ignored.
     */
    private Message buildPostMessage(int what, int arg1, int arg2, Object obj) {
        Message msgOfTarget;
        if (obj instanceof Message) {
            msgOfTarget = (Message) obj;
        } else {
            msgOfTarget = Message.obtain();
            msgOfTarget.what = what;
            msgOfTarget.arg1 = arg1;
            msgOfTarget.arg2 = arg2;
            msgOfTarget.obj = obj;
        }
        Message wrappedMsg = Message.obtain();
        wrappedMsg.what = MyHandler.MSG_SEND_MSG;
        wrappedMsg.obj = msgOfTarget;
        return wrappedMsg;
    }

    /**
     * Static nested class, so it holds no implicit reference to the dispatcher and reaches it only
     * through the weak reference.
     */
    private static class MyHandler extends Handler {
        public static final int MSG_SEND_MSG = 1;

        private WeakReference<MsgDispatcher> mRef;

        /**
         * 内部应该保证所有消息执行的是单一ui线程
         */
        public MyHandler(MsgDispatcher dispatcher) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<MsgDispatcher>(dispatcher);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only carrier messages are handled; any other what is ignored.
            switch (msg.what) {
                case MSG_SEND_MSG: {
                    if (mRef.get() != null) {
                        Message realMsg = (Message) msg.obj;
                        // A message handled off the main thread is dropped, not dispatched.
                        if (YYTaskExecutor.isMainThread()) {
                            Should.notNull(mRef.get());//此处测试环境加检测
                            if (mRef.get() != null) {
                                IMsgProcessor handler = mRef.get().getMsgProcessorRef();
                                if (handler != null) {
                                    if (SystemUtils.isShowEnvSetting()) {
                                        // In the env-setting mode each dispatch is recorded in
                                        // PerfActionLog as "MsgHandler_" plus the inner id.
                                        PerfActionLog.add("MsgHandler_" + realMsg.what);
                                    }
                                    // false marks this as the asynchronous path, the counterpart
                                    // of the true passed by sendMessageSync.
                                    handler.dispatchMessage(realMsg, false);
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
