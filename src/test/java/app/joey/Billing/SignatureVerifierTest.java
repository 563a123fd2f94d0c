/*
 * Signs a purchase string with a freshly generated RSA key and checks that SignatureVerifier
 * refuses it, and that it also refuses an empty signature.
 */
package app.joey.Billing;

import static org.junit.Assert.assertFalse;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    @Test
    public void purchaseSignedWithAnyOtherKeyIsRefused() throws Exception {
        String purchase = "{\"orderId\":\"1\",\"productId\":\"remove_ads\",\"purchaseState\":0}";
        // The key pair is generated on each run, so it is unrelated to whatever key the verifier
        // checks against. The signature is well-formed but must still fail.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(pair.getPrivate());
        sig.update(purchase.getBytes());
        String signature = Base64.encodeToString(sig.sign(), Base64.NO_WRAP);

        assertFalse(SignatureVerifier.isSignatureValid(purchase, signature));
        assertFalse(SignatureVerifier.isSignatureValid(purchase, ""));
    }
}
