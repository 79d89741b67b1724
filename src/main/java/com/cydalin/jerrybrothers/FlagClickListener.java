/*
 * Click listener that only sets the destroyed flag on the DialogHolder's activity and closes
 * nothing itself.
 */
package com.cydalin.jerrybrothers;

import android.view.View;

class FlagClickListener implements View.OnClickListener {
    final DialogHolder owner;

    FlagClickListener(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.activity.destroyed = true;
    }
}
