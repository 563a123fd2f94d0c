/*
 * Runs the donation screen. It asks the billing layer for in-app products whose ids are a fixed
 * prefix plus remotely configured amounts, sorts them by the amount parsed from each id, and lets
 * a slider pick one to buy. The slider's callback object writes selectedProduct, which the donate
 * button hands to the purchase flow. Purchases arrive through two paths, the purchase LiveData
 * observed in onCreate and onActivePurchases, and both consume purchases whose product ids pass
 * the consumable prefix checks. A purchase that arrives through the LiveData also opens an image
 * whose label comes from a remotely configured amount-to-label map.
 */
package o.o.joey.SettingActivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.codec.Base64Decoder;
import app.actions.SeekBarDialog;
import app.joey.Billing.BillingDataSource;
import app.joey.Tutorial.TutorialMaster;
import app.theme.ThemeTinter;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.RemoteConfig;
import app.util5.UiHelper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import o.o.joey.Activities.PhotoViewer;
import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import theme.ThemeCache;

import org.apache.commons.lang3.StringUtils;

public class SupportDevelopement extends SlidingBaseActivity implements BillingDataSource.PurchaseListener {
    /**
     * Shared prefix of every product id. getProductIds adds it and parsePrice strips it, so both
     * must see the same value.
     */
    static String productPrefix = Base64Decoder.getCcpKey();
    /**
     * Despite its name, this holds a price, not a position: the parsed amount of the cheapest
     * product, or -1 when nothing has loaded. formatValue compares it with the price under the
     * slider.
     */
    int selectedIndex = -1;
    /**
     * The product under the slider, set in formatValue and read by the donate button. Null means
     * no valid selection.
     */
    SkuDetails selectedProduct = null;
    private SkuDetails pendingProduct = null;
    /**
     * Starts empty, so the slider callbacks see zero products until the query answers.
     */
    List<SkuDetails> sortedProducts = new ArrayList<>(Arrays.asList(new SkuDetails[0]));
    List<Purchase> purchases = new ArrayList<>();
    /**
     * Amount-to-label table. The synchronized TreeMap is only the initial value; loadPriceLabels
     * replaces it with the remote config map during onCreate.
     */
    Map<Integer, String> priceLabels = Collections.synchronizedMap(new TreeMap<Integer, String>());

