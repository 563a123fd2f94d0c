// Stand-in for Google Mobile Ads' AdLoader.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

/**
 * Native ad requests are never filled; each load reports no fill to the loader's listener on the
 * main thread.
 */
public class AdLoader {
    private final AdListener adListener;
    private int pending;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public synchronized boolean isLoading() {
        return pending > 0;
    }

    public void loadAd(AdRequest request) {
        synchronized (this) {
            pending++;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (AdLoader.this) {
                    pending--;
                }
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show", "com.google.android.gms.ads"));
                }
            }
        });
    }

    public static class Builder {
        private AdListener adListener;

        /**
         * Context and ad unit id are ignored.
         */
        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped, unlike the SDK's builder, which passes it each loaded native
         * ad; no ad loads here anyway.
         */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
