/*
 * Callback that NotificationCenter calls with each notification for an id it registered for.
 */
package com.yy.framework.core;

public interface INotify {
    void notify(Notification notification);
}
