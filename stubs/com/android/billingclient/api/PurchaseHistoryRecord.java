// Stand-in for the Play Billing Library's PurchaseHistoryRecord.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The latest purchase of a sku, read from its JSON.
 */
public class PurchaseHistoryRecord {
    private final JSONObject json;

    /**
     * @param originalJson an object with "productIds" (an array of skus) and "purchaseToken"
     */
    public PurchaseHistoryRecord(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                skus.add(ids.optString(i));
            }
        }
        return skus;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }
}
