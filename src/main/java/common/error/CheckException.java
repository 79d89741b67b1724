package common.error;

/**
 * Thrown when a check fails, for example when billing is used before it is initialized.
 */
public class CheckException extends RuntimeException {

    public CheckException(boolean condition) {
        super("Check failed: condition was " + condition);
    }
}
