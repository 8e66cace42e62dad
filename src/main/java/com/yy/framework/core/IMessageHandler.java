package com.yy.framework.core;

import android.os.Message;

import java.util.Collection;

/**
 * A module's handler for the message ids it claims in messages().
 */
public interface IMessageHandler {
    Collection<Integer> messages();

    void handleMessage(Message msg);

    /**
     * Unlike handleMessage, this returns a result to the sender.
     */
    Object handleMessageSync(Message msg);
}
