// Stand-in for the AppLovin AdMob mediation adapter: only the class is used, as the key of an ad
// request's network extras.
package com.applovin.mediation;

public class ApplovinAdapter {
}
