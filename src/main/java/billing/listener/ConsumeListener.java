/*
 * Called with the response to a consume request.
 */
package billing.listener;

import app.billing.response.ConsumeResponse;

public interface ConsumeListener {

    void onConsume(ConsumeResponse consumeResponse);
}
