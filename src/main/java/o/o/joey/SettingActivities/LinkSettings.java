/*
 * Runs the link-handling settings screen. It has switches for link previews, domain labels, larger
 * links, Imgur albums and YouTube, plus pickers for the default link handler and the custom tab
 * provider, and an editable domain exception list. refreshUi is the central step: it styles and
 * loads the switches, attaches every switch listener, and resets the labels and click handlers
 * from LinkPrefs. Listeners and picker callbacks write to LinkPrefs and then call refreshUi, or
 * resetAndRefresh when the change needs a full app reload. The domain exception list is edited in
 * place and saved in onPause.
 */
package o.o.joey.SettingActivities;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.List;

import app.prefs.LinkPrefs;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import styling.ViewStyler;

import app.util5.StringListDialogs;
import app.util5.CheckedChangeListener;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.UrlUtils;

import browser.PackageResolver;

import reload.AppReloader;

import app.settings.AppSettings;

/**
 * Settings screen for link‑handling preferences (WebView vs Browser,
 * YouTube options, preview behaviour, domain exceptions, etc.).
 */
public class LinkSettings extends SlidingBaseActivity {

    /* ------------------------------------------------ */
    /* Lifecycle                                        */
    /* ------------------------------------------------ */

    /** The domain exception list being edited */
    List<String> domainExceptions = new ArrayList<>();

    /**
     * View fields are assigned in bindViews and must be bound before refreshUi first runs.
     */
    View defaultBrowserClickable;
    /**
     * Shows the current link handler's label. Inside refreshUi a local String of the same name
     * shadows this field.
     */
    TextView defaultBrowserText;

    MaterialSwitch previewLinkSwitch;
    MaterialSwitch domainNextToLinkSwitch;
    MaterialSwitch enlargeLinksSwitch;
    MaterialSwitch openImgurExternallySwitch;
    MaterialSwitch fullscreenYtSwitch;
    MaterialSwitch viewInAppYtSwitch;
    View domainExceptionClickable;
    TextView customTabProviderText;
    View customTabClickable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first, so bindViews can find the views.
        setContentLayout(R.layout.link_settings_activity);

        setupToolbar(R.string.settings_link_title, R.id.toolbar, true, true);

