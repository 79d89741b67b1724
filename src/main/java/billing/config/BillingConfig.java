/*
 * Immutable billing setup made through Builder. build applies the verbose flag to Logger and makes
 * a single PlayStoreProvider from the product registry and the key verifier, then freezes the
 * provider set. The listener is kept as it was given.
 */
package billing.config;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import app.store.util.Logger;
import billing.catalog.ProductRegistry;
import billing.listener.BillingEventListener;
import billing.provider.PlayStoreProvider;
import billing.provider.Provider;
import billing.security.KeyVerifier;

/**
 * The billing providers and the app-wide listener that hears every billing event.
 */
public final class BillingConfig {

    private final Set<Provider> providers;
    private final BillingEventListener listener;

    private BillingConfig(Set<Provider> providers, BillingEventListener listener) {
        // The set is wrapped unmodifiable, so callers of getProviders cannot change it. The
        // LinkedHashSet from build keeps insertion order, which BillingStore walks to pick the
        // first available provider.
        this.providers = Collections.unmodifiableSet(providers);
        this.listener = listener;
    }

    public Set<Provider> getProviders() {
        return providers;
    }

    public BillingEventListener getListener() {
        return listener;
    }

    public static final class Builder {

        private boolean verbose;
        private KeyVerifier verifier;
        private ProductRegistry products;
        private BillingEventListener listener;

        public Builder(Context context) {
        }

        public void setVerbose(boolean verbose) {
            this.verbose = verbose;
        }

        public void setVerifier(KeyVerifier verifier) {
            this.verifier = verifier;
        }

        public void setProducts(ProductRegistry products) {
            this.products = products;
        }

        public void setListener(BillingEventListener listener) {
            this.listener = listener;
        }

        /**
         * Sets the billing log's verbosity and makes the store provider for the products, checking
         * purchases with the verifier.
         */
        public BillingConfig build() {
            // Verbosity is process-wide, so building any config changes logging everywhere.
            Logger.setVerbose(verbose);
            final Set<Provider> providers = new LinkedHashSet<>();
            // Products or a verifier that were never set reach the provider as null.
            providers.add(new PlayStoreProvider(products, verifier));
            return new BillingConfig(providers, listener);
        }
    }
}
