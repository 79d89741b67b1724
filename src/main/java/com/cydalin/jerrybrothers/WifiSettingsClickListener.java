package com.cydalin.jerrybrothers;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * This is implementation of clickListener that activity uses to go for wifi settings
 * */
class WifiSettingsClickListener implements View.OnClickListener {
    final ObbActivity activity;

    WifiSettingsClickListener(ObbActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens system Wi-Fi settings; this activity is not finished.
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
