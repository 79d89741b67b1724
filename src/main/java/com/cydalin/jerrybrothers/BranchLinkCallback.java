/*
 * Receives the result of a Branch referral-link request for a ReferralDialogFragment. On success
 * it stores the URL on the fragment and then calls its share(). On failure it only logs the error
 * code and message.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

class BranchLinkCallback implements Branch.BranchLinkCreateListener {
    final ReferralDialogFragment owner;

    BranchLinkCallback(ReferralDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLinkCreate(String url, BranchError error) {
        if (error == null) {
            //set link & share link
            owner.shareLink = url;
            owner.share();
        } else {
            Log.e("Branch",
                    "Branch error while creating referral link : code : "
                            + error.getErrorCode() +
                            " msg : " + error.getMessage());
        }
    }
}
