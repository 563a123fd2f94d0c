/*
 * Forwards AppLovin banner ad-view events to a mediation CustomEventBannerListener, turning
 * clicks, full-screen open and close, and leaving the app into the matching listener calls. Each
 * callback that forwards anything returns early when the listener is null. Load failures and
 * display failures are posted to the main thread through UiHelper.runOnMainThread and reported as
 * integer codes. Any Throwable the listener throws there is swallowed.
 */
package app.ads;

import com.PinkiePie;
import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import app.util5.UiHelper;

public class AppLovinBannerListener implements AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdLoadListener, AppLovinAdViewEventListener
{
    CustomEventBannerListener listener;
    AppLovinAdView adView;


    public AppLovinBannerListener(CustomEventBannerListener listener, AppLovinAdView adView) {
        this.listener = listener;
        this.adView = adView;
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if(listener == null) return;
        listener.onAdClicked();
    }

    @Override
    public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
        if(listener == null) return;
        listener.onAdClosed();
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {

    }

    @Override
    public void adFailedToDisplay(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView, AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode) {
        if(listener == null) return;
        // Only failures from the ad view given to the constructor are reported; events from any
        // other view are dropped.
        if(appLovinAdView != adView) return;
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A display failure always reports code 0, whatever AppLovin error code came
                    // with it.
                    listener.onAdFailedToLoad(0);
                }
                catch (Throwable e){}
            }
        });
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {

    }

    @Override
    public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
        if(listener == null) return;
        listener.onAdLeftApplication();
    }

    @Override
    public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView) {
        if(listener == null) return;
        // Opening full screen reports a click before the open, so the mediation listener sees both
        // events in that order.
        listener.onAdClicked();
        listener.onAdOpened();
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        if(listener == null ) return;
        // Nothing is scheduled when no ad view was supplied, even if a listener exists.
        if(adView == null) return;

        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PinkiePie.DianePie();
            }
        });

    }

    @Override
    public void failedToReceiveAd(final int errorCode) {
        if(listener == null) return;
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // AppLovin codes map to listener codes. For example, 204 reports 3, -8 or -800
                    // report 1, and -1001 or -1009 report 2. Every other code, listed or not (such
                    // as -5), falls to the default and reports 0.
                    switch (errorCode) {
                        case 204:
                            listener.onAdFailedToLoad(3);
                            break;
                        case -800:
                        case -8:
                            listener.onAdFailedToLoad(1);
                            break;
                        case -1009:
                        case -1001:
                            listener.onAdFailedToLoad(2);
                            break;
                        case -900:
                        case -22:
                        case -1:
                        case -7:
                        case -6:
                        default:
                            listener.onAdFailedToLoad(0);
                    }

                }
                catch (Throwable e){

                }

            }
        });
    }
}
