/*
 * Encrypts and decrypts strings with one key held in a Scytale key store, created on the first
 * call to getInstance. The constructor opens the store with a password from StringMaster, then
 * loads the entry named "key" or generates it. Below API level 23 that entry is an asymmetric
 * pair; from 23 up it is a symmetric key. encrypt and decrypt repeat the same API check on each
 * call and pair the matching key with the matching Crypto transformation. If no key is obtained,
 * the application is marked ad-free and both methods return an empty string for non-null input.
 */
package app.crypto;

import android.os.Build;

import java.security.KeyPair;

import javax.crypto.SecretKey;

import o.o.joey.MyApplication;
import o.o.joey.Stringer.StringMaster;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

public class SecureStore {
    SecretKey secretKey;
    KeyPair keyPair;
    private static SecureStore instance = null;

    private SecureStore() {
        try {
            Store keyStoreHelper = new Store(MyApplication.getInstance(), "store-name", getStorePassword());
            // Legacy devices use a key pair, newer ones a secret key
            if (!keyStoreHelper.hasKey("key")) {
                if (isLegacyDevice()) {
                    secretKey = null;
                    keyPair = keyStoreHelper.generateAsymmetricKey("key", getKeyPassword());
                } else {
                    keyPair = null;
                    secretKey = keyStoreHelper.generateSymmetricKey("key", getKeyPassword());
                }
            } else {
                if (isLegacyDevice()) {
                    secretKey = null;
                    keyPair = keyStoreHelper.getAsymmetricKey("key", getKeyPassword());
                } else {
                    keyPair = null;
                    secretKey = keyStoreHelper.getSymmetricKey("key", getKeyPassword());
                }
            }
        } catch (Exception e) {
            MyApplication.getInstance().setAdFree(true);
        }
        // Covers store calls that return null without throwing, so the ad-free flag is set
        // whenever neither key field holds a key.
        if (keyPair == null && secretKey == null)
            MyApplication.getInstance().setAdFree(true);
    }

    /**
     * Lazily creates the instance on the first call and returns the same object afterwards, so key
     * setup runs only once.
     */
    public static SecureStore getInstance() {
        if (instance == null) {
            instance = new SecureStore();
        }
        return instance;
    }

    private char[] getKeyPassword() {
        return StringMaster.getKP().toCharArray();
    }

    private char[] getStorePassword() {
        return StringMaster.getSP().toCharArray();
    }

    /**
     * The same API level 23 check picks the key type at creation and the cipher on every call, so
     * each key is only used with the transformation it was made for.
     */
    private static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < 23;
    }

    public String encrypt(String textToEncrypt) {
        if (textToEncrypt == null)
            return null;
        if (isLegacyDevice()) {
            // With no key, an empty string is returned instead of null; only null input yields
            // null.
            if (keyPair == null)
                return "";
            return new Crypto(Options.TRANSFORMATION_ASYMMETRIC, Options.ENCRYPTION_BLOCK_SIZE, Options.DECRYPTION_BLOCK_SIZE)
                    .encrypt(textToEncrypt, keyPair);
        }
        if (secretKey == null)
            return "";
        return new Crypto(Options.TRANSFORMATION_SYMMETRIC)
                .encrypt(textToEncrypt, secretKey);
    }

    public String decrypt(String textToDecrypt) {
        if (textToDecrypt == null)
            return null;
        if (isLegacyDevice()) {
            if (keyPair == null)
                return "";
            return new Crypto(Options.TRANSFORMATION_ASYMMETRIC, Options.ENCRYPTION_BLOCK_SIZE, Options.DECRYPTION_BLOCK_SIZE).decrypt(textToDecrypt, keyPair);
        }
        if (secretKey == null)
            return "";
        return new Crypto(Options.TRANSFORMATION_SYMMETRIC)
                .decrypt(textToDecrypt, secretKey);
    }
}
