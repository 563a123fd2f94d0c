/*
 * Tests whether a billing purchase covers one sku or any sku in a list, and can first require that
 * the purchase counts as bought. A purchase counts as bought when it is acknowledged, or when
 * BillingDataSource's default instance reports true for any of its skus. After that check, each
 * sku test defers to StringListUtils.
 */
package app.billing;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.Purchase;

import java.util.List;

import app.joey.Billing.BillingDataSource;
import app.util5.StringListUtils;
import org.apache.commons.lang3.BooleanUtils;

public class PurchaseHelper {

    /**
     * Returns false for a null purchase, a null sku or a null sku list. Matching uses
     * containsSubstringMatch, unlike the containsAny that matchesSku uses.
     */
    public static boolean containsSku(Purchase purchase, String sku, boolean checkIfPurchased) {
        if (purchase == null || sku == null) return false;
        if (purchase.getSkus() == null) {
            return false;
        }
        if (checkIfPurchased) {
            if (!hasPurchased(purchase)) {
                return false;
            }
        }
        return StringListUtils.containsSubstringMatch(purchase.getSkus(), sku);
    }

    public static boolean matchesSku(Purchase purchase, String sku, boolean checkIfPurchased) {
        if (purchase == null || sku == null) return false;
        if (purchase.getSkus() == null) {
            return false;
        }
        if (checkIfPurchased) {
            if (!hasPurchased(purchase)) {
                return false;
            }
        }
        return StringListUtils.containsAny(purchase.getSkus(), sku);
    }

    /**
     * Whether the purchase holds any of the skus, matched as in matchesSku.
     */
    public static boolean matchesSkus(Purchase purchase, List<String> skus, boolean checkIfPurchased) {
        if (skus == null) return false;
        for (String sku : skus) {
            if (matchesSku(purchase, sku, checkIfPurchased)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An acknowledged purchase returns at once. Otherwise each sku's LiveData is checked in turn,
     * and a null LiveData or a null or false value moves on to the next sku.
     */
    private static boolean hasPurchased(Purchase p) {
        if (p == null || p.getSkus() == null) return false;
        if (p.isAcknowledged()) return true;
        List<String> skuList = p.getSkus();
        for (String sku : skuList) {
            final LiveData<Boolean> liveData = BillingDataSource.getDefaultInstance().getSkuStateLiveData(sku);
            if (liveData != null && BooleanUtils.isTrue(liveData.getValue())) {
                return true;
            }
        }
        return false;
    }

    public static void debug(Object msg) {
    }

}
