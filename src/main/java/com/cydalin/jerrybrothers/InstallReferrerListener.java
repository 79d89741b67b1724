/*
 * Handles the result of connecting to the install referrer service. On OK, it reads the referrer
 * string and sends it in a "com.android.vending.INSTALL_REFERRER" broadcast under the "referrer"
 * extra, then ends the connection. The not-supported and unavailable responses are only logged. A
 * service disconnect is logged and not retried.
 */
package com.cydalin.jerrybrothers;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

class InstallReferrerListener implements InstallReferrerStateListener {

    final SplashActivity activity;
    /**
     * This is the client whose connection reported the result; it is needed to read the referrer
     * and to close the connection.
     */
    final InstallReferrerClient referrerClient;

    InstallReferrerListener(SplashActivity activity, InstallReferrerClient referrerClient) {
        this.activity = activity;
        this.referrerClient = referrerClient;
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
        Log.e("SplashActivity", "InstallReferrerClient");
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        // Response codes other than the three listed match no case and produce no log line.
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                try {
                    Log.e("SplashActivity", "InstallReferrerClient.InstallReferrerResponse.OK");
                    // This read goes to the remote service and can throw RemoteException, which is
                    // logged instead of rethrown.
                    final String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                    Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                    intent.putExtra("referrer", referrer);
                    activity.sendBroadcast(intent);
                } catch (RemoteException e) {
                    Log.e("SplashActivity", "RemoteException: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    // Runs whether the read succeeded or threw, so the OK path always ends the
                    // connection.
                    referrerClient.endConnection();
                }
                break;

            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Log.e("SplashActivity", "InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                break;

            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Log.e("SplashActivity", "InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE");
                break;
        }
    }
}
