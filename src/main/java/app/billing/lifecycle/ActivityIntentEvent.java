/*
 * Event pairing an Activity with an Intent, both fixed at construction.
 */
package app.billing.lifecycle;

import android.app.Activity;
import android.content.Intent;

public class ActivityIntentEvent extends ActivityEvent {

    private final Intent intent;


    public ActivityIntentEvent(Activity activity, Intent intent) {
        super(activity);
        this.intent = intent;
    }
}
