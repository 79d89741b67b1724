/*
 * HashMap keyed by each purchase from the given Iterable, filled in the constructor; the Iterable
 * itself is also kept in the purchases field.
 */
package app.billing.response;

import java.util.HashMap;

import app.store.billing.core.model.Purchase;
import app.store.billing.verification.VerificationResult;

// every purchase starts without a verification result
class PurchaseMap extends HashMap<Purchase, VerificationResult> {

    final Iterable purchases;

    PurchaseMap(Iterable<Purchase> purchases) {
        super();
        this.purchases = purchases;
        for (Purchase purchase : purchases) {
            put(purchase, null);
        }
    }
}
