/*
 * Lets the user choose how many columns the submission grid uses in portrait and in landscape.
 * Each row shows the stored count as plural text and opens a single-choice dialog. The chosen
 * position is stored as a count one higher, and the dialog preselects the stored count minus one.
 * After a choice the app is reloaded through AppReloader between ad-suppression calls, and the
 * rows are redrawn.
 */
package o.o.joey.SettingActivities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.core.CollectionUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.GridLayoutHelper;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import reload.AppReloader;

import app.settings.AppSettings;

public class OtherAppearanceSettings extends SlidingBaseActivity {
    View portraitClickable;
    TextView portraitTextView;
    View landscapeClickable;
    TextView landscapeTextView;

    private void updateLandscapeColumnText() {
        // getQuantityString uses the count both to pick the plural form and as the format
        // argument, so 1 and 3 can give different wordings.
        landscapeTextView.setText(MyApplication.getInstance().getResources().getQuantityString(R.plurals.plural_multi_column_count, AppSettings.landscapeColumnCount, AppSettings.landscapeColumnCount));
    }

    private void updatePortraitColumnText() {
        portraitTextView.setText(MyApplication.getInstance().getResources().getQuantityString(R.plurals.plural_multi_column_count, AppSettings.portraitColumnCount, AppSettings.portraitColumnCount));
    }

    private void setupColumnClicks() {
        updatePortraitColumnText();
        updateLandscapeColumnText();
        // setOnClickListener replaces any earlier listener, so running this again after each
        // reload does not stack handlers.
        portraitClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Position which is stored as which + 1 columns, so the third item stores
                        // 3, and reopening the dialog preselects 3 - 1 = 2.
                        AppSettings.prefs.edit().putInt("PREF_SUBMISSION_COLUMN_COUNT_PORTRAIT", which + 1).apply();
                        refreshSettingsView();
                        return true;
                    }
                };
                MaterialDialog.Builder builder = DialogUtils2.builder(OtherAppearanceSettings.this);
                builder.title(R.string.multi_column_select_title);
                // Portrait uses the small span list and landscape the large one. The stored
                // mapping treats item k as k + 1 columns.
                builder.items(CollectionUtils.toList(GridLayoutHelper.getSmallSpanCount()));
                builder.itemsCallbackSingleChoice(AppSettings.portraitColumnCount - 1, callback);

                MaterialDialog dialog = builder.build();
                DialogUtils.showDialog(dialog);
            }
        });

        landscapeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MaterialDialog.ListCallbackSingleChoice callback = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        AppSettings.prefs.edit().putInt("PREF_SUBMISSION_COLUMN_COUNT_LANDSCAPE", which + 1).apply();
                        refreshSettingsView();
                        return true;
                    }
                };

                MaterialDialog.Builder builder = DialogUtils2.builder(OtherAppearanceSettings.this);
                builder.title(R.string.multi_column_select_title);
                builder.items(CollectionUtils.toList(GridLayoutHelper.getLargeSpanCount()));
                builder.itemsCallbackSingleChoice(AppSettings.landscapeColumnCount - 1, callback);

                MaterialDialog dialog = builder.build();
                DialogUtils.showDialog(dialog);
            }
        });
    }

    private void bindViews() {
        portraitClickable = findViewById(R.id.multi_column_potrait_clickable);
        portraitTextView = (TextView)findViewById(R.id.multi_column_potrait_textview);
        landscapeClickable = findViewById(R.id.multi_column_landscape_clickable);
        landscapeTextView = (TextView)findViewById(R.id.multi_column_landscape_textview);
    }

    /**
     * Reloads between suppressAdRefresh and clearAdSuppressed, then redraws the texts so they show
     * values read after the reload.
     */
    private void refreshSettingsView() {
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();
        setupColumnClicks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.other_appearance_settings_activity);
        this.setupToolbar(R.string.setting_item_multi_column, R.id.toolbar, true, true);
        bindViews();
        setupColumnClicks();
    }
}