    TextView descText;
    TextView valueText;
    Button donateButton;
    View smallerAmountView;
    SeekBar amountSeekBar;
    List<SkuDetails> products;
    /**
     * Static, so the order id of the last image shown survives this activity closing and reopening
     * in the same process. That stops the same order from being shown again.
     */
    private static String lastShownKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews runs here before any products exist and runs again once the query answers, so
        // everything it wires is set up more than once.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.support_developement_activity);
        setupToolbar(R.string.setting_item_food, R.id.toolbar, true, true);
        loadPriceLabels();
        bindViews();
        styleSeekBar();
        setupViews();
        disableSwipe();
        queryProducts();
        showTutorial();
        observePurchases();
    }

    private void observePurchases() {
        // Observed with this activity as lifecycle owner. An image is skipped when its order id
        // equals the last one shown. consumeIfValid then runs on every emission, including null,
        // which it ignores.
        BillingDataSource.getDefaultInstance().getPurchaseLiveData().observe(this, new Observer<Purchase>() {
            @Override
            public void onChanged(Purchase purchase) {
                if (purchase != null) {
                    if (SupportDevelopement.this.isConsumable(purchase)) {
                        if (!StringUtils.equals(lastShownKey, purchase.getOrderId())) {
                            showPurchaseImage(purchase);
                        }
                    }
                }
                consumeIfValid(purchase);
            }
        });
    }

    private void showTutorial() {
        // Passes the indicativeprice text under the key BIRD_FOOD_INDICATIVE.
        TutorialMaster.showTutorialDialog(0L, null,
                AppUtils.getString2(R.string.indicativeprice),
                this,
                "BIRD_FOOD_INDICATIVE",
                null);
    }

    private void bindViews() {
        smallerAmountView = findViewById(R.id.smaller_amount);
        donateButton = findViewById(R.id.donate_button);
        descText = findViewById(R.id.donation_desc_textView);
        valueText = findViewById(R.id.donation_value_textview);
        amountSeekBar = findViewById(R.id.seekBar);
    }

    @Override
    public boolean areAdsDisabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener that queryProducts and onProductsLoaded add, before the base
        // teardown runs.
        BillingDataSource.getDefaultInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Walks the keys in the map's iteration order and returns the label of the first key above
     * amount. If no key is higher, it returns the last label visited, and an empty map gives an
     * empty label. Example with keys 100 and 500 in that order: amount 50 returns the 100 label,
     * while amounts 300 and 900 both return the 500 label.
     */
    private String labelForAmount(int amount) {
        String desc = "";
        for (Integer key : priceLabels.keySet()) {
            desc = priceLabels.get(key);
            if (key > amount) {
                return desc;
            }
        }
        return desc;
    }

    private String labelForPurchase(Purchase purchase) {
        // Only the first product id of the purchase decides the label. An id that fails to parse
        // becomes -1, which is below any non-negative key, so it gets the first key's label.
        int price = parsePrice(purchase.getSkus().get(0));
        String label = labelForAmount(price);
        return label;
    }

    private List<Purchase> filterConsumables(List<Purchase> purchases) {
        // Null in gives null out. Otherwise the order is kept and every purchase that isConsumable
        // rejects is dropped.
        if (purchases == null) return null;
        List<Purchase> filtered = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (isConsumable((purchase))) {
                filtered.add(purchase);
            }
        }
        return filtered;
    }

    private void queryProducts() {
        // Shows a progress dialog, registers this activity as a billing listener, and queries
        // in-app details for the configured ids. Response code 0 is the billing library's OK. Any
        // other code is passed on as a null list.
        MaterialDialog dialog = AppUtils.createStyledDialogBuilder(this)
                .progress(true, 0)
                .content(R.string.querying_donation_list)
                .build();
        UiHelper.showDimmedDialog(dialog);
        BillingDataSource.getDefaultInstance()
                .addListener(this)
                .querySkuDetails("inapp", getProductIds(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        UiHelper.dismissDialog(dialog);
                        if (billingResult.getResponseCode() == 0) {
                            onProductsLoaded(skuDetailsList);
                        } else {
                            onProductsLoaded(null);
                        }
                    }
                });
    }

    private static String getPrefix() {
        return productPrefix;
    }

    public static List<String> getProductIds() {
        List<String> ids = new ArrayList<>();
        // Splits the remote list on commas, dropping the spaces around them. For example, "100,
        // 250,500" yields three ids ending in 100, 250 and 500, kept in the remote order.
        String[] amounts = RemoteConfig.getInstance().getDonationValues().split("\\s*,\\s*");

        List<String> amountsList = Arrays.asList(amounts);
        for (String amount: amountsList) {
            ids.add(getPrefix() + amount);
        }
        return ids;
    }

    private int parsePrice(String price) {
        try {
            if (price == null) return -1;
            // replaceAll reads the prefix as a regular expression and removes every match, so what
            // remains must be a plain integer: prefix plus 250 gives 250. A null id, leftover text
            // or an integer overflow gives -1.
            return Integer.parseInt(price.replaceAll(getPrefix(), ""));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private String formatPrice(String price) {
        // Amounts are in hundredths, shown with at most two decimals in the default locale's
        // format: 250 becomes 2.5 and 1000 becomes 10. A negative result, which includes every
        // unparsable id, shows the invalid_price string.
        int parsedPrice = parsePrice(price);
        String displayPrice;
        if (parsedPrice < 0) {
            displayPrice = AppUtils.getString2(R.string.invalid_price);
        } else {
            DecimalFormat format = new DecimalFormat();
            format.setMaximumFractionDigits(2);
            displayPrice = format.format((float)parsedPrice/100f);
        }
        return displayPrice;
    }

    private void loadPriceLabels() {
        priceLabels = RemoteConfig.getInstance().getBirdCelebrationMap();
    }

    private boolean isConsumable(Purchase purchase) {
        // Every product id must be non-null and start with both "consumable" and the prefix. One
        // failing id rejects the whole purchase, and a purchase with no ids passes.
        if (purchase == null) return false;
        for (String product: purchase.getSkus()) {
            if (product == null) return false;
            if (!product.startsWith("consumable")) return false;
            if (!(product.startsWith(Base64Decoder.getCcpKey()))) {
                return false;
            }
        }
        return true;
    }

    private void onProductsLoaded(List<SkuDetails> products) {
        // Receives null when the query failed. The cheapest price is recorded before the slider is
        // rebuilt, so formatValue can compare against it.
        this.products = products;
        updateDefaultIndex(products);
        BillingDataSource.getDefaultInstance().addListener(this).refreshPurchases();
        refreshProducts();
        setupViews();
    }

    private void setupDonateButton() {
        // A tap with no valid selection does nothing. Each setupViews call replaces this listener
        // rather than adding another.
        donateButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if(selectedProduct != null) {
                    BillingDataSource.getDefaultInstance().launchPurchaseFlow(SupportDevelopement.this, selectedProduct);
                    pendingProduct = selectedProduct;
                }
            }
        });
    }

    private void setDescription() {
        // Joins the two donation strings with a space and tints only the second one in the theme's
        // accent color for descText.
        SpannableStringBuilder descWord1 = new SpannableStringBuilder(AppUtils.getString2(R.string.donation_desc_1));
        SpannableStringBuilder descWord2 = new SpannableStringBuilder(AppUtils.getString2(R.string.donation_desc_2));
        descWord2.setSpan(new ForegroundColorSpan(ThemeCache.getThemeForView(descText).getAccentColor()), 0, descWord2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descWord1.append(" ");
        descWord1.append(descWord2);
        descText.setText(descWord1);
    }

    private void updateDefaultIndex(List<SkuDetails> products) {
        // Sorting first makes element 0 the cheapest product. A null or empty list, or a null
        // first element, leaves -1.
        List<SkuDetails> sorted = sortProducts(products);
        if (sorted != null && sorted.size() >= 1) {
            SkuDetails item = sorted.get(0);
            if (item != null) {
                this.selectedIndex = parsePrice(item.getSku());
            } else {
                this.selectedIndex = -1;
            }
        } else {
            this.selectedIndex = -1;
        }
    }

    private void setupSeekBar() {
        // Each call builds a fresh SeekBarDialog and callback object. The callback reads
        // sortedProducts at the moment it is called, not when it is built.
        PriceSliderPopup baseThemePicker = new PriceSliderPopup();
        SeekBarDialog mathUtils = new SeekBarDialog();
        mathUtils.setSeekBar(amountSeekBar).setProgressView(valueText).setCallbacks(baseThemePicker).render();
    }

    private void setupSmallerAmount() {
        smallerAmountView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The dialog has texts for both buttons, but no button callbacks are attached.
                MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(view.getContext());
                builder.content(R.string.chip_in_smaller_amount);
                builder.positiveText(R.string.sure_thing);
                builder.negativeText(R.string.close);
                MaterialDialog smallerAmountDialog = builder.build();
                UiHelper.showFullscreenDialog(smallerAmountDialog);
            }
        });
    }
    private void refreshProducts() {
        // Replaces sortedProducts with a sorted copy of products, or null when products is null,
        // and then rebuilds the views.
        sortedProducts = new ArrayList<>();
        sortedProducts = sortProducts(products);
        setupViews();
    }

    private void styleSeekBar() {
        ThemeTinter.tintSeekBar(amountSeekBar);
    }

    int findClosestIndex(List<SkuDetails> products, int defaultPrice) {
        // Returns the position of the price nearest defaultPrice, and 0 for a null or empty list
        // or a negative default. Example: prices 100, 300, 500 with default 200 give differences
        // -100, 100, 300. Position 0 takes distance 100 first, and the equal +100 at position 1
        // does not replace it, so the result is 0.
        if (products == null) return 0;
        if (defaultPrice < 0) return 0;
        List<Integer> indexValues = new ArrayList<>();
        for (SkuDetails product : products) {
            int index = parsePrice(product.getSku()) - defaultPrice;
            indexValues.add(index);
        }
        int closest = Integer.MAX_VALUE;
        int index = 0;
        for (int i = 0; i< indexValues.size(); i++) {
            int value = indexValues.get(i);
            if (Math.abs(value) < closest) {
                closest = Math.abs(value);
                index = i;
            } else if (Math.abs(value) == closest && value < 0) {
                // on a tie, the product below the default amount wins
                closest = Math.abs(value);
                index = i;
            }
        }
        return index;
    }

    List<SkuDetails> sortProducts(List<SkuDetails> products) {
        // Sorts a copy in ascending order of parsed price and leaves the input untouched.
        // Unparsable ids sort first, because they parse as -1.
        if(products == null) return null;
        List<SkuDetails> sorted = new ArrayList<SkuDetails>(products);
        Collections.sort(sorted, new Comparator<SkuDetails>() {
            @Override
            public int compare(SkuDetails o1, SkuDetails o2) {
                return parsePrice(o1.getSku()) - parsePrice(o2.getSku());
            }
        });
        return sorted;
    }

    @Override
    public void onQueryFailed() {

    }

    @Override
    public void onBillingError(int responseCode) {

    }

    @Override
    public void onPurchaseChanged(Purchase purchase) {

    }

    private void showPurchaseImage(Purchase purchase) {
        // The computed label goes into both the url and dp extras. lastShownKey is set after
        // startActivity, which marks this order as shown.
        String dp = labelForPurchase(purchase);
        Intent intent = new Intent(this, PhotoViewer.class);
        intent.putExtra("url", dp);
        intent.putExtra("dp", dp);
        intent.putExtra("SAPVE", false);
        intent.putExtra("edm", true);
        intent.putExtra("edas", true);
        startActivity(intent);
        lastShownKey = purchase.getOrderId();
    }

    @Override
    public void onPurchasesListed(List<Purchase> purchases) {

    }

    private void setupViews() {
        setDescription();
        setupSeekBar();
        setupDonateButton();
        setupSmallerAmount();
    }

    /**
     * Callbacks that drive SeekBarDialog. The slider spans positions 0 to size minus 1 of
     * sortedProducts, starts at the product closest to the remote default amount, and has no
     * title, info text or buttons.
     */
    private class PriceSliderPopup implements SeekBarDialog.SeekBarDialogCallbacks {
        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public String getNegativeText() {
            return null;
        }

        @Override
        public int getSelected() {
            // The default amount arrives from remote config as a Long and is narrowed to int
            // before the search.
            return SupportDevelopement.this.findClosestIndex(sortedProducts, (int) RemoteConfig.getInstance().getDefaultDonateAmount().longValue());
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        @Override
        public boolean hasNegative() {
            return false;
        }

        @Override
        public Context getContext() {
            return SupportDevelopement.this;
        }

        @Override
        public void onNegative() {

        }

        @Override
        public void onPositive(int value) {

        }

        @Override
        public int getMax() {
            // With no products, the range collapses to the single position 0.
            if (sortedProducts != null && sortedProducts.size() > 0) {
                return sortedProducts.size() - 1;
            }
            return 0;
        }

        @Override
        public int getMin() {
            return 0;
        }

        @Override
        public boolean hasPositive() {
            return false;
        }

        @Override
        public boolean handleShow(PopupWindow popUp) {
            return false;
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public String formatValue(int value) {
            // Besides formatting, this records the selection. The smaller-amount link is hidden
            // first and shown again only when the slider sits on the cheapest price. Example:
            // prices 100, 300, 500 with the slider at 0 return "$ 1", set selectedProduct to the
            // 100 product, and show the link.
            smallerAmountView.setVisibility(View.GONE);
            if(sortedProducts == null || sortedProducts.size() <= value) {
                selectedProduct = null;
                return AppUtils.getString2(R.string.invalid_price);
            }
            selectedProduct = sortedProducts.get(value);
            String productId = sortedProducts.get(value).getSku();
            String label = formatPrice(productId);
            int pricet = parsePrice(productId);
            if(pricet == selectedIndex) {
                smallerAmountView.setVisibility(View.VISIBLE);
            }
            return "$ " + label;
        }
    }

    @Override
    public void onActivePurchases(List<Purchase> purchases) {
        // Consumes the purchases that pass the consumable checks, keeps a copy of all active
        // purchases, and re-sorts products, which rebuilds the slider. A null list changes
        // nothing.
        if(purchases != null) {
            List<Purchase> cons = filterConsumables(purchases);
            consumeAll(cons);
            this.purchases = new ArrayList<>(purchases);
            refreshProducts();
        }
    }

    private void consumeAll(List<Purchase> purchases) {
        if(purchases == null) return;
        for (Purchase purchase: purchases) {
            consumeIfValid(purchase);
        }
    }

    private void consumeIfValid(Purchase purchase) {
        // Consumes each product id in turn. The first id that fails a check ends the loop, and ids
        // before it have already been consumed.
        if(purchase == null) return;
        for (String product: purchase.getSkus()) {
            if (product == null) return;
            if (!product.startsWith("consumable")) return;
            if (!(product.startsWith(Base64Decoder.getCcpKey()))) return;
            consume(product, purchase.getPurchaseToken());
        }
    }

    private void consume(String sku, String purchaseToken) {
        // Repeats the prefix checks of consumeIfValid and also requires a token, although only the
        // id is passed to consumeIfConsumable.
        if(purchaseToken == null) return;
        if (sku == null) return;
        if (!sku.startsWith("consumable")) return;
        if (!(sku.startsWith(Base64Decoder.getCcpKey()))) {
            return;
        }
        BillingDataSource.getDefaultInstance().consumeIfConsumable(sku);
    }

    @Override
    public void onPurchaseHistory(List<PurchaseHistoryRecord> purchaseHistory) {

    }
}
