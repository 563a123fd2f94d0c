/*
 * Adapts BillingDataSource.mapPendingPurchase to l_2 by casting each argument to PendingPurchase.
 */
package app.joey.Billing;

import f7.l_2;

public final class BillingDataSourceMapper implements l_2 {
    @Override
    public final Object invoke(Object obj) {
        return BillingDataSource.mapPendingPurchase((BillingDataSource.PendingPurchase) obj);
    }
}
