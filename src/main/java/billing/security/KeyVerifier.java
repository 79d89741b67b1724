package billing.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import app.store.billing.core.model.Purchase;
import app.store.billing.verification.VerificationResult;

/**
 * Checks a purchase's signature (SHA1withRSA over the purchase data) against the app's base64
 * X.509 RSA public key. A key or signature that does not decode fails the purchase.
 */
public class KeyVerifier {

    private final String publicKey;

    public KeyVerifier(String publicKey) {
        this.publicKey = publicKey;
    }

    public VerificationResult verify(Purchase purchase) {
        try {
            final byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
            final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            final Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
            final boolean verified = signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
            return verified ? VerificationResult.SUCCESS : VerificationResult.FAILED;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return VerificationResult.FAILED;
        }
    }
}
