/*
 * Keeps a premium-state LiveData in step with Play Billing results from BillingDataSource, which
 * the singleton registers with when it is constructed. Purchase callbacks match purchases against
 * the subscription and in-app SKU lists from AdRegistrationContext. Any match marks the user
 * ad-free and stamps a trouble time through reportPurchaseDetailsError. processPurchaseState then
 * combines purchases, the history-derived validPurchaseFlag and free-usage or grace-period access
 * into the published value. Billing errors trigger refreshes counted by promptCount. The
 * needsRetry flag records an interrupted query so that retryIfNeeded can reissue it.
 */
package app.joey.Billing;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import app.holder.NameHolder;

import java.util.List;

import app.prefs.StatePrefs;

import o.o.joey.MyApplication;

import app.util5.AnalyticsHelper;
import app.core.CollectionUtils;
import app.util5.CrashLog;
import app.util5.TimeUtils;
import app.core.DialogUtils;
import app.util5.RemoteConfig;

import app.billing.BillingListener;
import app.billing.PurchaseHelper;


import config.AdRegistrationContext;

/**
 * Central manager responsible for coordinating Play Billing state for the app.
 * It listens to purchase updates from {@link BillingDataSource} and keeps the
 * premium state LiveData in sync with them.
 */
public class PremiumBillingManager implements BillingDataSource.PurchaseListener {

    /**
     * Must be volatile for the double-checked locking in getInstance, so other threads never see a
     * partly constructed manager.
     */
    private static volatile PremiumBillingManager instance;
    /**
     * Starts with no value, so the first updatePremiumLiveData call always publishes, whether true
     * or false.
     */
    private final MutableLiveData<Boolean> premiumState = new MutableLiveData<>();
    boolean isRestoring = false;
    /**
     * Written only by onActivePurchases; while true, onPurchaseHistory skips the per-token checks.
     */
    private boolean hasPurchases;
    /**
     * Static and never decreased here: it counts restore starts, and once it reaches 5,
     * onBillingError stops refreshing on every code.
     */
    private static int promptCount = 0;
    /**
     * Result of the latest purchase-history token check; processPurchaseState treats it as premium
     * even when no active purchase matched.
     */
    private volatile boolean validPurchaseFlag = false;
    /**
     * True while a consumeToken check is outstanding or a query failed; retryIfNeeded reissues the
     * in-app query only while it is set.
     */
    private volatile boolean needsRetry = false;
    private static int billingErrorCount = 0;
    private boolean pendingPurchase = false; // Set while free usage or the grace period gives access without a purchase
    private static boolean expiryWarningShown = false; // Set once the expiry warning is due
    private static boolean subscriptionSuspended = false;

    /**
     * Registering here means the singleton receives BillingDataSource callbacks from its first use
     * onward.
     */
    private PremiumBillingManager() {
        BillingDataSource.getDefaultInstance().addListener(this);
    }

    public static PremiumBillingManager getInstance() {
        if (instance == null) {
            synchronized (PremiumBillingManager.class) {
                if (instance == null) {
                    instance = new PremiumBillingManager();
                }
            }
        }
        return instance;
    }


    /**
     * Runs on every detected matching purchase: marks the user ad-free, overwrites the
     * Ltiefsadfpdfpsc time that the grace period and expiry warning measure from, publishes true,
     * and posts a NameHolder event on the default EventBus.
     */
    private void reportPurchaseDetailsError() {
        StatePrefs.getInstance().setAdFreeUser(true);
        StatePrefs.getInstance().setLtiefsadfpdfpsc( System.currentTimeMillis());
        updatePremiumLiveData(true);
        org.greenrobot.eventbus.EventBus.getDefault().post(new NameHolder("TROUBLE_GETTING_PURCHASE_DETAILS"));
    }

    private void setNeedsRetry(boolean needsRetry) {
        this.needsRetry = needsRetry;
    }


