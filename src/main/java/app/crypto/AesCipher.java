/*
 * Encrypts and decrypts strings with AES in CBC mode, using UTF-8 inside and Base64 text outside.
 * The key and IV are fixed once in the constructor, and getInstance and create build an instance
 * in the same way. Any failure inside encrypt or decrypt is caught and returned as null.
 */
package app.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC over Base64 text. The key is the SHA-256 of the key bytes, the password and the salt;
 * the IV is the first half of the SHA-256 of the salt. A value that does not decrypt gives null.
 */
public class AesCipher {
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    private AesCipher(String password, String salt, byte[] keyBytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(keyBytes);
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            // The digest takes keyBytes, then the password, then the salt, and changing that order
            // changes the key; copying 16 of the 32 digest bytes gives a 128-bit AES key.
            key = new SecretKeySpec(Arrays.copyOf(digest.digest(salt.getBytes(StandardCharsets.UTF_8)), 16), "AES");
            iv = new IvParameterSpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(salt.getBytes(StandardCharsets.UTF_8)), 16));
        } catch (Exception e) {
            // A null password, salt or keyBytes throws inside the try and surfaces as
            // IllegalStateException, so construction fails instead of producing an instance.
            throw new IllegalStateException(e);
        }
    }

    public static AesCipher getInstance(String password, String salt, byte[] keyBytes) {
        return new AesCipher(password, salt, keyBytes);
    }

    public static AesCipher create(String password, String salt, byte[] keyBytes) {
        return new AesCipher(password, salt, keyBytes);
    }

    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // NO_WRAP keeps the output on a single line, and decrypt reads it back with DEFAULT.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public String decrypt(String text) {
        return decrypt(text, Base64.DEFAULT);
    }

    /**
     * Reads URL-safe Base64.
     */
    public String decryptAlt(String text) {
        return decrypt(text, Base64.URL_SAFE);
    }

    private String decrypt(String text, int flags) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // Invalid Base64, or bytes that do not unpad under this key, throw and so give null;
            // DEFAULT reads '+' and '/', which is why URL-safe text needs decryptAlt.
            return new String(cipher.doFinal(Base64.decode(text, flags)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
