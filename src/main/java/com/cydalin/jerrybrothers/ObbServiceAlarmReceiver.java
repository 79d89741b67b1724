/*
 * Receives an alarm broadcast and passes it, together with the ObbDownloaderService class, to
 * DownloaderHelper.handleAlarm. If the package name cannot be resolved, the exception message is
 * logged and the broadcast is otherwise dropped.
 */
package com.cydalin.jerrybrothers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import expansion.downloader.DownloaderHelper;

import com.cydalin.jerrybrothers.service.ObbDownloaderService;

public class ObbServiceAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderHelper.handleAlarm(context, intent, ObbDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ObbLog", "ObbServiceAlarmReceiver PackageManager.NameNotFoundException caught : " + e.getMessage());
        }
    }
}
