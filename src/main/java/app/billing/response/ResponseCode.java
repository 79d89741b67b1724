/*
 * Outcome codes for a Response; only SUCCESS and PENDING make Response.isSuccessful return true.
 */
package app.billing.response;

public enum ResponseCode {
    SUCCESS,
    PENDING,

    UNAUTHORISED,
    BUSY,
    USER_CANCELED,

    BILLING_UNAVAILABLE,
    NO_BILLING_PROVIDER,
    SERVICE_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    ITEM_ALREADY_OWNED,

    UNKNOWN_ERROR,
}
