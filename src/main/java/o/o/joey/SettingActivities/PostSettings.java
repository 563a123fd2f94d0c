/*
 * Settings screen for post display and behaviour: eleven switches, each bound to a boolean in
 * GeneralPrefs, ViewPrefs or AppSettings, plus two clickable rows that choose the default sort and
 * the frontpage sort. onCreate binds the views, passes each switch to ViewStyler.styleSwitch, then
 * calls setupValues. setupValues loads the switch states before attaching listeners and fills both
 * sort labels. Every sort save and some toggles run refreshSettings, which reloads through
 * AppReloader and then runs setupValues again. Time-based sorts take two dialogs, with pendingSort
 * carrying the chosen sort from the first to the second.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.List;

import app.prefs.GeneralPrefs;
import app.prefs.ViewPrefs;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.cache2.SubredditInfo;
import app.cache2.SubredditInfoCache;


import reload.AppReloader;

import app.settings.AppSettings;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.core.MediaUtils;
import app.util5.FrontpageSortUtils;

import app.ui3.ClickListener;

import styling.ViewStyler;
import net.dean.jraw.paginators.Sorting;
import net.dean.jraw.paginators.TimePeriod;

public class PostSettings extends SlidingBaseActivity {

    View frontpageSortView;
    TextView frontpageSortText;
    View defaultSortView;
    TextView defaultSortText;

    MaterialSwitch openPostLinkInReaderSwitch;
    MaterialSwitch separateSortForSubSwitch;
    MaterialSwitch mediaPeekSwitch;
    MaterialSwitch postVolumeNavSwitch;
    MaterialSwitch swipePostsSwitch;
    MaterialSwitch swipeCommentWeblinkSwitch;

    MaterialSwitch nativeAdSwitch;
    MaterialSwitch clickableUsernameSwitch;
    MaterialSwitch clickablePostFlairSwitch;
    MaterialSwitch clickSubSwitch;
    MaterialSwitch showImagesWhenScrollingStopsSwitch;

    /**
     * Current sort and time for the two rows. setupValues refreshes defaultSort, defaultTime and
     * frontpageSort from settings, while frontpageTime is only assigned when a time is picked in
     * showSortTimeDialog.
     */
    private Sorting defaultSort;
    private Sorting frontpageSort;
    private TimePeriod defaultTime;
    private TimePeriod frontpageTime;
    /**
     * Holds the sort chosen in the first dialog when that sort also needs a time period.
     * showSortTimeDialog copies it into defaultSort or frontpageSort only once a time is picked,
     * so closing the time dialog without a choice saves nothing.
     */
    private Sorting pendingSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.post_settings_activity);
        setupToolbar(R.string.settings_post_title, R.id.toolbar, true, true);

        // Views must be bound before the styling pass and setupValues, because both dereference
        // every switch field.
        findViews();
        clearSwitchListeners();
        setupValues();
    }

    /**
     * Copies each stored preference into its switch with no conversion. For example,
     * separateSortForSubSwitch shows isChangeSortEverywhere exactly as stored.
     */
    private void loadSwitchStates() {
        nativeAdSwitch.setChecked(GeneralPrefs.getInstance().isInlineAdsEnabled());
        showImagesWhenScrollingStopsSwitch.setChecked(ViewPrefs.getInstance().isShowImageAfterScrollStop());
        clickableUsernameSwitch.setChecked(ViewPrefs.getInstance().isClickableUsername());
        clickablePostFlairSwitch.setChecked(ViewPrefs.getInstance().isClickablePostFlair());
        clickSubSwitch.setChecked(ViewPrefs.getInstance().isClickableSubredditName());
        // Reads the AppSettings.openPostLinkInReader field, while the listener writes the
        // PREF_OPEN_POST_LINK_IN_READER key directly. The displayed value therefore comes from the
        // field, not from the key just written.
        openPostLinkInReaderSwitch.setChecked(AppSettings.openPostLinkInReader);
        separateSortForSubSwitch.setChecked(ViewPrefs.getInstance().isChangeSortEverywhere());
        mediaPeekSwitch.setChecked(ViewPrefs.getInstance().isMediaPeek());
        postVolumeNavSwitch.setChecked(ViewPrefs.getInstance().isVolKeyNav());
        swipeCommentWeblinkSwitch.setChecked(ViewPrefs.getInstance().isSwipeCommentWeblink());
        swipePostsSwitch.setChecked(ViewPrefs.getInstance().isSwipePosts());
    }


    /**
     * Runs ViewStyler.styleSwitch with a null second argument on all eleven switches, once, before
     * setupValues sets any listener.
     */
    private void clearSwitchListeners() {
        ViewStyler.styleSwitch(nativeAdSwitch, null);
        ViewStyler.styleSwitch(showImagesWhenScrollingStopsSwitch, null);
        ViewStyler.styleSwitch(clickableUsernameSwitch, null);
        ViewStyler.styleSwitch(clickSubSwitch, null);
        ViewStyler.styleSwitch(clickablePostFlairSwitch, null);
        ViewStyler.styleSwitch(swipePostsSwitch, null);
        ViewStyler.styleSwitch(openPostLinkInReaderSwitch, null);
        ViewStyler.styleSwitch(separateSortForSubSwitch, null);
        ViewStyler.styleSwitch(mediaPeekSwitch, null);
        ViewStyler.styleSwitch(postVolumeNavSwitch, null);
        ViewStyler.styleSwitch(swipeCommentWeblinkSwitch, null);
    }

    /**
     * Attaches one listener per switch; setOnCheckedChangeListener replaces the previous one, so
     * repeated setupValues calls don't stack listeners. Only the in-line ad, reader-link,
     * sort-scope and media-peek listeners also call refreshSettings; the others only write their
     * preference.
     */
    private void setSwitchListeners() {
        nativeAdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GeneralPrefs.getInstance().setInlineAds(isChecked);
                refreshSettings();
            }
        });
        showImagesWhenScrollingStopsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setShowImageAfterScrollStop(isChecked);
            }
        });
        clickableUsernameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setClickableUsername(isChecked);
            }
        });
        clickablePostFlairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setClickablePostFlair(isChecked);
            }
        });
        clickSubSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setClickableSubredditName(isChecked);
            }
        });
        swipePostsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two checks below are exclusive. The first fires when swipe posts is turned
                // on while swipe-comment web links are on; the second fires when both end up off.
                // Any other combination shows no dialog.
                ViewPrefs.getInstance().setSwipePosts(isChecked);

                // This is only a warning: swipe posts stays on whichever button is pressed, and
                // only the positive button changes the other setting.
                if (isChecked && ViewPrefs.getInstance().isSwipeCommentWeblink()) {
                    //enabling swipe post warning about swipe comment
                    // content, positive text, negative text, positive callback, build
                    MaterialDialog dialog = DialogUtils2.builder(PostSettings.this)
                            .content(R.string.swipe_post_swipe_comment_warning)
                            .positiveText(R.string.disable_literal)
                            .neutralText(R.string.got_it)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    ViewPrefs.getInstance().setSwipeCommentWeblink(false);
                                    // Re-running setupValues moves swipeCommentWeblinkSwitch to
                                    // the newly stored value and re-attaches every listener.
                                    PostSettings.this.setupValues();
                                }
                            })
                            .build();
                    DialogUtils.showDialog(dialog);
                }

                // Offers to turn swipe-comment web links back on, since swipe posts has just been
                // turned off and web links are off too.
                if (!isChecked && !ViewPrefs.getInstance().isSwipeCommentWeblink()) {
                    //disable swipe post warning about enabling swipe comment
                    MaterialDialog dialog = DialogUtils2.builder(PostSettings.this)
                            .content(R.string.swipe_post_swipe_comment_enable_info)
                            .positiveText(R.string.enable_literal)
                            .neutralText(R.string.got_it)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    ViewPrefs.getInstance().setSwipeCommentWeblink(true);
                                    PostSettings.this.setupValues();
                                }
                            }).build();
                    DialogUtils.showDialog(dialog);
                }
            }
        });

        openPostLinkInReaderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written straight to AppSettings.prefs under its key, unlike the other switches,
                // which go through GeneralPrefs or ViewPrefs setters.
                AppSettings.prefs.edit().putBoolean("PREF_OPEN_POST_LINK_IN_READER", isChecked).apply();
                refreshSettings();
            }
        });


        separateSortForSubSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setChangeSortEverywhere(isChecked);
                refreshSettings();
            }
        });

        mediaPeekSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setMediaPeek(isChecked);
                refreshSettings();
            }
        });


        postVolumeNavSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setVolKeyNav(isChecked);
            }
        });

        swipeCommentWeblinkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewPrefs.getInstance().setSwipeCommentWeblink(isChecked);
            }
        });

    }

    /**
     * Rebuilds the screen from stored settings in this order: switch states, then listeners, then
     * both sort labels and their click handlers. It runs at creation, at the end of every
     * refreshSettings, and from the positive buttons of the swipe dialogs.
     */
    private void setupValues() {
        loadSwitchStates();
        setSwitchListeners();


        // Overwrites the default fields with the saved values, so each rebuild starts from what is
        // stored rather than from an earlier dialog choice.
        defaultSort = AppSettings.defaultPostSort;
        defaultTime = AppSettings.defaultPostTime;
        // Both sort labels show the current choice.
        defaultSortText.setText(MediaUtils.describeSort(defaultSort, defaultTime));
        // The frontpage label takes its sort from FrontpageSortUtils and its time from the cached
        // "frontpage" SubredditInfo. It falls back to AppSettings.defaultPostTime when there is no
        // cached entry or the entry has no time period.
        frontpageSort = FrontpageSortUtils.getFrontpageSort();
        SubredditInfo frontpageInfo = SubredditInfoCache.getInstance().getCachedInfo("frontpage");
        frontpageSortText.setText(MediaUtils.describeSort(frontpageSort, frontpageInfo == null || frontpageInfo.getTimePeriod() == null ? AppSettings.defaultPostTime : frontpageInfo.getTimePeriod()));

        // The click handlers are rebuilt on each call; setOnClickListener replaces the old one, so
        // each row keeps exactly one handler.
        defaultSortView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSortDialog(false);
            }
        });


        frontpageSortView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSortDialog(true);
            }
        });

    }

    private void findViews() {
        nativeAdSwitch = findViewById(R.id.native_ad_switch);
        showImagesWhenScrollingStopsSwitch = findViewById(R.id.show_images_when_scrolling_stops_switch);
        clickablePostFlairSwitch = findViewById(R.id.clickable_post_flair_switch);
        clickableUsernameSwitch = findViewById(R.id.clickable_username_switch);
        clickSubSwitch = findViewById(R.id.click_sub_switch);
        frontpageSortText = findViewById(R.id.default_sort_frontpage_textview);
        frontpageSortView = findViewById(R.id.default_sort_frontpage_clickable);

        swipePostsSwitch = findViewById(R.id.setting_swipe_posts_switch);
        swipeCommentWeblinkSwitch = findViewById(R.id.swipe_comment_weblink_switch);

        defaultSortView = findViewById(R.id.default_sort_clickable);
        defaultSortText = findViewById(R.id.default_sort_textview);

        openPostLinkInReaderSwitch = findViewById(R.id.open_post_link_in_reader_switch);
        separateSortForSubSwitch = findViewById(R.id.seperate_sort_for_sub_switch);
        mediaPeekSwitch = findViewById(R.id.media_peek_switch);
        postVolumeNavSwitch = findViewById(R.id.post_volume_nav_switch);
    }

    /**
     * Frontpage and default sorts are persisted differently. The frontpage sort goes through
     * SubredditInfoCache under the "frontpage" key; the default sort is stored as names in two preference
     * entries.
     */
    private void saveSortPreference(boolean isFrontpageEvent) {
        if (isFrontpageEvent) {
            // frontpageTime is only set in showSortTimeDialog, so a sort picked directly from the
            // first dialog is saved with whatever time was last picked there in this activity.
            SubredditInfoCache.getInstance().updateSortingAndTimePeriod("frontpage", frontpageSort, frontpageTime);
        } else {
            // Both values are stored as enum name() strings, in two separate apply() edits.
            AppSettings.prefs.edit().putString("PREF_DEFAULT_POST_SORT", defaultSort.name()).apply();
            AppSettings.prefs.edit().putString("PREF_DEFAULT_POST_TIME", defaultTime.name()).apply();
        }
        // Runs for both branches, so the app reloads and both labels are redrawn from what was
        // just saved.
        refreshSettings();

    }

    /**
     * The reload sits between suppressAdRefresh and clearAdSuppressed, neither of which is defined
     * in this class. setupValues runs afterwards so switches and labels are re-read from the
     * reloaded settings.
     */
    private void refreshSettings() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();
        setupValues();
    }

    /**
     * Second step for time-based sorts. It lists DialogUtils2.sortTimeLabels and maps the tapped
     * position into DialogUtils2.sortTimeOptions, so the two lists must line up by index. Example:
     * tapping position 2 sets the time field to sortTimeOptions.get(2) and the sort field to
     * pendingSort, then saves both.
     */
    private void showSortTimeDialog(final boolean isFrontpageEvent) {
        MaterialDialog.ListCallbackSingleChoice itemCallback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (isFrontpageEvent) {
                    frontpageTime = DialogUtils2.sortTimeOptions.get(position);
                    frontpageSort = pendingSort;
                } else {
                    defaultTime = DialogUtils2.sortTimeOptions.get(position);
                    defaultSort = pendingSort;
                }
                saveSortPreference(isFrontpageEvent);
                return true;
            }
        };
        MaterialDialog.Builder builder = DialogUtils2.builder(this);
        // title, items, single choice with nothing preselected
        builder.title(R.string.sort_type_choice_title);
        builder.items(DialogUtils2.sortTimeLabels());
        // An index of -1 means no item starts selected.
        builder.itemsCallbackSingleChoice(-1, itemCallback);

        MaterialDialog materialDialog = builder.build();
        DialogUtils.showDialog(materialDialog);
    }

    /**
     * First step of a sort change. The frontpage row uses DialogUtils2.frontpageSortOptions with
     * FrontpageSortUtils.getFrontpageSort() preselected; the default row uses
     * DialogUtils2.sortTypes with AppSettings.defaultPostSort preselected. Labels and preselection
     * both come from optionList, so a tapped position indexes it directly.
     */
    public void showSortDialog(final boolean isFrontpageEvent) {
        final List<Sorting> optionList;
        Sorting selectedSorting;

        if (isFrontpageEvent) {
            optionList = DialogUtils2.frontpageSortOptions;
            // The preselection comes from FrontpageSortUtils.getFrontpageSort(), not from the
            // frontpageSort field.
            selectedSorting = FrontpageSortUtils.getFrontpageSort();
        } else {
            optionList = DialogUtils2.sortTypes;
            selectedSorting = AppSettings.defaultPostSort;
        }
        MaterialDialog.ListCallbackSingleChoice itemCallback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Positions 0 to 2 set the sort at once and save it with the current time field.
                // Position 3 and above defer to showSortTimeDialog. Example: tapping position 4
                // stores optionList.get(4) in pendingSort and nothing is saved until a time is
                // picked, while tapping position 1 sets the sort field and saves immediately.
                if (position >= 3) {
                    /*
                       Sorts from this position on also need a time period,
                       so keep the sort and ask for the time first.
                     */


                    if (isFrontpageEvent) {
                        // Both branches store the same value; showSortTimeDialog decides later
                        // which field receives it.
                        pendingSort = optionList.get(position);
                    } else {
                        pendingSort = optionList.get(position);
                    }


                    showSortTimeDialog(isFrontpageEvent);

                    return true;
                }


                if (isFrontpageEvent) {
                    frontpageSort = optionList.get(position);
                } else {
                    defaultSort = optionList.get(position);
                }
                saveSortPreference(isFrontpageEvent);
                return true;
            }
        };
        MaterialDialog.Builder builder = DialogUtils2.builder(this);
        // title, items, single choice with the current sort preselected
        builder.title(R.string.default_sort);
        builder.items(DialogUtils2.sortLabels(optionList));
        // sortIndex looks up selectedSorting in optionList so that its radio button starts
        // checked.
        builder.itemsCallbackSingleChoice(DialogUtils2.sortIndex(optionList, selectedSorting), itemCallback);


        MaterialDialog materialDialog = builder.build();
        DialogUtils.showDialog(materialDialog);
    }
}
