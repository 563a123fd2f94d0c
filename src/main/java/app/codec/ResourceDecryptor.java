/*
 * Decrypts encrypted string resources. The cipher's two key parts come from StringMaster resource
 * lookups and its third input is MyApplication.encodedKey5. Each public getter reads one resource
 * via AppUtils.getString2 and runs it through decrypt.
 */
package app.codec;

import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.Stringer.StringMaster;

import app.crypto.AesCipher;
import app.util5.AppUtils;

public class ResourceDecryptor {
    public static String decrypt(final String text) {
        // Both key parts are looked up again on every call, so each getter pays for two resource
        // reads plus the cipher setup.
        final AesCipher modeCbc = AesCipher.getInstance(getPrimaryKeyPart(), getSecondaryKeyPart(), MyApplication.encodedKey5);
        final String decrypted = modeCbc.decrypt(text);

        return decrypted;
    }

    private static String getPrimaryKeyPart() {
        return StringMaster.getString(R.string.valuable_msk);
    }

    private static String getSecondaryKeyPart() {
        return StringMaster.getString(R.string.valuable_mss);
    }

    public static String getAmaId() {
        return decrypt(AppUtils.getString2(R.string.amaid));
    }

    public static String getBepKey() {
        return decrypt(AppUtils.getString2(R.string.bepk));
    }

    public static String getBbaUiKey() {
        return decrypt(AppUtils.getString2(R.string.bbaui));
    }

    public static String getNcdpKey() {
        return decrypt(AppUtils.getString2(R.string.ncdp));
    }

    public static String getRapKey() {
        return decrypt(AppUtils.getString2(R.string.rap));
    }
}
