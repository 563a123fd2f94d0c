/*
 * Shows and edits mail notification settings: the check interval, sound and vibration, push
 * notifications and notification listener access. Switch listeners write booleans straight to
 * AppSettings.prefs under fixed keys. refreshSettingsView redraws the screen from the AppSettings
 * fields and resets its click listeners. The interval dialog maps list positions to minute values,
 * and selectedIntervalIndex maps them back. Listener access is read with NotificationManagerCompat
 * and granted on the system settings page, and onResume redraws so the access text follows what
 * the user chose there.
 */
package o.o.joey.SettingActivities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.materialswitch.MaterialSwitch;

import theme.ThemeManager;

import app.util5.CheckedChangeListener;
import app.util5.TimeUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.MyApplication;
import o.o.joey.NotificationStuff.BootBroadCastReceiver;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import styling.ViewStyler;

import app.settings.AppSettings;

public class MessageSettings extends SlidingBaseActivity {
    /**
     * The view fields are filled by bindViews and are null before it runs.
     */
    View intervalClickable;
    TextView intervalTextView;
    MaterialSwitch notifSoundSwitch;
    MaterialSwitch notifVibrateSwitch;
    View notifVibrateContainer;
    View notifSoundContainer;
    MaterialSwitch removeOfficialNotifSwitch;
    MaterialSwitch pushNotifSwitch;
    TextView notifAccessSubtext;
    View notifAccessClickable;
    View removeOfficialNotifContainer;
    View advancedContainer;

    /**
     * Passes null to ViewStyler.styleSwitch for all four switches. refreshSettingsView calls it
     * before restoreSwitchStates sets their states.
     */
    private void unBindEvents() {
        ViewStyler.styleSwitch(notifSoundSwitch, null);
        ViewStyler.styleSwitch(notifVibrateSwitch, null);
        ViewStyler.styleSwitch(removeOfficialNotifSwitch, null);
        ViewStyler.styleSwitch(pushNotifSwitch, null);
    }

