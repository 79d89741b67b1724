package billing;

import android.content.Context;

import app.billing.BillingResponse;
import app.billing.RequestHolder;
import billing.model.BillingRequest;
import billing.provider.Provider;

/**
 * Runs billing setup: update posts a RequestHolder (setup started), and off the main thread the
 * first available provider of the config is looked up and a BillingResponse posted, FAILED when
 * there is none.
 */
public final class BillingStore {

    private static BillingStore instance;

    private final Context context;

    private BillingStore(Context context) {
        this.context = context;
    }

    static BillingStore of(Context context) {
        if (instance == null) instance = new BillingStore(context.getApplicationContext());
        return instance;
    }

    void update(final BillingRequest config) {
        Billing.deliver(new RequestHolder(config));
    }

    public void onEventAsync(final RequestHolder holder) {
        final BillingRequest config = holder.getRequest();
        for (Provider provider : config.getProviders()) {
            if (provider.isAvailable(context)) {
                Billing.deliver(new BillingResponse(config, BillingResponse.Status.SUCCESS, provider));
                return;
            }
        }
        Billing.deliver(new BillingResponse(config, BillingResponse.Status.FAILED, null));
    }
}
