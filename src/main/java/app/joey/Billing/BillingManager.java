/*
 * Works out whether the user gets ad-free use from active purchases, purchase history and a
 * time-limited free period, and publishes the result through a LiveData. One lazily created
 * instance registers itself as a listener on the default BillingDataSource, and that data source's
 * callbacks drive all of the state. Active purchases go to processPurchaseUpdate, which derives
 * the free-period flag, posts the entitlement and decides whether to mark a purchase prompt as
 * pending. Static flags and counters are shared across the process, and pendingCheck records
 * whether an in-app query still needs to be run again.
 */
package app.joey.Billing;

import app.core.CollectionUtils;
import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.billing.BillingListener;
import app.billing.PurchaseHelper;
import app.codec.ResourceDecryptor;
import app.holder.NameHolder;
import app.prefs.StatePrefs;
import app.util5.AnalyticsHelper;
import app.util5.CrashLog;
import app.util5.RemoteConfig;
import app.util5.StringListUtils;
import app.util5.TimeUtils;
import app.util5.UiHelper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

import o.o.joey.MyApplication;

public class BillingManager implements BillingDataSource.PurchaseListener {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile BillingManager instance;
    private static int retryCount;
    private static boolean promptPending;
    private static boolean active;
    /**
     * Counts recordAttempt(true) calls; onBillingError keeps refreshing without further checks
     * while this is below 5.
     */
    private static int purchaseAttempts;
    /**
     * Holds true when a purchase, a history match or the free period applies; updateEntitlement
     * skips posting a value it already holds.
     */
    private final MutableLiveData<Boolean> entitlement = new MutableLiveData<>();
    boolean busy = false;
    private boolean hasNewPurchase;
    /**
     * Written from the purchase-history callback and ORed into processPurchaseUpdate's result, so
     * a matching history record keeps the entitlement on.
     */
    private volatile boolean purchased = false;
    /**
     * True while a history token lookup is running or after a failed query; retryPendingPurchase
     * runs the in-app query again only in that state.
     */
    private volatile boolean pendingCheck = false;
    private boolean trialActive = false;

    private BillingManager() {
        // Registering here means the singleton receives data-source callbacks from the moment it
        // exists.
        BillingDataSource.getDefaultInstance().addListener(this);
    }

    /**
     * Returns early when the LiveData already holds newState, so observers are not notified again.
     * postValue lets billing callbacks call this off the main thread. The crash-log key also reads
     * true inside the remote donation window.
     */
    private void updateEntitlement(boolean newState) {
        if (entitlement != null) {
            if (entitlement != null &&
                    entitlement.getValue() != null &&
                    entitlement.getValue() == newState) {
                return;
            }

            entitlement.postValue(newState);
            CrashLog.logKeyValue("LKADFU", newState || RemoteConfig.getInstance().isWithinDonationWindow());
        }
    }

    public static void setActive(boolean status) {
        active = status;
    }

    private void setPendingCheck(boolean status) {
        pendingCheck = status;
    }

    public static void setPromptPending(boolean e) {
        promptPending = e;
    }

    public static boolean isPromptPending() {
        return promptPending;
    }

    /**
     * The last skip condition, with N from getNottsmfefpd() and counter c from getNotmfefpdhbs(),
     * applies only when the two stored timestamps are equal. In trial mode it skips once c >= N-1,
     * and otherwise only once c >= N. For example, with N=3 and c=2 a trial user is skipped, but a
     * non-trial user is still prompted.
     */
    private void maybePrompt(boolean purchased, boolean trialMode) {
        // do not show purchase prompt when:
        // - user has purchased premium
        // - ad free (trial) period never began for user
        if (purchased ||
                StatePrefs.getInstance().getLtiefsadfpdfpsc() <= 0 ||
                BillingManager.isActive() ||
                ((StatePrefs.getInstance().getLtiefsadfpdfpsc() == StatePrefs.getInstance().getLtiefsadfpdfpscfwemws()) &&
                        (StatePrefs.getInstance().getNotmfefpdhbs() >= RemoteConfig.getInstance().getNottsmfefpd() - 1 &&
                                (trialMode || StatePrefs.getInstance().getNotmfefpdhbs() != RemoteConfig.getInstance().getNottsmfefpd() - 1)))) {
            return;
        }

        if (trialMode) {
            long dp = RemoteConfig.getInstance().getNodogfp();

            // Trial users are prompted only after half the remote grace days, with at least 4 days
            // counted. A value of 7 gives 3.5 days (302,400,000 ms), while 2 is raised to 4 and
            // gives 2 days.
            if (System.currentTimeMillis() - StatePrefs.getInstance().getLtiefsadfpdfpsc() > Math.max(4, dp) * 86400000L / 2) {
                BillingManager.setPromptPending(true);
            }
        } else {
            BillingManager.setPromptPending(true);
        }
    }

