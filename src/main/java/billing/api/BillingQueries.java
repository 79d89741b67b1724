/*
 * Ways to ask for SKU details: as a set or as varargs.
 */
package billing.api;

import java.util.Set;

/**
 * SKU detail queries.
 */
public interface BillingQueries {

    void queryInventorySkus(Set<String> skus);

    void queryInventory(String... skus);
}
