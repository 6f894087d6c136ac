/*
 * Signs a purchase JSON with a freshly generated RSA key and checks that
 * PurchaseVerifier.verifyPurchase accepts only that exact data and signature under the matching
 * Base64 public key. Robolectric supplies android.util.Base64 for the encoding.
 */
package security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PurchaseVerifierTest {

    @Test
    public void onlyAPurchaseSignedWithTheKeyVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The public key's X.509 encoding in Base64, without line breaks, is the form of key the
        // verifier is given.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"subscription_monthly\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(PurchaseVerifier.verifyPurchase(key, data, signature));
        // The only '0' in the data is the purchaseState value, so this changes that one byte (0
        // becomes 1), and the same signature must now fail.
        assertFalse(PurchaseVerifier.verifyPurchase(key, data.replace('0', '1'), signature));
        // A well-formed Base64 value that is not a signature of this data.
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, "bm90IGEgc2lnbmF0dXJl"));
        // With no key, the call returns false instead of accepting the purchase.
        assertFalse(PurchaseVerifier.verifyPurchase("", data, signature));
    }
}
