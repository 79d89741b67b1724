/*
 * Shows the splash screen, asks for the audio and storage permissions, and starts billing setup.
 * On every start it opens a Branch session and an install-referrer connection, each reporting to
 * its own callback class. Leaving the screen goes through scheduleNavigation, which posts
 * SplashLaunchTask on the logo view one second later unless navigated is already true. onStop
 * drops any pending post, so a stopped activity does not navigate.
 */
package com.cydalin.jerrybrothers;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalin.jerrybrothers.util.permission.PermissionRequester;

import com.android.installreferrer.api.InstallReferrerClient;

import io.branch.referral.Branch;

public class SplashActivity extends AppCompatActivity {
    private PermissionRequester permissionHelper;

    private ImageView logoImage;
    private TextView statusText;

    boolean navigated = false;

    private Runnable navigateRunnable = new SplashLaunchTask(this);

    PermissionRequester.ResultListener permissionCallback = new SplashPermissionListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.e("LCLog", "SplashActivity ----> onCreate started");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);

        permissionHelper = new PermissionRequester(this);
        permissionHelper.setResultListener(permissionCallback);

        logoImage = findViewById(R.id.image);
        statusText = findViewById(R.id.text);

        Log.e("LCLog", "SplashActivity ----> onCreate ended");

        // Posted to the logo view's queue, so billing setup and the permission request run later
        // on the UI thread rather than inside onCreate. The permission result arrives in
        // permissionCallback.
        logoImage.post(() -> {
            ((JBApplication) getApplication()).setupBilling();
            permissionHelper.requestPermissions(new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"});
        });
    }

    @Override
    protected void onStart() {
        Log.e("LCLog", "SplashActivity ----> onStart");

        super.onStart();

        // getIntent() returns the latest intent because onNewIntent calls setIntent, so link data
        // delivered to the running activity reaches this session call.
        Branch.getInstance().initSession(new SplashInitCallback(this),getIntent().getData(),this);

        Log.e("SplashActivity", "InstallReferrerClient");

        InstallReferrerClient client = InstallReferrerClient.newBuilder(this).build();

        client.startConnection(new InstallReferrerListener(this, client));
    }

    @Override
    protected void onStop() {
        super.onStop();

        // whenever activity is stopped remove pending callback
        logoImage.removeCallbacks(navigateRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent resultIntent)
    {
        // The permission helper sees the result first; super only receives request codes the
        // helper did not handle.
        if (!permissionHelper.handleActivityResult(requestCode, resultCode, resultIntent)) {
            super.onActivityResult(requestCode, resultCode, resultIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        permissionHelper.onRequestPermissionsResult(
                requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }

    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * <p>
     *  Schedules the navigation task unless navigation already happened
     * </p>
     */
    final void scheduleNavigation() {
        if (!navigated) {
            // schedule it
            logoImage.postDelayed(navigateRunnable, 1000);
        }
    }
}
