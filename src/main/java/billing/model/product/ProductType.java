/*
 * Kinds of product a SKU can be registered as in ProductRegistry.
 */
package billing.model.product;

public enum ProductType {
    ENTITLEMENT,
}
