package app.billing;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.l_2;

import java.util.List;

import o.o.joey.Billing.BillingDataSource;
import app.util5.StringListUtils;
import app.commons.BoolUtils;

public class PurchaseHelper {

    /**
     * Differs from matchesSku only in the StringListUtils check used; a null purchase, sku or f()
     * gives false.
     */
    public static boolean containsSku(l_2 purchase, String sku, boolean checkIfPurchased) {
        if (purchase == null || sku == null) return false;
        if (purchase.f() == null) {
            return false;
        }
        if (checkIfPurchased) {
            if (!hasPurchased(purchase)) {
                return false;
            }
        }
        return StringListUtils.containsSubstringMatch(purchase.f(), sku);
    }

    public static boolean matchesSku(l_2 purchase, String sku, boolean checkIfPurchased) {
        if (purchase == null || sku == null) return false;
        if (purchase.f() == null) {
            return false;
        }
        if (checkIfPurchased) {
            if (!hasPurchased(purchase)) {
                return false;
            }
        }
        return StringListUtils.containsAny(purchase.f(), sku);
    }

    /**
     * Returns early when p.g() is true; otherwise any sku whose state live data holds true counts,
     * so an empty list gives false.
     */
    private static boolean hasPurchased(l_2 p) {
        if (p == null || p.f() == null) return false;
        if (p.g()) return true;
        List<String> skuList = p.f();
        for (String sku : skuList) {
            final LiveData<Boolean> liveData = BillingDataSource.getDefaultInstance().getSkuStateLiveData(sku);
            if (liveData != null && BoolUtils.isTrue(liveData.e())) {
                return true;
            }
        }
        return false;
    }

    public static void debug(Object msg) {
    }

}
