/*
 * Immutable event that carries only the integer id observers register under.
 */
package com.yy.framework.core;

public class Notification {
    public final int id;

    public Notification(int id) {
        this.id = id;
    }
}
