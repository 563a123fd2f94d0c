/*
 * Decides whether a native banner request may go ahead and, if so, inflates a layout and starts
 * loading the ad, with FbNativeBannerListener passing results to the mediation listener. Each
 * request passes three checks in order: AdGate, an activity filter, then a rate limit. Two static
 * fields are shared across instances: a weak reference to the last remembered activity, and the
 * uptime of the last shown ad, which is set only through setLastFBBannerAdShownUpTime. A refused
 * request or any thrown error reports failure code 0.
 */
package o.o.joey.customevent.fb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Keep;

import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.ref.WeakReference;

import o.o.joey.Activities.CommentActivity;
import o.o.joey.Activities.HomeActivity;
import o.o.joey.Activities.SubredditActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import app.ads4.AdGate;

import app.ads2.FbNativeBannerListener;

import app.util5.RemoteConfig;

@Keep
public class FbCustomEvent10 implements CustomEventBanner {

    /**
     * Weak, so the remembered activity can still be collected; it is compared by identity in
     * hasIgnoredThisActiviy.
     */
    private static WeakReference<Context> ignoredActivityReference;
    private NativeAdLayout mNativeBannerAdContainer;
    private boolean isAdViewAdded;//unused
    private NativeBannerAd mNativeBannerAd;

    /**
     * Held in SystemClock.uptimeMillis units; 0 means none shown yet, so the first rate check
     * measures from the uptime clock's start.
     */
    private static long lastFBBannerAdShownUpTime = 0;

    public static long getLastFBBannerAdShownUpTime() {
        return lastFBBannerAdShownUpTime;
    }

    /**
     * True only when the activity is the very instance held in ignoredActivityReference; a null
     * activity or an unset reference gives false.
     */
    private boolean hasIgnoredThisActiviy(Activity activity) {
        if (activity == null || ignoredActivityReference == null) {
            return false;
        }
        if (ignoredActivityReference != null && ignoredActivityReference.get() == activity) {
            return true;
        }
        return false;
    }

    private void setIgnoredActivity(Activity activity) {
        if (activity != null) {
            ignoredActivityReference = new WeakReference<Context>(activity);
        }
    }

    public static void setLastFBBannerAdShownUpTime(long lastFBBannerAdShownUpTime) {
        FbCustomEvent10.lastFBBannerAdShownUpTime = lastFBBannerAdShownUpTime;
    }

    /**
     * With the remote flag set, every activity passes. Otherwise only comment, subreddit and home
     * activities qualify, and a null current activity fails. The first request in an activity
     * instance is refused and that instance is remembered, so later requests in it pass. Example:
     * requests in A, A, B, A give false, true, false, false, because B replaces A as the
     * remembered activity. A HomeActivity is remembered before the check, so it passes every time.
     */
    private boolean shouldShowFBNativeBannerInCurrentActivity() {
        if (RemoteConfig.getInstance().isSsfbbaiaa()) {
            return true;
        }
        Activity activity = MyApplication.getCurrentActivity();
        if (!(activity instanceof CommentActivity) && !(activity instanceof SubredditActivity) && !(activity instanceof HomeActivity)) {
            return false;
        }
        if (activity instanceof HomeActivity) {
            if (!hasIgnoredThisActiviy(activity)) {
                //ignore the first navigation to home
                setIgnoredActivity(activity);
            }
        }
        if (hasIgnoredThisActiviy(activity)) {
            return true;
        } else {
            setIgnoredActivity(activity);
            return false;
        }
    }

    /**
     * A negative remote value always skips, and 0 allows any positive gap. Example: with 2 minutes
     * the limit is 120000 ms. If the last show was at uptime 500000 and now is 600000, the gap of
     * 100000 is not above 120000, so the request is skipped.
     */
    private boolean shouldSkipShowingFBAdDueToRateLimit() {
        long now = SystemClock.uptimeMillis();
        long mMinutesBetweenFbBannerShow = RemoteConfig.getInstance().getMgbfbaim();
        if (mMinutesBetweenFbBannerShow < 0) {
            return true;
        } else {
            long period = now - getLastFBBannerAdShownUpTime();
            if (period > mMinutesBetweenFbBannerShow * 60 * 1000) {
                //it is ok to show ad now
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mNativeBannerAd != null) {
            // unregisterView is called before the reference is dropped; onPause and onResume do
            // nothing for this ad.
            mNativeBannerAd.unregisterView();
            mNativeBannerAd = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener listener, String placementId,
                                AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        try {
            // Short-circuiting means the activity check, which updates the remembered activity,
            // runs only after AdGate allows. The rate limit runs only after both pass.
            if (AdGate.shouldShow(true) && shouldShowFBNativeBannerInCurrentActivity()
                    && !shouldSkipShowingFBAdDueToRateLimit()
            ) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated without a parent; the NativeAdLayout found inside is handed to the
                // listener together with the ad.
                View adUnit = inflater.inflate(R.layout.native_banner_ad_unit, null);
                mNativeBannerAdContainer = adUnit.findViewById(R.id.nativeadlayout);
                mNativeBannerAd = new NativeBannerAd(context, placementId);

                FbNativeBannerListener cAdListener = new FbNativeBannerListener(listener, mNativeBannerAdContainer, mNativeBannerAd);
                mNativeBannerAd.loadAd(
                        mNativeBannerAd.buildLoadAdConfig()
                                .withAdListener(cAdListener)
                                .build());
            } else {
                if (listener != null) {
                    //skip the loading for now
                    listener.onAdFailedToLoad(0);
                }
            }
        } catch (Throwable t) {
            if (listener != null) {
                listener.onAdFailedToLoad(0);
            }
        }
    }
}
