// Stand-in for the AppLovin SDK's AppLovinAdDisplayListener.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {

    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
