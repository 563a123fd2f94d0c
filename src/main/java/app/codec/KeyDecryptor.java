/*
 * Decrypts a string with an AesCipher built from two fixed local strings and
 * MyApplication.encodedKey1, and returns the cipher's result.
 */
package app.codec;

import app.crypto.AesCipher;
import o.o.joey.MyApplication;

public class KeyDecryptor {
    public static String decrypt(final String text) {
        final String sk = "902342a@";
        final String lsk = "(elwl2344";

        final AesCipher modeCbc = AesCipher.getInstance(sk, lsk, MyApplication.encodedKey1);
        final String decrypted = modeCbc.decrypt(text);

        return decrypted;
    }
}
