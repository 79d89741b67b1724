/*
 * Immutable wrapper around one BillingRequest, set once in the constructor and returned unchanged.
 */
package app.billing;

import billing.model.BillingRequest;

public class RequestHolder {
    private final BillingRequest request;

    public RequestHolder(BillingRequest request) {
        this.request = request;
    }

    public BillingRequest getRequest() {
        return request;
    }
}
