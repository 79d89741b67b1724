/*
 * Builds the purchase confirmation dialog from string resources and forwards its events to
 * listeners supplied by the caller. The setters must run before the dialog is created, because
 * onCreateDialog reads the button and show listeners at that moment. The dismiss listener is read
 * on each dismissal and can be muted through dismissEnabled.
 */
package com.cydalin.jerrybrothers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class PurchaseDialogFragment extends DialogFragment {
    private DialogInterface.OnClickListener buttonListener;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener showListener;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setShowListener(DialogInterface.OnShowListener listener) {
        showListener = listener;
    }

    public void setButtonListener(DialogInterface.OnClickListener listener) {
        this.buttonListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.purchase)
                .setMessage(R.string.purchase_room_dialog_msg)
                .setPositiveButton(R.string.purchase,
                        buttonListener)
                .setNegativeButton(R.string.not_now,
                        buttonListener)
                .create();
        dialog.setOnShowListener(showListener);
        return dialog;
    }

    public boolean dismissEnabled = true;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismiss handling runs every time; only the forwarding to
        // dismissListener depends on the flag.
        super.onDismiss(dialog);
        if (dismissListener != null && dismissEnabled) {
            dismissListener.onDismiss(dialog);
        }
    }
}
