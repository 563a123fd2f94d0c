package app.adblock;

import android.util.Pair;

import java.util.Map;

import app.util5.RemoteConfig;
import app.prefs.FeatureFlags;

/**
 * The inline message shown in place of an ad that could not load. The remote config holds the
 * messages as title to HTML body; the first one is shown.
 */
public class AdBlockMessages {

    /**
     * The title and HTML body of the message, or null when the remote config has none.
     */
    public static Pair<String, String> getMessage() {
        Map<String, String> messages = RemoteConfig.getInstance().getAbiMap();
        synchronized (messages) {
            for (Map.Entry<String, String> entry : messages.entrySet()) {
                return new Pair<>(entry.getKey(), entry.getValue());
            }
        }
        return null;
    }

    /**
     * False once the user has turned the ad block prompts off.
     */
    public static boolean isEnabled() {
        return !FeatureFlags.getInstance().isAdblockPromptDisabled();
    }
}
