/*
 * Links a dialog's dismissal to the activity: each dismiss calls MainActivity.onResumeState,
 * matching the show listener's onPauseCleanup call.
 */
package com.cydalin.jerrybrothers;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {

    final MainActivity activity;

    DialogDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.onResumeState();
    }

}
