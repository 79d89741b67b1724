/*
 * Click listener that starts MainActivity from the DialogHolder's activity and then finishes that
 * activity, so it does not stay beneath the new screen.
 */
package com.cydalin.jerrybrothers;

import android.content.Intent;
import android.view.View;

class OpenMainClickListener implements View.OnClickListener {
    final DialogHolder owner;

    OpenMainClickListener(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // open main
        Intent intent = new Intent(owner.activity, MainActivity.class);
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }
}
