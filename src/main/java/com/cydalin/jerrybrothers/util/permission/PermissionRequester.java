/*
 * Checks and requests runtime permissions for a host activity and reports the outcome to a
 * ResultListener. requestPermissions drops names that are already granted, then either asks the
 * system directly with request code 1 or, when a rationale should be shown, launches
 * PermissionDialogActivity with request code 3. The host must forward its permission results to
 * onRequestPermissionsResult and its activity results to handleActivityResult. A critical
 * permission refused at the system prompt sends the user to the dialog activity. A critical denial
 * reported back from that activity shows a toast and can close the app's activities.
 */
package com.cydalin.jerrybrothers.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cydalin.jerrybrothers.R;
import com.cydalin.jerrybrothers.media.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester
{
    /**
     * Permissions the app treats as required; refusing one leads to the dialog activity instead of
     * a plain listener callback.
     */
    public static final String[] CRITICAL_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private Activity activity;
    private String[] pendingPermissions;
    private ResultListener resultListener;

    /**
     * Linear search of CRITICAL_PERMISSIONS by string equality; it returns false for any name not
     * in the list.
     */
    private boolean isCriticalPermission(String permission) {
        boolean result = false;
        for (int i = 0; i < CRITICAL_PERMISSIONS.length; i++) {
            if ( permission.equals(CRITICAL_PERMISSIONS[i]) ) {
                result = true;
                break;
            }
        }
        return result;
    }

    public interface ResultListener {
        void onPermissionResult(String[] permission, boolean[] granted);
    }

    public PermissionRequester(Activity activity ) {
        this.activity = activity;
    }

    private void launchDialogActivity(String[] permissions) {
        Intent request = new Intent(activity,PermissionDialogActivity.class);
        request.putExtra("RequestPermission", permissions);
        // handleActivityResult matches this request code 3.
        activity.startActivityForResult(request, 3);
    }

    /**
     * Handles the result of the system prompt issued with request code 1. The first refused
     * critical permission stops the loop and switches to the dialog activity. Otherwise the
     * listener gets the names with a parallel grant array: names {RECORD_AUDIO,
     * WRITE_EXTERNAL_STORAGE} with results {denied, granted} yield granted {false, true}.
     */
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && permissions.length > 0) {
            boolean[] granted = new boolean[permissions.length];
            boolean denied = false;
            for (int i = 0; i < permissions.length; i++) {
                granted[i] = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                if ( !granted[i] ) {
                    if ( isCriticalPermission(permissions[i]) ) {
                        denied = true;
                        break;
                    }
                }
            }
            if ( !denied ) {
                if ( resultListener != null )
                    resultListener.onPermissionResult(permissions,granted);
            }
            else {
                // A critical permission was refused: explain it in the dialog activity
                pendingPermissions = new String[CRITICAL_PERMISSIONS.length];
                // Only the critical permissions are explained again, not every refused name.
                System.arraycopy(CRITICAL_PERMISSIONS, 0, pendingPermissions, 0, CRITICAL_PERMISSIONS.length);
                launchDialogActivity(pendingPermissions);
            }
        }
    }

    public void setResultListener(ResultListener listener ) {
        this.resultListener = listener;
    }

    /**
     * Below Marshmallow no runtime request is made and the listener receives null arrays; it also
     * receives nulls when every name is already granted.
     */
    public void requestPermissions(String[] permissions) {
        if ( !FileUtils.isAtLeastMarshmallow() ) {
            if ( resultListener != null )
                resultListener.onPermissionResult(null,null);
        } else {
            List<String> permissionsToRequest = new ArrayList<>(permissions.length);
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsToRequest.add(permission);
                }
            }
            if (permissionsToRequest.size() > 0) {
                pendingPermissions = new String[permissionsToRequest.size()];
                permissionsToRequest.toArray(pendingPermissions);
                boolean shouldShow = false;
                for ( int i = 0; i < pendingPermissions.length; i++ ) {
                    // Becomes true if at least one pending name calls for a rationale.
                    if ( !shouldShow )
                        shouldShow = activity.shouldShowRequestPermissionRationale(pendingPermissions[i]);
                }
                // The dialog gets only the ungranted names, while the system request passes the
                // full original array, including names that are already granted.
                if ( shouldShow )
                    launchDialogActivity(pendingPermissions);
                else
                    activity.requestPermissions(permissions,1);
            } else {
                if ( resultListener != null )
                    resultListener.onPermissionResult(null,null);
            }
        }
    }

    /**
     * Returns true for any result carrying request code 3, whatever its result code, so the host
     * can tell whether the result was handled here. A RESULT_OK result with a critical denial
     * shows a toast and, on Lollipop and above, finishes the activities in the affinity. Otherwise
     * the listener receives the returned names and flags, which are null when no data came back.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if ( requestCode == 3 && resultCode == Activity.RESULT_OK) {
            boolean[] granted = null;
            String[] permissions = null;
            boolean criticalDenied = false;
            if ( data != null ) {
                permissions = data.getStringArrayExtra("PermReq");
                granted = data.getBooleanArrayExtra("PermResult");
                criticalDenied = data.getBooleanExtra("CriticalPermDenied", false );
            }
            if ( criticalDenied ) {
                Toast.makeText(activity, R.string.critical_permission_denied, Toast.LENGTH_LONG).show();
                if (FileUtils.isAtLeastLollipop()) {
                    Log.e("PermissionLog","finishing and removing task");
                    activity.finishAffinity();
                }
            } else {
                if (resultListener != null)
                    resultListener.onPermissionResult(permissions, granted);
            }
            return true;
        }
        return requestCode == 3;
    }
}
