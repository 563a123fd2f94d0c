/*
 * Runnable that consumeToken queues until the billing service is connected. When run, it
 * acknowledges the given purchase token through the data source's BillingClient and passes the
 * result to an AcknowledgeListener, which calls back into dispatchConsumeResult. That method turns
 * the response code into one of four BillingListener calls and passes the sku list through
 * unchanged.
 */
package app.joey.Billing;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import app.billing.BillingListener;

import java.util.List;

class ConsumeTask implements Runnable {
    final BillingDataSource dataSource;
    final String token;
    final BillingListener listener;
    /**
     * Handed to onProductsLoaded on success; never read otherwise.
     */
    final List skus;

    ConsumeTask(BillingDataSource dataSource, String token, BillingListener listener, List skus) {
        this.dataSource = dataSource;
        this.token = token;
        this.listener = listener;
        this.skus = skus;
    }

    @Override
    public void run() {
        // The request carries only the token; the skus and listener are kept for the callback.
        final AcknowledgePurchaseParams.Builder consumeParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(token);
        dataSource.billingClient.acknowledgePurchase(
                consumeParams.build(),
                new AcknowledgeListener(listener, skus));
    }

    public static void dispatchConsumeResult(BillingListener listener, List skus, BillingResult billingResult) {
        handleConsumeResult(listener, skus, billingResult);
    }

    private static void handleConsumeResult(BillingListener listener, List skus, BillingResult billingResult) {
        // OK and ITEM_ALREADY_OWNED call onProductsLoaded; FEATURE_NOT_SUPPORTED and
        // BILLING_UNAVAILABLE call onStop; SERVICE_TIMEOUT, SERVICE_DISCONNECTED and
        // SERVICE_UNAVAILABLE call onStart; any other code, such as USER_CANCELED or ERROR, calls
        // onRefresh. With a null listener, nothing happens.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if (listener != null) {
                    listener.onProductsLoaded(skus);
                }
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                if (listener != null) {
                    listener.onStop();
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                if (listener != null) {
                    listener.onStart();
                }
                break;
            default:
                if (listener != null) {
                    listener.onRefresh();
                }
                break;
        }
    }
}
