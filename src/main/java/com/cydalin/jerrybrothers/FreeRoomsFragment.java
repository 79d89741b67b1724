/*
 * A dialog that offers two free routes to rooms: a referral dialog for the kitchen and an
 * install-apps dialog for the toy room. The toy-room button is hidden once both packages
 * InstallAppsFragment.appPackages[0] and [1] are reported enabled. Each child dialog is shown
 * first and resized afterwards in a message posted to the clicked view.
 */
package com.cydalin.jerrybrothers;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.cydalin.jerrybrothers.media.FileUtils;

public class FreeRoomsFragment extends DialogFragment {

    /**
     * Saved in onAttach and read in onViewCreated to check the installed apps, so it is set before
     * the view exists.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button freeKitchen = view.findViewById(R.id.btn_get_kitchen_free);
        Button freeToyRoom = view.findViewById(R.id.btn_get_toy_room_free);
        boolean firstInstalled = FileUtils.isAppEnabled(this.context, InstallAppsFragment.appPackages[0]);
        boolean secondInstalled = FileUtils.isAppEnabled(this.context, InstallAppsFragment.appPackages[1]);
        // The button stays visible if either app is missing; only both present hides it.
        freeToyRoom.setVisibility(firstInstalled && secondInstalled ? View.GONE : View.VISIBLE);
        freeKitchen.setOnClickListener(this::showReferralDialog);
        freeToyRoom.setOnClickListener(this::showFreeDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Material panel theme is used on Lollipop and later, and the Holo dialog theme below
        // that.
        this.setStyle(R.style.referal_dialog_theme, FileUtils.isAtLeastLollipop() ? android.R.style.Theme_Material_Light_Panel : android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    private void showReferralDialog(View view) {
        final ReferralDialogFragment dialog = new ReferralDialogFragment();
        dialog.show(this.getFragmentManager(), ReferralDialogFragment.class.getSimpleName());
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The size is 90% of the display, rounded to the nearest pixel: a width of 1080 gives
        // 972.5, which truncates to 972. Resources.getSystem() gives whole-display metrics, not
        // the app's own configuration.
        final int width = (int) ((metrics.widthPixels * 0.9f) + 0.5f);
        final int height = (int) ((metrics.heightPixels * 0.9f) + 0.5f);
        // show() only commits a fragment transaction, so getDialog() can still be null at that
        // point; posting defers the resize and the outside-touch cancel to a later message.
        view.post(() -> {
            Dialog curDialog = dialog.getDialog();
            curDialog.getWindow().setLayout(width, height);
            curDialog.setCanceledOnTouchOutside(true);
        });
    }

    private void showFreeDialog(View view) {
        final InstallAppsFragment dialog = new InstallAppsFragment();
        dialog.show(this.getFragmentManager(), InstallAppsFragment.class.getSimpleName());
        view.post(() -> {
            Dialog curDialog = dialog.getDialog();
            // This dialog fills the whole window, unlike the 90% referral dialog.
            curDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            curDialog.setCanceledOnTouchOutside(true);
        });
    }
}
