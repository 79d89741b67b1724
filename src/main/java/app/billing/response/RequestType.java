/*
 * Tags each request and response with the operation it belongs to.
 */
package app.billing.response;

public enum RequestType {
    CONSUME,
    PURCHASE,
    SKU_DETAILS,
    INVENTORY,
}
