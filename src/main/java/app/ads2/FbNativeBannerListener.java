/*
 * Bridges Facebook native banner ad events to an AdMob custom-event banner listener, so the ad can
 * be served through AdMob mediation. When the matching ad loads, work is posted to the main
 * thread. There it unregisters earlier views, adds an ad-choices icon and sizes the content and
 * icon to the current activity's ad size. It then fills the text and button views and registers
 * the clickable ones. Errors become AdMob error codes, clicks are forwarded directly, and both a
 * load and a no-fill store the current uptime through FbCustomEvent10.
 */
package app.ads2;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads4.AdGate;

import com.PinkiePie;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.customevent.fb.FbCustomEvent10;

import theme.ThemeCache;

import app.util5.DisplayUtils;
import app.core.DialogUtils;

/**
 * Implements a NativeAdListener for Facebook Native Banner ads.
 */
public class FbNativeBannerListener implements NativeAdListener {

    /**
     * The ad whose load this listener accepts, and the ad whose views are unregistered and
     * re-registered on each refresh.
     */
    private final NativeBannerAd nativeBannerAd;
    /**
     * AdMob side of the bridge; when null, the error, load and click callbacks return without
     * doing anything.
     */
    private final CustomEventBannerListener listener;
    /**
     * Inflated layout in which every ad view is looked up by id; on load, its parent's layout
     * params are replaced.
     */
    private final NativeAdLayout adLayout;

    public FbNativeBannerListener(CustomEventBannerListener listener, NativeAdLayout adLayout,
            NativeBannerAd nativeBannerAd) {
        this.listener = listener;
        this.adLayout = adLayout;
        this.nativeBannerAd = nativeBannerAd;
    }

    @Override
    public void onMediaDownloaded(Ad ad) {

    }

    /**
     * The AdMob code is computed inside the posted runnable, so a no-fill timestamp is recorded
     * only when that runnable runs.
     */
    @Override
    public void onError(Ad ad, AdError error) {
        if (listener != null) {
            DialogUtils.runOnMain(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(toErrorCode(error));
                }
            });
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (listener == null) {
            return;
        }

