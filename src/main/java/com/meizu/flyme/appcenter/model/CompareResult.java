/*
 * Turns an integer comparison result into an install action: Integer.MAX_VALUE means built-in and
 * Integer.MIN_VALUE means not installed. Other values map by sign, so 3 gives UPGRADE, 0 gives
 * OPEN and -2 gives DOWNGRADE.
 */
package com.meizu.flyme.appcenter.model;

public enum CompareResult {
    UPGRADE,
    OPEN,
    DOWNGRADE,
    NOT_INSTALL,
    BUILD_IN;

    public static CompareResult getCompareResult(int result) {
        if (Integer.MAX_VALUE == result) {
            return BUILD_IN;
        }

        if (Integer.MIN_VALUE == result) {
            return NOT_INSTALL;
        }

        if (result == 0) {
            return OPEN;
        } else if (result > 0) {
            return UPGRADE;
        } else if (result < 0) {
            return DOWNGRADE;
        }

        return NOT_INSTALL;
    }
}
