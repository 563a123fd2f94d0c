package app.billing;

import android.app.Activity;

import com.android.billingclient.api.o_2;
import com.android.billingclient.api.q_2;

import java.util.List;

import o.o.joey.Billing.BillingDataSource;

/**
 * Bundles the state forwardUpgradeFlow needs, since the callback itself receives only the result
 * and the list.
 */
public final class PurchaseQueryCallback implements o_2 {
    public final BillingDataSource dataSource;
    public final String skus[];
    public final q_2 params;
    public final Activity activity;

    public PurchaseQueryCallback(BillingDataSource dataSource, String[] skus, q_2 params, Activity activity) {
        this.dataSource = dataSource;
        this.skus = skus;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public final void a(com.android.billingclient.api.h_2 result, List list) {
        BillingDataSource.forwardUpgradeFlow(dataSource, skus, params, activity, result, list);
    }
}
