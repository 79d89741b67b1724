package billing.provider;

import android.content.Context;

import app.billing.response.ActivityRequest;

/**
 * A billing service. execute answers a request by delivering its Response through
 * Billing.deliver.
 */
public interface Provider {

    void init();

    boolean isAvailable(Context context);

    void execute(ActivityRequest request);
}