    private void refreshBilling() {
        // addListener returns the data source, so the refresh is chained onto it.
        BillingDataSource.getDefaultInstance().addListener(this).refreshPurchases();
    }

    /**
     * A null list counts as no match; otherwise a list entry must match the key from getRapKey()
     * by substring.
     */
    private boolean containsMonthlySku(List<String> skuList) {
        if (skuList == null) {
            return false;
        }

        String sku = ResourceDecryptor.getRapKey();
        return StringListUtils.containsSubstringMatch(skuList, sku);
    }

    private boolean containsYearlySku(List<String> skuList) {
        if (skuList == null) {
            return false;
        }

        String sku = ResourceDecryptor.getNcdpKey();
        return StringListUtils.containsSubstringMatch(skuList, sku);
    }

    /**
     * The flags m and y say whether the active purchases contain the getRapKey() or getNcdpKey()
     * product.
     */
    private void processPurchaseUpdate(boolean m, boolean y) {

        // The analytics event is sent only once a start timestamp exists, and any Throwable is
        // swallowed so logging cannot stop the entitlement update.
        if (StatePrefs.getInstance().getLtiefsadfpdfpsc() > 0) {
            try {
                Bundle b2 = new Bundle();
                long itnathakkudin = TimeUtils.daysSince(StatePrefs.getInstance().getLtiefsadfpdfpsc());
                b2.putLong("itna_din_khata_k", itnathakkudin);
                b2.putLong("itna_din_naya_k", UiHelper.getApkLastModifiedDays(MyApplication.getInstance()));

                AnalyticsHelper.logEvent("kharid", b2);

            } catch (Throwable ignored) {

            }
        }

        boolean purchased = m || y;

        // The trial is active only when free access applies and neither product was found.
        if (isFreeAccessActive()) {
            if (m || y) {
                trialActive = false;
            } else {
                trialActive = true;
            }
        } else {
            trialActive = false;
        }

        // Equivalent to !purchased && !trialActive && isAdFreeUser(), so the stored ad-free flag
        // is cleared once free access has lapsed without a purchase.
        if (!(purchased || trialActive || !StatePrefs.getInstance().isAdFreeUser())) {
            StatePrefs.getInstance().setAdFreeUser(false);
        }

        // a purchase found in the history also counts
        purchased = this.purchased || purchased;

        updateEntitlement(purchased || trialActive);

        // A trial user with no purchase triggers an in-app query, whose result arrives in
        // onPurchasesListed.
        if (trialActive && !purchased) {
            BillingDataSource.getDefaultInstance().addListener(this).queryInappPurchases();
        }

        maybePrompt(purchased, trialActive);
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }

