/*
 * Builds the remove-ads choices and picks the default one. buildOptions may put a rewarded-ad
 * entry first, then an optional remote-configured offer, then up to three fixed purchases whose
 * ids come from getSkuList. findRemoveAdsIndex then chooses the rewarded entry when the explainer
 * dialog is suppressed, and otherwise the entry titled remove_ad_option_3. Each sku id is a
 * remote-config value prefixed with a key from ResourceDecryptor.
 */
package app.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.prefs.StatePrefs;

import o.o.joey.Activities.VAA;
import o.o.joey.R;

import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.RemoteConfig;
import app.codec.ResourceDecryptor;

public class RemoveAdsOptions {

    /**
     * Returns -1 for a null list or when nothing matches. If the explainer is suppressed but the
     * list has no RewardedAdOption, the method falls through to the title search.
     */
    public static int findRemoveAdsIndex(List<PurchaseOption> options) {
        int result = -1;
        if (options == null) return result;
        if (StatePrefs.getInstance().isDontShowExplainerDialogForVideoAd()) {
            for (int i = 0; i < options.size(); i++) {
                if (options.get(i) instanceof RewardedAdOption) {
                    result = i;
                    return result;
                }
            }
        }

        for (int i = 0; i < options.size(); i++) {
            if (StringUtils.equals(options.get(i).getTitle(), AppUtils.getString2(R.string.remove_ad_option_3))) {
                result = i;
                break;
            }
        }
        return result;
    }

    private static String withBaseUrl(String id) {
        return ResourceDecryptor.getRapKey() + id;
    }

    public static List<String> getSkuList() {
        final RemoteConfig remoteConfig = RemoteConfig.getInstance();
        List<String> ids = new ArrayList<>();
        // Splits on commas and trims the whitespace around them, so "a , b,c" gives three ids, and
        // each id is then prefixed.
        String[] arr = remoteConfig.getPurchaseValues().split("\\s*,\\s*");
        for (String id : Arrays.asList(arr)) {
            ids.add(withBaseUrl(id));
        }
        return ids;
    }

    public static List<PurchaseOption> buildOptions() {
        List<PurchaseOption> options = new ArrayList<>();
        if (RemoteConfig.getInstance().isRemoveAdsWithoutPurchase()) {
            if (StatePrefs.getInstance().isDontShowExplainerDialogForVideoAd()) {
                options.add(new RewardedAdOption(
                        AppUtils.getString2(R.string.remove_ad_option_without_purchase_alternate), ""));
            } else {
                options.add(new RewardedAdOption(
                        AppUtils.getString2(R.string.remove_ad_option_without_purchase), ""));
            }
        }

        if (RemoteConfig.getInstance().hasUndervalueValues()) {
            options.add(new PurchaseOption(
                    RemoteConfig.getInstance().getUndervaluePl(),
                    withBaseUrl(RemoteConfig.getInstance().getUndervaluePis2())));
        }

        List<String> idList = getSkuList();

        // With fewer than three configured ids, get throws. The catch keeps the options already
        // added, so two ids yield only the first two purchase entries.
        try {
            options.add(new PurchaseOption(
                    AppUtils.getString2(R.string.remove_ad_option_2),
                    idList.get(0)));
            options.add(new PurchaseOption(
                    AppUtils.getString2(R.string.remove_ad_option_3),
                    idList.get(1)));
            options.add(new PurchaseOption(
                    AppUtils.getString2(R.string.remove_ad_option_4),
                    idList.get(2)));
        } catch (Throwable ignored) {

        }

        return options;
    }

    public static void openRemoveAdsScreen(Context context) {
        if (context == null) return;
        final Intent intent = new Intent(context, VAA.class);
        context.startActivity(intent);
    }


}