        // Only handle the ad this listener was created for
        if (nativeBannerAd == null || nativeBannerAd != ad) {
            return;
        }
        // Views are rebound before the parent is sized to the full screen width with wrapped
        // height. adLayout must already have a parent here, or the cast-and-call fails.
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                refreshAd();
                ((View) adLayout.getParent()).setLayoutParams(new ViewGroup.LayoutParams(
                        DisplayUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                PinkiePie.DianePie();
                // Stores the uptime of this successful display, which is the same call a no-fill
                // makes in toErrorCode.
                FbCustomEvent10.setLastFBBannerAdShownUpTime(SystemClock.uptimeMillis());
            }
        });

    }

    @Override
    public void onAdClicked(Ad ad) {
        if (listener == null) {
            return;
        }
        // Forwarded on the calling thread, unlike errors and loads, which are posted.
        listener.onAdClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    /**
     * Add ad choices to the layout
     */
    private void addAdChoices() {
        // The icon color comes from the theme of adLayout, and the last argument sets the icon
        // size.
        AdOptionsView adOptionsView = new AdOptionsView(
                adLayout.getContext(),
                nativeBannerAd,
                adLayout,
                AdOptionsView.Orientation.HORIZONTAL,
                12);
        adOptionsView.setIconColor(ThemeCache.getThemeForView(adLayout).getTintColor());
        ViewGroup adChoicesContainer = (FrameLayout) adLayout.findViewById(
                R.id.ad_choices_container);
        // Emptying the container first keeps repeated refreshes from stacking several ad-choices
        // icons.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView);
    }

    /**
     * Refreshes ad for display.
     */
    private void refreshAd() {
        // Releases the previous registration before rebinding; the steps then run in order: ad
        // choices, resize, bind.
        nativeBannerAd.unregisterView();

        addAdChoices();
        resizeAdViews();
        bindAdViews(nativeBannerAd, adLayout);
    }

    private void resizeAdViews() {
        // Resizing happens only when the current activity is a BaseActivity with a non-null
        // AdSize; otherwise the layout's own sizes stay.
        Activity currentActivity = MyApplication.getCurrentActivity();
        if (currentActivity instanceof BaseActivity) {
            AdSize adSize = ((BaseActivity) currentActivity).getAdSize();
            if (adSize != null) {
                // Example: a 50dp banner at density 2 gives 100px minus 4px, so 96px; the icon
                // becomes 96 by 96.
                int targetHeight = adSize.getHeightInPixels(currentActivity) - DisplayUtils.dpToPx(2);
                ViewGroup contentLayout = adLayout.findViewById(R.id.navtive_ad_content_container);
                ViewGroup.LayoutParams contentLayoutParams = contentLayout.getLayoutParams();
                contentLayoutParams.height = targetHeight;
                contentLayout.setLayoutParams(contentLayoutParams);

                MediaView iconView = (MediaView) adLayout.findViewById(R.id.native_icon_view);
                ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                layoutParams.height = targetHeight;
                layoutParams.width = targetHeight;
                iconView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Binds views.
     */
    private void bindAdViews(NativeBannerAd ad, View adView) {
        TextView headlineView = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView bodyView = (TextView) adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabelView = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
        MediaView iconView = (MediaView) adView.findViewById(R.id.native_icon_view);
        Button callToActionButton = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        callToActionButton.setText(ad.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the row does not shift when
        // there is no call to action.
        callToActionButton.setVisibility(
                ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        headlineView.setText(ad.getAdvertiserName());
        bodyView.setText(ad.getAdSocialContext());
        sponsoredLabelView.setText("Ad");

        // The minimum sizes let auto-resizing titles shrink to 10sp and social-context text to 9sp
        // before they stop shrinking.
        if (headlineView instanceof AutoResizeTextView) {
            ((AutoResizeTextView) headlineView).setMinTextSize(DisplayUtils.spToPx(10));
        }
        if (bodyView instanceof AutoResizeTextView) {
            ((AutoResizeTextView) bodyView).setMinTextSize(DisplayUtils.spToPx(9));
        }

        // Views are registered for interaction only when AdGate.shouldShowInterstitial() is false;
        // otherwise they are filled but not made clickable for the ad. The body and sponsored
        // label are never registered.
        if (!AdGate.shouldShowInterstitial()) {
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(callToActionButton);
            clickableViews.add(iconView);
            clickableViews.add(headlineView);

            ad.registerViewForInteraction(adLayout, iconView, clickableViews);
        }
    }

    /**
     * Converts a FAN ad error to an AdMob ad error.
     */
    private int toErrorCode(AdError error) {
        // A missing error is reported as an internal error.
        if (error == null) {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }

        int adRequestError;
        // Mapping: too-frequent loads become invalid request, network and server errors both
        // become network error, no fill also stores the uptime, and any other code becomes
        // internal error.
        switch (error.getErrorCode()) {
            case AdError.INTERNAL_ERROR_CODE:
                adRequestError = AdRequest.ERROR_CODE_INTERNAL_ERROR;
                break;
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                adRequestError = AdRequest.ERROR_CODE_INVALID_REQUEST;
                break;
            case AdError.NETWORK_ERROR_CODE:
            case AdError.SERVER_ERROR_CODE:
                adRequestError = AdRequest.ERROR_CODE_NETWORK_ERROR;
                break;
            case AdError.NO_FILL_ERROR_CODE:
                FbCustomEvent10.setLastFBBannerAdShownUpTime(SystemClock.uptimeMillis());
                adRequestError = AdRequest.ERROR_CODE_NO_FILL;
                break;
            default:
                adRequestError = AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
        return adRequestError;
    }
}
