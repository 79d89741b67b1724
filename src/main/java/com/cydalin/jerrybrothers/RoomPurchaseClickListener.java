/*
 * Handles the purchase dialog's buttons. The positive button opens IABActivity for result with
 * request code 3300, passing the activity's purchase and resource flags, and marks the dialog
 * fragment as not dismiss-enabled. Every button, positive or not, then dismisses the dialog.
 */
package com.cydalin.jerrybrothers;

import android.content.DialogInterface;
import android.content.Intent;

class RoomPurchaseClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final PurchaseDialogFragment dialogFragment;

    RoomPurchaseClickListener(MainActivity activity, PurchaseDialogFragment dialogFragment) {
        this.activity = activity;
        this.dialogFragment = dialogFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(activity, IABActivity.class);
            intent.putExtra("RoomPurchased", activity.roomPurchased);
            intent.putExtra("HasResources", activity.hasResources);
            intent.putExtra("gotInventory", activity.gotInventory);
            // rUnlock is sent as true only when the activity is unlocked and creditCount is at
            // least 3; for example, rUnlock true with 2 credits sends false.
            intent.putExtra("rUnlock", (activity.rUnlock && activity.creditCount >= 3));
            activity.startActivityForResult(intent, 3300);
            dialogFragment.dismissEnabled = false;
        }
        dialog.dismiss();
    }

}
