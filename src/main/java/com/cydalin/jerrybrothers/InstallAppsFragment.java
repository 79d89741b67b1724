/*
 * Shows a dialog offering two other apps and hides each entry whose package FileUtils.isAppEnabled
 * reports as enabled. onAttach saves the context and onViewCreated looks up the views.
 * onActivityCreated, which runs after both, decides visibility, so both the context and the views
 * are set before it uses them. Each download button opens the store listing for its own package.
 */
package com.cydalin.jerrybrothers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.cydalin.jerrybrothers.media.FileUtils;

public class InstallAppsFragment extends DialogFragment{

    /**
     * Index 0 belongs to the first button and layout and index 1 to the second; openAppStore and
     * onActivityCreated both depend on this order.
     */
    public final static String[] appPackages = new String[]{
            "com.gifkaro.invitekaro",
            "com.cydalin.kattie"
    };

    private Context context;
    private View layoutApp1;
    private View layoutApp2;
    private View verticalLine;

    /**
     * Maps the clicked view's id to a package. An id matching neither button leaves appPackage
     * null, and nothing is started.
     */
    private void openAppStore(View v){
        String appPackage = null;
        switch (v.getId()){
            case R.id.btn_download_now_1:
                appPackage = appPackages[0];
                break;
            case R.id.btn_download_now_2:
                appPackage = appPackages[1];
                break;
        }
        if(appPackage != null){
            try{
                // First tries the store app's market scheme. If no activity handles it, the
                // ActivityNotFoundException falls back to the web listing for the same package.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackage)));
            }catch(ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage)));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment adds the returned view itself.
        return inflater.inflate(R.layout.fragment_install_apps, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_download_now_1).setOnClickListener(this::openAppStore);
        view.findViewById(R.id.btn_download_now_2).setOnClickListener(this::openAppStore);
        layoutApp1 = view.findViewById(R.id.layout_app_1);
        layoutApp2 = view.findViewById(R.id.layout_app_2);
        verticalLine = view.findViewById(R.id.vertical_line_1);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        boolean showAppInstallLayout1 = !FileUtils.isAppEnabled(context,
                appPackages[0]);
        boolean showAppInstallLayout2 = !FileUtils.isAppEnabled(context,
                appPackages[1]);

        // Example: if only the first app is enabled, layout 1 is GONE, layout 2 is VISIBLE and the
        // divider is GONE.
        layoutApp1.setVisibility(showAppInstallLayout1?View.VISIBLE:View.GONE);
        layoutApp2.setVisibility(showAppInstallLayout2?View.VISIBLE:View.GONE);
        // the divider is only shown while both app entries are visible
        verticalLine.setVisibility((showAppInstallLayout1
                && showAppInstallLayout2)?View.VISIBLE:View.GONE);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme argument is the Material light panel on Lollipop and later, and the Holo
        // dialog without an action bar on older releases.
        setStyle(R.style.referal_dialog_theme, FileUtils.isAtLeastLollipop()
                ?android.R.style.Theme_Material_Light_Panel:android.R.style.Theme_Holo_Dialog_NoActionBar);
    }
}
