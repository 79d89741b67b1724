/*
 * Receives the Branch session start for the splash screen and only logs it: the referring
 * parameters on success, or the error code and message on failure.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

class SplashInitCallback implements Branch.BranchReferralInitListener {

    final SplashActivity activity;

    SplashInitCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitFinished(JSONObject referringParams, BranchError error) {
        // A null error is the success case; nothing else is done with the parameters.
        if (error == null) {
            Log.i("BRANCH", "SplashActivity onInitFinished : " + referringParams.toString());
        } else {
            Log.e("BRANCH", "SplashActivity Branch Error : ");
            Log.e("BRANCH", "Branch Error code : " + error.getErrorCode());
            Log.e("BRANCH", "Branch Error msg : " + error.getMessage());
        }
    }
}
