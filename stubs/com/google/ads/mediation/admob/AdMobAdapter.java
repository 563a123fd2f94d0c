// Stand-in for the Google Mobile Ads AdMob adapter.
package com.google.ads.mediation.admob;

/**
 * Only the class is used, as the key of an ad request's network extras.
 */
public class AdMobAdapter {
}
