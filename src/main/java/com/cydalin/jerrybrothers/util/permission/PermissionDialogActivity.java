/*
 * Walks through an array of permission names passed in the launching intent and shows one
 * explanatory fragment for each permission that is still not granted. It returns the outcome to
 * the caller as an activity result. onCreate reads the names along with any restored index and
 * grant flags, then showFragment asks buildNextFragmentArgs for the next ungranted entry, marking
 * and skipping entries that are already granted. The fragment's cancel button advances index
 * through onCancelRequest, and its settings button opens the system app-details screen; returning
 * from there restarts the scan at index 0. Every exit path puts the names, the grant flags and
 * whether any critical permission is denied into the result intent with RESULT_OK.
 */
package com.cydalin.jerrybrothers.util.permission;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalin.jerrybrothers.R;

public class PermissionDialogActivity extends AppCompatActivity implements PermissionFragment.CancelListener {

    /**
     * Framework fragment manager, matching PermissionFragment's android.app.Fragment base; it is
     * assigned in onCreate before the first showFragment call.
     */
    private FragmentManager fragmentManager;
    String[] permissions;
    /**
     * Parallel to permissions: granted[i] becomes true only when buildNextFragmentArgs finds
     * permissions[i] already granted, and the array is restored from saved state after recreation.
     */
    boolean[] granted;
    /**
     * Position in permissions of the entry being explained; it is saved under IndexKey.
     */
    private int index = 0;
    /**
     * Recomputed by checkCriticalPermissions before the cancel, back and settings-return paths
     * send a result.
     */
    private boolean criticalDenied = false;

    /**
     * Reads the names from the RequestPermission extra and calls finish when there are none, so
     * onCreate can stop through isFinishing. After recreation the grant flags come from the saved
     * bundle; otherwise they start all false with one slot per name.
     */
    private void getDataFromIntent(Bundle state) {
        Intent data = getIntent();
        permissions = data.getStringArrayExtra("RequestPermission");
        if ((permissions == null) || permissions.length <= 0) {
            Log.e("LifecycleLog", "calling finish from getDataFromIntent");
            finish();
        } else {
            if ( state != null )
                granted = state.getBooleanArray("GrantedKey");
            else
                granted = new boolean[permissions.length];
        }
    }

