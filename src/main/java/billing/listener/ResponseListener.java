package billing.listener;

import app.billing.response.ActivityRequest;
import app.billing.response.Response;

/**
 * Sees every request as it starts and every response before its type-specific listeners.
 */
public interface ResponseListener {

    void onRequest(ActivityRequest request);

    void onResponse(Response response);
}