        bindViews();
        refreshUi();
        // This shares AppSettings.domainExceptionList rather than copying it, so StringListDialogs edits
        // land in that list directly. The click handler set up in refreshUi reads this field when
        // clicked, so it sees this assignment even though refreshUi ran first.
        domainExceptions = AppSettings.domainExceptionList;
    }

    @Override
    protected void onPause() {
        // The list is saved after super.onPause, under the key PREF_DOMAIN_EXCEPTION_LIST, on
        // every pause, whether or not it was edited.
        super.onPause();
        StringListDialogs.saveStringList(domainExceptions, "PREF_DOMAIN_EXCEPTION_LIST", null);
    }

    /* ------------------------------------------------ */
    /* View binding & initialisation                    */
    /* ------------------------------------------------ */

    private void bindViews() {
        previewLinkSwitch = findViewById(R.id.preview_link_switch);
        domainNextToLinkSwitch = findViewById(R.id.domain_next_to_link_switch);
        viewInAppYtSwitch = findViewById(R.id.view_in_app_yt_switch);
        fullscreenYtSwitch = findViewById(R.id.fullscreen_yt_switch);
        openImgurExternallySwitch = findViewById(R.id.open_externally_imgur_gallery);
        enlargeLinksSwitch = findViewById(R.id.enlarge_links_switch);
        defaultBrowserClickable = findViewById(R.id.default_browser_clickable);
        defaultBrowserText = findViewById(R.id.default_browser_textview);
        domainExceptionClickable = findViewById(R.id.domain_exception_clickable);
        customTabClickable = findViewById(R.id.default_custom_tab_provider_clickable);
        customTabProviderText = findViewById(R.id.default_custom_tab_provider_textview);
    }

    /**
     * Styling is applied again on every refreshUi.
     */
    private void bindSwitches() {

        ViewStyler.styleSwitch(previewLinkSwitch, null);
        ViewStyler.styleSwitch(domainNextToLinkSwitch, null);
        ViewStyler.styleSwitch(viewInAppYtSwitch, null);
        ViewStyler.styleSwitch(fullscreenYtSwitch, null);
        ViewStyler.styleSwitch(openImgurExternallySwitch, null);
        ViewStyler.styleSwitch(enlargeLinksSwitch, null);
    }

    /**
     * Called from refreshUi, so each refresh builds new dialog builders and replaces every switch
     * listener with a fresh one.
     */
    private void setupListeners() {

        // Shown by CheckedChangeListener when the in-app YouTube switch changes. The first
        // Runnable enables in-app viewing and the second disables it.
        MaterialDialog.Builder dialogBuilderYt = DialogUtils2.builder(this)
                .content(R.string.yt_confirmation, true)
                .positiveText(R.string.agree)
                .cancelable(false)
                .neutralText(R.string.go_back_button);

        // Both Runnables call refreshUi rather than resetAndRefresh, so toggling in-app YouTube
        // does not reload the app.
        viewInAppYtSwitch
                .setOnCheckedChangeListener(new CheckedChangeListener(dialogBuilderYt,
                        new Runnable() {

                            @Override
                            public void run() {
                                LinkPrefs.getInstance()
                                        .setYoutubeInternal(true);
                                refreshUi();
                            }
                        }, new Runnable() {

                    @Override
                    public void run() {
                        LinkPrefs.getInstance()
                                .setYoutubeInternal(false);
                        refreshUi();
                    }
                }, null, null));

        // Fullscreen YouTube is stored with no refresh and no reload.
        fullscreenYtSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LinkPrefs.getInstance()
                        .setFullscreenYoutube(isChecked);
            }
        });

        openImgurExternallySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LinkPrefs.getInstance()
                        .setImgurAlbumOpenExternally(isChecked);

                // The value is saved first in every case. The warning appears only when the switch
                // is turned off below Marshmallow, and it can be closed only through OK.
                if (LinkPrefs.getInstance()
                        .isBelowMarshmallow() && !isChecked) {
                    DialogUtils.showDialog(DialogUtils2.builder(LinkSettings.this)
                            .content(R.string.imgur_webview_warning)
                            .cancelable(false)
                            .positiveText(R.string.ok)
                            .build());
                }
            }
        });

        // This switch and the domain switch below trigger a full app reload through
        // resetAndRefresh, not just a UI refresh.
        enlargeLinksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LinkPrefs.getInstance()
                        .setEnlargeLinks(isChecked);
                resetAndRefresh();
            }
        });

        domainNextToLinkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LinkPrefs.getInstance()
                        .setLinkDomainShow(isChecked);
                resetAndRefresh();
            }
        });

        // Confirmation for the preview switch. Its Runnables store the choice and run
        // resetAndRefresh, so confirming in either direction reloads the app.
        MaterialDialog.Builder dialogBuilderLinkPreview = DialogUtils2.builder(this)
                .content(R.string.link_preview_confirmation, true)
                .positiveText(R.string.continue_literal)
                .cancelable(false)
                .neutralText(R.string.go_back_button);

        previewLinkSwitch.setOnCheckedChangeListener(new CheckedChangeListener(dialogBuilderLinkPreview,
                new Runnable() {

                    @Override
                    public void run() {
                        LinkPrefs.getInstance()
                                .setShowLinkPreview(true);
                        resetAndRefresh();
                    }
                }, new Runnable() {

            @Override
            public void run() {
                LinkPrefs.getInstance()
                        .setShowLinkPreview(false);
                resetAndRefresh();
            }
        }, null, null));
    }

    private void setupCustomTab() {

        // The label is updated even while the row is hidden, so it is already current when
        // custom_tab is chosen.
        customTabProviderText.setText(currentProviderLabel());

        // The provider row appears only when the link handler is custom_tab. The refreshUi after a
        // handler pick brings the row in or out of view.
        if (LinkPrefs.getInstance()
                .getLinkHandler() == LinkPrefs.LinkHandler.custom_tab) {
            customTabClickable.setVisibility(View.VISIBLE);
        }
        else {
            customTabClickable.setVisibility(View.GONE);
        }
        customTabClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Providers are looked up on each click rather than once when the screen opens.
                final List<ResolveInfo> resolveInfos = PackageResolver.getCustomTabProviders(LinkSettings.this);
                showProviderPicker(resolveInfos, LinkSettings.this);
            }
        });
    }

    /** Binds switches, listeners and click handlers to the current settings */
    private void refreshUi() {
        // Order matters here: styling, then stored values, then listeners. On the first call no
        // listener exists yet. On later calls the previous listeners are still attached while
        // values load, and setChecked notifies them only when a state changes.
        bindSwitches();
        loadSwitchStates();
        setupListeners();
        // This local variable shadows the defaultBrowserText field, which is why the next line
        // needs the this. qualifier.
        String defaultBrowserText = LinkPrefs.getInstance()
                .getLinkHandler()
                .getLabel();

        this.defaultBrowserText.setText(defaultBrowserText);

        // The list passed in is read from the field at click time, so after onCreate it is the
        // shared AppSettings list. The last three arguments are null, where HistorySettings passes
        // 100 and a validator.
        domainExceptionClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                StringListDialogs.createListDialog(LinkSettings.this, domainExceptions, DialogUtils2.getString(
                        R.string.setting_domain_exception),
                        DialogUtils2.getString(R.string.domain_exception_edit_hint),
                        null,
                        null,
                        null);
            }
        });

        defaultBrowserClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showBrowserPicker();
            }
        });
        setupCustomTab();
    }

    private void loadSwitchStates() {
        previewLinkSwitch.setChecked(LinkPrefs.getInstance()
                .isShowLinkPreview());
        domainNextToLinkSwitch.setChecked(LinkPrefs.getInstance()
                .isLinkDomainShow());
        enlargeLinksSwitch.setChecked(LinkPrefs.getInstance()
                .isEnlargeLinks());
        viewInAppYtSwitch.setChecked(LinkPrefs.getInstance()
                .isYoutubeInternal());
        fullscreenYtSwitch.setChecked(LinkPrefs.getInstance()
                .isFullscreenYoutube());
        openImgurExternallySwitch.setChecked(LinkPrefs.getInstance()
                .isImgurAlbumOpenExternally());
    }

    /* ------------------------------------------------ */
    /* Listeners & option dialogs                       */
    /* ------------------------------------------------ */

    /** Returns the ordinal of the current browser option */
    private int currentBrowserIndex() {
        // Used as the preselected row. It matches the picker only while getLabels lists the
        // handlers in enum declaration order.
        return LinkPrefs.getInstance()
                .getLinkHandler()
                .ordinal();
    }

    /** Human‑readable label for the current custom‑tab provider */
    private String currentProviderLabel() {
        String label = LinkPrefs.getInstance()
                .getCustomTabActivity();
        // A null activity name falls back to the none string; any other value is shown as it is.
        return (label == null) ? DialogUtils2.getString(R.string.none_literal) : label;
    }

    /** Shows a dialog to pick the default browser option */
    public void showBrowserPicker() {
        // The row position indexes LinkHandler.values(), so picking row 0 stores the first
        // declared handler. refreshUi then updates the label and the custom tab row.
        MaterialDialog.ListCallbackSingleChoice listener = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                LinkPrefs.getInstance()
                        .setLinkHandler(LinkPrefs.LinkHandler.values()[position]);
                refreshUi();
                return true;
            }
        };

        MaterialDialog.Builder builder = DialogUtils2.builder(this);
        builder.title(R.string.settings_default_browser);
        builder.items(LinkPrefs.LinkHandler.getLabels());
        builder.itemsCallbackSingleChoice(currentBrowserIndex(), listener);

        DialogUtils.showDialog(builder.build());

    }

    /** Picker for the custom tab provider; the negative button clears the choice */
    private void showProviderPicker(final List<ResolveInfo> resolveInfos, final Context context) {

        // A null provider list or null context ends the method without any dialog. An empty list
        // still shows a dialog, with no rows.
        if (resolveInfos == null || context == null) {
            return;
        }

        MaterialDialog.Builder builder = DialogUtils2.builder(context);

        // Labels are built in the same order as resolveInfos, so a dialog position indexes both
        // lists.
        List<CharSequence> items = new ArrayList<>();
        for (ResolveInfo resolveInfo : resolveInfos) {
            items.add(UrlUtils.getAppLabel(resolveInfo, context));
        }

        builder.title(R.string.settings_default_tab_provider);
        builder.items(items)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Any Throwable while reading the package or label is caught, which skips
                        // both the save and refreshUi. The callback still returns true.
                        try {
                            String packageName = resolveInfos.get(position).activityInfo.packageName;
                            String label = UrlUtils.getAppLabel(resolveInfos.get(position), context).toString();
                            LinkPrefs.getInstance().setCustomTab(packageName, label);
                            refreshUi();
                        }
                        catch (Throwable t) {
                        }
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .neutralText(R.string.none_literal).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(final MaterialDialog materialDialog, final DialogAction dialogAction) {
                LinkPrefs.getInstance().setCustomTab(null, null);
                refreshUi();
            }
        }).negativeText(R.string.cancel);
        DialogUtils.showDialog(builder.build());
    }

    /* ------------------------------------------------ */
    /* Helpers                                          */
    /* ------------------------------------------------ */

    /** Runs a full app reload, then refreshes the UI */
    private void resetAndRefresh() {
        // Used by the preview, enlarge and domain switches. Ad refresh is suppressed only for the
        // duration of the reload call, and refreshUi runs afterwards so the switches and labels
        // match the reloaded settings.
        suppressAdRefresh();
        AppReloader.getInstance()
                .reload();
        clearAdSuppressed();
        refreshUi();
    }
}