        return instance;
    }

    /**
     * Stops at the first matching purchase; a null list gives false.
     */
    private boolean hasMonthlyPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }

        for (Purchase p : purchases) {
            if (isMonthlyPurchase(p)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasYearlyPurchase(List<Purchase> purchases) {
        if (purchases == null) {
            return false;
        }

        for (Purchase p : purchases) {
            if (isYearlyPurchase(p)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Marks the user ad-free, restarts the stored start timestamp at now, sets entitlement to true
     * and posts a NameHolder event on the EventBus. Because the timestamp is reset, the grace
     * window in isWithinGracePeriod starts again.
     */
    private void reportPurchaseError() {

        StatePrefs.getInstance().setAdFreeUser(true);
        StatePrefs.getInstance().setLtiefsadfpdfpsc(System.currentTimeMillis());
        updateEntitlement(true);

        org.greenrobot.eventbus.EventBus.getDefault().post(new NameHolder("TROUBLE_GETTING_PURCHASE_DETAILS"));
    }

    /**
     * True only for an ad-free user whose start time is positive, lies before now, and is less
     * than the remote number of days old. For example, with 3 days and a start 2 days ago,
     * 172,800,000 < 259,200,000 gives true.
     */
    private boolean isWithinGracePeriod() {

        if (StatePrefs.getInstance().isAdFreeUser()) {
            long currentTime = System.currentTimeMillis();
            long adFreeStartTime = StatePrefs.getInstance().getLtiefsadfpdfpsc();
            long gracePeriodDays = RemoteConfig.getInstance().getNodogfp();

            if (adFreeStartTime > 0 && currentTime > adFreeStartTime) {
                return currentTime - adFreeStartTime < gracePeriodDays * 86400000L;
            }
        }

        return false;
    }

    /**
     * Free uses apply to an ad-free user while the APK's last-modified age is at most 4 days, or
     * at most 5 days when getLslu() is below 5.
     */
    private static boolean hasFreeUsesLeft() {
        if (StatePrefs.getInstance().isAdFreeUser()) {
            if (UiHelper.getApkLastModifiedDays(MyApplication.getInstance()) <= 4) {
                return true;
            } else if (StatePrefs.getInstance().getLslu() < 5 && UiHelper.getApkLastModifiedDays(MyApplication.getInstance()) <= 5) {
                return true;
            }
        }

        return false;
    }

    private boolean isFreeAccessActive() {
        return hasFreeUsesLeft() || isWithinGracePeriod();
    }

    private boolean isPendingCheck() {
        return pendingCheck;
    }

    private boolean isMonthlyPurchase(Purchase purchase) {
        if (purchase == null) {
            return false;
        }

        return PurchaseHelper.containsSku(purchase, ResourceDecryptor.getRapKey(), true);
    }

    private static boolean isYearlyPurchase(Purchase purchase) {
        if (purchase == null) {
            return false;
        }

        return PurchaseHelper.containsSku(purchase, ResourceDecryptor.getNcdpKey(), true);
    }

    /**
     * Runs the in-app query again only after onQueryFailed or while a history lookup is still
     * unfinished.
     */
    public void retryPendingPurchase() {
        if (isPendingCheck()) {
            BillingDataSource.getDefaultInstance().queryInappPurchases();
        }
    }

    @Override
    public void onQueryFailed() {
        setPendingCheck(true);
    }

    /**
     * Only true calls count toward purchaseAttempts; false just clears busy.
     */
    public void recordAttempt(boolean v) {
        busy = v;
        if (busy) {
            purchaseAttempts++;
        }
    }

    @Override
    public void onPurchaseChanged(Purchase purchase) {

    }


    /**
     * Results of the in-app query. They clear busy and grant access when either product is
     * present.
     */
    @Override
    public void onPurchasesListed(List<Purchase> purchases) {
        recordAttempt(false);

        boolean purchased = hasMonthlyPurchase(purchases) || hasYearlyPurchase(purchases);

        if (purchased) {
            reportPurchaseError();
        }
    }

    /**
     * hasNewPurchase is kept so that onPurchaseHistory skips the history lookup.
     * reportPurchaseError runs before processPurchaseUpdate, so the ad-free flag and timestamp are
     * already set when free access is worked out.
     */
    @Override
    public void onActivePurchases(List<Purchase> purchases) {
        hasNewPurchase = hasMonthlyPurchase(purchases) || hasYearlyPurchase(purchases);

        if (hasNewPurchase) {
            reportPurchaseError();
        }

        boolean m = hasMonthlyPurchase(purchases);
        boolean y = hasYearlyPurchase(purchases);

        processPurchaseUpdate(m, y);
    }

    /**
     * When there is no active purchase, each history record's token is looked up. pendingCheck is
     * set when a lookup starts and cleared when it finishes, stops or refreshes. A list with no
     * records, or an active purchase, clears it at once. Any Throwable is swallowed.
     */
    @Override
    public void onPurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList) {

       try {
           if (CollectionUtils.isNotEmpty(purchaseHistoryRecordList)) {
               // no active purchase found; check the purchase history
               if (!hasNewPurchase) {
                   for (PurchaseHistoryRecord pw : purchaseHistoryRecordList) {
                       BillingDataSource.getDefaultInstance().consumeToken(pw.getSkus(), pw.getPurchaseToken(), new BillingListener() {
                           @Override
                           public void onProductsLoaded(List<String> iapKeys) {

                               purchased = containsMonthlySku(iapKeys) || containsYearlySku(iapKeys);

                               if (purchased) {
                                   reportPurchaseError();
                               }

                               setPendingCheck(false);

                           }

                           @Override
                           public void onStart() {
                               setPendingCheck(true);
                           }

                           @Override
                           public void onStop() {
                               setPendingCheck(false);
                           }

                           @Override
                           public void onRefresh() {
                               setPendingCheck(false);
                           }
                       });
                   }
               } else {
                   setPendingCheck(false);
               }
           } else {
               setPendingCheck(false);
           }
        } catch (Throwable ignored) {

        }
    }


    /**
     * The first 5 errors each count an attempt and refresh. After that, code 2 is ignored, and -1
     * retries only while retryCount is at most 1.
     */
    @Override
    public void onBillingError(int responseCode) {

        if (purchaseAttempts < 5) {

            recordAttempt(true);

            refreshBilling();


        } else {
            if (-1 == responseCode && BillingManager.retryCount > 1) {
                return;
            }

            if (2 == responseCode) {
                return;
            }

            if (responseCode == -1) {
                recordAttempt(true);
                refreshBilling();
            }
        }

    }

    /**
     * Exposed as read-only LiveData so only this class posts values.
     */
    public LiveData<Boolean> getEntitlement() {
        return entitlement;
    }
}
