// Stand-in for the Google Mobile Ads AdMob adapter: only the class is used, as the key of an ad
// request's network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
