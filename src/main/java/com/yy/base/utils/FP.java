package com.yy.base.utils;

import java.util.Collection;

public class FP {

    /**
     * Treats a null collection the same as an empty one.
     */
    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
