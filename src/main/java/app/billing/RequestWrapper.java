/*
 * Immutable wrapper around one ActivityRequest, set once in the constructor and returned unchanged
 * by its getter.
 */
package app.billing;

import app.billing.response.ActivityRequest;

public class RequestWrapper {
    private final ActivityRequest request;

    public RequestWrapper(ActivityRequest request) {
        this.request = request;
    }

    public ActivityRequest getRequest() {
        return request;
    }
}
