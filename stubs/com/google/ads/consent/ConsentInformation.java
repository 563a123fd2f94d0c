// Stand-in for the Google Mobile Ads Consent SDK's ConsentInformation.
package com.google.ads.consent;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no consent server to ask, so an update request fails, the user's location stays unknown
 * and no ad providers are listed.
 */
public class ConsentInformation {
    private static ConsentInformation instance;
    private volatile ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onFailedToUpdateConsentInfo("No consent server");
    }

    /**
     * Always true: with no consent server the location is unknown.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public List<AdProvider> getAdProviders() {
        return new ArrayList<>();
    }
}
