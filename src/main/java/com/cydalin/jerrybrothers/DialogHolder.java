package com.cydalin.jerrybrothers;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The dialogs of the expansion file check: one with a Cancel button while ZipValidationTask runs,
 * then one saying whether the file is valid, which opens the main scene or closes the screen.
 */
class DialogHolder {
    final ObbActivity activity;
    private AlertDialog dialog;

    DialogHolder(ObbActivity activity) {
        this.activity = activity;
    }

    void showValidating() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.verifying_assets)
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(false)
                .show();
        // A View listener keeps the dialog open until the task ends and shows the result.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(new FlagClickListener(this));
    }

    void showResult(boolean valid) {
        if (dialog != null) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
        if (valid) {
            builder.setMessage(R.string.expansion_file_valid)
                    .setPositiveButton(R.string.open, null);
        } else {
            builder.setMessage(R.string.expansion_file_invalid);
        }
        dialog = builder.setNegativeButton(R.string.close, null).show();
        if (valid) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setOnClickListener(new OpenMainClickListener(this));
        }
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(new FinishClickListener(this));
    }
}
