/*
 * Runs the history and autohide settings screen. onCreate binds the views, fills them through
 * refreshAll from AppSettings and HistoryPrefs, and only then attaches the switch listeners, so
 * loading the stored values writes nothing back. Each switch listener and the filter picker save
 * their value and call refreshAll again, which resets visibility, switch states, labels and click
 * handlers from the stored settings. The autohide subreddit list is the only setting held in
 * activity state between refreshes. The nested AutoHideFilter enum supplies the filter picker's
 * labels and row order.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.recents.RecentsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.cache2.SubmissionCache;

import app.ui3.ClickListener;

import styling.ViewStyler;

import org.apache.commons.lang3.StringUtils;

import app.util5.StringListDialogs;
import app.util5.CheckedChangeListener;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.core.DialogUtils2.LabeledItem;
import app.core.CollectionUtils;

import app.accounts.FeatureFlags;

import tracking.ForegroundTracker;

import app.prefs.HistoryPrefs;

import app.settings.AppSettings;

/**
 * Settings screen for history and autohide. The autohide subreddit list is edited as a local copy
 * and written back to HistoryPrefs only in onPause.
 */
public class HistorySettings extends SlidingBaseActivity {
    /**
     * Every view field is assigned in bindViews from the inflated layout, so bindViews has to run
     * before refreshAll or setupListeners touch any of them.
     */
    MaterialSwitch historySwitch;
    MaterialSwitch nsfwSwitch;
    MaterialSwitch scrollPastHistorySwitch;
    MaterialSwitch peekHistorySwitch;
    MaterialSwitch autohideSwitch;
    /**
     * Shown only while autohide is on; setupFilterOption sets its visibility on every refresh.
     */
    View autohideOptionsContainer;
    TextView autohideFilterSubtext;
    View autohideFilterClickable;
    View autohideSubListClickable;
    View clearHistoryClickable;
    /**
     * Visible only while AppSettings.storeHistory is true, checked again at the start of each
     * refreshAll.
     */
    View secondaryContainer;

    /**
     * Working copy handed to StringListDialogs, which edits it in place. setupSubList copies it
     * from HistoryPrefs on the first refreshAll only, so a later refresh keeps the edits.
     */
    private List<String> autohideSubreddits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById looks the views up in it.
        setContentLayout(R.layout.history_settings_activity);

        setupToolbar(R.string.settings_history_title, R.id.toolbar, true, true);