    /**
     * For the first five restore starts, any code triggers a refresh. After that, code 2 is
     * ignored, and so is -1 once billingErrorCount exceeds 1; -1 otherwise refreshes and other
     * codes do nothing. Example: with promptCount at 5, code -1 and billingErrorCount 0, a refresh
     * runs and promptCount becomes 6.
     */
    @Override
    public void onBillingError(int responseCode) {
        if (promptCount < 5) {
            // Counting the restore before refreshing is what eventually ends the unconditional
            // refresh loop.
            setRestoreInProgress(true);
            refreshBilling();
        } else {
            if (-1 == responseCode && billingErrorCount > 1) {
                return;
            } else if (2 == responseCode) {
                return;
            }
            if (responseCode == -1) {
                setRestoreInProgress(true);
                refreshBilling();
            }
        }
    }

    private void refreshBilling() {
        // addListener returns the data source, so registration and the refresh chain in one call.
        BillingDataSource.getDefaultInstance().addListener(this).refreshPurchases();
    }


    public LiveData<Boolean> getPremiumLiveData() {
        return premiumState;
    }

    private void updatePremiumLiveData(boolean hasPremium) {
        // Publishes only on a change, so observers and the crash-log key are not hit by repeated
        // identical values. The null check comes first, so an empty value is never unboxed.
        // setValue must run on the main thread.
        if (premiumState != null && (premiumState.getValue() == null || premiumState.getValue() != hasPremium)) {
            premiumState.setValue(hasPremium);
            // The logged flag is also true inside RemoteConfig's donation window, even when
            // premium is false.
            CrashLog.logKeyValue("LKADFU", hasPremium || RemoteConfig.getInstance().isWithinDonationWindow());
        }
    }

    public static void setSubscriptionSuspended(boolean subscriptionSuspended) {
        PremiumBillingManager.subscriptionSuspended = subscriptionSuspended;
    }

    public static void setExpiryWarningShown(boolean expiryWarningShown) {
        PremiumBillingManager.expiryWarningShown = expiryWarningShown;
    }

    public static boolean isExpiryWarningShown() {
        return expiryWarningShown;
    }

    /**
     * Ends the restore state and marks the user ad-free on any matching SKU; unlike
     * onActivePurchases, it neither updates hasPurchases nor recomputes the published state.
     */
    @Override
    public void onPurchasesListed(List<Purchase> purchases) {
        setRestoreInProgress(false);
        boolean hasValidSubscription = containsSubscriptionPurchase(purchases);
        boolean hasValidInAppPurchase = containsInAppPurchase(purchases);
        boolean hasValidPurchase = hasValidSubscription || hasValidInAppPurchase;
        if (hasValidPurchase) {
            reportPurchaseDetailsError();
        }
    }

    @Override
    public void onActivePurchases(List<Purchase> purchases) {
        boolean hasValidSubscription = containsSubscriptionPurchase(purchases);
        boolean hasValidInAppPurchase = containsInAppPurchase(purchases);
        boolean hasValidPurchase = hasValidSubscription || hasValidInAppPurchase;
        // Overwritten on each call, so a null or unmatched list clears it and lets purchase
        // history be checked again.
        hasPurchases = hasValidPurchase;
        if (hasValidPurchase) {
            // Publishes true before processPurchaseState recomputes the final value, which may
            // turn it back to false.
            reportPurchaseDetailsError();
        }
        processPurchaseState(hasValidSubscription, hasValidInAppPurchase);
    }

