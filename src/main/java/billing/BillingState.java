/*
 * Keeps the billing setup outcome and the one request in flight, and changes them in response to
 * bus events. A successful BillingResponse sets the provider, and a RequestHolder clears the
 * provider and the result. An ActivityRequest posted by enqueueRequest is run by the provider on
 * the bus's background thread and then announced as a RequestWrapper, which frees the pending
 * slot.
 */
package billing;

import billing.model.BillingRequest;
import app.billing.BillingResponse;
import app.billing.RequestHolder;
import app.billing.RequestWrapper;
import app.billing.response.ActivityRequest;
import app.billing.response.BaseRequest;
import app.billing.response.Response;
import app.billing.response.ResponseCode;
import billing.provider.Provider;
import billing.util.RequestFactory;
import common.Checks;
import app.store.util.Logger;

/**
 * Process-wide singleton. pendingRequest is the single request in flight; lastResult and provider
 * come from the latest billing result.
 */
public final class BillingState {

    /**
     * Created lazily on the first getInstance call and shared by every sender and controller.
     */
    private static BillingState instance;

    private BillingRequest config;
    private ActivityRequest pendingRequest;
    private BillingResponse lastResult;
    private Provider provider;

    private BillingState() { }

    static BillingState getInstance() {
        Checks.check(true);
        if (instance == null) instance = new BillingState();
        return instance;
    }

    // Only one request runs at a time; others are answered with BUSY.
    void enqueueRequest(final ActivityRequest request) {
        Checks.check(true);
        // The result starts as the request itself, so on the normal path the request is posted to
        // onEventAsync. For example, with a successful setup and nothing pending, the request
        // becomes pendingRequest and is delivered. With no result or a failed one, it is swapped
        // for a NO_BILLING_PROVIDER response.
        BaseRequest result = request;
        if (hasPendingRequest()) {
            result = RequestFactory.create(null, request, ResponseCode.BUSY);
        } else {
            final BillingResponse lastResult = getCurrentResult();
            if (lastResult != null && lastResult.isSuccessful()) {
                // A stale request posts nothing and leaves the slot empty, so PendingRequests is
                // asked to send its next queued request instead. config must already have been set
                // by setConfig.
                if (config.isStaleCheckEnabled() && RequestFactory.isStale(request)) {
                    Logger.log("Skipping stale request: " + request);
                    final PendingRequests pendingRequests = PendingRequests.getInstance();
                    pendingRequests.dispatchPending();
                    return;
                } else {
                    pendingRequest = request;
                }
            } else {
                result = RequestFactory.create(null, request, ResponseCode.NO_BILLING_PROVIDER);
            }
        }
        Billing.deliver(result);
    }

    /**
     * A new configuration drops the old result and provider, so no request runs on a provider from
     * the previous configuration.
     */
    void setConfig(final BillingRequest config) {
        this.config = config;
        this.lastResult = null;
        this.provider = null;
    }

    ActivityRequest getPendingRequest() {
        Checks.check(true);
        return pendingRequest;
    }

    BillingResponse getCurrentResult() {
        Checks.check(true);
        return lastResult;
    }

    boolean hasPendingRequest() {
        Checks.check(true);
        return getPendingRequest() != null;
    }

    public void onEvent(final RequestHolder holder) {
        Checks.check(true);
        provider = null;
        lastResult = null;
    }

    /**
     * Runs on the bus executor. If the provider was reset between enqueue and this call, nothing
     * is executed, but the RequestWrapper is still posted so the pending slot is freed.
     */
    public void onEventAsync(final ActivityRequest request) {
        final Provider provider = this.provider;
        if (provider != null) provider.execute(request);
        Billing.deliver(new RequestWrapper(request));
    }

    public void onEventMainThread(final Response response) {
        // A refresh is triggered only when all of these hold: a provider is set, the response
        // reports billing unavailable, the last result was successful, and the config reports
        // billing as available.
        if (provider != null && response.getStatus() == ResponseCode.BILLING_UNAVAILABLE) {
            final BillingResponse currentResult = lastResult;
            if (currentResult != null && currentResult.isSuccessful() && config.isAvailable()) {
                Billing.refreshState();
            }
        }
    }

    public void onEventMainThread(final RequestWrapper request) {
        // The wrapper must match the request in flight and any other throws, so the rule of one
        // request at a time is checked here.
        if (!request.getRequest().equals(pendingRequest)) throw new IllegalStateException();
        pendingRequest = null;
    }

    public void onEventMainThread(final BillingResponse result) {
        lastResult = result;
        // A failed result is stored as well. getCurrentResult is then non-null, but enqueueRequest
        // answers NO_BILLING_PROVIDER, and the provider keeps the value from any earlier success.
        if (result.isSuccessful()) {
            provider = result.getProvider();
        }
    }
}
