/*
 * Calls the activity's onPauseCleanup each time the dialog is shown; DialogDismissListener calls
 * onResumeState on the matching dismissal.
 */
package com.cydalin.jerrybrothers;

import android.content.DialogInterface;

class DialogShowListener implements DialogInterface.OnShowListener {

    final MainActivity activity;

    DialogShowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        activity.onPauseCleanup();
    }

}
