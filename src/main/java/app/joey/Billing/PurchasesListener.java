/*
 * Forwards the result of a RefreshTask purchase query, with the BillingResult and raw purchase
 * list, to that task's handler through RefreshTask.dispatchRefreshResult.
 */
package app.joey.Billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class PurchasesListener implements PurchasesResponseListener {
    public final RefreshTask task;

    public PurchasesListener(RefreshTask task) {
        this.task = task;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List purchaseList) {
        RefreshTask.dispatchRefreshResult(task, billingResult, purchaseList);
    }
}
