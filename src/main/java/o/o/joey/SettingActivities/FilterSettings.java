/*
 * Builds the filter settings screen: it looks up the switches and clickable rows, loads switch
 * states from AppSettings, FilterPrefs and UserProfileFilter, and attaches handlers. Each switch
 * handler writes its new value, and all but the notification switch then call refreshScreen, which
 * runs the app reload and re-reads switch states and visibility through bindClickListeners. The
 * six string lists come from shared settings in onCreate, are handed to list-editing dialogs on
 * click, and are written back to storage on every onPause. Turning on NSFW posts passes through
 * one or two confirmation dialogs, depending on RateDialog.isNoFapEnabled().
 */
package o.o.joey.SettingActivities;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.holder.TitleHolder;

import app.link.LinkOpener;

import app.filter2.FilterDialogHelper;

import app.filter3.UserProfileFilter;

import java.util.ArrayList;
import java.util.List;

import o.o.joey.Activities.HomeActivity;
import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import styling.ViewStyler;

import reload.AppReloader;

import org.greenrobot.eventbus.EventBus;

import app.settings.AppSettings;

import app.prefs.FilterPrefs;

import app.util5.CheckedChangeListener;
import app.core.DialogUtils;
import app.util5.RateDialog;
import app.util5.StringListDialogs;
import app.core.ThreadUtils;

public class FilterSettings extends SlidingBaseActivity {
    View userFilterClickable;
    View domainFilterClickable;
    View keywordFilterClickable;

    View contentTypeFilterClickable;
    View subredditPrefixFilterClickable;
    View flairFilterClickable;

    MaterialSwitch userProfilePostFilterSwitch;
    View subredditFilterClickable;

    MaterialSwitch notifyFilterSwitch;

    MaterialSwitch showNsfwSwitch;
    MaterialSwitch showNsfwPreviewSwitch;
    View nsfwPreviewContainer;

    MaterialSwitch blurNsfwSwitch;
    View blurNsfwContainer;

    MaterialSwitch quickNsfwToggleSwitch;

    View showNsfwSwitchContainer;
    View quickNsfwToggleSwitchContainer;


    private boolean suppressListeners = false;

    /**
     * These start empty and are replaced in onCreate by the shared lists from AppSettings and
     * FilterPrefs. The click handlers read these fields when a row is clicked, not when it is
     * bound, so they see the replaced lists.
     */
    List<String> subredditFilters = new ArrayList<>();
    List<String> userFilters = new ArrayList<>();
    List<String> domainFilters = new ArrayList<>();
    List<String> keywordFilters = new ArrayList<>();
    List<String> subredditPrefixFilters = new ArrayList<>();
    List<String> flairFilters = new ArrayList<>();


    /**
     * Passes each of the six switches to ViewStyler.styleSwitch with a null second argument.
     * bindClickListeners calls this before loadSwitchStates sets the checked states.
     */
    private void clearSwitchListeners() {
        ViewStyler.styleSwitch(userProfilePostFilterSwitch, null);
        ViewStyler.styleSwitch(showNsfwSwitch, null);
        ViewStyler.styleSwitch(notifyFilterSwitch, null);
        ViewStyler.styleSwitch(showNsfwPreviewSwitch, null);
        ViewStyler.styleSwitch(blurNsfwSwitch, null);
        ViewStyler.styleSwitch(quickNsfwToggleSwitch, null);
    }

