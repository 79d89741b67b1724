/*
 * Application subclass. In onCreate it turns on Branch logging, creates the Branch auto instance
 * and starts the analytics agent with its API key. setupBilling is a separate entry point. It
 * registers eleven product IDs for the single rooms, the two packs and the bundle. It then builds
 * a BillingConfig with verbose logging, a license-key verifier, that catalog and
 * BillingLogListener, wraps the config in a BillingRequest and calls Billing.initialize.
 */
package com.cydalin.jerrybrothers;

import android.util.Log;

import io.branch.referral.Branch;
import io.branch.referral.BranchApp;

import com.flurry.android.FlurryAgent;
import billing.Billing;
import billing.catalog.ProductRegistry;
import billing.config.BillingConfig;
import billing.listener.BillingEventListener;
import billing.model.BillingRequest;
import billing.model.product.ProductType;
import billing.security.KeyVerifier;

public class JBApplication extends BranchApp {

    /**
     * Created with this application during field initialization and handed to the billing config
     * as its event listener.
     */
    private BillingEventListener billingListener = new BillingLogListener(this);

    public void setupBilling() {

        Log.e("LCLog", "JBApplication ----> onCreate started");

        ProductRegistry products = new ProductRegistry();

        // These IDs must match SkuCache.roomSkus (the SKU-detail query) and the skus IABActivity
        // looks up in SkuCache; a new room needs an entry in each. All are entitlements.
        products.addProduct("sports_room_1", ProductType.ENTITLEMENT);
        products.addProduct("bath_room_2", ProductType.ENTITLEMENT);
        products.addProduct("kitchen_room_3", ProductType.ENTITLEMENT);
        products.addProduct("bed_room_4", ProductType.ENTITLEMENT);
        products.addProduct("study_room_5", ProductType.ENTITLEMENT);
        products.addProduct("toys_room_6", ProductType.ENTITLEMENT);
        products.addProduct("gym_room_7", ProductType.ENTITLEMENT);
        products.addProduct("garage_room_8", ProductType.ENTITLEMENT);

        // Pack and bundle IDs are registered as entitlements alongside the single rooms.
        products.addProduct("four_room_set_1", ProductType.ENTITLEMENT);
        products.addProduct("four_room_set_2", ProductType.ENTITLEMENT);
        products.addProduct("all_rooms", ProductType.ENTITLEMENT);

        // The verbose flag, the verifier, the catalog and the listener are set before build. The
        // built config is then wrapped in a BillingRequest for Billing.initialize.
        BillingConfig.Builder configBuilder = new BillingConfig.Builder(this);
        configBuilder.setVerbose(true);
        configBuilder.setVerifier(new KeyVerifier("YOUR_LICENSE_PUBLIC_KEY"));

        configBuilder.setProducts(products);
        configBuilder.setListener(billingListener);
        BillingConfig billingConfig = configBuilder.build();

        BillingRequest.Builder requestBuilder = new BillingRequest.Builder();
        requestBuilder.setConfig(billingConfig);
        BillingRequest billingRequest = requestBuilder.build();

        Billing.initialize(this, billingRequest);

        Log.e("LCLog", "JBApplication ----> onCreate ended");

    }

    @Override
    public void onCreate() {
        super.onCreate();

        Branch.enableLogging();
        Branch.getAutoInstance(this);

        FlurryAgent.Builder builder = new FlurryAgent.Builder();
        builder.withLogEnabled(false);
        // Analytics starts with its log off.
        builder.build(this, "YOUR_ANALYTICS_API_KEY");
    }

}
