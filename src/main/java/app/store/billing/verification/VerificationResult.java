package app.store.billing.verification;

/**
 * Outcome of checking a purchase signature.
 */
public enum VerificationResult {
    SUCCESS,
    FAILED,
}
