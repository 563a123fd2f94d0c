// Stand-in for the Play Billing Library's BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no Play Store here, so nothing is paid for. Product queries answer OK with the asked
 * products of the catalogue (catalogue.json beside this class), purchase queries with none, and a
 * purchase flow ends as cancelled by the user. Only a test's own call to setTestPurchase makes a
 * purchase appear. Every answer arrives on the main thread.
 */
public class BillingClient {
    private static final Map<String, Purchase> testPurchases = new HashMap<>();
    private static final JSONArray catalogue = readCatalogue();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: makes the given purchase (or none, when null) the one owned of this sku
     * type. The app's own checks of the purchase, its signature among them, still apply.
     */
    public static void setTestPurchase(String skuType, Purchase purchase) {
        synchronized (testPurchases) {
            if (purchase == null) {
                testPurchases.remove(skuType);
            } else {
                testPurchases.put(skuType, purchase);
            }
        }
    }

    private static List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        synchronized (testPurchases) {
            for (Map.Entry<String, Purchase> entry : testPurchases.entrySet()) {
                // A null sku type gathers every test purchase here, whereas the library answers an
                // empty type with DEVELOPER_ERROR.
                if (skuType == null || entry.getKey().equals(skuType)) {
                    owned.add(entry.getValue());
                }
            }
        }
        return owned;
    }

    private static String ownedSkuType(String purchaseToken) {
        synchronized (testPurchases) {
            for (Map.Entry<String, Purchase> entry : testPurchases.entrySet()) {
                if (entry.getValue().getPurchaseToken().equals(purchaseToken)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    private static JSONArray readCatalogue() {
        try (InputStream in = BillingClient.class.getResourceAsStream("catalogue.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("products");
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The catalogue's products of the params' type whose ids the params list.
     */
    private static List<SkuDetails> products(SkuDetailsParams params) {
        List<SkuDetails> found = new ArrayList<>();
        for (int i = 0; i < catalogue.length(); i++) {
            JSONObject product = catalogue.optJSONObject(i);
            if (product.optString("type").equals(params.skuType) && params.skusList.contains(product.optString("productId"))) {
                try {
                    found.add(new SkuDetails(product.toString()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return found;
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    /**
     * Setup always finishes OK and onBillingServiceDisconnected is never called. The queries here
     * also answer without a connection, where the library gives SERVICE_DISCONNECTED.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), products(params));
            }
        });
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), ownedPurchases(skuType));
            }
        });
    }

    /**
     * History is always empty, even for a purchase set by setTestPurchase.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), new ArrayList<PurchaseHistoryRecord>());
            }
        });
    }

    /**
     * The flow starts, and the user leaves it without buying.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Cancelled"), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * Acknowledging leaves the stored test purchase unchanged, so its isAcknowledged stays as its
     * JSON says, unlike the store, where later queries show it as acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final boolean owned = ownedSkuType(params.purchaseToken) != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(owned ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        String skuType = ownedSkuType(params.purchaseToken);
        if (skuType != null) {
            setTestPurchase(skuType, null);
        }
        final boolean owned = skuType != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(owned ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.ITEM_NOT_OWNED, "Not owned"), params.purchaseToken);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The context, enablePendingPurchases and a missing listener are all ignored here, whereas
         * the library's build throws when no listener is set or pending purchases are not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
