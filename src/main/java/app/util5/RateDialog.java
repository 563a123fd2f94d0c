/*
 * Decides whether to ask the user to rate the app and shows that request as a secured full-screen
 * dialog. The three buttons write the same preferences that shouldShowRatePrompt reads. Rating or
 * declining sets the never flag, while postponing stores the current time, which keeps the prompt
 * away for three days. isNoFapEnabled is a separate check that combines a remote switch with a
 * feature flag.
 */
package app.util5;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import o.o.joey.R;
import com.afollestad.materialdialogs.MaterialDialog;
import app.ui3.ClickListener;
import app.accounts.AccountManager2;
import app.accounts.FeatureFlags;
import app.lock.ScreenLockManager;
import app.prefs.GeneralPrefs;
import app.prefs.StatePrefs;
import org.apache.commons.lang3.StringUtils;

public class RateDialog
{
    public static boolean shouldShowRatePrompt()
    {
        //first check to make sure user is an adfree user
        if(!StatePrefs.getInstance().isAdFreeUser()) return false;
        // Each gate returns false on its own, so every gate must pass. For the postpone gate
        // below, a stamp that was never set (0) yields days since the epoch and passes, while a
        // stamp in the future yields 0 and blocks the prompt.
        if(!AccountManager2.getInstance().isLoggedIn()) return false;

        //then check to see if he asked to never be asked
        if(GeneralPrefs.getInstance().isDeveloperAppealRateNever()) return  false;

        //check to see if he postponed the prompt less than 3 days ago
        if(TimeUtils.daysSince(GeneralPrefs.getInstance().getDeveloperAppealRateLater()) < 3) return false;

        //see if we are newer than a certain value
        if(RemoteConfig.getInstance().getBetaVersion() <= 483) return false;

        if(StatePrefs.getInstance().isAadbnstu()) return false;

        String fn1 = RemoteConfig.getInstance().getDaldl();
        String fn2 = RemoteConfig.getInstance().getDam3();
        String fn3 = RemoteConfig.getInstance().getDapat2();
        // All three remote config strings must be non-empty; they are only checked here and not
        // passed on.
        if(StringUtils.isEmpty(fn1) || StringUtils.isEmpty(fn2) || StringUtils.isEmpty(fn3)) return false;

        return true;
    }

    public static void showRatePrompt(final String description, String action, Context context)
    {
        // Nothing is shown without a context and non-empty HTML for both the description and the
        // rate label.
        if(context == null || StringUtils.isEmpty(description) || StringUtils.isEmpty(action)) return;

        final MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.afdev, null);
        // The custom view is attached before build, so the dialog owns the inflated layout whose
        // buttons are wired below.
        builder.customView(contentView, false);
        final MaterialDialog dialog = builder.build();

        TextView content = (TextView) contentView.findViewById(R.id.content);
        content.setText(Html.fromHtml(description));
        Button rateButton = (Button) contentView.findViewById(R.id.rate);
        rateButton.setText(Html.fromHtml(action));
        rateButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                UiHelper.openPlayStoreForApp(context);
                // Rating also sets the never flag, so shouldShowRatePrompt stays false after the
                // store opens.
                GeneralPrefs.getInstance().setDeveloperAppealRateNever(true);
                UiHelper.dismissDialog(dialog);
            }
        });
        Button laterButton = (Button) contentView.findViewById(R.id.later);
        laterButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The current time feeds the three-day check in shouldShowRatePrompt.
                GeneralPrefs.getInstance().setDeveloperAppealRateLater(System.currentTimeMillis());
                UiHelper.dismissDialog(dialog);
            }
        });
        Button neverButton = (Button) contentView.findViewById(R.id.never);
        neverButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                GeneralPrefs.getInstance().setDeveloperAppealRateNever(true);
                UiHelper.dismissDialog(dialog);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    // FLAG_SECURE keeps the dialog window out of screenshots and off non-secure
                    // displays; any failure here, such as a missing window, is ignored.
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } catch (Throwable e) {

                }

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                try
                {
                    // On dismissal the secure flag follows the screen lock setting instead of
                    // staying on.
                    if (ScreenLockManager.getInstance().isScreenLockEnabled())
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    else
                        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                catch (Throwable ignored)
                {

                }
            }
        });

        UiHelper.showFullscreenDialog(dialog);
    }
    public static boolean isNoFapEnabled()
    {
        // Both the remote config switch and the nofap feature flag must be on.
        return RemoteConfig.getInstance().isSnw() && FeatureFlags.getInstance().isEnabled("nofap");
    }

}
