/*
 * Callback taking a credit count and an unlocked flag together.
 */
package com.cydalin.jerrybrothers;

public interface UnlockListener {
    void onUnlockChanged(int credits, boolean unlocked);
}
