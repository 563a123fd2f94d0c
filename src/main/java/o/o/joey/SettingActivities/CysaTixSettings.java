/*
 * Shows a settings screen for how posts are laid out and lets the user change each option. Current
 * values are read from two places, the static fields of AppSettings and the ViewPrefs singleton,
 * and put into switches, subtexts and row visibility. Switches, seek-bar dialogs and list dialogs
 * write new values back, either to AppSettings.prefs under a string key or through a ViewPrefs
 * setter. Every write then goes through refreshAfterChange, which reloads the app and runs
 * setupAllSettings again. onCreate must find the views before any setup step runs, because every
 * setup method uses the view fields.
 */
package o.o.joey.SettingActivities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import app.presenter.SubmissionLayouts;
import app.presenter.SubmissionContext;

import app.actions.SeekBarDialog;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ViewUtils;

import app.prefs.ViewPrefs;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import cysatix.CysaTixAdapter;
import cysatix.CysaTixListener;

import app.display.PostFlags;

import app.ui3.ClickListener;

import reload.AppReloader;

import styling.ViewStyler;

import app.settings.AppSettings;

/**
 * Holds no model of its own: each row is rebuilt from the stored preferences after every change,
 * so the screen stays in step with whatever the last write stored.
 */
public class CysaTixSettings extends SlidingBaseActivity {

    /**
     * Working value for the corner-radius dialog. It is seeded from ViewPrefs when the dialog
     * opens and updated on every seek-bar move, but it is only written to ViewPrefs when OK is
     * pressed, so closing the dialog another way leaves the stored radius unchanged.
     */
    private int thumbnailRadius;
    /**
     * These view fields are null until findViews runs, so any setup method called before it would
     * throw a NullPointerException.
     */
    TextView subredditIconSizeSubtext;
    View subredditIconSizeClickable;
    MaterialSwitch subredditIconSwitch;
    MaterialSwitch plaintextAuthorFlairSwitch;
    View plaintextAuthorFlairContainer;
    MaterialSwitch authorFlairSwitch;
    MaterialSwitch plaintextPostFlairSwitch;
    View plaintextPostFlairContainer;
    MaterialSwitch postFlairSwitch;
    MaterialSwitch commentScreenPostLayoutSameAsAboveSwitch;
    MaterialSwitch showContentTypeIconSwitch;
    MaterialSwitch postInfoAboveSwitch;
    View postInfoAboveContainer;
    TextView thumbnailSizeSubtext;
    View thumbnailSizeClickable;
    MaterialSwitch compactThumbnailActionBarSwitch;
    View previewLineCountClickable;
    TextView previewLineCountSubtext;
    View postTypeClickable;
    View imageTypeClickable;
    TextView imageTypeTextView;
    TextView postTypeTextView;
    View thumbnailOptionsContainer;
    View nonThumbnailOptionsContainer;
    View thumbnailRightClickable;
    MaterialSwitch thumbnailRightSwitch;
    MaterialSwitch titleAboveSwitch;
    View selftextClickable;
    MaterialSwitch selftextSwitch;
    View authorClickable;
    MaterialSwitch authorSwitch;
    View domainClickable;
    MaterialSwitch domainSwitch;
    MaterialSwitch shortCommentSwitch;
    MaterialSwitch shortScoreSwitch;
    MaterialSwitch newCommentCountSwitch;
    MaterialSwitch saveAsActionSwitch;
    MaterialSwitch hideAsActionSwitch;
    MaterialSwitch shareAsActionSwitch;
    MaterialSwitch showDomainPreviewSwitch;
    View nonThumbnailDetailsContainer;
    View thumbnailRadiusClickable;
    TextView thumbnailRadiusTextView;

