/*
 * Runnable queued by refreshPurchases. It queries the owned in-app purchases through the data
 * source's client and gets the result back through PurchasesListener. A failed query marks the
 * data source not ready; a successful one marks it ready, updates the sku states and notifies
 * listeners of the active purchases.
 */
package app.joey.Billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.util.List;

class RefreshTask implements Runnable {
    final BillingDataSource dataSource;

    RefreshTask(BillingDataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void run() {
        dataSource.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesListener(this));
    }

    public static void dispatchRefreshResult(RefreshTask task, BillingResult billingResult, List purchaseList) {
        task.handleRefreshResult(billingResult, purchaseList);
    }

    private void handleRefreshResult(BillingResult billingResult,
                                     List purchaseList) {
        if (billingResult.getResponseCode()
                != BillingClient.BillingResponseCode.OK) {
            // Only the ready flag changes; sku states and listeners are left as they were.
            dataSource.setReady(false);
        } else {
            // Handle purchase updates
            dataSource.setReady(true);
            // States are updated before the listeners are notified; passing null for allSkus means
            // no sku is reset to unpurchased.
            dataSource.updatePurchases(purchaseList, null);
            dataSource.notifyActivePurchases(purchaseList);
        }
    }
}
