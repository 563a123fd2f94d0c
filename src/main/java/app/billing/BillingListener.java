/*
 * Callback contract for billing start, stop and refresh, and for the list of product ids once they
 * are loaded.
 */
package app.billing;

import java.util.List;

public interface BillingListener {

    void onStart();

    void onStop();

    void onRefresh();

    void onProductsLoaded(List<String> ids);

}
