package com.yy.framework.core;

/**
 * Base of the app's controllers: a controller claims the message ids it handles.
 */
public abstract class AbstractController {

    protected void registerMessage(int message) {
        // Goes through the MsgDispatcher singleton. unRegisterMessage must pass the same id and
        // controller.
        MsgDispatcher.getInstance().registerICompatibilityAutoMessage(message, this);
    }

    protected void unRegisterMessage(int message) {
        MsgDispatcher.getInstance().unRegisterICompatibilityAutoMessage(message, this);
    }
}
