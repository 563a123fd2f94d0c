/*
 * Keeps one lazily created instance that opens the app's key store and creates or loads the key
 * under the alias "key". Whether that is an asymmetric pair or a symmetric key depends on the same
 * API-level test that encrypt and decrypt use. Both methods return null for null input and an
 * empty string when the key for the current branch is missing.
 */
package keystore;

import android.os.Build;

import java.security.KeyPair;

import javax.crypto.SecretKey;

import o.o.joey.MyApplication;
import o.o.joey.Stringer.StringMaster;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

/**
 * Encrypts and decrypts text with a stored key: a key pair below API 23,
 * a secret key from API 23 on.
 */
public class SecureStore {
    /**
     * Built on the first getInstance call and reused afterwards, so the store is opened once per
     * process.
     */
    private static SecureStore instance = null;

    KeyPair keyPair;
    SecretKey secretKey;

    private SecureStore() {
        try {
            Store ks = new Store(MyApplication.getInstance(), "store-name", getStorePassword());
            // A missing alias means no key exists yet, so one is generated; otherwise the stored
            // key is reused, so earlier ciphertext can still be decrypted.
            if (!ks.hasKey("key")) {
                if (isPreMarshmallow()) {
                    keyPair = ks.generateAsymmetricKey("key", getKeyPassword());
                } else {
                    secretKey = ks.generateSymmetricKey("key", getKeyPassword());
                }
            } else {
                if (isPreMarshmallow()) {
                    keyPair = ks.getAsymmetricKey("key", getKeyPassword());
                } else {
                    secretKey = ks.getSymmetricKey("key", getKeyPassword());
                }
            }
        } catch (Exception e) {
            MyApplication.getInstance().setAdFree(true);
        }
        // The constructor fills at most one of the two fields, and fills neither when the store
        // threw.
        boolean iskeyPairEmpty = keyPair == null;
        boolean isSecretKeyEmpty = secretKey == null;
        if (iskeyPairEmpty && isSecretKeyEmpty) {
            // No key could be created or loaded
            MyApplication.getInstance().setAdFree(true);
        }
    }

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

    private static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public String encrypt(String usertext) {
        if (usertext == null) {
            return null;
        } else if (isPreMarshmallow()) {
            // A missing key gives an empty string instead of an exception.
            if (keyPair == null) {
                return "";
            }
            return new Crypto(Options.TRANSFORMATION_ASYMMETRIC, Options.ENCRYPTION_BLOCK_SIZE, Options.DECRYPTION_BLOCK_SIZE).encrypt(usertext, keyPair);
        } else {
            if (secretKey == null) {
                return "";
            }
            return new Crypto(Options.TRANSFORMATION_SYMMETRIC).encrypt(usertext, secretKey);
        }
    }

    /**
     * Mirrors encrypt branch for branch, so text must be decrypted on the same API side and with
     * the same stored key it was encrypted with.
     */
    public String decrypt(String usertext) {
        if (usertext == null) {
            return null;
        } else if (isPreMarshmallow()) {
            if (keyPair == null) {
                return "";
            }
            return new Crypto(Options.TRANSFORMATION_ASYMMETRIC, Options.ENCRYPTION_BLOCK_SIZE, Options.DECRYPTION_BLOCK_SIZE).decrypt(usertext, keyPair);
        } else {
            if (secretKey == null) {
                return "";
            }
            return new Crypto(Options.TRANSFORMATION_SYMMETRIC).decrypt(usertext, secretKey);
        }
    }
}
