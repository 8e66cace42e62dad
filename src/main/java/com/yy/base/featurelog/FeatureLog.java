/*
 * Feature-level logging that passes its level check and its info lines straight to MLog.
 */
package com.yy.base.featurelog;

import com.yy.base.logger.MLog;

public class FeatureLog {

    public static boolean isLogLevelBlowInfo() {
        return MLog.isLogLevelBlowInfo();
    }

    public static void i(String tag, String format, Object... args) {
        MLog.info(tag, format, args);
    }
}
