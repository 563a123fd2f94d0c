/*
 * Builds the comment settings screen: each control shows a value read from CommentPrefs,
 * AppSettings or DaltaDorSettings, and writes the user's change back to that store. The switches
 * save their values directly, while the row clicks open dialogs (a slider, single-choice lists,
 * the navigation picker and SeekBarDialog) that save the chosen value. Most changes end in
 * onSettingChanged, which reloads through AppReloader and then calls refreshAll. refreshAll
 * redraws every switch and subtext from the stored values, so the screen always shows what was
 * saved rather than what was tapped. onCreate must bind the views before the first refreshAll,
 * because every update method dereferences the bound fields.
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

import app.comments.CommentNavigation;
import app.comments.CommentCache;

import app.prefs.CommentPrefs;


import app.ui3.ClickListener;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.settings.AppSettings;

import reload.AppReloader;

import app.actions.SeekBarDialog;


import app.daltador.DaltaDorSettings;

import styling.ViewStyler;

import app.util5.CheckedChangeListener;
import app.core.DialogUtils;
import app.core.DialogUtils2;

import org.greenrobot.eventbus.EventBus;
import app.reddit.model.SortType;

/**
 * setContentLayout, setupToolbar, suppressAdRefresh and clearAdSuppressed are inherited from
 * SlidingBaseActivity; the class adds only view binding, the refresh cycle and the listeners.
 */
public class CommentSettings extends SlidingBaseActivity {

    /**
     * View fields are assigned once in bindViews and stay null until then; refreshAll and the
     * listeners rewrite their state on every refresh.
     */
    MaterialSwitch clickableUsernameSwitch;
    MaterialSwitch hideBlockedCommentSwitch;
    View nsfwCommentProfilePicContainer;
    MaterialSwitch nsfwCommentProfilePicSwitch;
    MaterialSwitch commentProfilePicSwitch;
    MaterialSwitch shortScoreSwitch;
    MaterialSwitch plaintextAuthorFlairSwitch;
    MaterialSwitch showReplyAsFabSwitch;
    MaterialSwitch collapseAutomodSwitch;
    MaterialSwitch collapseCompletelySwitch;
    MaterialSwitch hideChildSwitch;
    MaterialSwitch swapClickSwitch;
    MaterialSwitch showCommentNavigatorSwitch;
    MaterialSwitch commentVolumeNavSwitch;
    MaterialSwitch alwaysShowCommentActionSwitch;
    MaterialSwitch showLevelNDialogSwitch;
    MaterialSwitch collapseLevelNByDefaultSwitch;
    View streamIntervalClickable;
    TextView streamIntervalSubtext;
    View collapseDefaultLevelClickable;
    TextView levelNCollapseSubtext;
    View defaultCommentNavigationClickable;
    TextView defaultCommentNavigationSubtext;
    View defaultSortClickable;
    TextView defaultSortTextView;
    View indentWidthClickable;
    TextView indentWidthSubtext;
    View commentProfilePicSizeClickable;
    TextView commentProfilePicSizeSubtext;

    /**
     * Pending interval in seconds, between 2 and 120, set when the interval dialog opens and on
     * each slider move; it reaches DaltaDorSettings only when OK is pressed.
     */
    private int streamInterval;

    /**
     * The subtext shows the label of the stored navigation type, so it changes only after the
     * callback has saved a new type and refreshAll has run.
     */
    private void updateCommentNavigationText() {
        defaultCommentNavigationSubtext.setText(CommentPrefs.getInstance().getDefaultCommentNav().label());
    }

    /**
     * CommentNavigation.sortLabel turns the stored SortType into the text shown under the sort
     * row.
     */
    private void updateSortText() {
        defaultSortTextView.setText(CommentNavigation.sortLabel(CommentPrefs.getInstance().getDefaultCommentSort()));
    }

