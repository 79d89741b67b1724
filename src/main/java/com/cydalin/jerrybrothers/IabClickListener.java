/*
 * Turns a tap on a purchase button into a purchase request. Each room or pack button id maps to
 * one product id. The listener logs a Flurry "IAP_Request_" event, starts the purchase through the
 * activity's iabHelper, and then logs a "begin_checkout" analytics event carrying that id as
 * item_id. The back button only finishes the activity.
 */
package com.cydalin.jerrybrothers;

import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;

class IabClickListener implements View.OnClickListener {

    final IABActivity activity;

    IabClickListener(IABActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // selected stays null for the back button and for any unmatched id, so those taps log no
        // begin_checkout event.
        String selected = null;
        switch (v.getId()) {
            // In each case the product id appears in the Flurry event name, in the purchase call
            // and in selected; a renamed product has to be changed in all three places.
            case R.id.iap_room_1:
                FlurryAgent.logEvent("IAP_Request_sports_room_1");
                // The purchase is requested before selected is set, and the analytics event is
                // logged only after the switch.
                this.activity.iabHelper.purchase("sports_room_1");
                selected = "sports_room_1";
                break;
            case R.id.iap_room_2:
                FlurryAgent.logEvent("IAP_Request_bath_room_2");
                this.activity.iabHelper.purchase("bath_room_2");
                selected = "bath_room_2";
                break;
            case R.id.iap_room_3:
                FlurryAgent.logEvent("IAP_Request_kitchen_room_3");
                this.activity.iabHelper.purchase("kitchen_room_3");
                selected = "kitchen_room_3";
                break;
            case R.id.iap_room_4:
                FlurryAgent.logEvent("IAP_Request_bed_room_4");
                this.activity.iabHelper.purchase("bed_room_4");
                selected = "bed_room_4";
                break;
            case R.id.iap_room_5:
                FlurryAgent.logEvent("IAP_Request_study_room_5");
                this.activity.iabHelper.purchase("study_room_5");
                selected = "study_room_5";
                break;
            case R.id.iap_room_6:
                FlurryAgent.logEvent("IAP_Request_toys_room_6");
                this.activity.iabHelper.purchase("toys_room_6");
                selected = "toys_room_6";
                break;
            case R.id.iap_room_7:
                FlurryAgent.logEvent("IAP_Request_gym_room_7");
                this.activity.iabHelper.purchase("gym_room_7");
                selected = "gym_room_7";
                break;
            case R.id.iap_room_8:
                FlurryAgent.logEvent("IAP_Request_garage_room_8");
                this.activity.iabHelper.purchase("garage_room_8");
                selected = "garage_room_8";
                break;
            // Two different button ids lead to the same product here; the same pairing is used for
            // both four-room sets below.
            case R.id.iap_pack_all:
            case R.id.iap_room_pack_all:
                FlurryAgent.logEvent("IAP_Request_all_rooms");
                this.activity.iabHelper.purchase("all_rooms");
                selected = "all_rooms";
                break;
            case R.id.iap_pack1:
            case R.id.iap_room_pack_1:
                FlurryAgent.logEvent("IAP_Request_four_room_set_1");
                this.activity.iabHelper.purchase("four_room_set_1");
                selected = "four_room_set_1";
                break;
            case R.id.iap_pack2:
            case R.id.iap_room_pack_2:
                FlurryAgent.logEvent("IAP_Request_four_room_set_2");
                this.activity.iabHelper.purchase("four_room_set_2");
                selected = "four_room_set_2";
                break;
            // Finishing skips the analytics block because selected is still null.
            case R.id.back:
                this.activity.finish();
                break;
        }
        if (selected != null) {
            Bundle params = new Bundle();
            params.putString("item_id", selected);
            this.activity.analytics.logEvent("begin_checkout", params);
        }
    }
}