        bindViews();
        // refreshAll runs before setupListeners, so the initial setChecked calls find no listener,
        // store nothing and open no confirmation dialog.
        refreshAll();
        setupListeners();
    }

    @Override
    protected void onPause() {
        // refreshAll in onCreate always sets autohideSubreddits through setupSubList, so it is not
        // null here. The list is stored before ForegroundTracker.onPaused and super.onPause run.
        HistoryPrefs.getInstance()
                .setAutohideSubs(autohideSubreddits);
        ForegroundTracker.getInstance()
                .onPaused();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tracker is notified after super.onResume, the reverse of onPause, where it is
        // notified before super.onPause.
        ForegroundTracker.getInstance()
                .onResumed();
    }

    /* ------------------------------------------------ */
    /* View binding & initialisation                    */
    /* ------------------------------------------------ */

    private void bindViews() {
        secondaryContainer = findViewById(R.id.secondary_history_item_container);
        nsfwSwitch = findViewById(R.id.nsfw_history_switch);
        historySwitch = findViewById(R.id.history_switch);
        clearHistoryClickable = findViewById(R.id.clear_history_clickable);
        autohideOptionsContainer = findViewById(R.id.autohide_options_container);
        autohideSubListClickable = findViewById(R.id.autohide_sub_list_clicable);
        autohideSwitch = findViewById(R.id.autohide_switch);
        autohideFilterSubtext = findViewById(R.id.autohide_filter_subtext);
        autohideFilterClickable = findViewById(R.id.autohide_filter_clickable);
        scrollPastHistorySwitch = findViewById(R.id.scroll_past_history_switch);
        peekHistorySwitch = findViewById(R.id.peek_history_switch);
    }

    private void loadSwitchStates() {
        // Autohide is read from HistoryPrefs, but the four history switches are read from
        // AppSettings fields. CompoundButton.setChecked notifies a listener only when the checked
        // state changes, so on later refreshes a switch that already shows its stored value fires
        // nothing.
        autohideSwitch.setChecked(HistoryPrefs.getInstance()
                .isAutoHide());
        historySwitch.setChecked(AppSettings.storeHistory);
        nsfwSwitch.setChecked(AppSettings.storeNsfwHistory);
        scrollPastHistorySwitch.setChecked(AppSettings.storeHistoryOnScroll);
        peekHistorySwitch.setChecked(AppSettings.storeHistoryOnPeek);
    }

    private void bindSwitches() {
        // Styling is applied again on every refreshAll, each time before the switch states are
        // loaded.
        ViewStyler.styleSwitch(autohideSwitch, null);
        ViewStyler.styleSwitch(historySwitch, null);
        ViewStyler.styleSwitch(nsfwSwitch, null);
        ViewStyler.styleSwitch(scrollPastHistorySwitch, null);
        ViewStyler.styleSwitch(peekHistorySwitch, null);
    }

    /* ------------------------------------------------ */
    /* Listeners & option dialogs                       */
    /* ------------------------------------------------ */

    private void setupListeners() {
        // Built once per setupListeners call and passed to CheckedChangeListener. The first
        // Runnable enables autohide and the second disables it, and both rebuild the whole screen.
        MaterialDialog.Builder dialogBuilderConfirmation = DialogUtils2.builder(this)
                .content(R.string.autohide_confirmation)
                .title(R.string.autohide_warning_title)
                .positiveText(R.string.agree)
                .cancelable(false)
                .neutralText(R.string.go_back_button);

        // CheckedChangeListener receives the confirmation builder, the enable and disable
        // Runnables, and two null arguments. Both Runnables store the flag and then call
        // refreshAll, which is what shows or hides the autohide options container.
        autohideSwitch.setOnCheckedChangeListener(new CheckedChangeListener(dialogBuilderConfirmation, new Runnable() {
            @Override
            public void run() {
                HistoryPrefs.getInstance()
                        .setAutoHide(true);
                refreshAll();
            }
        }, new Runnable() {
            @Override
            public void run() {
                HistoryPrefs.getInstance()
                        .setAutoHide(false);
                refreshAll();
            }
        }, null, null));

        historySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each plain switch writes its own key into AppSettings.prefs with apply, which
                // updates memory at once and persists in the background, and then calls
                // refreshAll. The key strings are written as they stand and must match the keys
                // AppSettings reads.
                AppSettings.prefs.edit()
                        .putBoolean("storeHistory", isChecked)
                        .apply();
                refreshAll();
            }
        });

        nsfwSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit()
                        .putBoolean("storeNSFWHistory", isChecked)
                        .apply();
                refreshAll();
            }
        });

        scrollPastHistorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit()
                        .putBoolean("PREF_STORE_HISTORY_ON_SCROLL", isChecked)
                        .apply();
                refreshAll();
            }
        });

        peekHistorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit()
                        .putBoolean("PREF_STORE_HISTORY_ON_PEEK", isChecked)
                        .apply();
                refreshAll();
            }
        });
    }

    /**
     * Shows the options container only while autohide is on, attaches the filter picker, and
     * writes the current filter's label into the subtext.
     */
    private void setupFilterOption() {

        if (HistoryPrefs.getInstance()
                .isAutoHide()) {
            autohideOptionsContainer.setVisibility(View.VISIBLE);
        }
        else {
            autohideOptionsContainer.setVisibility(View.GONE);
        }
        autohideFilterClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The chosen row position indexes AutoHideFilter.values() directly. This works
                // because labelsOf is given the enum class, so the items are listed in the same
                // declaration order.
                final MaterialDialog.ListCallbackSingleChoice listener = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        HistoryPrefs.getInstance()
                                .setAutohideOption(AutoHideFilter.values()[position]);

                        // refreshAll then updates the subtext and, if all was picked, hides the
                        // subreddit list entry.
                        refreshAll();
                        return true;
                    }
                };

                if (HistorySettings.this == null) {
                    return;
                }

                MaterialDialog.Builder builder = DialogUtils2.builder(HistorySettings.this);
                builder.title(R.string.setting_autohide_options);
                builder.items(DialogUtils2.labelsOf(AutoHideFilter.class));
                // The preselected row is the current option's position in values(); for example,
                // exclude gives 2. indexOf returns -1 if the stored option is not found in the
                // array.
                builder.itemsCallbackSingleChoice(
                        Arrays.asList(
                                        AutoHideFilter.values())
                                .indexOf(HistoryPrefs.getInstance()
                                        .getAutohideOption()),
                        listener);

                DialogUtils.showDialog(builder.build());
            }
        });
        // The subtext is set on every refresh, so a new pick shows up after the listener's
        // refreshAll.
        autohideFilterSubtext.setText(HistoryPrefs.getInstance()
                .getAutohideOption()
                .getLabel());
    }

    /**
     * Hides the subreddit list entry when the filter is all, and shows it for exclusive and
     * exclude.
     */
    private void setupSubList() {
        if (HistoryPrefs.getInstance()
                .getAutohideOption() == AutoHideFilter.all) {
            autohideSubListClickable.setVisibility(View.GONE);
        }
        else {
            autohideSubListClickable.setVisibility(View.VISIBLE);
        }

        // This copies the list, so StringListDialogs changes stay out of HistoryPrefs until onPause
        // calls setSubreddits.
        if (autohideSubreddits == null) {
            autohideSubreddits = new ArrayList<>(HistoryPrefs.getInstance()
                    .getAutohideSubs());
        }

        autohideSubListClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The validator is rebuilt on each click. It checks in a fixed order and stops at
                // the first failure: null list, empty text, invalid name, duplicate, and then
                // special subreddit. A toast appears only when showError is true.
                StringListDialogs.EntryValidator listener = new StringListDialogs.EntryValidator() {
                    @Override
                    public boolean validate(String editedText, List<String> listToCheck, boolean showError) {

                        // A null list fails without any toast, even when showError is true.
                        if (listToCheck == null) {
                            return false;
                        }
                        if (StringUtils.isEmpty(editedText)) {
                            if (showError) {
                                DialogUtils.showToast(R.string.list_item_add_empty_error, 2);
                            }
                            return false;
                        }

                        else if (!FeatureFlags.isValidSubredditName(editedText)) {
                            if (showError) {
                                DialogUtils.showToast(R.string.invalid_sub_name, 2);
                            }
                            return false;
                        }
                        else if (CollectionUtils.contains(listToCheck, editedText)) {
                            if (showError) {
                                DialogUtils.showToast(R.string.list_item_add_duplicate_error, 2);
                            }
                            return false;
                        }

                        // Special subreddits are refused for autohide even when the name is valid
                        // and new. The message is formatted with the entered name in both
                        // placeholders.
                        if (FeatureFlags.isSpecialSub(editedText)) {
                            if (showError) {
                                String msg = DialogUtils2.formatString(R.string.list_item_add_spl_subreddit_autohide, editedText, editedText);
                                DialogUtils.showToast(msg, 2);
                            }
                            return false;
                        }
                        return true;
                    }

                };

                // The dialog edits autohideSubreddits itself, so accepted entries stay in the
                // field across refreshAll calls and reach HistoryPrefs on the next onPause. The
                // number 100 and the validator are passed along unchanged.
                StringListDialogs.createListDialog(HistorySettings.this, autohideSubreddits, DialogUtils2.getString(R.string.setting_autohide_sub_list),
                        DialogUtils2.getString(R.string.setting_autohide_sub_list_hint), null, 100, listener);
            }
        });
    }

    /**
     * Rebuilds the screen from stored settings in this order: container visibility, switch
     * styling, switch states, clear-history handler, filter section, then subreddit list. Each
     * call replaces the click listeners set by the previous one.
     */
    private void refreshAll() {

        if (AppSettings.storeHistory) {
            secondaryContainer.setVisibility(View.VISIBLE);
        }
        else {
            secondaryContainer.setVisibility(View.GONE);
        }

        bindSwitches();
        loadSwitchStates();

        // The clear-history handler is attached again on every refresh, replacing the earlier one.
        clearHistoryClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                clearHistory();
            }
        });

        setupFilterOption();
        setupSubList();
    }

    public void clearHistory() {
        // Clears the submission cache and the recents store, then shows a toast. No preference
        // changes, so the switches keep their values.
        SubmissionCache.getInstance()
                .clear();
        RecentsStore.getInstance()
                .clearCache();
        DialogUtils.showToast("History cleared!", 1);
    }

    /**
     * Defines the options of the autohide filter picker. The labels are resolved from string
     * resources once, when the enum class is first initialised, and stay as resolved at that
     * moment.
     */
    public enum AutoHideFilter implements LabeledItem {
        // The declaration order will determine the order in which these as pickable options
        all(DialogUtils2.getString(R.string.autohide_enum_all)),
        exclusive(DialogUtils2.getString(R.string.autohide_enum_exclusive)),
        exclude(DialogUtils2.getString(R.string.autohide_enum_exclude));

        private final String label;

        private AutoHideFilter(final String label) {
            this.label = label;
        }

        @Override
        public String getLabel() {
            return label;
        }
    }
}
