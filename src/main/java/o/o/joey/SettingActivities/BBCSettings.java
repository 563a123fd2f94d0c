/*
 * Settings screen for two search defaults, a sort order and a time period. Each shows a
 * capitalized label, and a click opens a single-choice dialog. A choice writes the enum name to
 * AppSettings.prefs under its own key. restartActivity then triggers an app reload and redraws the
 * labels from AppSettings. The time-period dialog maps positions to TimePeriod constants itself,
 * while the sort dialog takes its constant from SearchHelper.sortOptions.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.settings.AppSettings;

import app.ui3.ClickListener;

import app.util5.AppUtils;
import app.util5.UiHelper;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import search.SearchHelper;



import reload.AppReloader;

import org.apache.commons.lang3.StringUtils;
import net.dean.jraw.paginators.SearchSort;
import net.dean.jraw.paginators.TimePeriod;

public class BBCSettings extends SlidingBaseActivity {

    View defaultTimePeriodButton;
    View defaultSortButton;

    TextView defaultTimePeriodTextView;
    TextView defaultSortTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.bbc_settings_activity);
        setupToolbar(R.string.settings_bbc_title, R.id.toolbar, true, true);

        findViews();

        // This also sets the click listeners, so no separate setup step follows.
        updateLabels();

    }

    /**
     * Labels come from the lowercased enum constant names, for example "WEEK" becomes "week"
     * before StringUtils.capitalize. The click listeners are replaced on every call.
     */
    private void updateLabels() {
        defaultSortTextView.setText(StringUtils.capitalize(AppSettings.defaultBbcSort.name().toLowerCase()));
        defaultTimePeriodTextView.setText(StringUtils.capitalize(AppSettings.defaultBbcTime.name().toLowerCase()));

        defaultSortButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showDefaultSortDialog();
            }
        });

        defaultTimePeriodButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showDefaultTimePeriodDialog();
            }
        });
    }

    private void findViews() {
        defaultSortButton = findViewById(R.id.default_sort_clickable);
        defaultSortTextView = findViewById(R.id.default_sort_textview);

        defaultTimePeriodButton = findViewById(R.id.default_time_period_clickable);
        defaultTimePeriodTextView = findViewById(R.id.default_time_period_textview);
    }

    /**
     * The reload runs inside the ad-suppression window. updateLabels then reads AppSettings again
     * and reattaches the listeners.
     */
    private void restartActivity() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();

        updateLabels();
    }

    public void showDefaultSortDialog() {
        MaterialDialog.ListCallbackSingleChoice listCallback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // The position indexes SearchHelper.sortOptions, so that list must be in the same
                // order as the labels from getSortLabels.
                SearchSort sort = SearchHelper.sortOptions.get(position);
                // The constant's name() is stored, the same form updateLabels lowercases for
                // display.
                AppSettings.prefs.edit().putString("defaultBBCSort", sort.name()).apply();
                restartActivity();
                return true;
            }
        };

        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this);
        // The row for the current default is preselected through getSortIndex.
        builder.title(R.string.default_sort)
                .items(SearchHelper.getSortLabels(this))
                .itemsCallbackSingleChoice(
                        SearchHelper.getSortIndex(AppSettings.defaultBbcSort),
                        listCallback);

        UiHelper.showFullscreenDialog(builder.build());
    }

    public void showDefaultTimePeriodDialog() {

        MaterialDialog.ListCallbackSingleChoice listCallback = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                // ALL is the fallback. Positions 0 to 4 map to HOUR through YEAR, and any other
                // position, such as 5, keeps ALL. The label list must follow that order.
                TimePeriod timePeriod = TimePeriod.ALL;
                switch (position) {
                    case 0:
                        timePeriod = TimePeriod.HOUR;
                        break;
                    case 1:
                        timePeriod = TimePeriod.DAY;
                        break;
                    case 2:
                        timePeriod = TimePeriod.WEEK;
                        break;
                    case 3:
                        timePeriod = TimePeriod.MONTH;
                        break;
                    case 4:
                        timePeriod = TimePeriod.YEAR;
                        break;
                    default:
                        break;
                }

                // Stored by name, the form updateLabels lowercases and capitalizes for the label.
                AppSettings.prefs.edit()
                        .putString("defaultBBCTime", timePeriod.name()).apply();
                restartActivity();
                // Returning true accepts the selection, after the preference write and the reload
                // above.
                return true;
            }
        };

        MaterialDialog.Builder builder = AppUtils.createStyledDialogBuilder(this);

        builder.title(R.string.default_time_period)
                .items(SearchHelper.getTimePeriodLabels(this))
                .itemsCallbackSingleChoice(
                        SearchHelper.getTimePeriodIndex(AppSettings.defaultBbcTime),
                        listCallback);

        UiHelper.showFullscreenDialog(builder.build());
    }
}
