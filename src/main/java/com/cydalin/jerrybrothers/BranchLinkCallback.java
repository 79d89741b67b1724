package com.cydalin.jerrybrothers;

import android.util.Log;

import io.branch.referral.d_2;
import io.branch.referral.g_2;

class BranchLinkCallback implements d_2.b_2 {
    final ReferralDialogFragment owner;

    BranchLinkCallback(ReferralDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(String url, g_2 error) {
        // With a null error, the URL is stored before share() runs so share can read it; otherwise
        // the code and message are logged and nothing is shared.
        if (error == null) {
            //set link & share link
            owner.shareLink = url;
            owner.share();
        } else {
            Log.e("Branch",
                    "Branch error while creating referral link : code : "
                            + error.a() +
                            " msg : " + error.b());
        }
    }
}
