// Stand-in for the AppLovin AdMob mediation adapter.
package com.applovin.mediation;

/**
 * Only the class is used, as the key of an ad request's network extras.
 */
public class ApplovinAdapter {
}
