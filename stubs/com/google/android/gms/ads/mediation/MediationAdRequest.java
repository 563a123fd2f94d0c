// Stand-in for Google Mobile Ads' MediationAdRequest: what a mediated ad request passes on to a
// custom event.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
