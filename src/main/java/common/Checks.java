package common;

import common.error.CheckException;

/**
 * Condition checks of the billing library; a failed check throws CheckException.
 */
public final class Checks {

    private Checks() { }

    public static void check(boolean condition) {
        if (!condition) throw new CheckException(condition);
    }
}
