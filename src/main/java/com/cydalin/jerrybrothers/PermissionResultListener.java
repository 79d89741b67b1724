/*
 * Reacts to permission results for MainActivity. Once storage access is granted, it creates the
 * MediaStorage, records its animation directory as dataPath and then calls onStartState. A call
 * with both arrays null takes the same setup path without checking any result.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import com.cydalin.jerrybrothers.media.MediaStorage;
import com.cydalin.jerrybrothers.util.permission.PermissionRequester;

class PermissionResultListener implements PermissionRequester.ResultListener {

    final MainActivity activity;

    PermissionResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionResult(String[] permissionList, boolean[] resultList) {
        Log.e("PermissionLog", "MainActivity ----> onPermissionResult called");
        boolean startRecorder = false;
        // Both arrays must be null together for this branch; otherwise the loop expects resultList
        // to be at least as long as permissionList.
        if(permissionList == null && resultList == null) {
            activity.resourceManager = new MediaStorage(activity);
            activity.dataPath = activity.resourceManager.getAnimationDirPath();
            startRecorder = true;
        }
        else {
            // Storage is set up once the storage permission is granted.
            for (int i = 0; i < permissionList.length; i++) {
                String permission = permissionList[i];
                // Denied permissions are skipped, and a granted RECORD_AUDIO leads to nothing
                // here; only a granted WRITE_EXTERNAL_STORAGE builds the storage.
                if (!resultList[i]) {
                    continue;
                } else if (!permission.equals(android.Manifest.permission.RECORD_AUDIO)) {
                    if (permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        activity.resourceManager = new MediaStorage(activity);
                        activity.dataPath = activity.resourceManager.getAnimationDirPath();
                        startRecorder = true;
                    }
                }
            }
        }

        // onStartState runs at most once per call, even if the storage permission appears more
        // than once in the list.
        if(startRecorder) {
            activity.onStartState();
        }
    }

}
