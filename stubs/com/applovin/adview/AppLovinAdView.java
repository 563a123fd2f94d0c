// Stand-in for the AppLovin SDK's AppLovinAdView.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/**
 * A banner that is never filled; each load reports no fill (error 204) to its load listener on the
 * main thread.
 */
public class AppLovinAdView extends FrameLayout {
    private static final int NO_FILL = 204;

    /**
     * Except the load listener, these are only stored and cleared, never called, as no ad is
     * shown; the SDK's view calls them when its ad is displayed, clicked or opened.
     */
    private AppLovinAdClickListener adClickListener;
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdViewEventListener adViewEventListener;
    private AppLovinAdDisplayListener adDisplayListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Context context) {
        super(context);
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        adClickListener = listener;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        adLoadListener = listener;
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
        adViewEventListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        adDisplayListener = listener;
    }

    public void loadNextAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppLovinAdLoadListener listener = adLoadListener;
                if (listener != null) {
                    listener.failedToReceiveAd(NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adClickListener = null;
        adLoadListener = null;
        adViewEventListener = null;
        adDisplayListener = null;
    }
}
