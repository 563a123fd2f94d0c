/*
 * Keeps one process-wide BillingClient connection and turns its results into LiveData per sku and
 * callbacks to weakly held PurchaseListeners. Work that needs the service goes through
 * runWhenConnected: it runs at once when connected, or else startConnection queues it, and after a
 * successful setup drainTask runs the queued tasks one per second on the main thread. A failed
 * setup or a disconnect schedules another connection attempt, with a delay that doubles each time.
 * Purchase results from onPurchasesUpdated and RefreshTask feed updatePurchases, which posts a
 * SkuState for each sku, acknowledges verified unacknowledged purchases and, through
 * onAcknowledged, publishes them. The constructor registers the skus before it connects, and the
 * process lifecycle's ON_RESUME refreshes purchases and the purchase history.
 */
package app.joey.Billing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.Transformations;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.BillingListener;
import app.billing.RemoveAdsOptions;
import app.billing.SingleLiveEvent;
import app.codec.Base64Decoder;
import app.lists.ListUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.util5.ThreadHelper;
import app.util5.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import o.o.joey.MyApplication;
import o.o.joey.SettingActivities.SupportDevelopement;

public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * Log tag, used by the unexpected-response branch of onSkuDetailsResponse.
     */
    static final String TAG = "TrivialDrive:" + BillingDataSource.class.getSimpleName();
    /**
     * Main-looper handler that runs the delayed reconnection attempts posted by scheduleReconnect.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile BillingDataSource instance;
    /**
     * Package-private so that ConsumeTask and RefreshTask can issue their calls on the same
     * client.
     */
    final BillingClient billingClient;
    /**
     * Filled from the constructor's ignoredSkus argument; stays empty when that argument is null.
     */
    private final  Set<String> ignoredSkus;
    /**
     * Either a fixed-size Arrays.asList view of the constructor array or an empty list, so skus
     * are chosen once at construction; queryAllSkuDetails sends these as INAPP.
     */
    private final  List<String> inappSkus;
    /**
     * Same rules as inappSkus; queryAllSkuDetails sends these as SUBS.
     */
    private final  List<String> subsSkus;
    /**
     * True if billing service is connected now.
     */
    private volatile boolean connected = false;
    /**
     * One state LiveData per known sku. setSkuState and updateSkuStates post only to skus found
     * here, so a sku that registerSku never saw gets no state. Entries are added by registerSku
     * and never removed.
     */
    private final  Map<String, MutableLiveData<SkuState>> skuStates;
    /**
     * One details LiveData per known sku; each one re-queries all sku details when it becomes
     * active and the last query is more than four hours old.
     */
    private final  Map<String, MutableLiveData<SkuDetails>> skuDetails;
    /**
     * Last purchase published by publishPurchase after a successful acknowledgement.
     */
    private final  MutableLiveData<Purchase> purchase;
    private final  MutableLiveData<List<Purchase>> purchases;
    /**
     * Purchases that have a consumeAsync call outstanding, so consumePurchase does not consume the
     * same purchase twice; onConsumed removes them.
     */
    private final  Set<Purchase> pendingConsumes;
    /**
     * Single-fire event with the skus of a purchase, posted after a successful acknowledgement or
     * consumption.
     */
    private final  SingleLiveEvent<List<String>> purchasedSkus;
    private final  SingleLiveEvent<Purchase> consumedPurchases;
    /**
     * Set to true once a billing flow launches; onPurchasesUpdated sets it back to false on any
     * non-OK response, including a cancel, or on an OK with a null list, and leaves it true after
     * an OK with purchases.
     */
    private final  MutableLiveData<Boolean> purchaseInProgress;
    /**
     * Delay before the next reconnection attempt: reset to 1000 by a successful setup and doubled
     * by each scheduled retry up to 900000.
     */
    private long retryDelayMs = 1000;
    /**
     * elapsedRealtime of the last successful sku details response. The start value of minus four
     * hours makes the first onActive check pass: for elapsedRealtime 5000, 5000 - (-14400000) =
     * 14405000, which is more than 14400000.
     */
    private long lastSkuQueryTime = -14400000L;
    /**
     * Stays null until the first RefreshTask result, then true after an OK purchase query and
     * false after a failed one.
     */
    private Boolean ready;

    /**
     * Tasks waiting for a connection; enqueue adds to it and drainTask polls it.
     */
    Queue<Runnable> queue = new ConcurrentLinkedQueue<>();

    /**
     * Null tasks, such as the one startConnection gets from scheduleReconnect, are dropped here.
     */
    private void enqueue(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (queue == null) {
            return;
        }
        // A task already waiting is not added again, so the shared refreshTask or inappQueryTask,
        // requested several times while disconnected, runs once after the connection is made.
        if (!queue.contains(runnable)) {
            queue.add(runnable);
        }
    }

    /**
     * Runs one queued task per second until the queue is empty.
     */
    private Runnable drainTask = new Runnable() {
        public void run() {
            // Returning on an empty queue ends the loop; scheduleQueueDrain starts it again after
            // the next successful setup.
            if (ListUtils.isEmpty(queue)) {
                return;
            }
            Runnable task = queue.poll();
            if (task != null) {
                try {
                    // Any exception from a task is swallowed so that the loop goes on to the next
                    // task.
                    task.run();
                } catch (Throwable throwable) {
                }
            }
            // Reposts itself after every task, so tasks added while the loop runs are also picked
            // up; three queued tasks start at about 0, 1 and 2 seconds.
            UiHelper.postDelayed(this, 1000L);
        }
    };

    /**
     * Registered PurchaseListeners, held weakly.
     */
    Set<PurchaseListener> listeners =
            Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<PurchaseListener, Boolean>()));

    /**
     * Checks the signature over the purchase's original JSON; in updatePurchases a PURCHASED
     * purchase that fails this gets no state update and is not acknowledged.
     */
    private boolean isPurchaseVerified(Purchase purchase) {
        return SignatureVerifier.isSignatureValid(purchase.getOriginalJson(), purchase.getSignature());
    }

    /**
     * When connected the task runs at once on the caller's thread and its exceptions are
     * swallowed; otherwise startConnection queues it to run after a successful setup.
     */
    private void runWhenConnected(Runnable runnable) {
        if (runnable == null)
            return;
        if (connected) {
            try {
                runnable.run();
            } catch (Throwable throwable) {
            }
        } else {
            startConnection(runnable);
        }
    }

    /**
     * Gathers the product ids of SupportDevelopement and RemoveAdsOptions as in-app skus, with no
     * subscriptions and no ignored skus; as with getInstance, the lists matter only on the very
     * first call.
     */
    public static BillingDataSource getDefaultInstance() {
        List<String> list = new ArrayList<>();
        list.addAll(SupportDevelopement.getProductIds());
        list.addAll(RemoveAdsOptions.getSkuList());
        return getInstance(MyApplication.getInstance(),
                list.toArray(new String[0]),
                null,
                null);
    }

    /**
     * Double-checked locking: only the first call builds the instance, and later calls return it
     * and ignore their arguments.
     */
    public static BillingDataSource getInstance(Application application, String[] inappSkus, String[] subsSkus,
                                                String[] ignoredSkus) {
        if (instance == null) {
            synchronized (BillingDataSource.class) {
                if (instance == null) {
                    instance = new BillingDataSource(application, inappSkus, subsSkus, ignoredSkus);
                }
            }
        }
        return instance;
    }

    private BillingDataSource(Application application, String[] inappSkus, String[] subsSkus,
                              String[] ignoredSkus) {
        this.skuStates = new ConcurrentHashMap<>();
        this.skuDetails = new ConcurrentHashMap<>();
        this.purchase = new MutableLiveData<>();
        this.purchases = new MutableLiveData<>();
        this.pendingConsumes = new HashSet<>();
        this.purchasedSkus = new SingleLiveEvent<>();
        this.consumedPurchases = new SingleLiveEvent<>();
        this.purchaseInProgress = new MutableLiveData<>();

        this.inappSkus = inappSkus == null ? new ArrayList<>() : Arrays.asList(inappSkus);
        this.subsSkus = subsSkus == null ? new ArrayList<>() : Arrays.asList(subsSkus);

        this.ignoredSkus = new HashSet<>();
        if (ignoredSkus != null) {
            this.ignoredSkus.addAll(Arrays.asList(ignoredSkus));
        }

        // Registering this object as the listener routes the results of every billing flow into
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(application)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Must run before the connection starts, because onSkuDetailsResponse posts details only
        // to skus that are already registered. initialize calls LiveData.setValue, which must be
        // called on the main thread, so the first getInstance call has to come from it.
        initialize();

        // Once the first setup succeeds, the sku details query waits in the queue and is run by
        // drainTask.
        startConnection(new Runnable() {
            @Override
            public void run() {
                queryAllSkuDetails();
            }
        });
        // Makes resume run on each ON_RESUME of the whole process.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Initialize any LiveData wrappers.
     */
    private void initialize() {
        registerSkus(inappSkus);
        registerSkus(subsSkus);
        // Starts at false so that observers see a value before any flow has been launched.
        purchaseInProgress.setValue(false);
    }

    /**
     * Add the skus to LiveDatas maps if they don't exist yet.
     */
    private void registerSkus(List<String> skuList) {
        for (String skuChange : skuList) {
            registerSku(skuChange);
        }
    }

    /**
     * Add the sku to LiveDatas map if it doesn't exist yet.
     * Mainly useful to ensure the skuStates has a liveData associated with every sku of interest.
     */
    private void registerSku(String sku) {
        // Blank skus get no LiveData at all, so their states and details are never posted.
        if (StringUtils.isBlank(sku)) {
            return;
        }
        if (skuStates.get(sku) == null) {
            MutableLiveData<SkuState> newSkuState = new MutableLiveData<>();
            skuStates.put(sku, newSkuState);
        }
        if (skuDetails.get(sku) == null) {
            // onActive runs when the LiveData gets its first active observer, so the details
            // refresh when a screen starts watching them.
            MutableLiveData<SkuDetails> newSkuDetails = new MutableLiveData<SkuDetails>() {
                @Override
                protected void onActive() {
                    // Re-query the details if the last query is more than four hours old.
                    if (SystemClock.elapsedRealtime() - lastSkuQueryTime > 14400000L) {
                        lastSkuQueryTime = SystemClock.elapsedRealtime();
                        queryAllSkuDetails();
                    }
                }
            };
            skuDetails.put(sku, newSkuDetails);
        }
    }

    /**
     * Launches the billing flow for the sku; with old skus given, upgrades the owned subscription.
     **/
    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, String... oldSkus) {
        // A null SkuDetails returns without launching anything or telling the caller.
        if (skuDetails == null) {
            return;
        }
        // With old skus the flow waits for the owned subscriptions, and launchUpgradeFlow decides
        // whether it can launch.
        if (oldSkus != null && oldSkus.length > 0) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                    (billingResult, list) -> launchUpgradeFlow(oldSkus, skuDetails, activity, billingResult, list));
        } else {
            // Launch the billing flow
            BillingFlowParams.Builder purchaseParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails);
            // An OK result only means the flow has started; the outcome of the purchase comes
            // later through onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(activity, purchaseParams.build());

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchaseInProgress.postValue(true);
            }
        }
    }

    /**
     * Queries the current in-app purchases once connected.
     */
    public void refreshPurchases() {
        // Passes the same refreshTask object each time, so the queue holds at most one refresh.
        runWhenConnected(refreshTask);
    }

    /**
     * One shared instance whose run method queries the owned in-app purchases; the result goes to
     * RefreshTask's handler.
     */
    Runnable refreshTask = new RefreshTask(this);

    public void queryInappPurchases() {
        runWhenConnected(inappQueryTask);
    }

    Runnable inappQueryTask = new Runnable() {
        @Override
        public void run() {
            // Queries the in-app purchase history; listeners get the records through
            // onPurchaseHistory, or onQueryFailed on a non-OK response.
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP,
                    new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                notifyQueryFailed();
                            } else {
                                notifyPurchaseHistory(list);
                            }
                        }
                    });
        }
    };

    /**
     * States posted into skuStates; StateMapper turns them into true only for
     * SKU_STATE_PURCHASED_AND_ACKNOWLEDGED.
     */
    enum SkuState {
        SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED, SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
    }

    /**
     * Acknowledges the purchase with the given token and reports the result to the listener.
     *
     * @param listener       the listener to call back
     * @param purchaseTokens the purchase token
     */
    public void consumeToken(List<String> skus, String purchaseTokens, BillingListener listener) {
        // A blank token returns at once and the listener is never called.
        if (StringUtils.isBlank(purchaseTokens)) {
            return;
        }

        // The task waits for the connection; its result reaches the listener through
        // AcknowledgeListener and ConsumeTask.dispatchConsumeResult.
        runWhenConnected(new ConsumeTask(this, purchaseTokens, listener, skus));
    }

    /**
     * Consumes the owned in-app purchase of the sku if the sku is consumable.
     *
     * @param sku the sku to consume
     */
    public void consumeIfConsumable(String sku) {

        if (sku == null) {
            return;
        }

        // The sku must pass both prefix checks, this one and the one against
        // Base64Decoder.getCcpKey(); if either fails, nothing is queried.
        if (!sku.startsWith("consumable")) {
            return;
        }

        if (!sku.startsWith(Base64Decoder.getCcpKey())) {
            return;
        }

        // consumeMatchingSku consumes the first owned in-app purchase that lists the sku.
        billingClient.queryPurchasesAsync("inapp", (billingResult, list) -> consumeMatchingSku(sku, billingResult, list));
    }

    private void onConsumed(Purchase purchase, BillingResult billingResult, String purchaseToken) {
        // The purchase leaves pendingConsumes whatever the result, so a failed
        // consumption can be tried again.
        pendingConsumes.remove(purchase);
        // On failure the sku states and events stay as they were.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            consumedPurchases.postValue(purchase);
            // Since we've consumed the purchase
            for (String sku : purchase.getSkus()) {
                // A consumed purchase is no longer owned, so its skus go back to unpurchased.
                setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
            }
            purchasedSkus.postValue(purchase.getSkus());
        }
    }

    /**
     * A null state gives false, since only the acknowledged constant matches.
     */
    private static Boolean isAcknowledgedState(SkuState skuState) {
        boolean ackState =
                skuState == SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED;
        return ackState;
    }

    /**
     * Public entry point used by StateMapper to turn each state into a Boolean.
     */
    public static Boolean mapAcknowledgedState(SkuState skuState) {
        return isAcknowledgedState(skuState);
    }

    /**
     * On a non-OK result nothing changes, and the skus keep the SKU_STATE_PURCHASED set by
     * updateSkuStates.
     */
    private void onAcknowledged(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (String sku : purchase.getSkus()) {
                setSkuState(sku, SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
            }
            purchasedSkus.postValue(purchase.getSkus());
            publishPurchase(purchase);
        }
    }

    /**
     * Collects, without duplicates, the owned subscriptions that list any of the old skus. For
     * example, with old skus a and b and two subscriptions, one with a and one with b, the list
     * has two entries and no flow is launched.
     */
    private void launchUpgradeFlow(final String[] oldSkus, final SkuDetails skuDetails,
                                   Activity activity, BillingResult billingResult,
                                   List list) {
        List<Purchase> purchasesList = new LinkedList<>();
        // A failed query leaves the list empty, so the switch below launches nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // Nothing to upgrade from.
        } else {
            if (list != null) {
                for (Object o : list) {
                    Purchase purchase = (Purchase) o;
                    for (String sku : oldSkus) {
                        for (String s : purchase.getSkus()) {
                            if (s.equals(sku) && !purchasesList.contains(purchase)) {
                                purchasesList.add(purchase);
                            }
                        }
                    }
                }
            }
        }

        BillingFlowParams.Builder flowParams =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails);
        // Only a single subscribed purchase can be upgraded.
        switch (purchasesList.size()) {
            case 0:
                // Nothing owned to upgrade from: no flow is launched and purchaseInProgress stays
                // as it was.
                break;
            case 1:
                BillingFlowParams.SubscriptionUpdateParams oldSkuDetailsParams =
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(purchasesList.get(0).getPurchaseToken())
                                .build();
                flowParams.setSubscriptionUpdateParams(oldSkuDetailsParams);
                // The old purchase token in the update params makes this flow replace that
                // subscription.
                BillingResult playBillingResult = billingClient.launchBillingFlow(activity, flowParams.build());
                if (playBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    purchaseInProgress.postValue(true);
                }
                break;
            // Two or more matching subscriptions launch nothing.
            default:
                break;
        }
    }


    /**
     * LiveData of the most recently published purchase.
     */
    public final  LiveData<Purchase> getPurchaseLiveData() {
        return purchase;
    }

    /*
     * Notify listeners of the purchase and publish it if it differs from the current one.
     */
    private void publishPurchase(Purchase purchase) {
        // Listeners hear about every call, even when the purchase equals the current value.
        notifyPurchaseChanged(purchase);
        // getValue does not yet hold a value posted earlier with postValue, so an equal purchase
        // can be posted twice in a row.
        if (purchase != null && getPurchaseLiveData() != null
                && !purchase.equals(getPurchaseLiveData().getValue())) {
            this.purchase.postValue(purchase);
        }
    }

    /**
     * @param purchase the changed purchase
     */
    private void notifyPurchaseChanged(Purchase purchase) {
        if (purchase == null)
            return;
        // The set holds listeners weakly, so a listener that has been garbage collected gets no
        // more calls.
        for (PurchaseListener listener : listeners) {
            listener.onPurchaseChanged(purchase);
        }
    }

    /**
     * @param purchaseList this list of purchases
     */
    private void notifyPurchasesListed(List<Purchase> purchaseList) {
        for (PurchaseListener listener : listeners) {
            listener.onPurchasesListed(purchaseList);
        }
    }

    /**
     * @param recordList this list of purchases
     */
    private void notifyPurchaseHistory(List<PurchaseHistoryRecord> recordList) {
        for (PurchaseListener listener : listeners) {
            listener.onPurchaseHistory(recordList);
        }
    }

    /**
     * @param activePurchases this list of purchases
     */
    final void notifyActivePurchases(List<Purchase> activePurchases) {
        for (PurchaseListener listener : listeners) {
            listener.onActivePurchases(activePurchases);
        }
    }

    private void notifyBillingError(int responseCode) {
        for (PurchaseListener listener : listeners) {
            listener.onBillingError(responseCode);
        }
    }

    private void notifyQueryFailed() {
        for (PurchaseListener listener : listeners) {
            listener.onQueryFailed();
        }
    }

    /**
     * Registers a PurchaseListener.
     *
     * @return <code>BillingDataSource</code> for chaining multiple calls.
     */
    public BillingDataSource addListener(PurchaseListener listener) {
        // Listeners are held weakly, so a caller must keep its own strong reference or the
        // listener may stop receiving events; adding the same listener twice has no extra effect.
        if (listener == null) {
            return this;
        }
        listeners.add(listener);
        return this;
    }

    public void removeListener(PurchaseListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * Interface to receive purchase and billing events from BillingDataSource.
     */
    public interface PurchaseListener {
        void onPurchaseChanged(Purchase purchase);

        void onPurchasesListed(List<Purchase> sortedPurchases);

        void onActivePurchases(List<Purchase> activePurchases);

        void onPurchaseHistory(List<PurchaseHistoryRecord> purchaseHistoryRecordList);

        void onBillingError(int responseCode);

        void onQueryFailed();
    }

    /**
     * Updates the sku states from the purchases and acknowledges verified purchases.
     * Skus in allSkus without a purchase are set to unpurchased.
     *
     * @param purchaseList
     * @param allSkus
     */
    final void updatePurchases(List<Purchase> purchaseList, List<String> allSkus) {
        // Collects every registered sku that appears in any purchase, whatever its state; only
        // these skip the reset below.
        Set<String> acknowledgedSkus = new HashSet<>();
        if (purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                for (String sku : purchase.getSkus()) {
                    // Register the sku so that its state can be tracked.
                    registerSku(sku);

                    // registerSku skips blank skus, so they never get into acknowledgedSkus.
                    if (skuStates.get(sku) == null) {
                        continue;
                    }
                    acknowledgedSkus.add(sku);
                }
                if (purchase.getPurchaseState()
                        == Purchase.PurchaseState.PURCHASED) {
                    // Only verified purchases update their state.
                    if (!isPurchaseVerified(purchase)) {
                        // An unverified purchase keeps its old state, and because its skus were
                        // already collected above, they are not reset to unpurchased either.
                        continue;
                    }
                    updateSkuStates(purchase);
                    for (String sku : purchase.getSkus()) {
                        // The result is not used.
                        ignoredSkus.contains(sku);
                    }
                    // Purchases already acknowledged are not sent again; after an OK result
                    // onAcknowledged moves the skus to SKU_STATE_PURCHASED_AND_ACKNOWLEDGED.
                    if (!purchase.isAcknowledged()) {
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                                billingResult -> onAcknowledged(purchase, billingResult));
                    }
                } else {
                    // PENDING and UNSPECIFIED_STATE purchases are mapped without any signature
                    // check.
                    updateSkuStates(purchase);
                }
            }
        }

        if (allSkus != null) {
            // Set skus not present in purchases to be unpurchased.
            for (String sku : allSkus) {
                if (!acknowledgedSkus.contains(sku)) {
                    // Only skus that have a LiveData change; setSkuState ignores others.
                    setSkuState(sku, SkuState.SKU_STATE_UNPURCHASED);
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            // A user cancel is not reported as an error, but it still falls through to clear
            // purchaseInProgress.
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
                notifyBillingError(billingResult.getResponseCode());
            }
        } else if (list != null) {
            // Sku states are updated before listeners receive the list, so a listener that reads
            // the state LiveData sees the newly posted states once they are delivered.
            updatePurchases(list, null);
            notifyPurchasesListed(list);
            // Returning here leaves purchaseInProgress true.
            return;
        }
        purchaseInProgress.postValue(false);
    }

    /**
     * Consumes the purchase if all of its skus are consumable and it is not being consumed already.
     *
     * @param purchase the purchase
     */
    private void consumePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // Every sku of the purchase must pass all three checks; a single failing sku stops the
        // whole consumption.
        for (String sku : purchase.getSkus()) {
            if (sku == null) {
                return;
            }
            if (!sku.startsWith("consumable")) {
                return;
            }
            if (!sku.startsWith(Base64Decoder.getCcpKey())) {
                return;
            }
        }
        // A purchase whose consumption is still running is not consumed again.
        if (!pendingConsumes.contains(purchase)) {
            pendingConsumes.add(purchase);
        } else {
            return;
        }

        final ConsumeParams.Builder consumeParams =
                ConsumeParams.newBuilder()
        .setPurchaseToken(purchase.getPurchaseToken());
        // onConsumed removes the purchase from pendingConsumes on both outcomes.
        billingClient.consumeAsync(consumeParams.build(),
                (billingResult, purchaseToken) -> onConsumed(purchase, billingResult, purchaseToken));
    }

    private void setSkuState(String sku, SkuState skuState) {
        MutableLiveData<SkuState> skuStateMutableLiveData = skuStates.get(sku);
        if (skuStateMutableLiveData != null) {
            // postValue works from any thread; if several values are posted before the main thread
            // runs, observers get only the last.
            skuStateMutableLiveData.postValue(skuState);
        }
    }

    private void updateSkuStates(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        for (String sku : purchase.getSkus()) {
            MutableLiveData<SkuState> skuStateMutableLiveData = skuStates.get(sku);
            if (skuStateMutableLiveData != null) {

                switch (purchase.getPurchaseState()) {
                    // Each purchase state is mapped to the state of every registered sku in the
                    // purchase; skus with no LiveData are skipped.
                    case Purchase.PurchaseState.PENDING:
                        skuStateMutableLiveData
                                .postValue(SkuState.SKU_STATE_PENDING);
                        break;
                    case Purchase.PurchaseState.UNSPECIFIED_STATE:
                        skuStateMutableLiveData
                                .postValue(SkuState.SKU_STATE_UNPURCHASED);
                        break;
                    case Purchase.PurchaseState.PURCHASED:
                        // An unacknowledged purchase stays at SKU_STATE_PURCHASED until
                        // onAcknowledged moves it on.
                        if (purchase.isAcknowledged()) {
                            skuStateMutableLiveData
                                    .postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                        } else {
                            skuStateMutableLiveData
                                    .postValue(SkuState.SKU_STATE_PURCHASED);
                        }
                        break;
                    // Any other purchase state leaves the sku state as it was.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Keeps startConnection calls from overlapping: while it is true, new tasks only wait in the
     * queue.
     */
    private volatile boolean setupRunning = false;

    /**
     * Connects the billing client. While a setup is running, the task waits in the queue.
     */
    private void startConnection(Runnable startedTask) {
        // The task waits and runs after the setup that is already running succeeds.
        if (isSetupRunning()) {
            enqueue(startedTask);
            return;
        }
        setSetupRunning(true);
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Cleared first, so that a reconnection scheduled below can start a new setup.
                setSetupRunning(false);
                int billingResponse = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();

                // On failure the task stays queued and no drain starts; it runs after a later
                // setup succeeds.
                if (billingResponse != BillingClient.BillingResponseCode.OK) {
                    enqueue(startedTask);
                    scheduleReconnect();
                } else {
                    // Success resets the backoff, so the next failure waits 1000 ms again.
                    retryDelayMs = 1000;
                    connected = true;
                    enqueue(startedTask);
                    // Drains this task together with any that were queued while setup was running.
                    scheduleQueueDrain();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Later runWhenConnected calls now go through startConnection and wait in the
                // queue.
                connected = false;
                scheduleReconnect();
            }
        });
    }

    /**
     * Retries the billing service connection with exponential backoff, maxing out at 900000 ms.
     */
    private void scheduleReconnect() {
        // When MyApplication reports its data as not ready, no retry is scheduled, and connecting
        // waits for the next startConnection call.
        if (MyApplication.getInstance().getDataReady()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startConnection(null);
                }
            }, retryDelayMs);
            // The delay posted is the value before doubling: 1000, 2000, 4000 and so on up to
            // 512000, then 1024000 is capped to 900000, which holds from then on.
            retryDelayMs = Math.min(retryDelayMs * 2, 900000L);
        }
    }

    private void setSetupRunning(boolean b) {
        setupRunning = b;
    }

    private boolean isSetupRunning() {
        return setupRunning;
    }

    /**
     * Consumes the first purchase that contains the sku.
     *
     * @param sku
     * @param consumeResult
     * @param purchaseList
     */
    private void consumeMatchingSku(String sku, BillingResult consumeResult, List<Purchase> purchaseList) {
        // A non-OK result is ignored; on OK, only the first purchase that lists the sku is
        // consumed.
        if (consumeResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchaseList) {
                for (String s : purchase.getSkus()) {
                    if (s.equals(sku)) {
                        consumePurchase(purchase);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Refreshes the in-app purchases if connected and ready.
     */
    public void refreshIfConnected() {
        // A null or false ready skips the refresh, so this refreshes only after an earlier refresh
        // succeeded.
        if (connected && BooleanUtils.isTrue(getReady())) {
            refreshPurchases();
        }
    }

    /**
     * Queries the details of all in-app and subscription skus.
     */
    private void queryAllSkuDetails() {
        // Runs without a connection check; both results go to onSkuDetailsResponse. Empty lists
        // are skipped.
        if (inappSkus != null && !inappSkus.isEmpty()) {
            billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                            .setType(
                                    BillingClient.SkuType.INAPP)
                            .setSkusList(inappSkus)
                            .build(),
                    BillingDataSource.this);
        }
        if (subsSkus != null && !subsSkus.isEmpty()) {
            billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                            .setType(
                                    BillingClient.SkuType.SUBS)
                            .setSkusList(subsSkus)
                            .build(),
                    BillingDataSource.this);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // Details are posted only for skus registered at construction or later; others are
                // dropped here, while updateSkuDetails registers them.
                if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    for (SkuDetails details : skuDetailsList) {
                        String sku = details.getSku();
                        MutableLiveData<SkuDetails> skuDetailsMutableLiveData = skuDetails.get(sku);
                        if (skuDetailsMutableLiveData != null) {
                            skuDetailsMutableLiveData.postValue(details);
                        }
                    }
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                break;
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
        }
        // A failed query resets the stamp to minus four hours, so the next onActive queries again.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            lastSkuQueryTime = SystemClock.elapsedRealtime();
        } else {
            lastSkuQueryTime = -14400000L;
        }
    }

    /**
     * Refreshes purchases and the in-app purchase history when the lifecycle resumes.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // On each resume of the whole process, owned purchases and the in-app history are both
        // queried once connected.
        refreshPurchases();
        queryInappPurchases();
    }

    /**
     * Returns whether the sku is purchased and acknowledged, or null for an unknown sku.
     *
     * @param details the sku
     */
    public LiveData<Boolean> getSkuStateLiveData(String details) {
        // An unknown sku gives null, not a LiveData that stays empty; each call builds a new
        // mapped LiveData.
        LiveData skuStateLiveData = skuStates.get(details);
        if (skuStateLiveData == null) {
            return null;
        }
        return Transformations.map(skuStateLiveData, new StateMapper());
    }

    /**
     * Queries the details of the skus, updates the cached details and passes
     * the result on to the listener.
     *
     * @param listener the Listener
     * @param skuList  the skus to query
     */
    public void querySkuDetails(final String skuType,
                                final List<String> skuList, SkuDetailsResponseListener listener) {

        // The query waits for a connection like the other tasks, but each call makes a new
        // Runnable, so identical requests are not merged in the queue.
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params =
                        SkuDetailsParams.newBuilder();
                params.setSkusList(skuList)
                        .setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // The cache is updated before the caller's listener runs, so
                                // observers of the details also get the new values.
                                updateSkuDetails(billingResult, skuDetailsList);
                                if (listener != null) {
                                    listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Stores each queried SkuDetails in the LiveData of its sku.
     */
    private void updateSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null result or list, or a non-OK response, leaves the cache as it was.
        if (billingResult == null || skuDetailsList == null) {
            return;
        }
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        for (SkuDetails details : skuDetailsList) {

            String sku = details.getSku();
            // Registering first makes the cache keep details for skus that were not in the
            // constructor lists.
            registerSku(sku);

            MutableLiveData<SkuDetails> skuDetailsMutableLiveData =
                    skuDetails.get(sku);
            if (skuDetailsMutableLiveData != null) {
                skuDetailsMutableLiveData.postValue(details);
            }
        }
    }

    private void scheduleQueueDrain() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Removes callbacks and messages that use drainTask as their token, then starts
                // drainTask on the main thread.
                ThreadHelper.getInstance().getMainHandler().removeCallbacksAndMessages(drainTask);
                UiHelper.runOnMainThread(drainTask);
            }
        });
    }

    public void setReady(boolean b) {
        // Called by RefreshTask: true after an OK purchase query, false after a failed one.
        this.ready = b;
    }

    public Boolean getReady() {
        // May return null before any refresh result has arrived; refreshIfConnected treats null as
        // not ready.
        return ready;
    }
}
