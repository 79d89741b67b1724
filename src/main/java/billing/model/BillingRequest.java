package billing.model;

import java.util.Set;

import billing.config.BillingConfig;
import billing.listener.BillingEventListener;
import billing.provider.Provider;

/**
 * What Billing.initialize runs on: the config's providers and listener. Requests whose activity
 * is gone are dropped (isStaleCheckEnabled).
 */
public final class BillingRequest {

    private final BillingConfig config;

    private BillingRequest(BillingConfig config) {
        this.config = config;
    }

    public Set<Provider> getProviders() {
        return config.getProviders();
    }

    public BillingEventListener getListener() {
        return config.getListener();
    }

    public boolean isStaleCheckEnabled() {
        return true;
    }

    /**
     * Billing is available when the config has a provider to run it.
     */
    public boolean isAvailable() {
        return !getProviders().isEmpty();
    }

    public static final class Builder {

        private BillingConfig config;

        public void setConfig(BillingConfig config) {
            this.config = config;
        }

        public BillingRequest build() {
            return new BillingRequest(config);
        }
    }
}
