/*
 * Hands the result of a permission request back to SplashActivity, which schedules its navigation
 * when write-external-storage is granted or when the result arrives with both arrays null.
 */
package com.cydalin.jerrybrothers;

import android.Manifest;

import com.cydalin.jerrybrothers.util.permission.PermissionRequester;

class SplashPermissionListener implements PermissionRequester.ResultListener {

    final SplashActivity activity;

    SplashPermissionListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionResult(String[] permissions, boolean[] results) {
        if (permissions == null && results == null) {
            this.activity.scheduleNavigation();
        } else {
            // A denied or unrelated permission does nothing here. Each granted write-storage entry
            // calls scheduleNavigation, so a repeated entry calls it more than once.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                boolean isPermissionGranted = results[i];
                if (isPermissionGranted && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    this.activity.scheduleNavigation();
                }
            }
        }
    }
}
