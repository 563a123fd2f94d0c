/*
 * Checks Play Billing purchase data against a Base64 signature using the RSA public key from
 * AdRegistrationContext. isSignatureValid rejects empty data, key or signature, decodes the X.509
 * key on each call, then verifies a SHA1withRSA signature over the data's bytes. An undecodable
 * signature, an invalid key spec, or a key or signature exception yields false. A missing
 * algorithm is rethrown as RuntimeException.
 */
package app.joey.Billing;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import config.AdRegistrationContext;

/**
 * Security-based Play Billing signature verifier.
 */
class SignatureVerifier {
    /**
     * Read once at class initialization; if it is empty, every check returns false.
     */
    private static final String licenseKey = AdRegistrationContext.getPublicKey();

    private static PublicKey decodePublicKey(String encodedPublicKey) throws IOException {
        try {
            // Flag 0 is Base64.DEFAULT, the same mode used for the signature.
            byte[] decodedKey = Base64.decode(encodedPublicKey, 0);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;

            throw new IOException(msg);
        }
    }

    private static Boolean verifySignature(PublicKey publicKey, String signedData, String signature) {

        Signature sig;
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // getBytes() uses the default charset, UTF-8 on Android, so the data must match the
            // signed bytes in that encoding.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        }
        return false;
    }

    public static boolean isSignatureValid(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(licenseKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = decodePublicKey(licenseKey);
            return verifySignature(key, signedData, signature);
        } catch (IOException e) {
            new StringBuilder().append("Error generating PublicKey from encoded key: ")
            .append(e.getMessage());
        }
        return false;
    }
}
