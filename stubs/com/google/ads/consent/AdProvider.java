// Stand-in for the Google Mobile Ads Consent SDK's AdProvider.
package com.google.ads.consent;

/**
 * An ad technology provider and its privacy policy.
 */
public class AdProvider {
    private final String name;
    private final String privacyPolicyUrlString;

    public AdProvider(String name, String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}
