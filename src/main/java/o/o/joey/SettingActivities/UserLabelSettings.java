/*
 * Settings screen for user labels, read from and written to ViewPrefs. It covers post and comment
 * label switches, an account-age label type, a karma label type and a new-account day threshold.
 * refresh rebuilds every row by calling each bind method, which sets the current value and
 * attaches a fresh listener. Every change is written to ViewPrefs and then goes through
 * onPreferenceChanged, which notifies PeekManager listeners and reruns refresh. Dependent rows
 * such as the new-account threshold therefore appear or vanish at once.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.prefs.ViewPrefs;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import app.peek.PeekManager;

import app.theme.ThemeTinter;

import app.util5.AppUtils;
import app.util5.LogHelper;
import app.util5.UiHelper;

public class UserLabelSettings extends SlidingBaseActivity {
    MaterialSwitch postLabelSwitch;
    MaterialSwitch commentLabelSwitch;
    TextView accountAgeText;
    TextView karmaText;
    View karmaClickable;
    View ageClickable;
    View newAccountClickable;
    TextView newAccountSubtext;

    /**
     * The dialog lists AccountAgeLabelType.getLabels and preselects the current type's ordinal.
     * The chosen position indexes AccountAgeLabelType.values(), so getLabels must return labels in
     * enum declaration order.
     */
    private void bindAgeLabel() {
        ageClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {

                MaterialDialog.ListCallbackSingleChoice listCallback = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                        ViewPrefs.getInstance().setAccountAgeType(ViewPrefs.AccountAgeLabelType.values()[which]);
                        onPreferenceChanged();
                        return true;
                    }
                };

                MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(UserLabelSettings.this);
                builder.items(ViewPrefs.AccountAgeLabelType.getLabels());
                builder.itemsCallbackSingleChoice(ViewPrefs.getInstance().getAccountAgeType().ordinal(), listCallback);
                UiHelper.showFullscreenDialog(builder.build());
            }
        });

        accountAgeText.setText(ViewPrefs.getInstance().getAccountAgeType().getLabel());
    }


    /**
     * On the first bind setChecked runs before any listener is attached, so nothing is written. On
     * later refreshes the old listener is still attached, but the stored value equals the current
     * state, so setChecked does not fire it.
     */
    private void bindCommentSwitch() {
        ThemeTinter.tintSwitchWithColor(commentLabelSwitch, null);
        commentLabelSwitch.setChecked(ViewPrefs.getInstance().isCommentUserLabel());
        commentLabelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setCommentUserLabel(isChecked);
                onPreferenceChanged();
            }
        });
    }

    /**
     * Same pattern as the age dialog, for KarmaLabelType: positions index KarmaLabelType.values(),
     * and the current type's ordinal is preselected.
     */
    private void bindKarmaLabel() {

        karmaClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MaterialDialog.ListCallbackSingleChoice listCallback = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View v, int which, CharSequence text) {
                        ViewPrefs.getInstance().setKarmaType(ViewPrefs.KarmaLabelType.values()[which]);
                        onPreferenceChanged();
                        return true;
                    }
                };

                MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(UserLabelSettings.this);
                builder.items(ViewPrefs.KarmaLabelType.getLabels());
                builder.itemsCallbackSingleChoice(ViewPrefs.getInstance().getKarmaType().ordinal(), listCallback);
                UiHelper.showFullscreenDialog(builder.build());
            }
        });

        karmaText.setText(ViewPrefs.getInstance().getKarmaType().getLabel());
    }

    private void bindNewAccount() {
        // The threshold row is shown only while the age label type is newaccount, so picking
        // another type in the age dialog hides it on the following refresh.
        if (ViewPrefs.getInstance().getAccountAgeType() == ViewPrefs.AccountAgeLabelType.newaccount) {
            newAccountClickable.setVisibility(View.VISIBLE);
        } else {
            newAccountClickable.setVisibility(View.GONE);
        }

        newAccountClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The numeric input is prefilled with the current threshold and rejects an empty
                // submission (the false argument); negativeText adds a cancel button.
                MaterialDialog.Builder mDialog = AppUtils.createStyledDialogBuilder(
                        UserLabelSettings.this)
                        .title(AppUtils.getString2(R.string.new_account_userlabel_hint))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input(null, ViewPrefs.getInstance().getNewAccountThreshold() + "",
                                false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        // Only whole numbers from 1 to 365 inclusive are stored.
                                        // "30" is saved and triggers onPreferenceChanged, while
                                        // "400" or "0" is ignored with no message. Text that
                                        // Integer.parseInt cannot read throws, and the exception
                                        // is logged verbosely.
                                        try {
                                            Integer newThresh = Integer.parseInt(input.toString());
                                            if (newThresh <= 365 && newThresh >= 1) {
                                                ViewPrefs.getInstance().setNewAccountThreshold(newThresh);
                                                onPreferenceChanged();
                                            }

                                        } catch (Throwable e) {
                                            LogHelper.logVerbose(e);
                                        }
                                    }
                                }).negativeText(R.string.cancel);

                UiHelper.showFullscreenDialog(mDialog.build());

            }
        });

        // The subtext shows the threshold through the newerthandays format string and is rebuilt
        // on each refresh, so it follows a saved change.
        String newAccountHint = AppUtils.getFormattedString(R.string.newerthandays,
                ViewPrefs.getInstance().getNewAccountThreshold());

        newAccountSubtext.setText(newAccountHint);
    }

    private void bindPostSwitch() {
        ThemeTinter.tintSwitchWithColor(postLabelSwitch, null);
        postLabelSwitch.setChecked(ViewPrefs.getInstance().isPostUserLabel());
        postLabelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setPostUserLabel(isChecked);
                onPreferenceChanged();
            }
        });
    }


    /**
     * Each bind method reads ViewPrefs afresh and replaces its row's listener, so repeated calls
     * still leave one listener per view.
     */
    private void refresh() {
        bindPostSwitch();
        bindCommentSwitch();
        bindAgeLabel();
        bindKarmaLabel();
        bindNewAccount();
    }

    private void findViews() {
        newAccountSubtext = (TextView) findViewById(R.id.settings_new_account_subtext);
        newAccountClickable =  findViewById(R.id.settings_new_account_clickable);
        ageClickable = findViewById(R.id.settings_account_age_userlabel_type_clickable);
        karmaClickable = findViewById(R.id.settings_karma_userlabel_type_clickable);

        karmaText = (TextView) findViewById(R.id.settings_karma_userlabel_type_subtext);
        accountAgeText = (TextView) findViewById(R.id.settings_account_age_userlabel_type_subtext);

        postLabelSwitch = (MaterialSwitch) findViewById(R.id.setting_post_user_label_switch);
        commentLabelSwitch = (MaterialSwitch) findViewById(R.id.setting_comment_user_label_switch);
    }

    /**
     * Listeners are notified between suppressAdRefresh and clearAdSuppressed; refresh
     * then rebinds every view from the stored values.
     */
    private void onPreferenceChanged() {
        suppressAdRefresh();
        PeekManager.getInstance().notifyListeners();
        clearAdSuppressed();
        refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.userlabel_settings_activity);
        setupToolbar(R.string.setting_item_user_label, R.id.toolbar, true, true);
        findViews();
        // No separate listener binding is needed, because refresh attaches every listener while
        // binding.
        refresh();
    }
}