    /**
     * The line-count limit only applies when first-paragraph selftext is on. When it is off, the
     * row is hidden and neither its listener nor its subtext is touched.
     */
    private void setupPreviewLineCountSetting() {
        if (AppSettings.firstParaSelftext) {
            previewLineCountClickable.setVisibility(View.VISIBLE);
            // Each call replaces the previous listener, so running this again on every refresh
            // does not stack handlers.
            previewLineCountClickable.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    new SeekBarDialog().show(new PreviewLineCountOptions());
                }
            });
            // Shows the stored count, or the "all" text for a negative count, as worked out in
            // getPreviewLineCountText.
            previewLineCountSubtext.setText(getPreviewLineCountText());
        } else {
            previewLineCountClickable.setVisibility(View.GONE);
        }
    }

    /**
     * Called once from onCreate and again after every change through refresh. It re-reads every
     * value and resets visibility, so any new row must be set up here to stay current after a
     * reload.
     */
    private void setupAllSettings() {
        setupThumbnailSize();
        setupSubredditIconSize();
        setupPreviewLineCountSetting();
        setupPostTypeText();
        setupImageTypeText();
        updateThumbnailRadiusText();
        // Styling runs before the switches are set to their stored states.
        setupSwitchStyles();
        // In onCreate this runs before setupSwitchListeners, so putting the stored states into the
        // switches does not trigger a write and a reload.
        setSwitchStates();
        // The flair switches are set up separately because each one sets its checked state and
        // then attaches its own listener.
        setupFlairSwitches();

        // The thumbnail and non-thumbnail checks are independent, so both groups, one group or
        // neither group may be visible for the normal subreddit view.
        if (PostFlags.usesThumbnails(SubmissionContext.NORMAL_SUB_VIEW)) {
            thumbnailOptionsContainer.setVisibility(View.VISIBLE);
        } else {
            thumbnailOptionsContainer.setVisibility(View.GONE);
        }

        // The non-thumbnail options and the non-thumbnail details share one condition and are
        // always shown or hidden together.
        if (PostFlags.usesNonThumbnails(SubmissionContext.NORMAL_SUB_VIEW)) {
            nonThumbnailOptionsContainer.setVisibility(View.VISIBLE);
            nonThumbnailDetailsContainer.setVisibility(View.VISIBLE);
        } else {
            nonThumbnailOptionsContainer.setVisibility(View.GONE);
            nonThumbnailDetailsContainer.setVisibility(View.GONE);
        }

        // Goes through the static dialog builder with this activity, so the post-type callback
        // takes the refreshAfterChange branch.
        postTypeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showPostTypeDialog(CysaTixSettings.this);
            }
        });

        imageTypeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showImageTypeDialog();
            }
        });

        // The post-info-above option only matters when the title is placed above. Turning the
        // title-above switch off hides this row but does not clear the stored post-info-above
        // value.
        if (AppSettings.submissionTitleAbove) {
            postInfoAboveContainer.setVisibility(View.VISIBLE);
        } else {
            postInfoAboveContainer.setVisibility(View.GONE);
        }
    }

    // ==================== Initialization ====================

    private void findViews() {
        // Each lookup depends on the id being present in post_style_settings_activity. A missing
        // id leaves the field null and fails later, when a setup method uses it.
        subredditIconSizeSubtext = (TextView) findViewById(R.id.subreddit_icon_size_subtext);
        subredditIconSizeClickable = findViewById(R.id.subreddit_icon_size_clickable);
        subredditIconSwitch = (MaterialSwitch) findViewById(R.id.subreddit_icon_switch);
        plaintextAuthorFlairSwitch = (MaterialSwitch) findViewById(R.id.plaintext_author_flair_switch);
        plaintextAuthorFlairContainer = findViewById(R.id.plaintext_author_flair_container);
        authorFlairSwitch = (MaterialSwitch) findViewById(R.id.author_flair_switch);
        plaintextPostFlairSwitch = (MaterialSwitch) findViewById(R.id.plaintext_post_flair_switch);
        plaintextPostFlairContainer = findViewById(R.id.plaintext_post_flair_container);
        postFlairSwitch = (MaterialSwitch) findViewById(R.id.post_flair_switch);
        commentScreenPostLayoutSameAsAboveSwitch = (MaterialSwitch) findViewById(R.id.comment_screen_post_layout_same_as_above);
        showContentTypeIconSwitch = (MaterialSwitch) findViewById(R.id.show_content_type_icon_switch);
        postInfoAboveSwitch = (MaterialSwitch) findViewById(R.id.postinfo_above_switch);
        postInfoAboveContainer = findViewById(R.id.postinfo_above_container);
        thumbnailSizeSubtext = (TextView) findViewById(R.id.thumbnail_size_subtext);
        thumbnailSizeClickable = findViewById(R.id.thumbnail_size_clickable);
        compactThumbnailActionBarSwitch = (MaterialSwitch) findViewById(R.id.compact_thumbnail_action_bar_switch);
        previewLineCountClickable = findViewById(R.id.preview_line_count_clickable);
        previewLineCountSubtext = (TextView) findViewById(R.id.preview_line_count_subtext);
        postTypeClickable = findViewById(R.id.post_type_clickable);
        imageTypeClickable = findViewById(R.id.image_type_clickable);
        imageTypeTextView = (TextView) findViewById(R.id.image_type_textview);
        postTypeTextView = (TextView) findViewById(R.id.post_type_textview);
        thumbnailOptionsContainer = findViewById(R.id.thumbnail_options_container);
        nonThumbnailOptionsContainer = findViewById(R.id.non_thumbnail_options_container);
        thumbnailRightClickable = findViewById(R.id.thumbnail_right_clickable);
        thumbnailRightSwitch = (MaterialSwitch) findViewById(R.id.thumbnail_right_switch);
        titleAboveSwitch = (MaterialSwitch) findViewById(R.id.title_above_switch);
        selftextClickable = findViewById(R.id.selftext_clickable);
        selftextSwitch = (MaterialSwitch) findViewById(R.id.selftext_switch);
        authorClickable = findViewById(R.id.author_clickable);
        authorSwitch = (MaterialSwitch) findViewById(R.id.author_switch);
        domainClickable = findViewById(R.id.domain_clickable);
        domainSwitch = (MaterialSwitch) findViewById(R.id.domain_switch);
        shortCommentSwitch = (MaterialSwitch) findViewById(R.id.short_comment_switch);
        shortScoreSwitch = (MaterialSwitch) findViewById(R.id.short_score_switch);
        saveAsActionSwitch = (MaterialSwitch) findViewById(R.id.save_as_action_switch);
        shareAsActionSwitch = (MaterialSwitch) findViewById(R.id.share_as_action_switch);
        hideAsActionSwitch = (MaterialSwitch) findViewById(R.id.hide_as_action_switch);
        showDomainPreviewSwitch = (MaterialSwitch) findViewById(R.id.show_domain_preivew_switch);
        nonThumbnailDetailsContainer = findViewById(R.id.non_thumbnail_details_container);
        thumbnailRadiusClickable = findViewById(R.id.thumbnail_radius_clickable);
        thumbnailRadiusTextView = (TextView) findViewById(R.id.thumbnail_radius_textView);
        newCommentCountSwitch = (MaterialSwitch) findViewById(R.id.new_comment_count_switch);
    }

    // ==================== Data Helpers ====================

    public static int getImageStyleIndex() {
        // The ordinal is the position of the constant in enum declaration order. It is used as the
        // preselected index of the image-type list, so the labels from ImageStyle.getLabels must
        // be listed in that same order.
        return AppSettings.imageStyle.ordinal();
    }

    public static int getPostTypeIndex() {
        // Gives the position of the current card style in LayoutStyle declaration order, the same
        // indexing that showPostTypeDialog uses to turn a picked index back into a constant.
        return AppSettings.cardViewType.ordinal();
    }

    private String getPreviewLineCountText() {
        // A negative stored count means "show all lines". For example, -1 (written by the dialog's
        // negative button) gives the "all" string, while a stored 3 gives "3". A stored 0 is not
        // negative, so it is shown as "0".
        int i = ViewPrefs.getInstance().getPreviewTextLineCount();
        if (i < 0) {
            return DialogUtils2.getString(R.string.number_of_line_preview_all);
        }
        return Integer.toString(i);
    }

    private String sizeInDpText(int size) {
        // Formats a size through the size_string_in_dp resource. For example, a thumbnail size of
        // 64 is passed in as 64 and inserted into that template.
        return DialogUtils2.formatString(R.string.size_string_in_dp, size);
    }

    // ==================== Framework ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The layout must be set before findViews, findViews before any setup,
        // and the switch listeners attached only after the initial states are set.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.post_style_settings_activity);
        showMessage(R.string.settings_post_style_title, R.id.toolbar, true, true);
        findViews();
        setupAllSettings();
        setupSwitchListeners();
        // This is attached once, here rather than in setupAllSettings, because the radius row is
        // always visible and its listener reads fresh values each time it is clicked.
        setupThumbnailRadiusClick();
    }

    // ==================== Inner Callback Classes ====================

    private class PreviewLineCountOptions implements SeekBarDialog.SeekBarDialogCallbacks {

        /**
         * Callbacks for the preview line-count dialog. The slider covers 1 to 20 lines, and the
         * negative button stores the "show all" value -1 in place of a count.
         */
        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public int getMin() {
            return 1;
        }

        @Override
        public int getMax() {
            return 20;
        }

        @Override
        public boolean hasNegative() {
            return true;
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public Context getContext() {
            return CysaTixSettings.this;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public void onNegative() {
            // Stores -1, the "all lines" value that getPreviewLineCountText and hasSelection both
            // treat as no limit.
            ViewPrefs.getInstance().setPreviewTextLineCount(-1);
            CysaTixSettings.refreshAfterChange(CysaTixSettings.this);
        }

        @Override
        public boolean hasSelection() {
            // Reports a selection only when a positive count is stored, so with -1 ("all") the
            // dialog is told that no value in 1 to 20 is selected.
            return ViewPrefs.getInstance().getPreviewTextLineCount() > 0;
        }


        @Override
        public String formatValue(int progress) {
            return Integer.toString(progress);
        }

        @Override
        public String getTitle() {
            return DialogUtils2.getString(R.string.limit_preview_of_first_para);
        }

        @Override
        public int getSelected() {
            // This can return -1, which is outside 1 to 20. hasSelection returning false is what
            // marks that case.
            return ViewPrefs.getInstance().getPreviewTextLineCount();
        }


        @Override
        public String getNegativeText() {
            return DialogUtils2.getString(R.string.preview_line_count_show_all_line_action);
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        @Override
        public void onPositive(int valueSelected) {
            // The picked value lies within getMin to getMax, so it is always a positive count and
            // replaces any earlier -1.
            ViewPrefs.getInstance().setPreviewTextLineCount(valueSelected);
            CysaTixSettings.refreshAfterChange(CysaTixSettings.this);
        }

        @Override
        public boolean handleShow(PopupWindow currentPopupWindow) {
            return false;
        }
    }

    /**
     * Callbacks for the thumbnail size dialog, with a range of 32 to 128 dp. The negative button
     * resets the size to 64 dp, which lies inside that range.
     */
    private class ThumbnailSizeOptions implements SeekBarDialog.SeekBarDialogCallbacks {

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public int getMin() {
            return 32;
        }

        @Override
        public int getMax() {
            return 128;
        }

        @Override
        public boolean hasNegative() {
            return true;
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public Context getContext() {
            return CysaTixSettings.this;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public void onNegative() {
            // 64 is the value this screen treats as the default thumbnail size. Changing it here
            // does not change any default used elsewhere.
            ViewPrefs.getInstance().setThumbnailSize(64);
            CysaTixSettings.refreshAfterChange(CysaTixSettings.this);
        }

        @Override
        public boolean hasSelection() {
            // A thumbnail size is always stored, so there is always a current value to mark,
            // unlike the line-count dialog.
            return true;
        }


        @Override
        public String formatValue(int progress) {
            // Goes through the static accessor to reach the outer instance method. For example,
            // progress 96 is formatted as the dp text for 96.
            return CysaTixSettings.sizeInDpTextOf(CysaTixSettings.this, progress);
        }

        @Override
        public String getTitle() {
            return DialogUtils2.getString(R.string.thumbnail_size);
        }

        @Override
        public int getSelected() {
            return ViewPrefs.getInstance().getThumbnailSize();
        }


        @Override
        public String getNegativeText() {
            return DialogUtils2.getString(R.string.default_literal);
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        @Override
        public void onPositive(int valueSelected) {
            ViewPrefs.getInstance().setThumbnailSize(valueSelected);
            CysaTixSettings.refreshAfterChange(CysaTixSettings.this);
        }

        @Override
        public boolean handleShow(PopupWindow currentPopupWindow) {
            return false;
        }
    }

    /**
     * Callbacks for the subreddit icon size dialog, with a range of 16 to 64 dp. The negative
     * button resets the size to 32 dp.
     */
    private class SubredditIconSizeOptions implements SeekBarDialog.SeekBarDialogCallbacks {

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public int getMin() {
            return 16;
        }

        @Override
        public int getMax() {
            return 64;
        }

        @Override
        public boolean hasNegative() {
            return true;
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public Context getContext() {
            return CysaTixSettings.this;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public void onNegative() {
            // 32 is the reset value used by this dialog's default button, and it sits in the
            // middle of the 16 to 64 range.
            ViewPrefs.getInstance().setSubredditIconSize(32);
            CysaTixSettings.refreshAfterChange(CysaTixSettings.this);
        }

        @Override
        public boolean hasSelection() {
            return true;
        }


        @Override
        public String formatValue(int progress) {
            return CysaTixSettings.sizeInDpTextOf(CysaTixSettings.this, progress);
        }

        @Override
        public String getTitle() {
            return DialogUtils2.getString(R.string.setting_subreddit_icon_size);
        }

        @Override
        public int getSelected() {
            return ViewPrefs.getInstance().getSubredditIconSize();
        }


        @Override
        public String getNegativeText() {
            return DialogUtils2.getString(R.string.default_literal);
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        @Override
        public void onPositive(int valueSelected) {
            ViewPrefs.getInstance().setSubredditIconSize(valueSelected);
            CysaTixSettings.refreshAfterChange(CysaTixSettings.this);
        }

        @Override
        public boolean handleShow(PopupWindow currentPopupWindow) {
            return false;
        }
    }
    /**
     * The size row is shown only while subreddit icons are turned on. The listener and subtext are
     * set in both cases, so the row is already current whenever it becomes visible again.
     */
    private void setupSubredditIconSize() {
        if (ViewPrefs.getInstance().isShowSubredditIcon()) {
            subredditIconSizeClickable.setVisibility(View.VISIBLE);
        } else {
            subredditIconSizeClickable.setVisibility(View.GONE);
        }
        subredditIconSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                new SeekBarDialog().show(new SubredditIconSizeOptions());
            }
        });
        subredditIconSizeSubtext.setText(sizeInDpText(ViewPrefs.getInstance().getSubredditIconSize()));
    }

    private void updateThumbnailRadiusText() {
        // Runs on every refresh, so the row reflects the radius saved by the dialog's OK button.
        thumbnailRadiusTextView.setText(DialogUtils2.formatString(R.string.thumbnail_radius_subtext, ViewPrefs.getInstance().getThumbnailRound()));
    }

    private void setupThumbnailSize() {
        thumbnailSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // A new callback object is created for each click, so getSelected reads the size
                // stored at that moment.
                new SeekBarDialog().show(new ThumbnailSizeOptions());
            }
        });
        thumbnailSizeSubtext.setText(sizeInDpText(ViewPrefs.getInstance().getThumbnailSize()));
    }

    /**
     * Values come from two sources: the static fields of AppSettings and getters on ViewPrefs. The
     * flair switches are not set here.
     */
    private void setSwitchStates() {
        subredditIconSwitch.setChecked(ViewPrefs.getInstance().isShowSubredditIcon());
        commentScreenPostLayoutSameAsAboveSwitch.setChecked(ViewPrefs.getInstance().isSaaCommentScreenCysaTix());
        showContentTypeIconSwitch.setChecked(ViewPrefs.getInstance().isShowContentTypeIcon());
        thumbnailRightSwitch.setChecked(AppSettings.rightThumbnail);
        postInfoAboveSwitch.setChecked(ViewPrefs.getInstance().isPostInfoAboveImage());
        titleAboveSwitch.setChecked(AppSettings.submissionTitleAbove);
        selftextSwitch.setChecked(AppSettings.firstParaSelftext);
        authorSwitch.setChecked(AppSettings.authorInInfo);
        domainSwitch.setChecked(AppSettings.domainInInfo);
        saveAsActionSwitch.setChecked(AppSettings.postSaveAsAction);
        shareAsActionSwitch.setChecked(ViewPrefs.getInstance().isShowShareAsAction());
        hideAsActionSwitch.setChecked(AppSettings.hideAsAction);
        shortScoreSwitch.setChecked(AppSettings.shortScore);
        shortCommentSwitch.setChecked(AppSettings.shortCommentCount);
        showDomainPreviewSwitch.setChecked(AppSettings.showDomainInPreview);
        newCommentCountSwitch.setChecked(ViewPrefs.getInstance().isShowNewCommentCount());
        compactThumbnailActionBarSwitch.setChecked(ViewPrefs.getInstance().isCompactThumbActionBar());
    }

    /**
     * Static so that any BaseActivity can open the post-type picker. The list comes from
     * CysaTixAdapter, and picking an item calls back with its index. The dialog is stored on the
     * activity so the callback can dismiss it later.
     */
    public static void showPostTypeDialog(final BaseActivity activity) {
        CysaTixListener cysaTixCallback = new CysaTixListener() {

            @Override
            public void onStyleSelected(int index) {

                // The index is a position in the adapter's list, mapped through
                // CysaTixOption.values(). The adapter must list styles in enum declaration
                // order, and an index past the end throws ArrayIndexOutOfBoundsException. The
                // constant's name is what gets stored, so renaming a constant leaves saved values
                // that match no constant.
                AppSettings.prefs.edit().putString("PREF_SUBMISSION_CARD_VIEW_TYPE", SubmissionLayouts.LayoutStyle.values()[index].name()).apply();
                // This method is static and may run for any BaseActivity. On this screen it goes
                // through refreshAfterChange so the rows are rebuilt; elsewhere it reloads directly.
                if (activity instanceof CysaTixSettings) {
                    // The cast is only reached after the instanceof check, so other activities
                    // never reach this branch.
                    refreshAfterChange((CysaTixSettings) activity);
                } else {
                    AppReloader.getInstance().reload();
                }
                // Uses the dialog saved by setDialog below. A pick can only happen once the dialog
                // is showing, which is after setDialog has run.
                DialogUtils.dismissDialog(activity.getDialog());
                // The tutorial snackbar is posted 800 ms after the dismiss call rather than
                // straight away. POST_LAYOUT_IMAGE_STYLE is the key passed to TutorialMaster
                // together with the message resource.
                DialogUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TutorialMaster.showTextSnackbarRes(0L, "POST_LAYOUT_IMAGE_STYLE", R.string.tutorial_post_layout_image_style_intent, false);

                    }
                }, 800L);


            }
        };

        MaterialDialog.Builder builder = DialogUtils2.builder(activity);


        builder.title(R.string.post_type);
        CysaTixAdapter adapter = new CysaTixAdapter(cysaTixCallback, activity);
        // The adapter supplies the list rows and its callback handles the pick, so no item
        // callback is passed to the builder.
        builder.adapter(adapter, null);

        MaterialDialog dialog = builder.build();
        // The recycler view only exists after build, so the adapter has to be attached to it here
        // and not before.
        adapter.setRecyclerView(dialog.getRecyclerView());
        // Must run before the dialog can be used, because the callback's dismiss call reads the
        // dialog back through getDialog.
        activity.setDialog(dialog);

        DialogUtils.showDialog(dialog);


    }


    /**
     * Every change made on this screen ends here. The app-wide reload runs between
     * suppressAdRefresh and clearAdSuppressed, and setupAllSettings then re-reads all values so
     * subtexts and visibility match the new settings. setupSwitchListeners is not run again; the
     * listeners attached in onCreate stay in place.
     */
    private void refresh() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();
        setupAllSettings();
    }

    /**
     * Static accessors on the given activity. The callbacks always pass CysaTixSettings.this.
     */
    static int getThumbnailRadius(CysaTixSettings activity) {
        return activity.thumbnailRadius;
    }

    static void setThumbnailRadius(CysaTixSettings activity, int value) {
        activity.thumbnailRadius = value;
    }

    static String sizeInDpTextOf(CysaTixSettings activity, int size) {
        return activity.sizeInDpText(size);
    }

    /**
     * This is the single path the inner callbacks and listeners use to reach the private refresh,
     * so it is the one place to change what happens after each edit.
     */
    static void refreshAfterChange(CysaTixSettings activity) {
        activity.refresh();
    }

    // ==================== UI Setup ====================

    private void setupSwitchStyles() {
        // Passes null as the second argument for each switch, and runs again on every refresh
        // together with the rest of setupAllSettings.
        ViewStyler.styleSwitch(subredditIconSwitch, null);
        ViewStyler.styleSwitch(postFlairSwitch, null);
        ViewStyler.styleSwitch(plaintextPostFlairSwitch, null);
        ViewStyler.styleSwitch(authorFlairSwitch, null);
        ViewStyler.styleSwitch(plaintextAuthorFlairSwitch, null);
        ViewStyler.styleSwitch(commentScreenPostLayoutSameAsAboveSwitch, null);
        ViewStyler.styleSwitch(showContentTypeIconSwitch, null);
        ViewStyler.styleSwitch(postInfoAboveSwitch, null);
        ViewStyler.styleSwitch(titleAboveSwitch, null);
        ViewStyler.styleSwitch(thumbnailRightSwitch, null);
        ViewStyler.styleSwitch(selftextSwitch, null);
        ViewStyler.styleSwitch(authorSwitch, null);
        ViewStyler.styleSwitch(domainSwitch, null);
        ViewStyler.styleSwitch(saveAsActionSwitch, null);
        ViewStyler.styleSwitch(shareAsActionSwitch, null);
        ViewStyler.styleSwitch(hideAsActionSwitch, null);
        ViewStyler.styleSwitch(shortCommentSwitch, null);
        ViewStyler.styleSwitch(shortScoreSwitch, null);
        ViewStyler.styleSwitch(showDomainPreviewSwitch, null);
        ViewStyler.styleSwitch(newCommentCountSwitch, null);
        ViewStyler.styleSwitch(compactThumbnailActionBarSwitch, null);
    }

    /**
     * Each click inflates a new seek-bar layout and builds a new dialog, so no view state is
     * carried over between openings. Only the thumbnailRadius field is shared, and it is reseeded
     * on every opening.
     */
    private void setupThumbnailRadiusClick() {
        thumbnailRadiusClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Context context = v.getContext();
                View layout = LayoutInflater.from(context).inflate(R.layout.thumbnail_corner_roundness_seekbar_layout, null);
                SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekBar);
                final TextView textView = (TextView) layout.findViewById(R.id.seekBarProgressTextView);

                // The range is 0 to 100, since a SeekBar starts at 0. The stored roundness is used
                // directly as the progress value.
                seekBar.setMax(100);
                // Reseeding here discards any value left over from an earlier dialog that was
                // closed without OK, so the slider always starts at the stored radius.
                setThumbnailRadius(CysaTixSettings.this, ViewPrefs.getInstance().getThumbnailRound());
                seekBar.setProgress(getThumbnailRadius(CysaTixSettings.this));
                // Shows the stored radius at once, before the user moves the slider, using the
                // same template as the row subtext.
                textView.setText(DialogUtils2.formatString(R.string.thumbnail_radius_subtext, ViewPrefs.getInstance().getThumbnailRound()));

                ViewStyler.styleSeekBar(seekBar);

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar sb) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                        // Each move updates the preview text and the working field, but nothing is
                        // written to ViewPrefs yet. For example, dragging to 40 shows the text for
                        // 40 and sets thumbnailRadius to 40.
                        textView.setText(DialogUtils2.formatString(R.string.thumbnail_radius_subtext, progress));
                        setThumbnailRadius(CysaTixSettings.this, progress);
                    }
                });
                MaterialDialog.Builder builder = DialogUtils2.builder(context);

                builder.title(R.string.thumbnail_radius).customView(layout, false).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Only this button persists the radius. It reads the working field, which
                        // holds the last progress value, and then refreshes so the row subtext
                        // shows it.
                        ViewPrefs.getInstance().setThumbnailRound(getThumbnailRadius(CysaTixSettings.this));
                        refreshAfterChange(CysaTixSettings.this);
                    }
                });

                DialogUtils.showDialog(builder.build());
            }
        });
    }

    /**
     * Attached once from onCreate. Each listener writes the new checked state either through a
     * ViewPrefs setter or into AppSettings.prefs under a string key, and then triggers a full
     * refresh.
     */
    private void setupSwitchListeners() {
        subredditIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setShowSubredditIcon(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        commentScreenPostLayoutSameAsAboveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setSaaCommentScreenCysaTix(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        showContentTypeIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setShowContentTypeIcon(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        thumbnailRightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key string is the only link between this write and the value that is read
                // back later. A different spelling would store a separate entry and leave the
                // switch out of step after the reload.
                AppSettings.prefs.edit().putBoolean("RightThumbnail", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        titleAboveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing this also changes whether the post-info-above row is visible, which
                // setupAllSettings decides from AppSettings.submissionTitleAbove after the
                // refresh.
                AppSettings.prefs.edit().putBoolean("PREF_SUBMISSION_TITLE_ABOVE", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        postInfoAboveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setPostInfoAboveImage(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        selftextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Controls whether the preview line-count row appears, because
                // setupPreviewLineCountSetting checks AppSettings.firstParaSelftext after the
                // refresh.
                AppSettings.prefs.edit().putBoolean("firstParaSelftext", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        authorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("authorInInfo", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        domainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("domainInInfo", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });

        saveAsActionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("postSaveAsAction", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        shareAsActionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setShowShareAsAction(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        hideAsActionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the state under PREF_HIDE_AS_ACTION, and setSwitchStates reads it back
                // through AppSettings.hideAsAction.
                AppSettings.prefs.edit().putBoolean("PREF_HIDE_AS_ACTION", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        shortCommentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_SHORT_COMMENT_COUNT", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        shortScoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_SHORT_SCORE", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        showDomainPreviewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_SHOW_DOMAIN_IN_PREVIEW", isChecked).apply();
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        newCommentCountSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setShowNewCommentCount(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
        compactThumbnailActionBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setCompactThumbActionBar(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
    }

    /**
     * Sets the checked state before attaching the listener, so on the first run the initial state
     * is not written back.
     */
    private void setupAuthorFlairSwitch() {
        authorFlairSwitch.setChecked(ViewPrefs.getInstance().isShowPostAuthorFlair());
        authorFlairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setShowPostAuthorFlair(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
    }

    /**
     * The plaintext options are set up after their parent flair switches. Each plaintext row is
     * shown only while its parent flair is turned on.
     */
    private void setupFlairSwitches() {
        setupPostFlairSwitch();
        setupPlaintextPostFlair();
        setupAuthorFlairSwitch();
        setupPlaintextAuthorFlair();
    }

    private void setupImageTypeText() {
        String imageText;

        imageText = AppSettings.imageStyle.getLabel();

        imageTypeTextView.setText(imageText);
    }

    private void setupPlaintextAuthorFlair() {
        // The plaintext author-flair row depends on the author-flair setting, so turning author
        // flair off hides this row but keeps its stored value.
        ViewUtils.setVisible(plaintextAuthorFlairContainer, ViewPrefs.getInstance().isShowPostAuthorFlair());
        plaintextAuthorFlairSwitch.setChecked(ViewPrefs.getInstance().isPlaintextPostAuthorFlair());
        plaintextAuthorFlairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setPlaintextPostAuthorFlair(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
    }

    private void setupPlaintextPostFlair() {
        // Visibility follows the post-flair setting, and the switch state is still set while the
        // row is hidden.
        ViewUtils.setVisible(plaintextPostFlairContainer, ViewPrefs.getInstance().isShowPostFlair());
        plaintextPostFlairSwitch.setChecked(ViewPrefs.getInstance().isPlaintextPostFlair());
        plaintextPostFlairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setPlaintextPostFlair(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
    }

    private void setupPostFlairSwitch() {
        postFlairSwitch.setChecked(ViewPrefs.getInstance().isShowPostFlair());
        postFlairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setShowPostFlair(isChecked);
                refreshAfterChange(CysaTixSettings.this);
            }
        });
    }

    private void setupPostTypeText() {
        // Shows the label of the current LayoutStyle, which showPostTypeDialog replaces by storing
        // another constant's name.
        postTypeTextView.setText(AppSettings.cardViewType.getLabel());
    }

    /**
     * Single-choice list of image styles, with the stored style preselected through its ordinal.
     * The picked position is turned back into a constant with ImageStyle.values(), so getLabels
     * must list the labels in enum declaration order.
     */
    public void showImageTypeDialog() {
        MaterialDialog.ListCallbackSingleChoice imageStyleSelectedListener = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // Stores the constant's name and not its position, so reordering the enum keeps
                // saved choices valid, while renaming a constant does not.
                AppSettings.prefs.edit().putString("PREF_SUBMISSION_IMAGE_STYLE", SubmissionLayouts.ImageStyle.values()[which].name()).apply();
                refreshAfterChange(CysaTixSettings.this);
                // Returning true accepts the choice in the single-choice callback of
                // material-dialogs.
                return true;
            }
        };

        MaterialDialog.Builder builder = DialogUtils2.builder(this);

        builder.title(R.string.image_type);
        builder.items(SubmissionLayouts.ImageStyle.getLabels());
        // Passes the preselected index and the listener together, so the list opens with the
        // current style marked.
        builder.itemsCallbackSingleChoice(getImageStyleIndex(), imageStyleSelectedListener);
        DialogUtils.showDialog(builder.build());
    }

}
