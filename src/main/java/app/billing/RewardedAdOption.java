/*
 * A purchase option that removes ads by watching a rewarded video instead of buying. Selecting it
 * waits briefly and takes the current activity, then requires the ad consent update to succeed. It
 * then either opens the remove-ads screen directly or first shows an explainer dialog, whose
 * checkbox stores whether to skip that dialog next time.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.widget.CompoundButton;

import app.prefs.StatePrefs;
import app.ads3.AdManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util5.AppUtils;
import app.util5.UiHelper;

import o.o.joey.MyApplication;
import o.o.joey.R;

public class RewardedAdOption extends PurchaseOption {
    public RewardedAdOption(String title, String sku) {
        super(title, sku);

    }

    @Override
    public void onSelect() {
        // The work runs 250 ms later, and the activity is looked up only then. A null activity or
        // a failed consent request ends it with no message.
        UiHelper.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = MyApplication.getCurrentActivity();
                if (activity == null) return;
                if (!AdManager.getInstance().requestConsentUpdate(activity)) {
                    return;
                }
                if (StatePrefs.getInstance().isDontShowExplainerDialogForVideoAd()) {
                    RemoveAdsOptions.openRemoveAdsScreen(activity);
                } else {
                    showRewardedDialog(activity);
                }
            }
        }, 250L);

    }

    private static void showRewardedDialog(final Context context) {
        if (context == null) return;
        UiHelper.showFullscreenDialog(AppUtils.createStyledDialogBuilder(context)
                .content(Html.fromHtml(AppUtils.getString2(R.string.rewarded_ad_info)))
                .positiveText(R.string.show_rewarded_video)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction dialogAction) {
                        RemoveAdsOptions.openRemoveAdsScreen(context);
                    }
                })
                .checkBoxPrompt(AppUtils.getString2(R.string.dont_show_message_again), false, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The choice is saved on each toggle rather than when the dialog closes,
                        // so pressing cancel still keeps it.
                        StatePrefs.getInstance().setDontShowExplainerDialogForVideoAd(isChecked);
                    }
                })
                .build());
    }
}
