package app.billing;

import com.android.billingclient.api.l_2;

import o.o.joey.Billing.BillingDataSource;

/**
 * Forwards the result and string argument, with the captured productList, to
 * BillingDataSource.forwardConsumed.
 */
public final class ConsumeCallback implements com.android.billingclient.api.j_2 {
    public final BillingDataSource dataSource;
    public final l_2 productList;

    public ConsumeCallback(BillingDataSource dataSource, l_2 productList) {
        this.dataSource = dataSource;
        this.productList = productList;
    }

    @Override
    public final void a(com.android.billingclient.api.h_2 result, String s) {
        BillingDataSource.forwardConsumed(dataSource, productList, result, s);
    }
}
