/*
 * Turns encrypted string resources into plain keys. Each getter reads one resource through
 * AppUtils.getString2 and passes it to decrypt, which builds an AesCipher from two fixed strings
 * and MyApplication.encodedKey2 and returns the cipher's output. A separate helper builds a
 * YouTube Data API videos address around a given key.
 */
package app.codec;

import o.o.joey.MyApplication;
import o.o.joey.R;

import app.crypto.AesCipher;
import app.util5.AppUtils;

public class ApiKeyDecryptor {
    public static String decrypt(final String text) {
        // AesCipher.getInstance is called on every decrypt call, so each getter repeats this
        // setup.
        final AesCipher modeCbc = AesCipher.getInstance("qq=23", "qq#4k", MyApplication.encodedKey2);
        final String decrypted = modeCbc.decrypt(text);

        return decrypted;
    }

    public static String getGfuKey() {
        return decrypt(AppUtils.getString2(R.string.gfu));
    }

    public static String getGfycsKey() {
        return decrypt(AppUtils.getString2(R.string.gfycs));
    }

    public static String getNoeuKey() {
        return decrypt(AppUtils.getString2(R.string.noeu));
    }

    public static String getReddidKey() {
        return decrypt(AppUtils.getString2(R.string.reddid_8));
    }

    public static String getRedditKey() {
        return decrypt(AppUtils.getString2(R.string.reddit_d));
    }

    public static String getTwtKey() {
        return decrypt(AppUtils.getString2(R.string.twt_s));
    }

    public static String getVeKey() {
        return decrypt(AppUtils.getString2(R.string.ve));
    }

    public static String getXeKey() {
        return decrypt(AppUtils.getString2(R.string.xe));
    }

    public static String getYeKey() {
        return decrypt(AppUtils.getString2(R.string.ye));
    }

    /**
     * The YouTube Data API address for the durations of videos, with the given API key filled in
     * and "%s" left for the comma-separated video ids.
     */
    public static String getYoutubeVideosUrlFormat(String apiKey) {
        // Percent signs in the key are doubled so that a later String.format call on this pattern
        // keeps them literal. For key "a%b" the pattern holds "a%%b", which formats back to "a%b"
        // while "%s" takes the ids.
        return "https://www.googleapis.com/youtube/v3/videos?part=contentDetails&key="
                + apiKey.replace("%", "%%") + "&id=%s";
    }
}