    /**
     * A null list gives false, null entries never match, and the scan stops at the first
     * subscription match.
     */
    private boolean containsSubscriptionPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (isSubscriptionPurchase(purchase)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsInAppPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchase : purchases) {
            if (isInAppPurchase(purchase)) {
                return true;
            }
        }
        return false;
    }


    private void processPurchaseState(boolean hasSub, boolean hasInApp) {

        // When a trouble time exists, logs days since it and days since install; any failure is
        // swallowed so the state update below still runs.
        if(StatePrefs.getInstance().getLtiefsadfpdfpsc() > 0) {
            try {
                long daysSinceTrouble = TimeUtils.daysSince(StatePrefs.getInstance().getLtiefsadfpdfpsc());
                Bundle params = new Bundle();
                params.putLong("itna_din_khata_k", daysSinceTrouble);
                long daysSinceInstall = DialogUtils.getDaysSinceInstall(MyApplication.getInstance());
                params.putLong("itna_din_naya_k", daysSinceInstall);
                AnalyticsHelper.logEvent("kharid", params);
            } catch (Throwable e) {
            }
        }
        // pendingPurchase ends up true only when free usage or the grace period gives access and
        // no purchase matched; e.g. an ad-free user two days after install with no purchases gets
        // true.
        boolean hasState = hasSub || hasInApp;
        if (hasAccess()) {
            if (!hasState) {
                pendingPurchase = true;
            } else {
                pendingPurchase = false;
            }
        } else {
            pendingPurchase = false;
        }

        // With neither a purchase nor access, the ad-free flag is cleared, which also ends future
        // free-usage and grace-period access since both require it.
        if (!hasState && !pendingPurchase) {
            if (StatePrefs.getInstance().isAdFreeUser()) {
                StatePrefs.getInstance().setAdFreeUser(false);
            }
        }
        // validPurchaseFlag comes from the latest history check and can keep premium on without an
        // active purchase.
        boolean finalState = hasState || validPurchaseFlag;
        updatePremiumLiveData(finalState || pendingPurchase);
        // While access rests only on free usage or grace, another in-app query is issued so a
        // purchase found later can replace it.
        if (pendingPurchase && !finalState) {
            BillingDataSource.getDefaultInstance().addListener(this).queryInappPurchases();
        }
        maybeShowExpiryWarning(finalState, pendingPurchase);
    }

    /**
     * Sets the static warning flag unless premium is held, no trouble time is recorded, the
     * subscription is suspended, the warning limit is reached, or access is pending and still
     * within half the grace period.
     */
    private void maybeShowExpiryWarning(boolean finalState, boolean pendingPurchase) {
        if (finalState) {
            return;
        }

        long purchaseTime = StatePrefs.getInstance().getLtiefsadfpdfpsc();
        if (purchaseTime <= 0) {
            return; // No recorded purchase trouble
        }

        if (isSubscriptionSuspended()) {
            return;
        }

        // Stop once the warnings for this trouble time have reached the configured limit
        if (StatePrefs.getInstance().getLtiefsadfpdfpsc() == StatePrefs.getInstance().getLtiefsadfpdfpscfwemws()) {
            long l = StatePrefs.getInstance().getNotmfefpdhbs();
            long n = RemoteConfig.getInstance().getNottsmfefpd();
            // With n = 3: l of 3 or more always returns, l of 2 returns only while access is
            // pending, and l below 2 goes on.
            if (l >= (n - 1))
                  {
                if (l != (n - 1) || pendingPurchase)
                { return;}
            }
        }

        if (pendingPurchase) {
            long elapsed = System.currentTimeMillis() - purchaseTime;
            // Half of the grace days, with at least 4 days halved: getNodogfp() of 6 gives 3 days,
            // and 2 gives 2 days; the long literals keep the product from overflowing int.
            long transitionMillis = Math.max(4, RemoteConfig.getInstance().getNodogfp()) * 24L * 60L * 60L * 1000L / 2;
            if (elapsed <= transitionMillis) {
                return;
            }
        }

        // This method only ever sets the flag to true; clearing it is left to
        // setExpiryWarningShown.
        setExpiryWarningShown(true);
    }

    @Override
    public void onQueryFailed() {
        // The next retryIfNeeded call reissues the in-app query.
        setNeedsRetry(true);
    }

    /**
     * Marks whether a purchase restore is in progress; each start is counted.
     */
    public void setRestoreInProgress(boolean val) {
        isRestoring = val;
        if (val) {
            // Only starts are counted, and nothing in this class lowers the count.
            promptCount++;
        }
    }


    @Override
    public void onPurchaseChanged(Purchase purchase) {
    }

    /**
     * Only for non-empty history with no active purchase seen: each record's SKUs and token go to
     * consumeToken. Each callback overwrites validPurchaseFlag, so with several records the last
     * answer decides, and a match marks the user ad-free. Exceptions are swallowed, leaving
     * needsRetry as it was.
     */
    @Override
    public void onPurchaseHistory(final List<PurchaseHistoryRecord> list) {
        try {
            if (CollectionUtils.isNotEmpty(list)) {
                if (!hasPurchases) {
                    for (PurchaseHistoryRecord skuDetails : list) {
                        BillingDataSource.getDefaultInstance().consumeToken(skuDetails.getSkus(), skuDetails.getPurchaseToken(), new BillingListener() {
                            @Override
                            public void onProductsLoaded(List<String> purchasedSkus) {
                                validPurchaseFlag = matchesSubscriptionSkus(purchasedSkus) || matchesInAppSkus(purchasedSkus);
                                if (validPurchaseFlag) {
                                    reportPurchaseDetailsError();
                                }
                                setNeedsRetry(false);
                            }

                            @Override
                            public void onStart() {
                                // Marks the check as outstanding until a product result, stop or
                                // refresh clears it.
                                setNeedsRetry(true);
                            }

                            @Override
                            public void onStop() {
                                setNeedsRetry(false);
                            }

                            @Override
                            public void onRefresh() {
                                setNeedsRetry(false);
                            }
                        });
                    }
                } else {
                    setNeedsRetry(false);
                }
            } else {
                setNeedsRetry(false);
            }
        } catch (Throwable t) {
        }
    }

    /**
     * True when any purchased SKU appears in the subscription list; a null list gives false.
     */
    private boolean matchesSubscriptionSkus(List<String> purchasedSkus) {
        if (purchasedSkus == null) {
            return false;
        }
        return CollectionUtils.containsAny(purchasedSkus, AdRegistrationContext.getSubscriptionSkus());
    }

    private boolean matchesInAppSkus(List<String> purchasedSkus) {
        if (purchasedSkus == null) {
            return false;
        }
        return CollectionUtils.containsAny(purchasedSkus, AdRegistrationContext.getInAppSkus());
    }

    private boolean getNeedsRetry() {
        return needsRetry;
    }


    /**
     * Requires the ad-free flag and a trouble time strictly before now. E.g. with getNodogfp() of
     * 7, access lasts 7 days after the latest reportPurchaseDetailsError call; a setting of 0
     * always gives false.
     */
    private boolean isInGracePeriod() {
        if (StatePrefs.getInstance().isAdFreeUser()) {
            long currentTime = System.currentTimeMillis();
            long purchaseTime = StatePrefs.getInstance().getLtiefsadfpdfpsc();
            if (purchaseTime > 0 && currentTime > purchaseTime) {
                long timeElapsed = currentTime - purchaseTime;
                long gracePeriodMillis = RemoteConfig.getInstance().getNodogfp() * 24L * 60L * 60L * 1000L; // Convert days to milliseconds
                return timeElapsed < gracePeriodMillis;
            }
        }
        return false;
    }

    /**
     * Checks whether free usage or the grace period gives access without a purchase.
     *
     * @return true if free usage or the grace period is active
     */
    private boolean hasAccess() {
        return isFreeUsageAvailable() || isInGracePeriod();
    }

    /**
     * Also requires the ad-free flag: access holds through day 4 after install, and on day 5 only
     * with fewer than 5 launches counted by getLslu.
     */
    private static boolean isFreeUsageAvailable() {
        if (StatePrefs.getInstance().isAdFreeUser()) {
            long timeSinceInstallation = DialogUtils.getDaysSinceInstall(MyApplication.getInstance());
            int launchCount = StatePrefs.getInstance().getLslu();

            if (timeSinceInstallation <= 4 || (launchCount < 5 && timeSinceInstallation <= 5)) {
                return true;
            }
        }
        return false;
    }

    private boolean isSubscriptionPurchase(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        return PurchaseHelper.matchesSkus(purchase, AdRegistrationContext.getSubscriptionSkus(), true);
    }

    private static boolean isInAppPurchase(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        return PurchaseHelper.matchesSkus(purchase, AdRegistrationContext.getInAppSkus(), true);
    }

    public static boolean isSubscriptionSuspended() {
        return subscriptionSuspended;
    }

    /**
     * Nothing in this class calls this, so callers decide when a failed query or unfinished
     * history check is retried.
     */
    public void retryIfNeeded() {
        boolean needsRetry = getNeedsRetry();
        if (needsRetry) {
            BillingDataSource.getDefaultInstance().queryInappPurchases();
        }
    }
}