    /**
     * The sound and vibration listeners only store their keys. The push and remove-official
     * switches get listeners only when isNotificationSettingsAvailable is true, which it always
     * returns here.
     */
    private void bindEvents() {

        notifSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("mailNotifSound", isChecked).apply();
            }
        });

        notifVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("mailNotifVibrate", isChecked).apply();
            }
        });

        if (isNotificationSettingsAvailable()) {
            // The confirmation builder cannot be cancelled and offers a continue button and a
            // no-thanks button. It is handed to CheckedChangeListener with two runnables: the
            // first stores PREF_REMOVE_OFFICIAL_NOTIFICATION as true, the second as false, and
            // both redraw the screen.
            MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(this)
                    .content(R.string.remove_official_notif_content)
                    .positiveText(R.string.continue_button)
                    .cancelable(false)
                    .neutralText(R.string.no_thank_you_button);

            removeOfficialNotifSwitch.setOnCheckedChangeListener(new CheckedChangeListener(dialogBuilder,
                    new Runnable() {
                        @Override
                        public void run() {
                            AppSettings.prefs.edit().putBoolean("PREF_REMOVE_OFFICIAL_NOTIFICATION", true).apply();
                            refreshSettingsView();
                        }
                    }, new Runnable() {
                @Override
                public void run() {
                    AppSettings.prefs.edit().putBoolean("PREF_REMOVE_OFFICIAL_NOTIFICATION", false).apply();
                    refreshSettingsView();
                }
            },
                    null, null));

            pushNotifSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The value is stored and the screen redrawn before any prompt appears.
                    AppSettings.prefs.edit().putBoolean("PREF_PUSH_NOTIFICATIONS", isChecked).apply();
                    refreshSettingsView();
                    // Turning push on without listener access prompts the user to grant it, and
                    // turning it off while access is still granted prompts them to revoke it. Both
                    // OK buttons open the same system page. Cancel does nothing, and when the
                    // access already matches the switch no prompt is shown.
                    if (isChecked) {
                        if (!hasNotificationAccess()) {
                            MaterialDialog dialog = DialogUtils2.builder(MessageSettings.this)
                                    .title(R.string.settings_notification_access)
                                    .content(R.string.notif_access_enable_content).positiveText(R.string.ok).negativeText(R.string.cancel)
                                    .cancelable(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            openNotificationAccessSettings();
                                        }
                                    }).build();
                            DialogUtils.showDialog(dialog);
                        }
                    } else {
                        if (hasNotificationAccess()) {
                            MaterialDialog dialog = DialogUtils2.builder(MessageSettings.this)
                                    .title(R.string.settings_notification_access)
                                    .content(R.string.notif_access_disable_content).positiveText(R.string.ok).negativeText(R.string.cancel).cancelable(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            openNotificationAccessSettings();
                                        }
                                    }).build();
                            DialogUtils.showDialog(dialog);
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws every section and resets the click listeners. setOnClickListener replaces the
     * previous listener, so repeated calls from onCreate, onResume and the callbacks do not stack
     * handlers.
     */
    private void refreshSettingsView() {
        unBindEvents();
        restoreSwitchStates();
        // Only positive intervals are shown as a period formatted by TimeUtils.formatMinutes, e.g.
        // 180. Both -1 and 0 show the off text.
        if (AppSettings.mailCheckInterval > 0) {
            intervalTextView.setText("Every " + TimeUtils.formatMinutes(MyApplication.getInstance(), AppSettings.mailCheckInterval));
        } else {
            intervalTextView.setText(R.string.off);
        }

        intervalClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showIntervalDialog();
            }
        });

        //hide show advanced container
        if (isNotificationSettingsAvailable()) {
            // With the advanced block shown, the remove-official container is visible only while
            // AppSettings.pushNotifications is true.
            advancedContainer.setVisibility(View.VISIBLE);
            updateNotifAccessText();
            notifAccessClickable.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    openNotificationAccessSettings();
                }
            });
            if (AppSettings.pushNotifications) {
                removeOfficialNotifContainer.setVisibility(View.VISIBLE);
            } else {
                removeOfficialNotifContainer.setVisibility(View.GONE);
            }
        } else {
            advancedContainer.setVisibility(View.GONE);
        }

        //hide sound and vibration containers
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The check is API 26 or higher, so every later version hides both the sound row and
            // the vibration row.
            notifSoundContainer.setVisibility(View.GONE);
            notifVibrateContainer.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        intervalClickable = findViewById(R.id.interval_clickable);
        intervalTextView = (TextView) findViewById(R.id.interval_textview);
        notifSoundSwitch = (MaterialSwitch) findViewById(R.id.notif_sound_switch);
        notifVibrateSwitch = (MaterialSwitch) findViewById(R.id.notif_vibrate_switch);
        notifVibrateContainer = findViewById(R.id.notif_vibrate_container);
        notifSoundContainer = findViewById(R.id.notif_sound_container);
        removeOfficialNotifSwitch = (MaterialSwitch) findViewById(R.id.remove_official_notif_switch);
        pushNotifSwitch = (MaterialSwitch) findViewById(R.id.push_notif_switch);
        notifAccessSubtext = (TextView) findViewById(R.id.notif_access_subtext);
        notifAccessClickable = findViewById(R.id.notif_access_clickable);
        removeOfficialNotifContainer = findViewById(R.id.remove_official_notif_container);
        advancedContainer = findViewById(R.id.advanced_container);
    }

    /**
     * Inverse of the switch in showIntervalDialog; for example, 180 minutes gives index 4. Any
     * value not listed, 0 included, falls to index 0, the disable entry, which matches the off
     * text that refreshSettingsView shows for values not above zero.
     */
    private int selectedIntervalIndex() {
        int toSelectIndex = 0;
        switch (AppSettings.mailCheckInterval) {
            case -1:
                toSelectIndex = 0;
                break;
            case 10:
                toSelectIndex = 1;
                break;
            case 30:
                toSelectIndex = 2;
                break;
            case 60:
                toSelectIndex = 3;
                break;
            case 180:
                toSelectIndex = 4;
                break;
            case 360:
                toSelectIndex = 5;
                break;
            case 720:
                toSelectIndex = 6;
                break;
            case 1440:
                toSelectIndex = 7;
                break;
        }
        return toSelectIndex;
    }

    /**
     * The push and remove-official switches are set only under the same condition under which they
     * get listeners.
     */
    private void restoreSwitchStates() {
        notifSoundSwitch.setChecked(AppSettings.mailNotifSound);
        notifVibrateSwitch.setChecked(AppSettings.mailNotifVibrate);
        if (isNotificationSettingsAvailable()) {
            removeOfficialNotifSwitch.setChecked(AppSettings.removeOfficialNotification);
            pushNotifSwitch.setChecked(AppSettings.pushNotifications);
        }
    }

    /**
     * Access means this app's package name is among the packages with an enabled notification
     * listener. Any exception is taken as no access.
     */
    private boolean hasNotificationAccess() {
        try {
            String packageName = getPackageName();
            return NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true, so every branch guarded by it takes the available path.
     */
    private boolean isNotificationSettingsAvailable() {
        return true;
    }

    /**
     * Opens the system notification listener settings page by its action string. If starting the
     * activity throws, for example when no activity handles the action, a toast is shown instead.
     */
    private void openNotificationAccessSettings() {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivity(intent);
        } catch (Exception e) {
            DialogUtils.showToast(R.string.could_not_open_notif_page, 4);
        }
    }

    /**
     * The plain enabled or disabled text is set first. It is then replaced by a styled warning
     * when push is on but listener access is missing.
     */
    private void updateNotifAccessText() {
        if (hasNotificationAccess()) {
            notifAccessSubtext.setText(R.string.notif_access_enabled_subtext);
        } else {
            notifAccessSubtext.setText(R.string.notif_access_disabled_subtext);
        }

        if (AppSettings.pushNotifications && !hasNotificationAccess()) {
            SpannableStringBuilder warningIcon = new SpannableStringBuilder(DialogUtils2.getString(R.string.warning_icon));
            // EXCLUSIVE_EXCLUSIVE spans do not grow over text appended at their end, and append
            // returns the same builder. The final warning is therefore the icon in warning color,
            // a space, the first sentence bold and in warning color, and then the second sentence
            // unstyled.
            warningIcon.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getWarningColor()), 0, warningIcon.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //first warning sentence
            SpannableStringBuilder warningSentence1 = new SpannableStringBuilder(DialogUtils2.getString(R.string.notif_access_disabled_subtext_warning_1));
            warningSentence1.setSpan(new android.text.style.StyleSpan(Typeface.BOLD), 0, warningSentence1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            warningSentence1.setSpan(new ForegroundColorSpan(ThemeManager.getInstance().getCurrentTheme().getWarningColor()), 0, warningSentence1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            //second warning sentence
            SpannableStringBuilder warningSentence2 = new SpannableStringBuilder(DialogUtils2.getString(R.string.notif_access_disabled_subtext_warning_2));

            //final warning
            SpannableStringBuilder warning = warningIcon.append(" ").append(warningSentence1).append(warningSentence2);
            //show final warning
            notifAccessSubtext.setText(warning);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.mail_settings_activity);
        setupToolbar(R.string.settings_mail_title, R.id.toolbar, true, true);

        bindViews();
        refreshSettingsView();
        // refreshSettingsView runs before bindEvents. Its first setChecked calls therefore happen
        // before this class's change listeners exist and write nothing back.
        bindEvents();
    }

    @Override
    public void onResume() {
        // Redraws on every return to the screen, for example after the user changes listener
        // access in system settings, so the access text and warning are current. On first start
        // this runs right after the redraw in onCreate.
        super.onResume();
        refreshSettingsView();
    }

    /**
     * Position i maps to -1 (disable), 10, 30, 60, 180, 360, 720 or 1440 minutes, the same table
     * selectedIntervalIndex reads back. Both assume R.array.mailCheckInterval lists its items in
     * that order.
     */
    public void showIntervalDialog() {
        MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                switch (i) {
                    case 0:
                        //disable
                        AppSettings.prefs.edit().putInt("mailCheckInterval", -1).apply();
                        break;
                    case 1:
                        //10 minutes
                        AppSettings.prefs.edit().putInt("mailCheckInterval", 10).apply();
                        break;
                    case 2:
                        AppSettings.prefs.edit().putInt("mailCheckInterval", 30).apply();
                        break;
                    case 3:
                        AppSettings.prefs.edit().putInt("mailCheckInterval", 60).apply();
                        break;
                    case 4:
                        AppSettings.prefs.edit().putInt("mailCheckInterval", 180).apply();
                        break;
                    case 5:
                        AppSettings.prefs.edit().putInt("mailCheckInterval", 360).apply();
                        break;
                    case 6:
                        AppSettings.prefs.edit().putInt("mailCheckInterval", 720).apply();
                        break;
                    case 7:
                        AppSettings.prefs.edit().putInt("mailCheckInterval", 1440).apply();
                        break;
                }
                // Workers are rescheduled after the new interval is stored. A position outside 0
                // to 7 stores nothing but still reschedules and redraws.
                BootBroadCastReceiver.scheduleWorkers();
                refreshSettingsView();
                return true;
            }
        };
        final MaterialDialog.Builder builder = DialogUtils2.builder(this);
        builder.title(R.string.mail_check_interval);

        builder.items(getResources().getStringArray(R.array.mailCheckInterval));

        builder.itemsCallbackSingleChoice(selectedIntervalIndex(), callback);
        final MaterialDialog dialog = builder.build();
        DialogUtils.showDialog(dialog);
    }
}
