// Stand-in for the AppLovin SDK's AppLovinAd: one loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
