package config;

import java.util.Collections;
import java.util.List;

/**
 * The registration values of the app's billing and ad accounts. This build carries none of them:
 * the public key is empty, so every purchase signature check fails; the product lists are empty,
 * so no purchase matches; the ad unit is empty, so no ad is requested for it.
 */
public class AdRegistrationContext {

    public static String getPublicKey() {
        return "";
    }

    public static List<String> getSubscriptionSkus() {
        return Collections.emptyList();
    }

    public static List<String> getInAppSkus() {
        return Collections.emptyList();
    }

    public static String getAdUnitId() {
        return "";
    }
}
