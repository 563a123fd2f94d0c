/*
 * Encrypts and decrypts single preference strings with AES. The cipher is built from the
 * lowercased first argument, the hex of that string's hashCode, and an app-wide key.
 */
package app.accounts;

import app.crypto.AesCipher;
import o.o.joey.MyApplication;

public class PrefCipher {

    public static String decryptValue(String encryptedValue, String hash) {
        // Because the first argument is lowercased, strings that differ only in case build the
        // same cipher.
        return AesCipher.create(encryptedValue.toLowerCase(), Integer.toHexString(encryptedValue.toLowerCase().hashCode()), MyApplication.encodedKey6).decrypt(hash);
    }

    public static String encryptValue(String value, String hash) {
        return AesCipher.create(value.toLowerCase(), Integer.toHexString(value.toLowerCase().hashCode()), MyApplication.encodedKey6).encrypt(hash);
    }

}