    /**
     * Reads from two stores: CommentPrefs getters for most switches, and public AppSettings fields
     * for the collapse, hide-child, swap-click, navigator, volume-navigation and comment-action
     * switches.
     */
    private void updateSwitches() {
        clickableUsernameSwitch.setChecked(CommentPrefs.getInstance().isClickableCommentUsername());
        hideBlockedCommentSwitch.setChecked(CommentPrefs.getInstance().isHideBlockedUserComments());
        nsfwCommentProfilePicSwitch.setChecked(CommentPrefs.getInstance().isNCommentProfilePic());
        commentProfilePicSwitch.setChecked(CommentPrefs.getInstance().isCommentProfilePic());
        shortScoreSwitch.setChecked(CommentPrefs.getInstance().isShortCommentScore());
        plaintextAuthorFlairSwitch.setChecked(CommentPrefs.getInstance().isPlaintextCommentAuthorFlair());
        showReplyAsFabSwitch.setChecked(CommentPrefs.getInstance().isShowFab());
        collapseAutomodSwitch.setChecked(CommentPrefs.getInstance().isAutomodAutoCollapse());
        // These six switches take their state from AppSettings fields, while their listeners write
        // string keys to AppSettings.prefs, so the redrawn state depends on those fields, not on
        // the keys.
        collapseCompletelySwitch.setChecked(AppSettings.collapseCompletely);
        hideChildSwitch.setChecked(AppSettings.hideChildComment);
        swapClickSwitch.setChecked(AppSettings.swapCommentClick);
        showCommentNavigatorSwitch.setChecked(AppSettings.showCommentNavigator);
        commentVolumeNavSwitch.setChecked(AppSettings.commentVolumeNav);
        alwaysShowCommentActionSwitch.setChecked(AppSettings.commentActionAlwaysShow);
        showLevelNDialogSwitch.setChecked(CommentPrefs.getInstance().isShowLevelNCollapseDialog());
        collapseLevelNByDefaultSwitch.setChecked(CommentPrefs.getInstance().isCollapseLevelNByDefault());
    }

    /**
     * This reads the interval directly from DaltaDorSettings, so it shows the saved value
     * rather than the pending one in streamInterval.
     */
    private void updateStreamIntervalText() {
        streamIntervalSubtext.setText(DialogUtils2.formatString(R.string.stream_interval_subtext, DaltaDorSettings.getInstance().getIntervalSeconds()));
    }

    /**
     * The stored level is shown as a bare decimal number with no format string, e.g. a stored 3 is
     * shown as "3".
     */
    private void updateLevelNCollapseText() {
        levelNCollapseSubtext.setText(Integer.toString(
                CommentPrefs.getInstance().getNthLevelNav()));
    }

