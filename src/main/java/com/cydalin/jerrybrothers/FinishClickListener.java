/*
 * Click listener that finishes the DialogHolder's activity, whichever view was clicked.
 */
package com.cydalin.jerrybrothers;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final DialogHolder owner;

    FinishClickListener(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // close the activity
        owner.activity.finish();
    }
}
