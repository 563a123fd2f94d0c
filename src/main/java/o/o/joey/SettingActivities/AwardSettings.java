/*
 * Settings screen for how awards appear: a switch for clickable awards, a numeric minimum coin
 * value, and a multi-choice list of display types. Every value lives in ViewPrefs. refreshViews
 * rebinds each row from there and installs fresh listeners. Saving the minimum or the display
 * types goes through restartActivity, which triggers an app reload and then rebinds all rows, so
 * the summaries show the new state. In the display-type dialog, "none" is kept apart from the
 * other entries.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.List;

import app.prefs.ViewPrefs;

import app.theme.ThemeTinter;

import app.ui3.ClickListener;

import app.util5.AppUtils;
import app.util5.ContributionSpans;
import app.util5.UiHelper;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.ArrayUtils;

import reload.AppReloader;

public class AwardSettings extends SlidingBaseActivity {

    MaterialSwitch awardsSwitch;
    View awardsToDisplayButton;
    TextView awardsToDisplaySubtext;
    View awardDisplayTypeButton;
    TextView awardDisplayTypeSubtext;

    /**
     * Every index here comes from matching a resource string against R.array.awardDisplayTypeArray
     * with ArrayUtils.indexOf. These lookups rely on the array holding those exact strings; a
     * string not found gives -1.
     */
    private void setupAwardDisplayTypeSetting() {
        // The summary is rebuilt from ViewPrefs each time refreshViews runs.
        awardDisplayTypeSubtext.setText(buildAwardDisplayTypeSummary());

        awardDisplayTypeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {

                final String[] awardDisplayTypeArray =
                        AwardSettings.this.getResources().getStringArray(R.array.awardDisplayTypeArray);

                // Because of alwaysCallMultiChoiceCallback below, this runs on every tap. It
                // rewrites the dialog's selection so "none" and the other entries are never
                // checked together.
                MaterialDialog.ListCallbackMultiChoice selectNone = new MaterialDialog.ListCallbackMultiChoice() {

                    // Starts with "none" when that flag is stored. After each callback it takes the
                    // dialog's selection, so the next call compares against the previous state.
                    Integer[] lastSelectedIds = ViewPrefs.getInstance().isShouldDisplayNoAwards()
                            ? new Integer[]{ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_none))}
                            : new Integer[0];

                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] indexes, CharSequence[] texts) {
                        // newIds holds the indices added by this tap. Example with "none" at index
                        // 3: previous {0,1}, tap 3, so indexes is {0,1,3}, newIds is {3}, and the
                        // selection collapses to {3}. Tapping 0 next gives {0,3} minus {3} = {0},
                        // so the else branch drops 3 and leaves {0}.
                        Integer[] newIds = ArrayUtils.removeElements(indexes, lastSelectedIds);


                        // choosing "none" (or clearing the selection) deselects every other entry
                        if (ArrayUtils.contains(newIds, ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_none)))
                                || ArrayUtils.isEmpty(texts)) {
                            // Unchecking the last entry leaves texts empty, which also lands here
                            // and selects "none" alone.
                            dialog.setSelectedIndices(new Integer[]{ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_none))});

                        } else {
                            // Any other tap keeps the user's picks and only removes "none".
                            dialog.setSelectedIndices(ArrayUtils.removeElement(dialog.getSelectedIndices(), ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_none))));
                        }

                        lastSelectedIds = dialog.getSelectedIndices();
                        return true;
                    }
                };

                // The initial checks are rebuilt from the four stored flags each time the dialog
                // opens.
                List<Integer> currentlySelected = new ArrayList<>();

                if (ViewPrefs.getInstance().isShouldDisplayAwardIcon()) {
                    currentlySelected.add(ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_award_icon)));
                }

                if (ViewPrefs.getInstance().isShouldDisplayAwardTotals()) {
                    currentlySelected.add(ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_award_totals)));
                }

                if (ViewPrefs.getInstance().isShouldDisplayCoinTotalOfAwards()) {
                    currentlySelected.add(ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_coin_totals)));
                }

                if (ViewPrefs.getInstance().isShouldDisplayNoAwards()) {
                    currentlySelected.add(ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_none)));
                }

                MaterialDialog.Builder dialogBuilder = AppUtils.createStyledDialogBuilder(AwardSettings.this);

                dialogBuilder.items(awardDisplayTypeArray);

                dialogBuilder.itemsCallbackMultiChoice(currentlySelected.toArray(new Integer[0]), selectNone);

                // Without this, the multi-choice callback would run only on confirm, and the
                // per-tap rewrite above would not happen.
                dialogBuilder.alwaysCallMultiChoiceCallback();

                dialogBuilder.positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {


                                // Each of the four flags is written true or false from whether its
                                // index is checked; restartActivity then reloads and rebinds the
                                // rows.
                                Integer[] selectedIndexes = dialog.getSelectedIndices();

                                if (ArrayUtils.contains(selectedIndexes, ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_award_icon)))) {
                                    ViewPrefs.getInstance().setShouldDisplayAwardIcon(true);
                                } else {
                                    ViewPrefs.getInstance().setShouldDisplayAwardIcon(false);
                                }

                                if (ArrayUtils.contains(selectedIndexes, ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_award_totals)))) {
                                    ViewPrefs.getInstance().setShouldDisplayAwardTotals(true);
                                } else {
                                    ViewPrefs.getInstance().setShouldDisplayAwardTotals(false);
                                }

                                if (ArrayUtils.contains(selectedIndexes, ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_coin_totals)))) {
                                    ViewPrefs.getInstance().setShouldDisplayCoinTotalOfAwards(true);
                                } else {
                                    ViewPrefs.getInstance().setShouldDisplayCoinTotalOfAwards(false);
                                }

                                if (ArrayUtils.contains(selectedIndexes, ArrayUtils.indexOf(awardDisplayTypeArray, AppUtils.getString2(R.string.award_display_type_none)))) {
                                    ViewPrefs.getInstance().setShouldDisplayNoAwards(true);
                                } else {
                                    ViewPrefs.getInstance().setShouldDisplayNoAwards(false);
                                }

                                restartActivity();


                            }
                        })
                        .negativeText(R.string.cancel);

                UiHelper.showFullscreenDialog(dialogBuilder.build());
            }
        });


    }

    /**
     * Builds the label list in a fixed order (icon, award totals, coin totals, none), taking only
     * the flags that are set. With no flag set, it returns an empty string.
     */
    private String buildAwardDisplayTypeSummary() {

        String result = "";

        if (ViewPrefs.getInstance().isShouldDisplayAwardIcon()) {
            // The separator helper is given the text built so far, ahead of every label.
            result += ContributionSpans.separatorIfNotEmpty(result, ", ");
            result += AppUtils.getString2(R.string.award_display_type_award_icon);
        }

        if (ViewPrefs.getInstance().isShouldDisplayAwardTotals()) {
            result += ContributionSpans.separatorIfNotEmpty(result, ", ");
            result += AppUtils.getString2(R.string.award_display_type_award_totals);
        }

        if (ViewPrefs.getInstance().isShouldDisplayCoinTotalOfAwards()) {
            result += ContributionSpans.separatorIfNotEmpty(result, ", ");
            result += AppUtils.getString2(R.string.award_display_type_coin_totals);
        }

        if (ViewPrefs.getInstance().isShouldDisplayNoAwards()) {
            result += ContributionSpans.separatorIfNotEmpty(result, ", ");
            result += AppUtils.getString2(R.string.award_display_type_none);
        }

        return result;
    }

    private void setupAwardsToDisplaySetting() {

        // The summary uses the plural form for the stored minimum; at 0 or below, the all-awards
        // note is appended.
        int currentMinCoinValueForAwards = ViewPrefs.getInstance().getMinCoinValueForAwards();

        String awardsThatCost = getResources().getQuantityString(R.plurals.awards_that_cost_at_least, currentMinCoinValueForAwards, currentMinCoinValueForAwards);

        if (currentMinCoinValueForAwards <= 0) {
            awardsThatCost += AppUtils.getString2(R.string.all_awards_info_setting);
        }

        awardsToDisplaySubtext.setText(awardsThatCost);

        awardsToDisplayButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(AwardSettings.this);

                // Numeric input prefilled with the current minimum. The input callback does
                // nothing; the value is read only when OK is pressed.
                MaterialDialog inputDialog = builder.alwaysCallInputCallback()
                        .title(R.string.award_to_display_title)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input(
                                AppUtils.getString2(R.string.award_to_display_hint),
                                ViewPrefs.getInstance().getMinCoinValueForAwards() + "",
                                false,
                                new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {

                                    }
                                })
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {


                                try {
                                    // Example: "25" stores 25 and reloads. "-3" stores nothing but
                                    // still reloads. Text that does not parse as an int, such as a
                                    // value beyond int range, throws and is swallowed, so neither
                                    // happens.
                                    int intVal = Integer.parseInt(dialog.getInputEditText().getText().toString());
                                    if (intVal >= 0) {
                                        ViewPrefs.getInstance().setMinCoinValueForAwards(intVal);
                                    }

                                    restartActivity();

                                } catch (Throwable ignored) {

                                }
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .build();

                UiHelper.showFullscreenDialog(inputDialog);
            }
        });


    }

    private void setupAwardsSwitch() {
        ThemeTinter.tintSwitchWithColor(awardsSwitch, null);

        // The checked state is set before the listener is attached, so the first sync does not
        // write the value back.
        awardsSwitch.setChecked(ViewPrefs.getInstance().isClickableAward());
        awardsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                ViewPrefs.getInstance().setClickableAward(isChecked);
            }
        });
    }

    /**
     * Also called from restartActivity. Each call replaces the click listeners and texts rather
     * than adding to them.
     */
    private void refreshViews() {
        setupAwardsSwitch();
        setupAwardsToDisplaySetting();
        setupAwardDisplayTypeSetting();
    }

    private void findViews() {
        awardDisplayTypeSubtext = (TextView) findViewById(R.id.settings_award_display_type_subtext);
        awardDisplayTypeButton = findViewById(R.id.award_display_type_clickable);

        awardsToDisplaySubtext = (TextView) findViewById(R.id.settings_award_to_display_subtext);
        awardsSwitch = (MaterialSwitch) findViewById(R.id.setting_clickable_awards_switch);
        awardsToDisplayButton = findViewById(R.id.awards_to_display_clickable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.award_settings_activity);
        setupToolbar(R.string.setting_item_award, R.id.toolbar, true, true);

        // findViews must come before refreshViews, which dereferences all five view fields.
        findViews();

        refreshViews();
    }

    /**
     * Broadcasts between suppressAdRefresh and clearAdSuppressed, then rebinds every row.
     */
    private void restartActivity() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();

        refreshViews();
    }
}
