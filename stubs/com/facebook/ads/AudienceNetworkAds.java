// Stand-in for the Audience Network SDK's AudienceNetworkAds.
package com.facebook.ads;

import android.content.Context;

/**
 * Starts the SDK; no Audience Network server is reached, so there is nothing to set up.
 */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