    private void checkCriticalPermissions() {
        criticalDenied = false;
        // Once a denied critical permission is found the flag is no longer changed, so it ends
        // true if at least one is denied.
        for ( int i = 0; i < PermissionRequester.CRITICAL_PERMISSIONS.length; i++ ) {
            if ( !criticalDenied )
                criticalDenied = checkSelfPermission(PermissionRequester.CRITICAL_PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Builds the arguments for the fragment that explains permissions[index], first moving index
     * past every entry already granted and marking each one true. It returns null when index runs
     * off the end: with two names that are both granted, index goes 0, 1, 2 and null is returned.
     * It requires index to be within range on entry.
     */
    private Bundle buildNextFragmentArgs() {
        Resources res = getResources();
        String title = null;
        String text = null;
        String permission = permissions[index];
        while (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            granted[index] = true;
            index++;
            if (index == permissions.length) {
                return null ;
            } else {
                permission = permissions[index];
            }
        }
        // Only these two permissions have heading and rationale strings, so any other name gets a
        // null title and null text.
        if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            title = res.getString(R.string.record_audio_permission_heading);
            text = res.getString(R.string.record_audio_permission_rationale);
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            title = res.getString(R.string.write_external_storage_permission_heading);
            text = res.getString(R.string.write_external_storage_permission_rationale);
        }
        Bundle args = new Bundle();
        args.putString("PermReq", permission);
        args.putString("Title", title);
        args.putString("Rationale", text);
        return args;
    }

    /**
     * Runs when the user dismisses the current explanation: it moves to the next name if there is
     * one, and otherwise sends the result and finishes. With three names, cancelling at index 2
     * finishes instead of showing another fragment.
     */
    @Override
    public void onCancelRequest(String permission) {
        checkCriticalPermissions();
        if ( index < permissions.length-1 ) {
            Log.e("PermissionLog", "onCancelRequest setting next fragment");
            index++;
            showFragment();
        } else {
            Log.e("PermissionLog", "onCancelRequest setting result and finishing");
            Intent result = new Intent();
            result.putExtra("PermReq", permissions);
            result.putExtra("PermResult", granted);
            result.putExtra("CriticalPermDenied", criticalDenied);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    public void openAppSettings() {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        appSettingsIntent.setData(uri);
        // onActivityResult checks for request code 2500 to recognise the return from the settings
        // screen.
        startActivityForResult(appSettingsIntent, 2500);
    }

    /**
     * Replaces whatever is in fragmentContainer with a new PermissionFragment for the next
     * ungranted name and registers this activity as its cancel listener. When no ungranted name
     * remains, it sends the result and finishes.
     */
    public void showFragment( ) {
        Bundle args = buildNextFragmentArgs();
        if ( args != null ) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            PermissionFragment fragment = new PermissionFragment();
            fragment.setListener(this);
            fragment.setArguments(args);
            transaction.replace(R.id.fragmentContainer, fragment);
            transaction.commit();
        } else {
            Log.e("PermissionLog", "setFragment arguments is null setting result and finishing");
            Intent result = new Intent();
            result.putExtra("PermReq", permissions);
            result.putExtra("PermResult", granted);
            result.putExtra("CriticalPermDenied", criticalDenied);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("LifeCycleLog", "onActivityResult called");
        Log.e("PermissionLog", "PermissionDialogActivity onActivityResult called");
        // The user may have granted permissions in settings, so critical status is rechecked and
        // the scan restarts from the first name; buildNextFragmentArgs then skips whatever is now
        // granted.
        if (requestCode == 2500) {
            checkCriticalPermissions();
            if ( index < permissions.length ) {
                Log.e("PermissionLog", "onActivityResult : going to set new fragment");
                index = 0;
                showFragment();
            } else {
                Log.e("PermissionLog", "onActivityResult : setting result and finishing the dialog activity");
                Intent result = new Intent();
                result.putExtra("PermReq", permissions);
                result.putExtra("PermResult", granted);
                result.putExtra("CriticalPermDenied", criticalDenied);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        } else {
            Log.e("PermissionLog", "onActivityResult : requestCode did not match");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back press still delivers RESULT_OK with the current flags before the superclass finishes,
     * so the caller receives the data rather than a cancelled result.
     */
    @Override
    public void onBackPressed() {
        Log.e("LifeCycleLog", "onBackPressed called");
        checkCriticalPermissions();
        Intent result = new Intent();
        result.putExtra("PermReq", permissions);
        result.putExtra("PermResult", granted);
        result.putExtra("CriticalPermDenied", criticalDenied);
        setResult(Activity.RESULT_OK, result);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("LifeCycleLog", "onCreate called");
        // The position is restored here, and getDataFromIntent restores the matching grant flags.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("IndexKey", 0);
        }
        setContentView(R.layout.permission_dialog_activity);
        getDataFromIntent(savedInstanceState);
        fragmentManager = getFragmentManager();
        // getDataFromIntent may already have called finish because the extra was missing or empty,
        // and showFragment would then index into that array.
        if (isFinishing()) return;
        showFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("LifeCycleLog", "onDestroy called");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("LifeCycleLog", "onPause called");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.e("LifeCycleLog", "onRestart called");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("LifeCycleLog", "onResume called");
    }

    /**
     * Saves the two pieces of progress that onCreate and getDataFromIntent read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("IndexKey", index);
        outState.putBooleanArray("GrantedKey", granted);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("LifeCycleLog", "onStart called");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("LifeCycleLog", "onStop called");
    }
}
