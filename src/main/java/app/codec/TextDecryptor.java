/*
 * Offers two decryption paths over the same cipher setup, which uses fixed strings plus
 * MyApplication.encodedKey4: decrypt calls the cipher's decrypt and decryptAlt calls its
 * decryptAlt.
 */
package app.codec;

import app.crypto.AesCipher;
import o.o.joey.MyApplication;

public class TextDecryptor {
    public static String decrypt(final String text) {
        final AesCipher modeCbc = AesCipher.getInstance("322328028sk$#^%", "ueuwkj@490$#^@W", MyApplication.encodedKey4);
        final String decrypted = modeCbc.decrypt(text);
        return decrypted;
    }

    public static String decryptAlt(final String text) {
        final AesCipher modeCbc = AesCipher.getInstance("322328028sk$#^%", "ueuwkj@490$#^@W", MyApplication.encodedKey4);
        final String decrypted = modeCbc.decryptAlt(text);
        return decrypted;
    }

}