    /**
     * The reload runs between suppressAdRefresh and clearAdSuppressed, and the screen is redrawn
     * only after the reload returns. Calling refreshAll last also updates rows that depend on
     * others, such as the NSFW container that follows the profile-picture switch.
     */
    private void onSettingChanged() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();
        refreshAll();
    }

    /**
     * Passes each of the sixteen switches to ViewStyler.styleSwitch with a null argument.
     * refreshAll runs this before updateSwitches because setChecked notifies any attached
     * OnCheckedChangeListener when the state changes, and most listeners here call
     * onSettingChanged, which would start another refreshAll.
     */
    private void clearCheckedListeners() {
        ViewStyler.styleSwitch(clickableUsernameSwitch, null);
        ViewStyler.styleSwitch(hideBlockedCommentSwitch, null);
        ViewStyler.styleSwitch(nsfwCommentProfilePicSwitch, null);
        ViewStyler.styleSwitch(commentProfilePicSwitch, null);
        ViewStyler.styleSwitch(shortScoreSwitch, null);
        ViewStyler.styleSwitch(plaintextAuthorFlairSwitch, null);
        ViewStyler.styleSwitch(showReplyAsFabSwitch, null);
        ViewStyler.styleSwitch(collapseCompletelySwitch, null);
        ViewStyler.styleSwitch(hideChildSwitch, null);
        ViewStyler.styleSwitch(swapClickSwitch, null);
        ViewStyler.styleSwitch(showCommentNavigatorSwitch, null);
        ViewStyler.styleSwitch(commentVolumeNavSwitch, null);
        ViewStyler.styleSwitch(alwaysShowCommentActionSwitch, null);
        ViewStyler.styleSwitch(showLevelNDialogSwitch, null);
        ViewStyler.styleSwitch(collapseLevelNByDefaultSwitch, null);
        ViewStyler.styleSwitch(collapseAutomodSwitch, null);
    }

    /**
     * Gives each of the sixteen switches a listener that writes the new state to its store.
     * setOnCheckedChangeListener replaces any earlier listener, so repeated calls from refreshAll
     * leave exactly one per switch. All except the username and volume-navigation switches then
     * call onSettingChanged.
     */
    private void setupSwitchListeners() {
        clickableUsernameSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Only stores the value; there is no reload or redraw, so the change takes effect
                // wherever the preference is next read.
                CommentPrefs.getInstance().setClickableCommentUsername(isChecked);
            }
        });

        hideBlockedCommentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // The preference is saved before onSettingChanged, so the reload and the redraw
                // both see the new value.
                CommentPrefs.getInstance().setHideBlockedUserComments(isChecked);
                onSettingChanged();
            }
        });

        // A new builder is made on every call, so each refresh hands the NSFW listener a fresh
        // confirmation dialog. cancelable(false) means the dialog closes only through its continue
        // or no-thank-you buttons, not by back press or an outside touch.
        final MaterialDialog.Builder dialogBuilder =
                DialogUtils2.builder(this)
                        .title(R.string._18plus_title)
                        .cancelable(false)
                        .positiveText(R.string.continue_button)
                        .neutralText(R.string.no_thank_you_button);
        // CheckedChangeListener receives the dialog builder, a runnable that stores true and one
        // that stores false, and two nulls. Both runnables save the value before calling
        // onSettingChanged, so the redraw shows what was stored.
        CheckedChangeListener confirmedCheckListener = new CheckedChangeListener(dialogBuilder,
                new Runnable() {
                    @Override
                    public void run() {
                        CommentPrefs.getInstance().setNCommentProfilePic(true);
                        onSettingChanged();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        CommentPrefs.getInstance().setNCommentProfilePic(false);
                        onSettingChanged();
                    }
                },
                null,
                null);
        // Unlike the other switches, this one's value is written only from the two runnables
        // above, not from the checked state passed to a plain listener.
        nsfwCommentProfilePicSwitch.setOnCheckedChangeListener(confirmedCheckListener);

        commentProfilePicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                CommentPrefs.getInstance().setCommentProfilePic(isChecked);
                // The comment cache is cleared only when pictures are turned
                // on. Turning them off only stores the value and reloads.
                if (isChecked) {
                    CommentCache.clear();
                }
                // The redraw also reruns updateNsfwVisibility, so the NSFW row appears or
                // disappears to match this switch.
                onSettingChanged();
            }
        });
        shortScoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                CommentPrefs.getInstance().setShortCommentScore(isChecked);
                onSettingChanged();
            }
        });
        plaintextAuthorFlairSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                CommentPrefs.getInstance().setPlaintextCommentAuthorFlair(isChecked);
                onSettingChanged();
            }
        });
        showReplyAsFabSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                CommentPrefs.getInstance().setShowFab(isChecked);
                onSettingChanged();
            }
        });
        collapseAutomodSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                CommentPrefs.getInstance().setAutomodAutoCollapse(isChecked);
                onSettingChanged();
            }
        });
        collapseCompletelySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the reload that follows can read the new value. The key string is
                // the only link between this write and the stored setting.
                AppSettings.prefs.edit().putBoolean("collapseCompletely", isChecked).apply();
                onSettingChanged();
            }
        });
        hideChildSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("hideChildComment", isChecked).apply();
                onSettingChanged();
            }
        });
        swapClickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("swapCommentClick", isChecked).apply();
                onSettingChanged();
            }
        });
        showCommentNavigatorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Same pattern as the switches above: a boolean under a fixed string key in
                // AppSettings.prefs, then a reload and redraw.
                AppSettings.prefs.edit().putBoolean("PREF_SHOW_COMMENT_NAVIGATOR", isChecked).apply();
                onSettingChanged();
            }
        });
        commentVolumeNavSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // Only stores the key; there is no reload or redraw, unlike the neighbouring
                // AppSettings switches.
                AppSettings.prefs.edit().putBoolean("PREF_COMMENT_VOLUME_NAV", isChecked).apply();
            }
        });
        alwaysShowCommentActionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                AppSettings.prefs.edit().putBoolean("PREF_COMMENT_ACTION_ALWAYS_SHOW", isChecked).apply();
                onSettingChanged();
            }
        });
        showLevelNDialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // This switch and the next share the level-N settings whose level is picked
                // through collapseDefaultLevelClickable.
                CommentPrefs.getInstance().setShowLevelNCollapseDialog(isChecked);
                onSettingChanged();
            }
        });
        collapseLevelNByDefaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                CommentPrefs.getInstance().setCollapseLevelNByDefault(isChecked);
                onSettingChanged();
            }
        });
    }

    /**
     * Runs once from onCreate. Each handler reads the current preference when clicked, so it never
     * needs re-attaching on refresh.
     */
    private void setupClickListeners() {
        streamIntervalClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                Context context = v.getContext();
                View view = LayoutInflater.from(context).inflate(R.layout.stream_interval_seekbar_layout, null);
                final SeekBar intervalBar = (SeekBar) view.findViewById(R.id.seekBar);
                final TextView progressText = (TextView) view.findViewById(R.id.seekBarProgressTextView);
                intervalBar.setMax(118); // progress 0..118 maps to an interval of 2..120
                // Starts from the saved interval, so reopening the dialog after a cancel drops any
                // earlier unsaved slider value.
                streamInterval = DaltaDorSettings.getInstance().getIntervalSeconds();
                // Converts seconds to slider progress, e.g. a saved 30 seconds gives progress 28.
                // A saved value outside 2..120 is clamped by the SeekBar to 0..118.
                intervalBar.setProgress(streamInterval - 2);
                // The label starts at the saved value and is then kept in step with the slider by
                // onProgressChanged.
                progressText.setText(DialogUtils2.formatString(R.string.stream_interval_subtext, DaltaDorSettings.getInstance().getIntervalSeconds()));
                ViewStyler.styleSeekBar(intervalBar);
                intervalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                        // Inverse of the offset above: progress 0 gives 2 seconds and progress 118
                        // gives 120, so the value stays within 2..120.
                        streamInterval = progress + 2;
                        progressText.setText(DialogUtils2.formatString(R.string.stream_interval_subtext, streamInterval));
                    }

                    @Override
                    public void onStartTrackingTouch(final SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(final SeekBar seekBar) {
                    }
                });
                // The dialog has only a positive button, so closing it any other way leaves the
                // saved interval untouched.
                DialogUtils.showDialog(DialogUtils2.builder(context)
                        .title(R.string.setting_comment_stream_title)
                        .customView(view, false)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(final MaterialDialog dialog, final DialogAction which) {
                                // Saves the slider value and calls refreshAll directly, skipping
                                // onSettingChanged, so an interval change causes no AppReloader
                                // reload.
                                DaltaDorSettings.getInstance().setInterval(streamInterval);
                                refreshAll();
                            }
                        })
                        .build());
            }
        });

        collapseDefaultLevelClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                MaterialDialog.ListCallbackSingleChoice onItemCallback = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(final MaterialDialog dialog, final View itemView, final int which, final CharSequence text) {
                        // which is the row position, mapped back to the level value at the same
                        // index in levelChoices; the list and the dialog items come from the same
                        // list, so the positions match.
                        int selectedVal = CommentNavigation.levelChoices.get(which);
                        CommentPrefs.getInstance().setNthLevelNav(selectedVal);
                        onSettingChanged();
                        // Returning true accepts the chosen row.
                        return true;
                    }
                };

                MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(CommentSettings.this);
                dialogBuilder.title(R.string.select_level);
                dialogBuilder.items(CommentNavigation.levelChoices);
                // Preselects the row holding the stored level; List.indexOf gives -1 when the
                // stored level is not one of levelChoices.
                dialogBuilder.itemsCallbackSingleChoice(CommentNavigation.levelChoices.indexOf(CommentPrefs.getInstance().getNthLevelNav()), onItemCallback);
                DialogUtils.showDialog(dialogBuilder.build());
            }
        });

        defaultCommentNavigationClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                // The types and their labels come from two calls to getFilteredNavTypes, so label
                // positions line up with types only while both calls return the same list. The
                // stored navigation type is passed as the current choice.
                CommentNavigation.showNavigationDialog(CommentNavigation.getFilteredNavTypes(),
                        CommentNavigation.typeLabels(CommentNavigation.getFilteredNavTypes()),
                        CommentPrefs.getInstance().getDefaultCommentNav(),
                        CommentSettings.this,
                        new CommentNavigation.NavigationCallbacks() {
                            @Override
                            public void onNavigationType(final CommentNavigation.NavigationType item) {
                                // Picking a type saves it and reloads, and the redraw updates
                                // defaultCommentNavigationSubtext.
                                CommentPrefs.getInstance().setDefaultCommentNav(item);
                                onSettingChanged();
                            }

                            @Override
                            public void onLevel(final int index) {
                                // A level pick only stores the index, with no reload or redraw.
                                CommentPrefs.getInstance().setCommentNavigationOneToN(index);
                            }

                            // Author search, time and text search results are ignored on this
                            // screen.
                            @Override
                            public void onAuthorSearch(final String name) {
                            }

                            @Override
                            public void onTimeSelected(final long number) {
                            }

                            @Override
                            public void onTextSearch(final String text) {
                            }
                        });
            }
        });

        defaultSortClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                MaterialDialog.ListCallbackSingleChoice onItemCallback = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(final MaterialDialog dialog, final View itemView, final int which, final CharSequence text) {
                        // Maps the row index to the SortType at the same position in
                        // suggestedSortOptions, which suggestedSortLabels lists in the same order.
                        SortType selectedSortType = CommentNavigation.suggestedSortOptions.get(which);
                        CommentPrefs.getInstance().setDefaultCommentSort(selectedSortType);
                        onSettingChanged();
                        return true;
                    }
                };

                MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(CommentSettings.this);
                dialogBuilder.title(R.string.sort_comment_choice_default_title);
                dialogBuilder.items(CommentNavigation.suggestedSortLabels());
                // Preselects the stored sort by its position in the suggested list.
                dialogBuilder.itemsCallbackSingleChoice(CommentNavigation.indexOfSuggestedSortType(CommentPrefs.getInstance().getDefaultCommentSort()), onItemCallback);
                DialogUtils.showDialog(dialogBuilder.build());
            }
        });

    }

    /**
     * Tells SeekBarDialog to offer profile-picture sizes from 14 to 28 dp, starting at the stored
     * size, with OK saving the choice and no negative button. It returns null for every text and 0
     * for the info color, and lives inside the activity so getContext can return it.
     */
    private class ProfilePicSizeItem implements SeekBarDialog.SeekBarDialogCallbacks {
        @Override
        public String getTitle() {
            return DialogUtils2.getString(R.string.setting_item_comment_profile_pic_size);
        }

        @Override
        public int getMin() {
            return 14;
        }

        @Override
        public int getMax() {
            return 28;
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public boolean hasPositive() {
            return true;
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
        public String getNegativeText() {
            return null;
        }

        @Override
        public Context getContext() {
            return CommentSettings.this;
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public int getSelected() {
            // Read each time the dialog asks, so the slider starts at the currently stored size.
            return CommentPrefs.getInstance().getProfilePicSize();
        }

        @Override
        public boolean handleShow(final PopupWindow popupWindow) {
            return false;
        }

        @Override
        public void onPositive(final int num) {
            // Saves the size before onSettingChanged; its refreshAll reruns setupProfilePicSize,
            // which rewrites the size subtext.
            CommentPrefs.getInstance().setProfilePicSize(num);
            onSettingChanged();
        }

        @Override
        public String formatValue(final int val) {
            // Each slider value is shown in the same dp format as the row subtext, e.g. 20 is
            // formatted through size_in_dp_string.
            return formatSizeInDp(val);
        }

        @Override
        public void onNegative() {
        }
    }

    /**
     * Same shape as ProfilePicSizeItem but for comment indent width, ranging from 1 to 12 dp and
     * starting at the stored width.
     */
    private class IndentWidthItem implements SeekBarDialog.SeekBarDialogCallbacks {
        @Override
        public String getTitle() {
            return DialogUtils2.getString(R.string.setting_item_indent_width);
        }

        @Override
        public int getMin() {
            return 1;
        }

        @Override
        public int getMax() {
            return 12;
        }

        @Override
        public int getInfoColor() {
            return 0;
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public boolean hasPositive() {
            return true;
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
        public String getNegativeText() {
            return null;
        }

        @Override
        public Context getContext() {
            return CommentSettings.this;
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public int getSelected() {
            return CommentPrefs.getInstance().getIndentWidth();
        }

        @Override
        public boolean handleShow(final PopupWindow popupWindow) {
            return false;
        }

        @Override
        public void onPositive(final int num) {
            // Saves the width, then reloads and redraws; the redraw runs setupIndentWidth, which
            // updates indentWidthSubtext.
            CommentPrefs.getInstance().setIndentWidth(num);
            onSettingChanged();
        }

        @Override
        public String formatValue(final int val) {
            return formatSizeInDp(val);
        }

        @Override
        public void onNegative() {
        }
    }

    /**
     * Called from every refreshAll; setOnClickListener replaces the previous handler, so
     * re-running it attaches a new SeekBarDialog launcher and updates the subtext without stacking
     * handlers.
     */
    private void setupProfilePicSize() {
        commentProfilePicSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                // A new SeekBarDialog and a new callbacks object are made on every click, so each
                // opening reads the stored size afresh.
                new SeekBarDialog().show(new ProfilePicSizeItem());
            }
        });
        commentProfilePicSizeSubtext.setText(formatSizeInDp(CommentPrefs.getInstance().getProfilePicSize()));
    }

    /**
     * Works like setupProfilePicSize: reattaches the click handler and writes the stored width to
     * the subtext on each refresh.
     */
    private void setupIndentWidth() {
        indentWidthClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(final View v) {
                new SeekBarDialog().show(new IndentWidthItem());
            }
        });
        indentWidthSubtext.setText(formatSizeInDp(CommentPrefs.getInstance().getIndentWidth()));
    }

    private void updateNsfwVisibility() {
        // The NSFW profile-picture row is shown only while comment profile pictures are on; GONE
        // also removes it from the layout rather than leaving a gap.
        nsfwCommentProfilePicContainer.setVisibility(CommentPrefs.getInstance().isCommentProfilePic() ? View.VISIBLE : View.GONE);
    }

    private void refreshAll() {
        // Order matters: the switches are reset before updateSwitches sets checked states, and
        // listeners are attached only after that, so loading stored values does not write them
        // back or start another reload.
        clearCheckedListeners();
        updateSwitches();
        setupSwitchListeners();
        // The remaining steps only set text, visibility and click handlers, so their order among
        // themselves does not change the result.
        updateStreamIntervalText();
        updateLevelNCollapseText();
        updateCommentNavigationText();
        updateSortText();
        setupIndentWidth();
        setupProfilePicSize();
        updateNsfwVisibility();
    }

    /**
     * Must run after setContentLayout, since findViewById looks up these ids in that layout; the
     * ids follow the layout, not the field order.
     */
    private void bindViews() {
        clickableUsernameSwitch = (MaterialSwitch) findViewById(R.id.clickable_username_switch);
        hideBlockedCommentSwitch = (MaterialSwitch) findViewById(R.id.hide_blocked_comment_switch);
        nsfwCommentProfilePicContainer = findViewById(R.id.nsfw_comment_profile_pic_container);
        nsfwCommentProfilePicSwitch = (MaterialSwitch) findViewById(R.id.nsfw_comment_profile_pic_switch);
        commentProfilePicSizeClickable = findViewById(R.id.comment_profile_pic_size_clickable);
        commentProfilePicSizeSubtext = (TextView) findViewById(R.id.comment_profile_pic_size_subtext);
        commentProfilePicSwitch = (MaterialSwitch) findViewById(R.id.comment_profile_pic_switch);
        shortScoreSwitch = (MaterialSwitch) findViewById(R.id.short_score_switch);
        plaintextAuthorFlairSwitch = (MaterialSwitch) findViewById(R.id.plaintext_author_flair_switch);
        showReplyAsFabSwitch = (MaterialSwitch) findViewById(R.id.show_reply_as_fab_switch);
        collapseAutomodSwitch = (MaterialSwitch) findViewById(R.id.collapse_automod_switch);
        indentWidthSubtext = (TextView) findViewById(R.id.indent_width_subtext);
        indentWidthClickable = findViewById(R.id.indent_width_clickable);
        collapseCompletelySwitch = (MaterialSwitch) findViewById(R.id.collapse_completely_switch);
        hideChildSwitch = (MaterialSwitch) findViewById(R.id.hide_child_switch);
        swapClickSwitch = (MaterialSwitch) findViewById(R.id.swap_click_switch);
        showCommentNavigatorSwitch = (MaterialSwitch) findViewById(R.id.show_comment_navigator_switch);
        commentVolumeNavSwitch = (MaterialSwitch) findViewById(R.id.comment_volume_nav_switch);
        alwaysShowCommentActionSwitch = (MaterialSwitch) findViewById(R.id.always_show_comment_action_switch);
        streamIntervalClickable = findViewById(R.id.stream_interval_clickable);
        streamIntervalSubtext = (TextView) findViewById(R.id.settings_stream_interval_subtext);
        collapseDefaultLevelClickable = findViewById(R.id.level_n_collapse_default_level_clickable);
        levelNCollapseSubtext = (TextView) findViewById(R.id.setting_level_n_collapse_subtext);
        showLevelNDialogSwitch = (MaterialSwitch) findViewById(R.id.show_level_n_dialog_switch);
        collapseLevelNByDefaultSwitch = (MaterialSwitch) findViewById(R.id.collapse_level_n_by_default_switch);
        defaultCommentNavigationClickable = findViewById(R.id.default_comment_navigation_clickable);
        defaultCommentNavigationSubtext = (TextView) findViewById(R.id.default_comment_navigation_subtext);
        defaultSortClickable = findViewById(R.id.default_sort_clickable);
        defaultSortTextView = (TextView) findViewById(R.id.default_sort_textview);
    }

    /**
     * All dp values on this screen, in the subtexts and inside both SeekBarDialogs, go through
     * this one format string.
     */
    private String formatSizeInDp(final int sizeInDp) {
        return DialogUtils2.formatString(R.string.size_in_dp_string, sizeInDp);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before bindViews so that findViewById can resolve the ids.
        setContentLayout(R.layout.comment_settings_activity);
        setupToolbar(R.string.settings_comments_title, R.id.toolbar, true, true);

        bindViews();
        // The first refreshAll fills every control from storage and already attaches the switch
        // listeners.
        refreshAll();
        // Attaching again replaces each switch's single listener, so every switch still has
        // exactly one.
        setupSwitchListeners();
        // Click handlers are set once here, because refreshAll resets only the size rows'
        // handlers.
        setupClickListeners();
    }
}
