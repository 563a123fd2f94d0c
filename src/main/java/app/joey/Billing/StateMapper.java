package app.joey.Billing;

import androidx.arch.core.util.Function;

/**
 * Raw Function used by getSkuStateLiveData; a null state maps to false.
 */
public final class StateMapper implements Function {
    /**
     * Maps a sku state to whether it is purchased and acknowledged.
     */
    @Override
    public final Object apply(Object obj) {
        return BillingDataSource.mapAcknowledgedState((BillingDataSource.SkuState) obj);
    }
}
