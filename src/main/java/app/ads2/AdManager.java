/*
 * Keeps one shared record of the user's ad-consent state and applies it wherever ads are set up.
 * Consent comes from the Google consent SDK through requestConsent or updateConsent, which record
 * whether the request location is in the EEA or unknown and store the returned status;
 * updateConsentStatus then passes it to Amazon AdRegistration. createAdRequestBuilder reads the
 * same state to choose non-personalized AdMob extras and AppLovin consent. loadAdblockPlaceholder
 * waits for the ads SDK to be ready, updates the day-usage counters that gate the prompts, and
 * fills the on-screen placeholder with either an adblock message or remote-config messages.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amazon.device.ads.AdRegistration;
import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.lang.ref.WeakReference;
import java.util.List;

import app.ads.AdsSdkManager;
import app.adblock.PlaceholderMessages;
import app.ads3.AdNetworkRegistry;
import app.config.TemplateLoader;
import gdpr.GdprConsentFragment;
import app.util5.TimeUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.util5.ViewUtils;
import app.core.NetworkUtils;
import app.core.RemoteConfigManager;
import app.media2.ScreenOnKeeper;
import app.filter4.SubmissionFilter;
import app.prefs.FeatureFlags;
import settings.SettingsStore;
import theme.ThemeCache;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.AdPlaceHolderView;
import o.o.joey.MyApplication;
import o.o.joey.R;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class AdManager {

    /**
     * Weak so the manager never keeps a dismissed consent fragment alive; showConsentDialog checks
     * it to avoid stacking a second dialog.
     */
    WeakReference<GdprConsentFragment> consentDialogRef;

    private static AdManager INSTANCE = new AdManager();

    /**
     * Holds isRequestLocationInEeaOrUnknown from the last consent callback: null until the first
     * callback, true when consent rules apply, false when they do not.
     */
    private Boolean personalizedAdsConsent = null;

    /**
     * Written and read through synchronized accessors; volatile keeps direct reads current across
     * threads too.
     */
    private volatile ConsentStatus consentStatus = null;

    public static final int placeholderHeight = DisplayUtils.dpToPx(80);

    /**
     * Set by the ads-SDK ready listener registered in loadAdblockPlaceholder and exposed through
     * isReady.
     */
    private boolean ready = false;

    /**
     * Cache for getHashedAdId, filled on the first call that finds a non-blank raw id.
     */
    private String hashedAdId = null;

    private WeakReference<Submission> submissionRef;

    private AdManager() {
    }

    /**
     * Picks a start time and a window in order: stored consent time with a 20-day window, else
     * opt-out start with 7 days, else install time with 7 days plus remote extra days. Example:
     * with no stored times and 3 extra days, the window is 10 * 86400000 = 864000000 ms after
     * install.
     */
    public static boolean isConsentExpired() {
        long consentLastObtained = SettingsStore.getInstance().getConsentTime();
        long expiryTimeInMillis = 20 * 86400000L;
        if (consentLastObtained <= 0) {
            consentLastObtained = SettingsStore.getInstance().getOptOutStartTime();
            expiryTimeInMillis = 7 * 86400000L;

            if (consentLastObtained <= 0) {
                // With neither timestamp stored, a remote flag can turn expiry off completely.
                if (RemoteConfigManager.getInstance().isConsentExpiryDisabled()) {
                    return false;
                } else {
                    // no stored timestamps, count from the install time instead
                    consentLastObtained = DialogUtils.getInstallTime(MyApplication.getInstance());
                    expiryTimeInMillis = (int) (7 + RemoteConfigManager.getInstance().getConsentExpiryExtraDays()) * 86400000L;
                }
            }
        }
        return System.currentTimeMillis() - consentLastObtained > expiryTimeInMillis;
    }


    private void logDebug(Object o) {
        // debug logging disabled
    }

    /**
     * The opt-out start time is only written when the app is not already opted out and the stored
     * start is unset or in the future, so an existing start survives repeated calls. The last
     * opt-out time is updated on every call.
     */
    private static void applyAppLevelOptOut(boolean isOptOut) {
        long currentTime = System.currentTimeMillis();
        //dont overwrite timestamp
        if (!AdManager.isAppLevelOptOut() && (SettingsStore.getInstance().getOptOutStartTime() > currentTime || SettingsStore.getInstance().getOptOutStartTime() <= 0)) {
            SettingsStore.getInstance().setOptOutStartTime(currentTime);
        }
        appLevelOptOut = isOptOut;
        SettingsStore.getInstance().setOptOutTime(currentTime);
    }

    private static boolean appLevelOptOut = false;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static boolean isAppLevelOptOut() {
        return appLevelOptOut;
    }

    private void initFrom(Context context) {
        // no-op
    }

    /**
     * A null or UNKNOWN result never replaces a PERSONALIZED or NON_PERSONALIZED decision already
     * held, so a failed or empty refresh keeps the user's choice. Any status that is stored is
     * then pushed to AdRegistration.
     */
    private synchronized void updateConsentStatus(ConsentStatus newStatus) {
        if (newStatus == null || newStatus == ConsentStatus.UNKNOWN) {
            if (getConsentStatus() == ConsentStatus.PERSONALIZED || getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {
                return;
            }
        }
        setConsentStatus(newStatus);
        applyAdRegistrationConsent(getConsentStatus());
    }



    private synchronized ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    /**
     * True only when consent rules apply and the user chose non-personalized ads; outside the EEA
     * this is always false.
     */
    private boolean isNonPersonalizedConsent() {
        return BooleanUtils.isTrue(personalizedAdsConsent) && getInstance().getConsentStatus() == ConsentStatus.NON_PERSONALIZED;
    }

    /**
     * Same gates as shouldShowAdblockMessage but with its own remote flag. Example: installed 12
     * days and used on 3 separate days passes the local checks; used on only 2 days does not.
     */
    private boolean shouldShowPersonalizationPrompt() {
        if (FeatureFlags.getInstance().isAdblockPromptDisabled()) {
            return false;
        }
        //show it to users that have been installed for at least 10 days
        long days = DialogUtils.getDaysSinceInstall(MyApplication.getInstance());
        if (days < 10) {
            return false;
        }
        //show it to users that have opened the app on more than 2 separate days
        long daysUseCount = FeatureFlags.getInstance().getDaysUsedCount();
        return daysUseCount > 2 && RemoteConfigManager.getInstance().isPersonalizationPromptEnabled();
    }

    public boolean shouldShowAdblockMessage() {
        if (FeatureFlags.getInstance().isAdblockPromptDisabled()) {
            return false;
        }
        //show it to users that have been installed for at least 10 days
        long days = DialogUtils.getDaysSinceInstall(MyApplication.getInstance());
        if (days < 10) {
            return false;
        }
        //show it to users that have opened the app on more than 2 separate days
        long daysUseCount = FeatureFlags.getInstance().getDaysUsedCount();
        return daysUseCount > 2 && RemoteConfigManager.getInstance().isAdblockMessageEnabled();
    }


    private static volatile Boolean adTrackingLimited = null;

    /**
     * The first call starts a background lookup and returns false, because
     * BooleanUtils.isTrue(null) is false; later calls return the stored answer. When the lookup
     * throws, the value stays null, so the next call starts another lookup.
     */
    private static boolean fetchAdTrackingLimit() {
        if (adTrackingLimited == null) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String advertisingId = null;
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MyApplication.getInstance());
                        if (adInfo.isLimitAdTrackingEnabled()) {
                            adTrackingLimited = true;
                        } else {
                            adTrackingLimited = false;
                        }
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // adInfo is still null if the lookup threw; the resulting exception is
                        // caught here and the id stays null.
                        advertisingId = adInfo.getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return advertisingId;
                }

                @Override
                protected void onPostExecute(String s) {
                }
            }.execute();
        }
        return BooleanUtils.isTrue(adTrackingLimited);
    }

    //returns true if consent status is already known. If it isn't, it will do a async fetch
    public boolean requestConsent(Context context) {
        // Network consent in AdNetworkRegistry is reset on every call, before the null-context
        // check.
        initFrom(context);
        AdNetworkRegistry.getInstance().resetConsent();
        if (context == null)
            return false;
        // Outside the EEA no consent is needed, so this answers true without asking the SDK.
        if (BooleanUtils.isFalse(personalizedAdsConsent)) {
            return true; //return true so ads can show, tutorials that block ui dont unblock
        }

        if (getConsentStatus() != null && getConsentStatus() != ConsentStatus.UNKNOWN) {
            return true;
        }

        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        if (consentInformation == null)
            return false;
        // One-element array so the anonymous listener can write the result. The method returns
        // whatever res[0] holds when requestConsentInfoUpdate returns.
        final boolean res[] = new boolean[1];
        res[0] = false;

        String[] publisherIds = {TemplateLoader.getPublisherId()};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                personalizedAdsConsent = consentInformation.isRequestLocationInEeaOrUnknown();
                updateConsentStatus(consentStatus);

                //if consent status is unknown, user hasnt seen before
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    // An unseen status inside the EEA opens the consent dialog, but only once the
                    // day differs from the tutorial day, so it does not appear on the same day as
                    // the tutorial.
                    if (personalizedAdsConsent) {
                        long now = TimeUtils.daysSinceEpoch();
                        if (now - FeatureFlags.getInstance().getTutorialDay() > 0L) {
                            updateConsent(false, true);
                        }
                    } else
                        res[0] = true;
                } else {
                    res[0] = true;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String s) {
                // When the update fails, the placeholder is still loaded, with null meaning "find
                // it in the current activity".
                loadAdblockPlaceholder(null);
            }
        });
        return res[0];
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    /**
     * Three cases: consent state not fetched yet gives true as the safe default; inside the EEA it
     * is true unless the status is PERSONALIZED; outside the EEA it is false.
     */
    public boolean isNonPersonalized() {
        if (personalizedAdsConsent == null) {
            //default to send only non-personalized ads if consent cannot be obtained
            //yet.
            return true;
        } else if (personalizedAdsConsent) {
            return getConsentStatus() != ConsentStatus.PERSONALIZED;
        } else {
            return false;
        }
    }



    public void showPersonalizationTutorial() {
        Activity activity = MyApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        String message = DialogUtils2.getString(R.string.ads_personalisation_tutorial_base_message);
        // May be false on the first call because the tracking lookup runs in the background.
        boolean isAdTrackingLimited = fetchAdTrackingLimit();
        boolean nonPersonalizedConsent = isNonPersonalizedConsent();
        if (isAdTrackingLimited && nonPersonalizedConsent) {
            message += "\n\n" + DialogUtils2.getString(R.string.ads_personalisation_tutorial_suffix_message);
        }
        MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(activity)
                .content(message)
                .neutralText(R.string.close)
                .cancelable(false);

        // With both buttons present, autoDismiss is off so tapping a fix leaves the dialog open;
        // the neutral button then has to dismiss it itself.
        if (nonPersonalizedConsent && isAdTrackingLimited) {
            dialogBuilder = dialogBuilder
                    .autoDismiss(false)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(final MaterialDialog dialog, DialogAction which) {
                            DialogUtils.dismissDialog(dialog);
                        }
                    });
        }
        if (nonPersonalizedConsent) {
            dialogBuilder = dialogBuilder
                    .positiveText(R.string.enable_ads_personlisation_at_app_level)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(final MaterialDialog dialog, DialogAction which) {
                            // Passes false for the check so the consent dialog opens right away
                            // without fetching consent info again.
                            getInstance().updateConsent(false, false);
                        }
                    });
        }
        if (isAdTrackingLimited) {
            dialogBuilder = dialogBuilder
                    .negativeText(R.string.enable_ads_personlisation_at_system_level)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(final MaterialDialog dialog, DialogAction which) {
                            try {
                                // Opens the system ads privacy settings; any failure, such as no
                                // activity handling the action, is ignored.
                                Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                                dialog.getContext().startActivity(intent);
                            } catch (Throwable e) {
                                //no-op
                            }
                        }
                    });
        }
        MaterialDialog dialog = dialogBuilder.build();
        DialogUtils.showDialog(dialog);
    }

    /**
     * With shouldCheckForConsent, fresh consent info is fetched first and the dialog only opens
     * inside the EEA or an unknown region. Without it, the dialog opens directly. shouldGUI is
     * passed on to the fragment.
     */
    public void updateConsent(boolean shouldCheckForConsent, boolean shouldGUI) {
        if (shouldCheckForConsent) {
            initFrom(MyApplication.getInstance());
            final ConsentInformation consentInformation = ConsentInformation.getInstance(MyApplication.getInstance());
            if (consentInformation == null)
                return;
            String[] publisherIds = {TemplateLoader.getPublisherId()};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                    personalizedAdsConsent = consentInformation.isRequestLocationInEeaOrUnknown();
                    updateConsentStatus(consentStatus);
                    if (personalizedAdsConsent) {
                        showConsentDialog(shouldGUI);
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String s) {
                    // no-op
                }
            });
        } else {
            showConsentDialog(shouldGUI);
        }
    }

    private void showConsentDialog(boolean shouldShow) {
        // Two guards against duplicates: our own last fragment is still attached, or the fragment
        // class reports that a dialog is showing.
        if (consentDialogRef != null && consentDialogRef.get() != null
                && consentDialogRef.get().isAdded()) {
            return;
        }
        if (GdprConsentFragment.isDialogShowing()) {
            return;
        }

        Activity activity = MyApplication.getCurrentActivity();
        // Needs a FragmentActivity for the support FragmentManager; otherwise nothing is shown and
        // nothing is retried.
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        consentDialogRef = new WeakReference<>(GdprConsentFragment.newInstance(shouldShow));
        consentDialogRef.get().show(fragmentManager, "gd_frag");
    }

    /**
     * Re-applies the stored status, for example once AdRegistration is ready; it does nothing
     * outside the EEA or before any status is known.
     */
    public void refreshAdRegistration() {
        if (!BooleanUtils.isTrue(personalizedAdsConsent)
                || getConsentStatus() == null)
            return;
        applyAdRegistrationConsent(getConsentStatus());

    }

    private void applyAdRegistrationConsent(ConsentStatus consentStatus) {
        if (consentStatus == null)
            return;
        // Calls made before AdRegistration is initialized are dropped; refreshAdRegistration can
        // re-apply them later.
        if (!AdRegistration.isInitialized())
            return;
        // Maps PERSONALIZED to EXPLICIT_YES and NON_PERSONALIZED to EXPLICIT_NO, and anything
        // else, such as UNKNOWN, to UNKNOWN. Outside the EEA nothing is set.
        if (BooleanUtils.isTrue(personalizedAdsConsent)) {
            AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.GOOGLE_CMP);
            if (consentStatus == ConsentStatus.PERSONALIZED) {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_YES);
            } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.EXPLICIT_NO);
            } else {
                AdRegistration.setConsentStatus(AdRegistration.ConsentStatus.UNKNOWN);
            }
        }
    }

    public void setSubmission(Submission submission) {
        if (SubmissionFilter.shouldHide(submission) && !SubmissionFilter.isNsfwSubmission(submission)) {
            this.submissionRef = new WeakReference<>(submission);
        }
    }

    /**
     * Zeroing the days-used count makes both prompts wait for more than 2 further days of use
     * before they can appear again.
     */
    public void resetConsent() {
        FeatureFlags.getInstance().setDaysUsedCount(0);
        applyAppLevelOptOut(true);
    }

    /**
     * Starts at 4 and, when remote scaling is on, adds one per day installed beyond 15, then
     * clamps to 4..12. Example: 20 days gives 4 + 5 = 9; 30 days gives 19, capped to 12.
     */
    private int computeAdblockRetryCount() {
        int totalRetries = 4;
        if (RemoteConfigManager.getInstance().isAdblockRetryScalingEnabled()) {
            long days = DialogUtils.getDaysSinceInstall(MyApplication.getInstance());
            long diff = days - 15;
            if (diff > 0) {
                totalRetries += diff;
            }
        }
        //dont show more than 12
        totalRetries = Math.min(Math.max(totalRetries, 4), 12);
        return totalRetries;
    }

    public void loadAdblockPlaceholder(final AdPlaceHolderView placeholder) {
        // Without a network connection nothing is registered, so counters and prompts are not
        // updated either.
        if (!NetworkUtils.isNetworkAvailable(false)) {
            return;
        }
        try {
            AdsSdkManager.getInstance().addReadyListener(new AdsSdkManager.ReadyListener() {
                @Override
                public void onReady(boolean ready, Boolean useYandexAsFallback) {
                    // Stored before the check so isReady reports false after a failed start.
                    AdManager.this.ready = ready;
                    if (!ready) {
                        return;
                    }
                    //update session counters here after ads are ready
                    updateSessionCounters();

                    if (shouldShowPersonalizationPrompt()) {
                        try {
                            AdsSdkManager.getInstance().showPersonalizationPrompt();
                        } catch (Throwable e) {
                            // no-op
                        }
                    }

                    AdPlaceHolderView currentAdView = placeholder;
                    // A null placeholder means "search the current activity's content view for the
                    // first AdPlaceHolderView".
                    if (currentAdView == null) {
                        Activity activity = MyApplication.getCurrentActivity();
                        if (activity != null) {
                            currentAdView = (AdPlaceHolderView) ViewUtils
                                    .findChildOfType((ViewGroup) activity.findViewById(android.R.id.content),
                                            AdPlaceHolderView.class);
                        }
                    }
                    if (currentAdView == null)
                        return;
                    final AdPlaceHolderView target = currentAdView;
                    // post runs the styling on the view's UI thread, since the ready callback may
                    // come from elsewhere.
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            target.setBackgroundColor(ThemeCache.getThemeForView(target).getCanvasColor());
                            target.setTextColor(ThemeCache.getThemeForView(target).getMainTextColor());
                            target.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            if (shouldShowAdblockMessage()) {
                                // Removes the runnable stored under adblockMessagesRunnable on the
                                // view, so the fixed adblock text set below is not replaced by it.
                                ScreenOnKeeper.removeRunnable(target, R.id.adblockMessagesRunnable);
                                int totalRetries = computeAdblockRetryCount();
                                // Caps the view at a third of the screen height; the scrolling
                                // movement method lets longer text scroll inside it.
                                target.setMaxHeight(DisplayUtils.getScreenHeight() / 3);
                                target.setText(buildAdblockMessage(totalRetries));
                                target.setMovementMethod(new ScrollingMovementMethod());
                            } else {
                                List<String> paths = RemoteConfigManager.getInstance().getPlaceholderMessages();
                                PlaceholderMessages.bind(target, paths);
                            }
                        }
                    });

                }
            });
        } catch (Throwable e) {
            // ignored
        }
    }

    public CharSequence buildAdblockMessage(int totalRetries) {
        // Nests the prefix in one big tag per retry so it grows with the count, then appends the
        // plain suffix.
        String message = wrapWithTag(DialogUtils2.getString(R.string.placeholder_adblock_prefix), "big", totalRetries)
                + DialogUtils2.getString(R.string.placeholder_adblock_message_suffix);
        return Html.fromHtml(message);
    }

    // wraps the text in the given html tag, once per count
    private String wrapWithTag(String text, String tag, int times) {
        // Null text stays null, and a count of zero or less returns the text unchanged.
        if (text == null) {
            return null;
        }
        if (times <= 0) {
            return text;
        }
        for (int i = 0; i < times; i++) {
            // Each pass wraps the previous result. Example: "Hi" with tag big and 2 gives
            // <big><big>Hi</big></big>.
            text = "<" + tag + ">" + text + "</" + tag + ">";
        }
        return text;
    }

    private void updateSessionCounters() {
        long now = TimeUtils.daysSinceEpoch();
        long lastUsedDay = FeatureFlags.getInstance().getLastUsedDay();

        //update dayCount if last used day isnt today. trying to measure how many
        //days spread out the app was used.
        if (now != lastUsedDay) {
            long daysSpreadOutUsed = FeatureFlags.getInstance().getDaysSpreadCount();
            FeatureFlags.getInstance().setDaysSpreadCount(daysSpreadOutUsed + 1);
        }


        //update session count if now is greater than last used day
        if (now > lastUsedDay) {
            long daysUsed = FeatureFlags.getInstance().getDaysUsedCount();
            FeatureFlags.getInstance().setDaysUsedCount(daysUsed + 1);
        }

        // Always stored, so a second call on the same day changes nothing.
        FeatureFlags.getInstance().setLastUsedDay(now);
    }


    /**
     * @return AdRequest.Builder, or null if ads cannot be loaded
     */
    public AdRequest.Builder createAdRequestBuilder() {
        // The ads SDK is initialized before the check, and the method returns null whenever
        // getAdsReady reports true.
        MyApplication.getInstance().initAdsSdk();
        if (MyApplication.getInstance().getAdsReady()) {
            return null;
        }

        AdRequest.Builder builder = new AdRequest.Builder();
        Bundle bundle = new Bundle();
        // Non-personalized requests send the AdMob "npa" extra set to "1" and withhold AppLovin
        // consent; otherwise AppLovin consent is granted and the bundle is empty.
        if (isNonPersonalized()) {
            logDebug("8765 non personalized ads");
            //send only non-personalized ads to this user
            bundle.putString("npa", "1");
            AppLovinPrivacySettings.setHasUserConsent(false, MyApplication.getInstance());
        } else {
            logDebug("8765 personalized ads");
            AppLovinPrivacySettings.setHasUserConsent(true, MyApplication.getInstance());
        }
        builder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        AppLovinExtras.Builder applovinBundle = new AppLovinExtras.Builder();
        // AppLovin ads are always requested with audio muted.
        builder.addNetworkExtrasBundle(ApplovinAdapter.class, applovinBundle.setMuteAudio(true).build());
        return builder;
    }

    /**
     * Passes on the null from createAdRequestBuilder, so callers must handle a null request.
     */
    public AdRequest buildAdRequest() {
        AdRequest.Builder builder = createAdRequestBuilder();
        if (builder == null) {
            return null;
        }
        return builder.build();
    }

    public String getHashedAdId() {
        // Blank or missing ids give null. The hash is computed once from the first non-blank id
        // and reused afterwards.
        String adId = RemoteConfigManager.getInstance().getRawAdId();
        if (StringUtils.isBlank(adId))
            return null;
        if (hashedAdId == null) {
            hashedAdId = TemplateLoader.hash(adId);
        }
        return hashedAdId;
    }

    // true when ad personalisation is off at system level or at app level
    public boolean isAdsAllowed() {
        // Can read false for the tracking limit until the background lookup started by
        // fetchAdTrackingLimit finishes.
        return fetchAdTrackingLimit() || isNonPersonalizedConsent();
    }

    public boolean isReady() {
        return ready;
    }
}
