// Stand-in for Google Mobile Ads' MediationAdRequest.
package com.google.android.gms.ads.mediation;

/**
 * What a mediated ad request passes on to a custom event.
 */
public interface MediationAdRequest {
}
