/*
 * Keeps weakly held observers for each id in a SparseArray guarded by the instance lock. notify
 * copies the live observers while holding the lock and calls them after releasing it.
 */
package com.yy.framework.core;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers app events to the INotify objects registered for their id. Registrants are held
 * weakly, since windows and panels register for their whole life and never unregister.
 */
public class NotificationCenter {
    private static final NotificationCenter sGlobal = new NotificationCenter();
    private final SparseArray<List<WeakReference<INotify>>> mObservers = new SparseArray<>();

    public static NotificationCenter getGlobalInstance() {
        return sGlobal;
    }

    public synchronized void register(int id, INotify observer) {
        List<WeakReference<INotify>> list = mObservers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            mObservers.put(id, list);
        }
        // Duplicates are not checked, so registering the same observer twice delivers each
        // notification to it twice.
        list.add(new WeakReference<>(observer));
    }

    public void notify(Notification notification) {
        List<INotify> targets = new ArrayList<>();
        synchronized (this) {
            List<WeakReference<INotify>> list = mObservers.get(notification.id);
            if (list == null) {
                return;
            }
            // Walking backwards lets cleared references be removed by index without skipping
            // entries, and inserting at 0 keeps targets in registration order.
            for (int i = list.size() - 1; i >= 0; i--) {
                INotify observer = list.get(i).get();
                if (observer == null) {
                    list.remove(i);
                } else {
                    targets.add(0, observer);
                }
            }
        }
        // Observers are called outside the lock, so a callback may register or notify again, and
        // the copy it is iterating stays unchanged.
        for (INotify observer : targets) {
            observer.notify(notification);
        }
    }
}