    /**
     * Attaches one handler to each of the six switches. It must run after loadSwitchStates:
     * CompoundButton.setChecked calls an attached listener when the state changes, which during
     * setup would rewrite prefs, refresh the screen or open dialogs.
     */
    private void bindSwitchListeners() {
        userProfilePostFilterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            UserProfileFilter.getInstance().setEnabled(isChecked);
            refreshScreen(FilterSettings.this);
        });

        // This warning dialog is used only on the gated path. It offers continue, cancel and a
        // neutral link-out, and is built with cancelable(false), so the user must pick one of its
        // buttons.
        MaterialDialog.Builder m = DialogUtils.newDialogBuilder(this).content(R.string.nf_warning)
                .positiveText(R.string.continue_literal)
                .negativeText(R.string.cancel)
                .cancelable(false)
                .neutralText(R.string.goto_nofap);

        // The 18+ description string resource is parsed as HTML with Html.fromHtml, so it shows as
        // styled text in the dialog.
        String nsfwTextContent = getString(R.string._18plus_desc);
        MaterialDialog.Builder m2 = DialogUtils.newDialogBuilder(this).title(R.string._18plus_title)
                .content(Html.fromHtml(nsfwTextContent))
                .cancelable(false)
                .positiveText(R.string.continue_button)
                .neutralText(R.string.no_thank_you_button);

        // The first callback stores showNSFWPosts as true and the second stores it as false, and
        // each then refreshes the screen. On the ungated path this listener is attached to the
        // switch directly.
        final CheckedChangeListener enableShowNsfwChecked = new CheckedChangeListener(m2, () -> {
            AppSettings.prefs.edit()
                    .putBoolean("showNSFWPosts", true).apply();
            refreshScreen(FilterSettings.this);
        }, () -> {
            AppSettings.prefs.edit()
                    .putBoolean("showNSFWPosts", false).apply();
            refreshScreen(FilterSettings.this);
        }, null, null);


        // When gated, a warning dialog is shown first; confirming it leads on to the 18+ dialog
        if (RateDialog.isNoFapEnabled()) {

            // Continue forwards to enableShowNsfwChecked as though the switch had just been
            // checked, so the 18+ dialog follows; bindSwitchListeners then runs again. Cancel
            // stores showNSFWPosts as false.
            CheckedChangeListener nf = new CheckedChangeListener(m, () -> {
                enableShowNsfwChecked.onCheckedChanged(showNsfwSwitch, true);
                rebindSwitchListeners(FilterSettings.this);
            }, () -> {
                AppSettings.prefs.edit()
                        .putBoolean("showNSFWPosts", false).apply();
                refreshScreen(FilterSettings.this);
            }, () -> ThreadUtils.runOnMain(() -> {
                Activity context = MyApplication.getCurrentActivity();
                if (context instanceof HomeActivity) {
                    EventBus.getDefault().post(new TitleHolder(DialogUtils.getString(R.string.nf_sub_name)));
                } else if (context != null) {
                    LinkOpener.openUrl(context,DialogUtils.getString(R.string.nf_url));
                }
            }), null);

            showNsfwSwitch.setOnCheckedChangeListener(nf);
        } else {
            showNsfwSwitch.setOnCheckedChangeListener(enableShowNsfwChecked);
        }

        // Stores whether NSFW previews are shown. After the refresh, updateVisibility uses
        // AppSettings.showNsfwPreview to show or hide the blur row.
        showNsfwPreviewSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.prefs.edit()
                    .putBoolean("PREF_SHOW_NSFW_PREVIEW", isChecked)
                    .apply();

            refreshScreen(FilterSettings.this);
        });

        blurNsfwSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            AppSettings.prefs.edit()
                    .putBoolean("PREF_BLUR_NSFW_PREVIEW", isChecked)
                    .apply();

            refreshScreen(FilterSettings.this);
        });

        // Only stores the value, with no refreshScreen, and updateVisibility does not read this
        // setting.
        notifyFilterSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.prefs.edit()
                    .putBoolean("PREF_POST_FILTER_NOTIFICATION", isChecked)
                    .apply();
        });

        // Saved through FilterPrefs rather than AppSettings.prefs, and read back from FilterPrefs
        // by loadSwitchStates.
        quickNsfwToggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            FilterPrefs.getInstance().setQuickNsfwToggle(isChecked);
            refreshScreen(FilterSettings.this);
        });

    }

    /**
     * Static entry point the nested callbacks use to re-attach all switch listeners on the given
     * activity.
     */
    static void rebindSwitchListeners(FilterSettings activity) {
        activity.bindSwitchListeners();
    }

    /**
     * Static entry point the callbacks use to run reloadScreen on the given activity.
     */
    static void refreshScreen(FilterSettings activity) {
        activity.reloadScreen();
    }

    /**
     * Runs in onCreate and on every refresh. It sets switch states and container visibility from
     * the current settings, then re-attaches the row click handlers. It does not attach switch
     * listeners; bindSwitchListeners does that separately.
     */
    private void bindClickListeners() {
        clearSwitchListeners();
        loadSwitchStates();
        updateVisibility();

        subredditFilterClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // The dialog receives the field's list object itself, the same object onPause
                // saves. refreshScreen runs as soon as createListDialog returns.
                StringListDialogs.createListDialog(FilterSettings.this, subredditFilters, DialogUtils.getString(R.string.setting_subreddit_filter), DialogUtils.getString(R.string.subreddit_filter_editor_hint), null, null, null);
                refreshScreen(FilterSettings.this);
            }
        });

        userFilterClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                StringListDialogs.createListDialog(FilterSettings.this, userFilters, DialogUtils.getString(R.string.setting_user_filter), DialogUtils.getString(R.string.user_filter_editor_hint), null, null, null);
                refreshScreen(FilterSettings.this);
            }
        });

        domainFilterClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                StringListDialogs.createListDialog(FilterSettings.this, domainFilters, DialogUtils.getString(R.string.setting_domain_filter), DialogUtils.getString(R.string.domain_filter_editor_hint), null, null, null);
                refreshScreen(FilterSettings.this);
            }
        });


        keywordFilterClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                StringListDialogs.createListDialog(FilterSettings.this, keywordFilters, DialogUtils.getString(R.string.setting_keyword_filter), DialogUtils.getString(R.string.keyword_filter_editor_hint), null, null, null);
                refreshScreen(FilterSettings.this);
            }
        });

        // Unlike the string-list rows, this row opens FilterDialogHelper's dialog and does not
        // call refreshScreen.
        contentTypeFilterClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                FilterDialogHelper.showFilterDialog(FilterSettings.this, false);
            }
        });

        subredditPrefixFilterClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                StringListDialogs.createListDialog(FilterSettings.this, subredditPrefixFilters, DialogUtils.getString(R.string.setting_subreddit_prefix_filter), DialogUtils.getString(R.string.subreddit_prefix_filter_editor_hint), null, null, null);
                refreshScreen(FilterSettings.this);
            }
        });

        flairFilterClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                StringListDialogs.createListDialog(FilterSettings.this, flairFilters, DialogUtils.getString(R.string.setting_flair_filter), DialogUtils.getString(R.string.flair_filter_editor_hint), null, null, null);
                refreshScreen(FilterSettings.this);
            }
        });
    }



    /**
     * Must run before either bind method, since both dereference these fields.
     */
    private void findViews() {
        showNsfwSwitchContainer = findViewById(R.id.show_NSFW_switch_container);
        quickNsfwToggleSwitchContainer = findViewById(R.id.quick_nsfw_toggle_switch_container);

        userProfilePostFilterSwitch = findViewById(R.id.user_profile_post_filter_switch);
        flairFilterClickable = findViewById(R.id.flair_filter_clickable);
        subredditPrefixFilterClickable = findViewById(R.id.subreddit_prefix_filter_clickable);
        contentTypeFilterClickable = findViewById(R.id.content_type_filter_clickable);
        quickNsfwToggleSwitch = findViewById(R.id.quick_nsfw_toggle_switch);

        showNsfwSwitch = findViewById(R.id.show_NSFW_switch);
        subredditFilterClickable = findViewById(R.id.subreddit_filter_clickable);
        userFilterClickable = findViewById(R.id.user_filter_clickable);
        domainFilterClickable = findViewById(R.id.domain_filter_clickable);
        keywordFilterClickable = findViewById(R.id.keyword_filter_clickable);
        notifyFilterSwitch = findViewById(R.id.notify_filter_switch);
        blurNsfwContainer = findViewById(R.id.blur_NSFW_container);
        blurNsfwSwitch = findViewById(R.id.blur_NSFW_switch);
        nsfwPreviewContainer = findViewById(R.id.NSFW_preview_container);
        showNsfwPreviewSwitch = findViewById(R.id.show_NSFW_preview_switch);
    }

    /**
     * Reads the current values from AppSettings fields, FilterPrefs and UserProfileFilter. With
     * listeners attached, each setChecked that changes a state would fire that switch's handler.
     */
    private void loadSwitchStates() {
        userProfilePostFilterSwitch.setChecked(UserProfileFilter.getInstance().isEnabled());
        showNsfwSwitch.setChecked(AppSettings.isShowNsfwPosts());
        notifyFilterSwitch.setChecked(AppSettings.postFilterNotification);
        showNsfwPreviewSwitch.setChecked(AppSettings.showNsfwPreview);
        blurNsfwSwitch.setChecked(AppSettings.blurNsfwPreview);
        quickNsfwToggleSwitch.setChecked(FilterPrefs.getInstance().isQuickNsfwToggle());
    }


    /**
     * The app reload sits between suppressAdRefresh and clearAdSuppressed, and it finishes before
     * bindClickListeners reads the settings back into the switches and containers.
     */
    private void reloadScreen() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();
        bindClickListeners();
    }


    /**
     * The blur row's visibility is set only while NSFW posts are shown. For example, posts on and
     * previews off gives a visible preview row and a GONE blur row. With posts off, the preview
     * row is GONE and the blur row keeps whatever visibility it last had.
     */
    private void updateVisibility() {
        if (AppSettings.isShowNsfwPosts()) {
            nsfwPreviewContainer.setVisibility(View.VISIBLE);
            if (AppSettings.showNsfwPreview)
                blurNsfwContainer.setVisibility(View.VISIBLE);
            else blurNsfwContainer.setVisibility(View.GONE);
        } else nsfwPreviewContainer.setVisibility(View.GONE);

        // These two containers end up VISIBLE on every call, whatever the settings.
        showNsfwSwitchContainer.setVisibility(View.VISIBLE);
        quickNsfwToggleSwitchContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Order matters here: findViews fills the fields, and bindClickListeners loads switch states
     * before bindSwitchListeners attaches handlers, so the initial setChecked calls trigger no
     * writes or dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.filter_settings_activity);
        showMessage(R.string.settings_filters_title,R.id.toolbar,true,true);
        findViews();
        bindClickListeners();
        bindSwitchListeners();

        // Assigned after the click handlers are bound; this works because each handler reads the
        // field only when clicked.
        subredditFilters = AppSettings.subredditFilterList;
        userFilters = AppSettings.userFilterList;
        domainFilters = AppSettings.domainFilterList;
        keywordFilters = AppSettings.keywordFilterList;
        subredditPrefixFilters = FilterPrefs.getInstance().getSubredditPrefixFilters();
        flairFilters = FilterPrefs.getInstance().getFlairFilters();
    }

    /**
     * All six lists are saved on every pause, whether or not they changed. Four go through
     * StringListDialogs.saveStringList under fixed keys, and two go through FilterPrefs setters.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StringListDialogs.saveStringList(userFilters,"PREF_USER_FILTER_LIST",null);
        StringListDialogs.saveStringList(subredditFilters,"PREF_SUBREDDIT_FILTER_LIST",null);
        StringListDialogs.saveStringList(keywordFilters,"PREF_KEYWORD_FILTER_LIST",null);
        StringListDialogs.saveStringList(domainFilters,"PREF_DOMAIN_FILTER_LIST",null);
        FilterPrefs.getInstance().setSubredditPrefixFilters(subredditPrefixFilters);
        FilterPrefs.getInstance().setFlairFilters(flairFilters);
    }

}
