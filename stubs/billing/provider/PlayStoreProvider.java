// Stand-in for the Play billing service. It answers as for an unpaid user: setup succeeds, nothing
// is owned, a purchase is not completed, SKU details are listed for the registered products. Only
// a test's call to setOwned marks a SKU owned; that purchase then goes through the verifier.
package billing.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.billing.response.ActivityRequest;
import app.billing.response.InventoryResponse;
import app.billing.response.PurchaseRequest;
import app.billing.response.PurchaseResponse;
import app.billing.response.Response;
import app.billing.response.ResponseCode;
import app.billing.response.SkuDetailsRequest;
import app.billing.response.SkuDetailsResponse;
import app.store.billing.core.model.Purchase;
import app.store.billing.core.model.SkuDetails;
import app.store.billing.verification.VerificationResult;
import billing.Billing;
import billing.catalog.ProductRegistry;
import billing.security.KeyVerifier;
import billing.util.RequestFactory;

public class PlayStoreProvider implements Provider {

    private static final String NAME = "PlayStoreProvider (stand-in)";

    private static final String PRICE = "0.99 USD";

    private static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());

    private final ProductRegistry products;
    private final KeyVerifier verifier;

    public PlayStoreProvider(ProductRegistry products, KeyVerifier verifier) {
        this.products = products;
        this.verifier = verifier;
    }

    /**
     * Marks a SKU owned (or not) for every instance of the stand-in. An owned SKU appears in the
     * inventory, with a signature the stand-in cannot make valid.
     */
    public static void setOwned(String sku, boolean isOwned) {
        if (isOwned) owned.add(sku);
        else owned.remove(sku);
    }

    @Override
    public void init() {
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public void execute(ActivityRequest request) {
        Billing.deliver(answer(request));
    }

    private Response answer(ActivityRequest request) {
        switch (request.getType()) {
            case INVENTORY:
                return inventory();
            case SKU_DETAILS:
                return skuDetails(((SkuDetailsRequest) request).getSkus());
            case PURCHASE:
                final boolean isOwned = owned.contains(((PurchaseRequest) request).getSku());
                return new PurchaseResponse(isOwned ? ResponseCode.ITEM_ALREADY_OWNED : ResponseCode.USER_CANCELED, NAME);
            default:
                return RequestFactory.create(NAME, request, ResponseCode.ITEM_UNAVAILABLE);
        }
    }

    private InventoryResponse inventory() {
        final Map<Purchase, VerificationResult> purchases = new HashMap<>();
        synchronized (owned) {
            for (String sku : owned) {
                final Purchase purchase = new Purchase(sku, purchaseJson(sku), "");
                purchases.put(purchase, verifier.verify(purchase));
            }
        }
        return new InventoryResponse(ResponseCode.SUCCESS, NAME, purchases, false);
    }

    private static String purchaseJson(String sku) {
        final JSONObject json = new JSONObject();
        try {
            json.put("productId", sku);
            json.put("purchaseState", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private SkuDetailsResponse skuDetails(Set<String> skus) {
        final Collection<SkuDetails> details = new ArrayList<>();
        for (String sku : skus) {
            details.add(products.contains(sku) ? new SkuDetails(sku, sku, PRICE) : new SkuDetails(sku));
        }
        return new SkuDetailsResponse(ResponseCode.SUCCESS, NAME, details);
    }
}
