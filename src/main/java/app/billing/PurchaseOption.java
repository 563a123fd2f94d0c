package app.billing;

import app.joey.Billing.RemoveAdsPurchaser;

/**
 * One choice on the remove-ads list: its title and the sku bought when it is selected.
 */
public class PurchaseOption {
    private final String title;
    private final String sku;

    public PurchaseOption(String title, String sku) {
        this.title = title;
        this.sku = sku;
    }

    public String getTitle() {
        return title;
    }

    public String getSku() {
        return sku;
    }

    /**
     * The title, as a list of options shows it.
     */
    @Override
    public String toString() {
        return title;
    }

    /**
     * Starts the purchase of the sku.
     */
    public void onSelect() {
        RemoveAdsPurchaser.getInstance().startSkuPurchase(sku);
    }
}
