/*
 * Verifies a signed purchase string. The base64 key is decoded into an X.509 RSA public key, and
 * the data's UTF-8 bytes are fed to a SHA1withRSA verifier. The base64 signature is then checked
 * against those bytes. Every failure path returns false instead of throwing.
 */
package security;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's licence key (the base64 X.509 RSA public key).
 */
public class PurchaseVerifier {

    /**
     * @return true only when key, data and signature are present and the SHA1withRSA signature of
     * signedData verifies; an empty key therefore verifies nothing
     */
    public static boolean verifyPurchase(String base64Key, String signedData, String signature) {
        if (TextUtils.isEmpty(base64Key) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
