package keystore;

import android.os.Build;

import java.security.KeyPair;

import javax.crypto.SecretKey;

import o.o.joey.MyApplication;
import o.o.joey.Stringer.StringMaster;

import o5.a_2;
import o5.d_2;
import o5.m_2;

/**
 * Encrypts and decrypts text with a stored key: a key pair below API 23,
 * a secret key from API 23 on.
 */
public class SecureStore {
    private static SecureStore instance = null;

    KeyPair keyPair;
    SecretKey secretKey;

    /**
     * Only one of the two key fields is filled, chosen by API level. That field is the one encrypt
     * and decrypt read later.
     */
    private SecureStore() {
        try {
            m_2 ks = new m_2(MyApplication.getInstance(), "store-name", getStorePassword());
            if (!ks.v("key")) {
                if (isPreMarshmallow()) {
                    keyPair = ks.j("key", getKeyPassword());
                } else {
                    secretKey = ks.n("key", getKeyPassword());
                }
            } else {
                if (isPreMarshmallow()) {
                    keyPair = ks.p("key", getKeyPassword());
                } else {
                    secretKey = ks.s("key", getKeyPassword());
                }
            }
        } catch (Exception e) {
            // Any failure while opening the store or getting the key sets the app ad-free, the
            // same as the check below.
            MyApplication.getInstance().setAdFree(true);
        }
        // This also catches the case where no exception was thrown but nothing came back.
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

    /**
     * Key pairs are used below API 23 and a secret key from API 23 on. Every method here uses this
     * same check, so the stored key and the cipher always match.
     */
    private static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Null input gives null. A missing key gives an empty string, so callers cannot tell this
     * apart from an empty result.
     */
    public String encrypt(String usertext) {
        if (usertext == null) {
            return null;
        } else if (isPreMarshmallow()) {
            if (keyPair == null) {
                return "";
            }
            return new a_2(d_2.a, d_2.c, d_2.d).f(usertext, keyPair);
        } else {
            if (secretKey == null) {
                return "";
            }
            return new a_2(d_2.b).g(usertext, secretKey);
        }
    }

    /**
     * This mirrors encrypt: null gives null, and a missing key gives an empty string.
     */
    public String decrypt(String usertext) {
        if (usertext == null) {
            return null;
        } else if (isPreMarshmallow()) {
            if (keyPair == null) {
                return "";
            }
            return new a_2(d_2.a, d_2.c, d_2.d).i(usertext, keyPair);
        } else {
            if (secretKey == null) {
                return "";
            }
            return new a_2(d_2.b).j(usertext, secretKey);
        }
    }
}
