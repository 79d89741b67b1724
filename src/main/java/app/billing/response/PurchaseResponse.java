/*
 * Purchase result with an optional Purchase and its VerificationResult. The shorter constructors
 * chain to the four-argument one with nulls, and both fields are written to JSON, as
 * JSONObject.NULL when absent.
 */
package app.billing.response;

import app.store.billing.core.model.Purchase;
import app.store.billing.verification.VerificationResult;
import app.store.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseResponse extends Response {

    private final Purchase purchase;
    private final VerificationResult verificationResult;

    public PurchaseResponse(ResponseCode status, String providerInfo) {
        this(status, providerInfo, null);
    }

    public PurchaseResponse(ResponseCode status, String providerInfo, Purchase purchase) {
        this(status, providerInfo, purchase, null);
    }

    public PurchaseResponse(ResponseCode status, String providerInfo, Purchase purchase, VerificationResult verificationResult) {
        super(RequestType.PURCHASE, status, providerInfo);
        this.purchase = purchase;
        this.verificationResult = verificationResult;
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            json.put("purchase", purchase == null ? JSONObject.NULL : purchase.toJson());
            json.put("verification_result", verificationResult == null ? JSONObject.NULL : verificationResult);
        } catch (JSONException e) {
            Logger.error("", e);
        }
        return json;
    }

    @Override
    public boolean isSuccessful() {
        // Success needs both a successful status and a SUCCESS verification: PENDING with a null
        // result gives false, so responses from the two- and three-argument constructors never
        // count as successful.
        return super.isSuccessful() && verificationResult == VerificationResult.SUCCESS;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public VerificationResult getVerificationResult() {
        return verificationResult;
    }
}
