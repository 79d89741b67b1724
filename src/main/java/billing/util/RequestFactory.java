/*
 * Static helpers for providers: create builds an empty response of the request's own type, and
 * isStale tells whether a request's activity has gone away.
 */
package billing.util;

import android.app.Activity;

import app.billing.response.ActivityRequest;
import app.billing.response.ConsumeRequest;
import app.billing.response.ConsumeResponse;
import app.billing.response.InventoryResponse;
import app.billing.response.PurchaseResponse;
import app.billing.response.Response;
import app.billing.response.ResponseCode;
import app.billing.response.SkuDetailsResponse;

public final class RequestFactory {

    private RequestFactory() { }

    /**
     * The response of the request's type with the given status and nothing else.
     */
    public static Response create(String providerInfo, ActivityRequest request, ResponseCode status) {
        // The response type follows request.getType(). Only CONSUME takes anything from the
        // request, the purchase being consumed, and the cast throws unless the request is a
        // ConsumeRequest.
        switch (request.getType()) {
            case CONSUME:
                return new ConsumeResponse(status, providerInfo, ((ConsumeRequest) request).getPurchase());
            case PURCHASE:
                return new PurchaseResponse(status, providerInfo);
            case SKU_DETAILS:
                return new SkuDetailsResponse(status, providerInfo);
            case INVENTORY:
                return new InventoryResponse(status, providerInfo);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * A cancelable request is stale once its activity is gone or finishing.
     */
    public static boolean isStale(ActivityRequest request) {
        // A request that is not cancelable never goes stale, whatever state its activity is in.
        if (!request.isCancelable()) return false;
        // A reference that no longer holds the activity reads as null and counts as stale, and so
        // does an activity that is finishing.
        final Activity activity = request.getActivityRef().get();
        return activity == null || activity.isFinishing();
    }
}
