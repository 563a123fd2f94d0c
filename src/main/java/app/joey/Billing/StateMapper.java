package app.joey.Billing;

import kotlin.jvm.functions.Function1;

/**
 * Raw Function used by getSkuStateLiveData; a null state maps to false.
 */
public final class StateMapper implements Function1 {
    /**
     * Maps a sku state to whether it is purchased and acknowledged.
     */
    @Override
    public final Object invoke(Object obj) {
        return BillingDataSource.mapAcknowledgedState((BillingDataSource.SkuState) obj);
    }
}
