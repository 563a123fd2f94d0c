/*
 * Screen for choosing and editing themes, centred on a preview theme named by previewThemeName and
 * resolved afresh by getCurrentTheme on each use. refreshUi rebinds every row from that theme and
 * ThemeManager, including twelve colour rows. Colour rows open either a static ColorPickerView or
 * a Material You swatch dialog, and the shared colorPicker and selectedColorKey fields tell each
 * row's OK callback which one supplied the colour. Preview changes go through scheduleRefresh,
 * which after 250 ms re-inflates the screen via initUi while keeping scroll and expansion state.
 * The overflow sheet saves, loads and shares the theme as JSON.
 */
package o.o.joey.SettingActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.philliphsu.bottomsheetpickers.time.numberpad.NumberPadTimePickerDialog;
import com.rarepebble.colorpicker.ColorPickerView;

import app.accounts.AccountManager2;

import app.holder.BodyHolder;

import app.errors.CodedException;
import app.errors.NotFoundException;

import app.link.LinkHandler;

import app.ui3.ClickListener;

import o.o.joey.R;
import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.Activities.SubmitActivity;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.ThreadMode;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.settings.AppSettings;

import app.media2.ShareImageHelper;

import styling.ViewStyler;

import theme.ThemeManager;
import theme.ThemeEditor;
import theme.ThemeConfig;
import theme.ThemeAdapter;
import theme.ResolvedTheme;
import theme.ThemeColorUtils;
import theme.ThemeCache;
import theme.ThemePreviewBinder;
import theme.ThemePreviewViewHolder;
import theme.ThemeUtils;

import app.util5.ViewAnimations;
import app.util5.ColorUtils;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.EventBusHelper;
import app.util5.ViewUtils;
import app.util5.ResourceUtils;

public class ThemeSettingsNew extends SlidingBaseActivity {

    /**
     * Whether the customize section was expanded when saveScrollState last ran. restoreScroll
     * replays it after initUi rebuilds the layout, and it stays false until the first delayed
     * refresh.
     */
    boolean customizeItemsVisible = false;

    /**
     * Scroll offset captured together with customizeItemsVisible. Zero with the section collapsed
     * makes restoreCustomizeState do nothing.
     */
    int savedScrollPosition = 0;

    MaterialSwitch colorNavBarSwitch;

    ImageView themeOverflowButton;

    /**
     * Package-visible because ScrollRestorer and ScrollTask reach it directly. bindViews replaces
     * it each time initUi re-sets the layout.
     */
    NestedScrollView scrollView;

    TextView mainThemeTextView;

    View mainThemeClickable;

    View previewToMainButton;

    View alternateToPreviewButton;

    View mainToPreviewButton;

    TextView previewThemeTextView;

    View previewThemeClickable;

    TextView alternateThemeTextView;

    View alternateThemeClickable;

    TextView startTimeTextView;

    View startTimeClickable;

    TextView endTimeTextView;

    View endTimeClickable;

    /**
     * Root of the preview area. refreshUi binds it to the current theme, and submitThemeToReddit
     * renders it as the post's preview image.
     */
    View previewLayout;

    /**
     * A view inside the layout painted with the primary colour, kept beside the window's real
     * status bar, which gets a darkened shade.
     */
    View statusBarView;

    View accentColorClickable;

    ImageView accentColorIcon;

    View primaryColorClickable;

    ImageView primaryColorIcon;

    View toolbarItemColorClickable;

    ImageView toolbarItemColorIcon;

    View postTitleColorClickable;

    ImageView postTitleColorIcon;

    View readPostColorClickable;

    ImageView readPostColorIcon;

    View stickyColorClickable;

    ImageView stickyColorIcon;

    View highlightColorClickable;

    ImageView highlightColorIcon;

    View tintColorClickable;

    ImageView tintColorIcon;

    View mainTextColorClickable;

    ImageView mainTextColorIcon;

    View linkColorClickable;

    ImageView linkColorIcon;

    View subjectBackgroundColorClickable;

    ImageView subjectBackgroundColorIcon;

    View canvasColorClickable;

    ImageView canvasColorIcon;

    View customizeClickable;

    View customizeArrow;

    /**
     * Collapsible container of the colour rows. Its visibility, GONE or not, is the only record of
     * whether it is expanded.
     */
    View customizeItems;

    View autoThemeOptionsContainer;

    View gotoThemeSubButton;

    TextView primaryColorSubtext;

    TextView accentColorSubtext;

    TextView toolbarItemColorSubtext;

    TextView titleColorSubtext;

    TextView readPostColorSubtext;

    TextView stickyColorSubtext;

    TextView highlightColorSubtext;

    TextView tintColorSubtext;

    TextView mainTextColorSubtext;

    TextView linkColorSubtext;

    TextView subjectBackgroundColorSubtext;

    TextView canvasColorSubtext;

    TextView autoThemeSubtext;

    View autoThemeClickable;

    View autoThemeTimeContainer;

    View colorNavBarContainer;

    /**
     * The static picker last opened by showColorPicker, or null while the Material You picker is
     * in use. Every colour callback tests it to choose between an int colour and selectedColorKey.
     */
    ColorPickerView colorPicker;

    /**
     * Whichever of the main, alternate or preview theme pickers was last stored here.
     * refreshUiDelayed dismisses it before rebuilding the screen.
     */
    MaterialDialog themePickerDialog;

    /**
     * Held so that the overwrite confirmation opened from inside it can close the load dialog once
     * it has overwritten.
     */
    MaterialDialog loadThemeDialog;

    /**
     * Held for the same reason as loadThemeDialog, but for the save-as flow.
     */
    MaterialDialog saveAsDialog;

    /**
     * Main-looper handler used only by scheduleRefresh. Clearing all of its callbacks is how
     * pending refreshes are cancelled.
     */
    Handler mainHandler;

    /**
     * Colour name taken from the tapped Material You swatch and passed through
     * ThemeEditor.normalizeColorName. showColorPicker resets it to null.
     */
    String selectedColorKey;

    /**
     * Name of the theme shown and edited here. It may be null or blank until getCurrentTheme falls
     * back to the default name.
     */
    private String previewThemeName;

    private void refreshUi() {
        // syncNavBarSwitch runs before setupNavBarSwitch, so on the first pass setChecked meets no
        // listener. On later passes the previous listener fires only if the stored value differs
        // from the switch, and then it writes that same value back.
        syncNavBarSwitch();
        setupCustomizeToggle();
        setupNavBarSwitch();
        setupColorItems();
        updateStatusBar();
        setupPreviewToMain();
        setupMainToPreview();
        setupPreviewButton();

        // The binder instance is not kept; constructing it with a holder for previewLayout is the
        // only call made to it.
        new ThemePreviewBinder(getCurrentTheme(), new ThemePreviewViewHolder(previewLayout));
        // Each getCurrentTheme call in this method looks the theme up again by name, so every row
        // reflects the store as it stands at that call.
        previewThemeTextView.setText(getCurrentTheme().getName());
        previewThemeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showPreviewThemePicker();
            }
        });

        // The main and alternate rows show ThemeManager's own themes, independent of which theme
        // is being previewed.
        mainThemeTextView.setText(ThemeManager.getInstance().getTheme().getName());
        mainThemeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The dialog is kept in themePickerDialog so that a delayed refresh can dismiss
                // it. Passing false leaves out the more-themes button.
                themePickerDialog = showThemePicker(ThemeSettingsNew.this, false);
            }
        });

        alternateThemeTextView.setText(ThemeManager.getInstance().getAltTheme().getName());
        alternateThemeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showAltThemePicker();
            }
        });

        startTimeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showTimePicker(true);
            }
        });

        endTimeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showTimePicker(false);
            }
        });
        setupAutoTheme();
        updateThemeNames();
        setupOverflowMenu();

        // The nav bar container is made visible on every refresh, whatever visibility the layout
        // declares.
        colorNavBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The id passed in must match the branch in showOverflow's click listener, which opens the
     * load dialog for id 2. Like the other items, the icon is tinted with the preview theme's main
     * text colour when the item is built.
     */
    private void addLoadThemeMenuItem(MenuBuilder menu, int group, int id, int order) {
        String menuText = DialogUtils2.getString(R.string.load_custom_theme);
        Drawable drawable = ResourceUtils.getDrawable(this, R.drawable.paint_sponge);
        drawable = ResourceUtils.tintDrawable(drawable, getCurrentTheme().getMainTextColor());

        menu.add(group, id, order, menuText)
                .setIcon(drawable);
    }

    private void addSaveAsMenuItem(MenuBuilder menu, int group, int id, int order) {
        String menuText = DialogUtils2.getString(R.string.save_as);
        Drawable drawable = ResourceUtils.getDrawable(this, R.drawable.save_as_floppy);
        drawable = ResourceUtils.tintDrawable(drawable, getCurrentTheme().getMainTextColor());

        menu.add(group, id, order, menuText)
                .setIcon(drawable);
    }

    /**
     * Example: "*Dark" starts with a star, so it gets a Save item with id 0 unless
     * ThemeUtils.stripStar turns it into "default" in some casing. "Dark", with no star, gets
     * none.
     */
    private void addSaveMenuItem(MenuBuilder menu, int group, int id, int order) {
        String menuText = DialogUtils2.getString(R.string.save);
        // Only unsaved edits of a non-default theme can be saved in place
        if (org.apache.commons.lang3.StringUtils.startsWith(getCurrentTheme().getName(), "*")
                && !org.apache.commons.lang3.StringUtils.equalsIgnoreCase(ThemeUtils.stripStar(getCurrentTheme().getName()), "default")) {
            Drawable drawable = ResourceUtils.getDrawable(this, R.drawable.save_floppy);
            drawable = ResourceUtils.tintDrawable(drawable, getCurrentTheme().getMainTextColor());

            menu.add(group, id, order, menuText)
                    .setIcon(drawable);
        }
    }

    private void addShareMenuItem(MenuBuilder menu, int group, int id, int order) {
        String menuText = DialogUtils2.getString(R.string.share);
        Drawable drawable = ResourceUtils.getDrawable(this, R.drawable.share);
        drawable = ResourceUtils.tintDrawable(drawable, getCurrentTheme().getMainTextColor());

        menu.add(group, id, order, menuText)
                .setIcon(drawable);
    }

    private void addShareRedditMenuItem(MenuBuilder menu, int group, int id, int order) {
        String menuText = DialogUtils2.getString(R.string.share_theme_to_Reddit);
        Drawable drawable = ResourceUtils.getDrawable(this, R.drawable.share_variant);
        drawable = ResourceUtils.tintDrawable(drawable, getCurrentTheme().getMainTextColor());

        menu.add(group, id, order, menuText)
                .setIcon(drawable);
    }

    private void showOverflow() {
        // Item ids 0 to 4 are the values the click listener switches on. When the Save item is
        // left out, id 0 simply never arrives.
        MenuBuilder menu = new MenuBuilder(this);
        addSaveMenuItem(menu, 0, 0, 0);
        addSaveAsMenuItem(menu, 0, 1, 1);
        addLoadThemeMenuItem(menu, 0, 2, 2);
        addShareMenuItem(menu, 0, 3, 3);
        addShareRedditMenuItem(menu, 0, 4, 4);
        // The three colours are read once here, so the sheet keeps them even if the preview theme
        // changes while it is open.
        int tintColor = getCurrentTheme().getTintColor();
        int mainTextColor = getCurrentTheme().getMainTextColor();
        int subjectBackgroundColor = getCurrentTheme().getSubjectBackground();

        com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder sheetBuilder = new com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder(this, R.style.sheetDialog);
        sheetBuilder.setItemClickListener(new com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener() {
            @Override
            public void onBottomSheetItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Id 0 exists only when addSaveMenuItem added it, so this branch is reached only
                // for a starred, non-default preview name.
                if (itemId == 0) {
                    try {
                        // A CodedException is reported as a toast instead of being propagated.
                        ThemeManager.getInstance().overwriteTheme(getCurrentTheme().getTheme(), false);
                    } catch (CodedException e) {
                        DialogUtils.showToast(e.getDescription(), 6);
                    }
                } else if (itemId == 1) {
                    showSaveAsDialog();
                } else if (itemId == 2) {
                    showLoadThemeDialog();
                } else if (itemId == 3) {
                    copyThemeJson();
                } else if (itemId == 4) {
                    submitThemeToReddit();
                }
            }
        });
        final com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog sheetDialog = sheetBuilder.setMenu(menu).setIconTintColor(tintColor).setItemTextColor(mainTextColor).setBackgroundColor(subjectBackgroundColor).expandOnStart(true).createDialog();
        sheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // In immersive mode the sheet's window is also set fullscreen. Any exception,
                // including one from a null window, is swallowed, and the sheet shows as usual.
                if (AppSettings.immersiveMode) {
                    try {
                        sheetDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        });
        DialogUtils.showDialog(sheetDialog);
    }

    private String cleanThemeName(String name) {
        // Trims, collapses every whitespace run to one space and trims again; for example "  Night
        // Blue " becomes "Night Blue". The StringUtils calls are null-safe, so a null name stays
        // null.
        name = org.apache.commons.lang3.StringUtils.trim(name);
        name = org.apache.commons.lang3.StringUtils.replaceAll(name, "\\s+", " ");
        name = org.apache.commons.lang3.StringUtils.trim(name);
        return name;
    }

    /**
     * Builds a new ResolvedTheme on every call instead of caching one, so it always matches what
     * AppState returns for the name at that moment.
     */
    private ResolvedTheme getCurrentTheme() {
        // A null or blank name falls back to ThemeManager's default theme name before the lookup.
        if (org.apache.commons.lang3.StringUtils.isBlank(getPreviewThemeName())) {
            setPreviewThemeName(ThemeManager.getInstance().getDefaultThemeName());
        }
        ResolvedTheme themeColorPair = new ResolvedTheme(ThemeManager.getInstance().getThemeByName(getPreviewThemeName()));
        // Storing the resolved theme's name back means that if getThemeByName returns a theme
        // under another name, the preview follows that theme from then on.
        setPreviewThemeName(themeColorPair.getName());
        return themeColorPair;
    }

    private void initUi() {
        // The theme is cached before the layout is set, views are bound before any setup reads
        // them, and restoreScroll runs last on the finished views. initUi runs from onCreate and
        // again from every delayed refresh, and each time it re-sets the whole layout.
        ThemeCache.putTheme(this, getCurrentTheme());
        setContentLayout(R.layout.theme_settings_new_activity);
        setupToolbar(R.string.settings_theme_title, R.id.toolbar, true, true);
        bindViews();
        styleNavBarSwitch();
        refreshUi();
        restoreScroll();
    }


    /* ==============================
     * NAV BAR
     * ============================== */

    private void setupNavBarSwitch() {
        // Every change, including one made by syncNavBarSwitch's setChecked, is written to
        // ThemeManager at once.
        colorNavBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ThemeManager.getInstance().setColorNavBar(isChecked);
            }
        });
    }

    private void syncNavBarSwitch() {
        colorNavBarSwitch.setChecked(
                ThemeManager.getInstance().getColorNavBar()
        );
    }

    private void styleNavBarSwitch() {
        // Styled once per initUi, before refreshUi syncs the switch and attaches its listener.
        ViewStyler.styleSwitch(colorNavBarSwitch, null);
    }

    @Override
    protected void applyStatusBarColor(int color) {
        // Delegates unchanged. updateStatusBar and the primary colour's live listener both call
        // it.
        super.applyStatusBarColor(color);
    }

    /* ==============================
     * TIMES
     * ============================== */

    private void updateThemeNames() {
        // Fills the start and end time rows with ThemeManager's text for the alternate theme's
        // switch times.
        String start = ThemeManager.getInstance().getAltThemeStartText();
        startTimeTextView.setText(start);

        String end = ThemeManager.getInstance().getAltThemeEndText();
        endTimeTextView.setText(end);
    }

    private void showTimePicker(final boolean start) {
        // The picker's 24-hour mode follows ThemeManager.is24HourFormat. The captured start flag
        // decides whether the result sets the start or the end.
        NumberPadTimePickerDialog.Builder pickerBuilder = new NumberPadTimePickerDialog.Builder(
                new BottomSheetTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(
                            ViewGroup v,
                            int h24,
                            int min
                    ) {
                        DialogUtils.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // Stored as minutes since midnight: 18:30 gives 18 * 60 + 30 =
                                // 1110, and hours 0 to 23 with minutes 0 to 59 span 0 to 1439.
                                // Nothing here redraws the time rows; the next refreshUi refills
                                // them.
                                int time = h24 * 60 + min;
                                if (start) {
                                    ThemeManager.getInstance().setAltThemeStart(time);
                                } else {
                                    ThemeManager.getInstance().setAltThemeEnd(time);
                                }
                            }
                        });
                    }
                },
                ThemeManager.getInstance().is24HourFormat()
        );

        // getToolbarTheme returns the preview theme here, so the header and accent colours come
        // from the theme being edited, as the background does.
        pickerBuilder.setAccentColor(getToolbarTheme().getAccentColor())
                .setHeaderColor(getToolbarTheme().getPrimaryColor())
                .setBackgroundColor(getCurrentTheme().getSubjectBackground())
                .setHeaderTextColor(getToolbarTheme().getToolbarItemColor())
                .setThemeDark(!ThemeColorUtils.isSubjectBackgroundDark(getToolbarTheme()))
                .build()
                .show(
                        getSupportFragmentManager(),
                        ""
                );
    }


    private void setupPreviewButton() {
        // The comparison is case-sensitive: the button is hidden only when the preview name equals
        // the alternate theme's name exactly.
        if (org.apache.commons.lang3.StringUtils.equals(getPreviewThemeName(), ThemeManager.getInstance().getAltTheme().getName())) {
            alternateToPreviewButton.setVisibility(View.GONE);
        } else {
            alternateToPreviewButton.setVisibility(View.VISIBLE);
        }
        alternateToPreviewButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The new name does not show at once. scheduleRefresh rebuilds the screen 250 ms
                // later and folds repeated taps into one rebuild.
                setPreviewThemeName(ThemeManager.getInstance().getAltTheme().getName());
                DialogUtils.showToast(DialogUtils2.formatString(R.string.set_as_preview_theme, getPreviewThemeName()), 5);
                scheduleRefresh();
            }
        });
    }

    private void setupMainToPreview() {
        // Hidden when the preview is already the main theme. Otherwise a tap makes the main theme
        // the preview, through the same delayed rebuild.
        if (org.apache.commons.lang3.StringUtils.equals(getPreviewThemeName(), ThemeManager.getInstance().getTheme().getName())) {
            mainToPreviewButton.setVisibility(View.GONE);
        } else {
            mainToPreviewButton.setVisibility(View.VISIBLE);
        }
        mainToPreviewButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                setPreviewThemeName(ThemeManager.getInstance().getTheme().getName());
                DialogUtils.showToast(DialogUtils2.formatString(R.string.set_as_preview_theme, getPreviewThemeName()), 5);
                scheduleRefresh();
            }
        });
    }

    /**
     * A tap promotes the preview theme to main. Unsaved themes are refused with a message. Names
     * that fail ThemeUtils.isSavable leave the main theme unchanged and show nothing.
     */
    private void setupPreviewToMain() {
        // Uses the same comparison as mainToPreviewButton, so both buttons appear only when the
        // preview differs from the main theme.
        if (org.apache.commons.lang3.StringUtils.equals(getPreviewThemeName(), ThemeManager.getInstance().getTheme().getName())) {
            previewToMainButton.setVisibility(View.GONE);
        } else {
            previewToMainButton.setVisibility(View.VISIBLE);
        }
        previewToMainButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The starred check comes first, so a starred name never reaches setTheme even if
                // isValidThemeName would accept it.
                if (ThemeUtils.isValidStarredName(getPreviewThemeName())) {
                    DialogUtils.showToast(R.string.unsaved_theme_cannot_be_main, 2);
                } else if (ThemeUtils.isValidThemeName(getPreviewThemeName())) {
                    ThemeManager.getInstance().setTheme(getPreviewThemeName());
                    DialogUtils.showToast(DialogUtils2.formatString(R.string.set_as_main_theme, getPreviewThemeName()), 5);
                }
            }
        });
    }

    private void setupAccentColor() {
        // currentColor is captured here, so the picker opens at the colour from the last refresh.
        // The subtext shows the stored string form from the ThemeConfig, not the resolved int.
        final int currentColor = getCurrentTheme().getAccentColor();
        accentColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        accentColorSubtext.setText(getCurrentTheme().getTheme().getAccentColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // The theme is re-resolved when OK is pressed, so the edit goes to whichever theme
                // is being previewed at that moment. A non-null colorPicker means the static
                // picker supplied the colour and the int variant is used. A null one means a
                // Material You swatch was picked, and selectedColorKey is applied instead.
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyAccentColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyAccentColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    // A CodedException is shown and refreshUi redraws every row from the stored
                    // values. Any other exception is dropped without feedback, and a successful
                    // edit triggers no redraw from this callback.
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        // The choice between the two pickers is made at tap time from the stored accent value, not
        // when the row is set up.
        accentColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Opens the Material You picker when that mode is on and the colour's current name
                // is one ThemeUtils allows; otherwise opens the static picker.
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getAccentColor()),
                        R.string.accent_picker_title, callback, currentColor, null);
            }
        });
    }

    private void setupToolbarItemColor() {
        // The toolbar item row follows the accent row's pattern. Neither of its pickers gets a
        // live listener, so nothing changes on screen until OK.
        final int currentColor = getCurrentTheme().getToolbarItemColor();
        toolbarItemColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        toolbarItemColorSubtext.setText(getCurrentTheme().getTheme().getToolbarItemColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // As with the accent row, colorPicker at OK time selects applyToolbarItemColorInt
                // or the key-based applyToolbarItemColor.
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyToolbarItemColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyToolbarItemColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        toolbarItemColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getToolbarItemColor()),
                        R.string.setting_theme_toolbar_item_color, callback, currentColor, null);
            }
        });
    }

    private void setupMainTextColor() {
        // Besides its row, the main text colour tints the overflow sheet's icons and text and the
        // overflow button of a saved theme. Those pick it up only when they are next built or
        // refreshed.
        final int currentColor = getCurrentTheme().getMainTextColor();
        mainTextColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        mainTextColorSubtext.setText(getCurrentTheme().getTheme().getMainTextColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyMainTextColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyMainTextColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    // On a rejected value the toast appears first, and refreshUi then resets the
                    // icon and subtext to the stored colour.
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        mainTextColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getMainTextColor()),
                        R.string.setting_theme_main_text_color, callback, currentColor, null);
            }
        });
    }

    private void setupCustomizeToggle() {
        // Expansion state is read from the container's visibility. Only GONE counts as collapsed,
        // so an INVISIBLE container would take the collapse branch.
        customizeClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customizeItems.getVisibility() == View.GONE) {
                    // Expanding passes false to the arrow's scale animator and collapsing passes
                    // true. restoreCustomizeState also passes false when it re-expands the
                    // section.
                    ViewAnimations.expandHeight(customizeItems, true);
                    ViewAnimations.createScaleAnimator(false, customizeArrow).start();
                } else {
                    ViewAnimations.collapseAndHide(customizeItems);
                    ViewAnimations.createScaleAnimator(true, customizeArrow).start();
                }
            }
        });
    }


    private void setupColorItems() {
        // Each setup re-resolves the preview theme and replaces its row's click listener rather
        // than adding another, so calling this again rebinds all twelve rows.
        setupPrimaryColor();
        setupAccentColor();
        setupToolbarItemColor();
        setupPostTitleColor();
        setupReadPostColor();
        setupStickyColor();
        setupHighlightColor();
        setupTintColor();
        setupMainTextColor();
        setupLinkColor();
        setupSubjectBackgroundColor();
        setupCanvasColor();
    }

    private void openColorPickerFor(boolean isUsingMaterialYou, int title, MaterialDialog.SingleButtonCallback resultCallback, int currentColor, com.rarepebble.colorpicker.ColorObserver liveChangeListener) {
        // true opens the swatch dialog and false the static picker. Both receive the same
        // callback, start colour and live listener, so either one can hand over to the other.
        if (isUsingMaterialYou) {
            showMaterialYouPicker(title, resultCallback, currentColor, liveChangeListener, this);
        } else {
            showColorPicker(title, resultCallback, currentColor, liveChangeListener);
        }
    }

    private void setupPrimaryColor() {
        // The primary row is the only one with a live listener, so drags in the static picker
        // repaint the status bar surfaces before OK.
        primaryColorIcon.setColorFilter(getCurrentTheme().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        primaryColorSubtext.setText(getCurrentTheme().getTheme().getPrimaryColor());
        final int currentColor = getCurrentTheme().getPrimaryColor();

        final com.rarepebble.colorpicker.ColorObserver liveChangeListener = new com.rarepebble.colorpicker.ColorObserver() {
            @Override
            public void updateColor(com.rarepebble.colorpicker.ObservableColor colorObservable) {
                if (statusBarView != null)
                    statusBarView.setBackgroundColor(colorObservable.getColor());
                // Dragging paints the in-layout view with the raw colour and the window's bar with
                // ColorUtils.darken of it, as updateStatusBar does for stored values.
                getWindow().setStatusBarColor(ColorUtils.darken(colorObservable.getColor()));
                // With nav bar colouring on, the dragged colour also goes to applyStatusBarColor.
                if (ThemeManager.getInstance().getColorNavBar()) {
                    applyStatusBarColor(colorObservable.getColor());
                }
            }
        };

        final MaterialDialog.SingleButtonCallback resultCallback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // A cancelled pick runs refreshUi, and its updateStatusBar puts the stored primary
                // colour back after a live preview.
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyPrimaryColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyPrimaryColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        // Only showColorPicker registers the live listener. The Material You dialog just carries
        // it along in case the user switches to the static picker.
        primaryColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getPrimaryColor()),
                        R.string.primary_picker_title, resultCallback, currentColor, liveChangeListener);
            }
        });
    }

    private void setupPostTitleColor() {
        // Post title row: same flow, applied through applyTitleColorInt or applyTitleColor. Its
        // subtext view is titleColorSubtext.
        final int currentColor = getCurrentTheme().getTitleColor();
        postTitleColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        titleColorSubtext.setText(getCurrentTheme().getTheme().getTitleColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyTitleColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyTitleColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        postTitleColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getTitleColor()),
                        R.string.setting_theme_post_title_color, callback, currentColor, null);
            }
        });
    }

    private void setupReadPostColor() {
        // Read post row: same flow, with no live preview. The int or key path is chosen by
        // colorPicker when OK is pressed.
        final int currentColor = getCurrentTheme().getReadPostColor();
        readPostColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        readPostColorSubtext.setText(getCurrentTheme().getTheme().getReadPostColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyReadPostColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyReadPostColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        readPostColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getReadPostColor()),
                        R.string.setting_theme_read_post_color, callback, currentColor, null);
            }
        });
    }

    private void setupStickyColor() {
        // Sticky row: same flow as the other rows without a live listener.
        final int currentColor = getCurrentTheme().getStickyColor();
        stickyColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        stickyColorSubtext.setText(getCurrentTheme().getTheme().getStickyColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyStickyColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyStickyColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        stickyColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getStickyColor()),
                        R.string.setting_theme_sticky_color, callback, currentColor, null);
            }
        });
    }

    private void setupHighlightColor() {
        // Besides its row, the highlight colour tints the overflow button while the preview name
        // is starred.
        final int currentColor = getCurrentTheme().getHighlightColor();
        highlightColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        highlightColorSubtext.setText(getCurrentTheme().getTheme().getHighlightColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyHighlightColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyHighlightColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        highlightColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getHighlightColor()),
                        R.string.setting_theme_highlight_color, callback, currentColor, null);
            }
        });
    }

    private void setupTintColor() {
        // The tint colour also tints the overflow sheet's icons, read when the sheet opens.
        final int currentColor = getCurrentTheme().getTintColor();
        tintColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        tintColorSubtext.setText(getCurrentTheme().getTheme().getTintColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyTintColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyTintColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        tintColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getTintColor()),
                        R.string.setting_theme_tint_color, callback, currentColor, null);
            }
        });
    }

    private void setupLinkColor() {
        // Link row: same flow. A rejected value is reported and the screen is redrawn from the
        // stored values.
        final int currentColor = getCurrentTheme().getLinkColor();
        linkColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        linkColorSubtext.setText(getCurrentTheme().getTheme().getLinkColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyLinkColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyLinkColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        linkColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getLinkColor()),
                        R.string.setting_theme_link_color, callback, currentColor, null);
            }
        });
    }

    private void setupSubjectBackgroundColor() {
        // The subject background also serves as the background of the overflow sheet and the time
        // picker.
        final int currentColor = getCurrentTheme().getSubjectBackground();
        subjectBackgroundColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        subjectBackgroundColorSubtext.setText(getCurrentTheme().getTheme().getSubjectBackground());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applySubjectBackgroundInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applySubjectBackground(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        subjectBackgroundColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getSubjectBackground()),
                        R.string.setting_theme_subject_background_color, callback, currentColor, null);
            }
        });
    }

    private void setupCanvasColor() {
        // Canvas row, the last of the twelve set up by setupColorItems. It follows the same flow.
        final int currentColor = getCurrentTheme().getCanvasColor();
        canvasColorIcon.setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);
        canvasColorSubtext.setText(getCurrentTheme().getTheme().getCanvasColor());

        final MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                try {
                    if (colorPicker != null) {
                        ThemeEditor.applyCanvasColorInt(colorPicker.getColor(), getCurrentTheme().getTheme());
                    } else {
                        ThemeEditor.applyCanvasColor(selectedColorKey, getCurrentTheme().getTheme());
                    }
                } catch (CodedException te) {
                    DialogUtils.showToast(te.getDescription(), 3);
                    refreshUi();
                } catch (Exception e) {
                    // ignore
                }
            }
        };

        canvasColorClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openColorPickerFor(
                        canUseThemeOf(getCurrentTheme().getTheme().getCanvasColor()),
                        R.string.setting_theme_canvas_color, callback, currentColor, null);
            }
        });
    }


    private void setupAutoTheme() {
        autoThemeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MaterialDialog.ListCallbackSingleChoice itemCallback = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // SYSTEM_BASED is refused before Android Q with a toast, and the stored
                        // mode stays as it was. Both paths return true.
                        if (ThemeManager.AutoThemeMode.SYSTEM_BASED.ordinal() == which) {
                            if (!ThemeManager.isQOrLater()) {
                                DialogUtils.showToast(R.string.system_based_autotheme_not_available, 6);
                                return true;
                            }
                        }
                        // Indexing values() with the list position relies on getAllLabels listing
                        // labels in ordinal order, the same order the preselection uses.
                        ThemeManager.getInstance().setAutoThemeMode(ThemeManager.AutoThemeMode.values()[which]);
                        // refreshUi then shows or hides the options and time rows for the new
                        // mode.
                        refreshUi();
                        return true;
                    }
                };

                MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(ThemeSettingsNew.this);
                dialogBuilder.items(ThemeManager.AutoThemeMode.getAllLabels());
                dialogBuilder.itemsCallbackSingleChoice(ThemeManager.getInstance().getAutoThemeMode().ordinal(), itemCallback);

                DialogUtils.showDialog(dialogBuilder.build());
            }
        });

        autoThemeSubtext.setText(ThemeManager.getInstance().getAutoThemeMode().getLabel());

        // The options container follows isAutoThemeEnabled, while the time container shows only
        // for TIME_BASED. The two are decided independently.
        if (ThemeManager.getInstance().isAutoThemeEnabled()) {
            autoThemeOptionsContainer.setVisibility(View.VISIBLE);
        } else {
            autoThemeOptionsContainer.setVisibility(View.GONE);
        }

        if (ThemeManager.getInstance().getAutoThemeMode() == ThemeManager.AutoThemeMode.TIME_BASED) {
            autoThemeTimeContainer.setVisibility(View.VISIBLE);
        } else {
            autoThemeTimeContainer.setVisibility(View.GONE);
        }
    }

    public String getPreviewThemeName() {
        // Returns the raw field, which may still be null or blank; getCurrentTheme is the path
        // that fills in the default.
        return previewThemeName;
    }

    private void setupOverflowMenu() {
        // A starred name tints the button with the highlight colour to mark unsaved edits. Saved
        // themes get the main text colour.
        if (ThemeUtils.isValidStarredName(getPreviewThemeName())) {
            themeOverflowButton.setColorFilter(getCurrentTheme().getHighlightColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            themeOverflowButton.setColorFilter(getCurrentTheme().getMainTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
        themeOverflowButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showOverflow();
            }
        });
    }

    private void updateStatusBar() {
        // Three surfaces get the primary colour: the in-layout bar view directly,
        // applyStatusBarColor, and the window's own status bar, which gets ColorUtils.darken of
        // it.
        int primary = getCurrentTheme().getPrimaryColor();
        statusBarView.setBackgroundColor(primary);
        applyStatusBarColor(primary);
        getWindow().setStatusBarColor(ColorUtils.darken(primary));
    }

    /**
     * The Material You picker is used only when that mode is on and the colour's stored name
     * passes ThemeUtils.isAllowedName. Any other colour goes to the static picker.
     */
    private boolean canUseThemeOf(String colorName) {
        // Without dynamic colour support the static picker is always used. Otherwise the choice
        // depends only on ThemeUtils.isAccentName of the stored colour string, so any value it
        // rejects opens the static picker.
        if (!ThemeEditor.isDynamicColorSupported()) return false;

        return ThemeUtils.isAccentName(colorName);
    }

    /**
     * Imports a theme pasted as JSON. The text goes through ThemeUtils.sanitize, is parsed with
     * Jackson and is validated before saving. If the name already exists, the user is asked before
     * it is overwritten.
     */
    private void showLoadThemeDialog() {
        // autoDismiss(false) keeps the dialog open after OK so a bad paste can be corrected. It
        // closes only after a successful save, a confirmed overwrite or Cancel.
        View custom = LayoutInflater.from(this).inflate(R.layout.load_theme_layout, null);
        final EditText input = custom.findViewById(R.id.edit_text);
        ViewStyler.style(input);

        MaterialDialog.Builder builder = DialogUtils2.builder(this)
                .alwaysCallInputCallback()
                .autoDismiss(false)
                .customView(custom, false)
                .title(R.string.load_theme_dialog_title)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        try {
                            String json = input.getText().toString();
                            // ThemeUtils.extractCssBlock is applied to the pasted text before
                            // Jackson parses it into a ThemeConfig.
                            json = ThemeUtils.extractCssBlock(json);
                            final ThemeConfig loadedTheme = (new ObjectMapper()).readValue(json, ThemeConfig.class);
                            // A failed check throws NullPointerException on purpose, so it lands
                            // in the outer catch with any parse error and gives the single
                            // invalid_theme toast.
                            if (!ThemeUtils.isValidTheme(loadedTheme, false)) {
                                throw new NullPointerException();
                            }

                            try {
                                // The first save passes false as the fourth argument. A
                                // NotFoundException from it leads to the overwrite question, whose
                                // OK repeats the save with true.
                                ThemeManager.getInstance().saveTheme(loadedTheme, loadedTheme.getName(), false, false, false);
                                dialog.dismiss();
                            } catch (NotFoundException e) {
                                // The confirmation uses the exception's description as its
                                // content. No closes only the confirmation and leaves the load
                                // dialog open.
                                DialogUtils.showDialog(DialogUtils2.builder(ThemeSettingsNew.this)
                                        .title(R.string.overwrite_ask)
                                        .content(e.getDescription())
                                        .negativeText(R.string.no)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();

                                            }
                                        })
                                        .positiveText(R.string.overwrite)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                try {
                                                    // Errors from the overwrite are shown as a toast,
                                                    // yet both the confirmation and the load dialog are
                                                    // closed either way.
                                                    ThemeManager.getInstance().saveTheme(loadedTheme, loadedTheme.getName(), false, true, false);
                                                } catch (CodedException e) {
                                                    DialogUtils.showToast(e.getDescription(), 6);
                                                }
                                                dialog.dismiss();
                                                DialogUtils.dismissDialog(loadThemeDialog);

                                            }
                                        })
                                        .build());

                            } catch (CodedException e) {
                                // Any other CodedException from the first save is shown, and the
                                // dialog stays open for another try.
                                DialogUtils.showToast(e.getDescription(), 6);
                            }

                        } catch (Exception e) {
                            DialogUtils.showToast(R.string.invalid_theme, 6);
                        }

                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

        // Stored in the field so that the overwrite confirmation built inside the callback can
        // close it.
        DialogUtils.showDialog(loadThemeDialog = builder.build());

        // Show keyboard
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                // Posting to the field waits until it is attached, then shows the soft keyboard
                // and focuses it. The focus listener below hides the keyboard again when focus
                // leaves.
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        input.requestFocus();
                    }
                });
            } catch (Exception e) {
                // ignore
            }
        }

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    private void showSaveAsDialog() {
        View custom = LayoutInflater.from(this).inflate(R.layout.theme_save_as_layout, null);
        final EditText input = custom.findViewById(R.id.save_as_editText);
        ViewStyler.style(input);

        MaterialDialog.Builder builder = DialogUtils2.builder(this)
                .alwaysCallInputCallback()
                .autoDismiss(false)
                .customView(custom, false)
                .title(R.string.save_as)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        String rawName = input.getText().toString();
                        // The cleaned name is written back into the field, so after OK the user
                        // sees exactly what was saved or rejected; for example "  My  Theme"
                        // becomes "My Theme".
                        final String name = cleanThemeName(rawName);

                        input.setText(name);

                        if (ThemeUtils.isValidThemeName(name)) {
                            try {
                                // Saves the preview theme's current config under the new name. An
                                // existing name leads to the same overwrite question as in
                                // showLoadThemeDialog, and saveAsDialog is closed after
                                // overwriting.
                                ThemeManager.getInstance().saveTheme(getCurrentTheme().getTheme(), name, false, false, false);
                                dialog.dismiss();
                            } catch (NotFoundException e) {
                                DialogUtils.showDialog(DialogUtils2.builder(ThemeSettingsNew.this)
                                        .title(R.string.overwrite_ask)
                                        .content(e.getDescription())
                                        .negativeText(R.string.no)
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                dialog.dismiss();

                                            }
                                        })
                                        .positiveText(R.string.overwrite)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                try {
                                                    // The preview theme is re-resolved at confirmation
                                                    // time, so later edits made while the question was
                                                    // open are included.
                                                    ThemeManager.getInstance().saveTheme(getCurrentTheme().getTheme(), name, false, true, false);
                                                } catch (CodedException e) {
                                                    DialogUtils.showToast(e.getDescription(), 6);
                                                }
                                                dialog.dismiss();
                                                DialogUtils.dismissDialog(saveAsDialog);

                                            }
                                        })
                                        .build());

                            } catch (CodedException e) {
                                DialogUtils.showToast(e.getDescription(), 6);
                            }
                        } else {
                            // An unsavable name saves nothing and shows the invalid-name dialog
                            // instead.
                            ThemeManager.showInvalidThemeNameDialog();
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

        DialogUtils.showDialog(saveAsDialog = builder.build());

        // Show keyboard
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same keyboard handling as the load dialog: shown once attached, hidden when focus
        // leaves.
        if (imm != null) {
            try {
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
                        input.requestFocus();
                    }
                });
            } catch (Exception e) {
                // ignore
            }
        }

        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Shares the preview theme as pretty-printed JSON under the name from ThemeUtils.baseName. If
     * serialisation fails, the stack trace is printed and an empty string is shared.
     */
    private void copyThemeJson() {
        // The name change is made on a new ThemeConfig built from the preview theme, so
        // stripStar's result appears in the JSON while the previewed theme object keeps its own
        // name.
        ThemeConfig theme = new ThemeConfig(getCurrentTheme().getTheme());
        theme.setName(ThemeUtils.stripStar(theme.getName()));
        String json = "";

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(theme);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        DialogUtils.shareText(null, json, this);
    }

    private void submitThemeToReddit() {
        // Without a logged-in account nothing is built: a toast asks the user to log in, and the
        // method returns.
        if (!AccountManager2.getInstance().isLoggedIn()) {
            DialogUtils.showToast(R.string.login_to_action, 6);
            return;
        }
        ThemeConfig theme = new ThemeConfig(getCurrentTheme().getTheme());
        theme.setName(ThemeUtils.stripStar(theme.getName()));
        String theJson = "";
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            theJson = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(theme);
            // Reformats the JSON for a Markdown post body. Each run of newlines becomes a blank
            // line, so every line stays separate, and each pair of spaces becomes eight copies of
            // the nbsp string, so a four-space indent turns into sixteen. On a serialisation error
            // the body stays empty.
            theJson = theJson.replaceAll("\\n+", "\n\n");
            theJson = theJson.replaceAll("  ", org.apache.commons.lang3.StringUtils.repeat(DialogUtils2.getString(R.string.nbsp), 8));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        String subreddit = DialogUtils2.getString(R.string.theme_subreddit);
        Intent i = new Intent(this, SubmitActivity.class);
        // SubmitActivity receives the target community from a string resource, the JSON as body
        // and the starless name as title.
        i.putExtra("subreddit", subreddit);
        i.putExtra("EXTRA_TEXT_CONTENT", theJson);
        i.putExtra("EXTRA_TITLE", theme.getName());
        try {
            // Rendering previewLayout to an image URI may fail, including by returning null.
            // Either way the submit screen still opens, without a preview.
            i.putExtra("EXTRA_PREVIEW_URI", ShareImageHelper.getShareImageUri(previewLayout, false).toString());
        } catch (Exception e) {
            // ignore
        }

        startActivity(i);
    }

    private void showAltThemePicker() {
        View customView = LayoutInflater.from(this).inflate(R.layout.theme_picker_layout, null);
        RecyclerView recyclerView = customView.findViewById(R.id.recyclerView);
        ThemeAdapter themeAdapter = new ThemeAdapter(this, ThemeAdapter.Mode.alternate);

        recyclerView.setAdapter(themeAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));

        MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(this);

        dialogBuilder.customView(customView, false)
                .title(R.string.choose_alt_theme)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

        // The adapter gets the dialog only after it is built, since the dialog does not exist when
        // the adapter is made. Keeping it in themePickerDialog lets a delayed refresh close it.
        themePickerDialog = dialogBuilder.build();
        themeAdapter.setDialog(themePickerDialog);
        DialogUtils.showDialog(themePickerDialog);
    }

    public static MaterialDialog showThemePicker(final Context context, boolean showMoreThemes) {
        // Static and context-based, so it needs no instance of this screen. This screen calls it
        // with showMoreThemes false.
        View customView = LayoutInflater.from(context).inflate(R.layout.theme_picker_layout, null);
        RecyclerView recyclerView = customView.findViewById(R.id.recyclerView);
        ThemeAdapter themeAdapter = new ThemeAdapter(context, ThemeAdapter.Mode.main);

        recyclerView.setAdapter(themeAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(context));

        MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(context);

        dialogBuilder.customView(customView, false)
                .title(R.string.choose_theme)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

        // The extra neutral button opens the theme_sub_url string resource through LinkHandler.
        if (showMoreThemes) {
            dialogBuilder.neutralText(R.string.more_themes).onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    LinkHandler.openLink(context, DialogUtils2.getString(R.string.theme_sub_url), null, null, true, null);
                }
            });
        }

        MaterialDialog dialog = dialogBuilder.build();
        themeAdapter.setDialog(dialog);
        DialogUtils.showDialog(dialog);
        return dialog;
    }

    private void showPreviewThemePicker() {
        View customView = LayoutInflater.from(this).inflate(R.layout.theme_picker_layout, null);
        RecyclerView recyclerView = customView.findViewById(R.id.recyclerView);
        // Same dialog as the alternate picker, but with the adapter in preview mode and the
        // preview title.
        ThemeAdapter themeAdapter = new ThemeAdapter(this, ThemeAdapter.Mode.preview);

        recyclerView.setAdapter(themeAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(this));

        MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(this);

        dialogBuilder.customView(customView, false)
                .title(R.string.choose_preview_theme)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });

        themePickerDialog = dialogBuilder.build();
        themeAdapter.setDialog(themePickerDialog);
        DialogUtils.showDialog(themePickerDialog);
    }

    private void showColorPicker(final int title,
                                 final MaterialDialog.SingleButtonCallback resultCallback,
                                 final int currentColor, final com.rarepebble.colorpicker.ColorObserver liveChangeListener) {
        // Resetting selectedColorKey and making a new ColorPickerView marks the static picker as
        // the source, so OK takes the int path.
        selectedColorKey = null;
        colorPicker = new ColorPickerView(this);
        colorPicker.setColor(currentColor);
        colorPicker.showAlpha(false);
        ViewStyler.stylePicker(colorPicker, getCurrentTheme());

        if (liveChangeListener != null) {
            // This is the only place a live listener is attached; for the primary row, drags
            // preview immediately.
            colorPicker.addColorObserver(liveChangeListener);
        }
        colorPicker.setVisibility(View.VISIBLE);

        MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(this)
                .customView(colorPicker, false)
                .title(title)
                .positiveText(R.string.ok)
                .onPositive(resultCallback)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(final MaterialDialog dialog, DialogAction which) {
                        // Cancel redraws every row, which undoes any live preview of the primary
                        // colour.
                        dialog.dismiss();
                        refreshUi();
                    }
                });

        // Switching to the swatch dialog is offered only where dynamic colour is supported, the
        // same gate that canUseThemeOf applies.
        if (ThemeEditor.isDynamicColorSupported()) {
            dialogBuilder.neutralText(R.string.dynamic_material_you_color);
            dialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(final MaterialDialog dialog, DialogAction which) {
                    showMaterialYouPicker(title, resultCallback, currentColor, liveChangeListener, ThemeSettingsNew.this);
                }
            });
        }

        MaterialDialog materialDialog = dialogBuilder.build();

        DialogUtils.showDialog(materialDialog);
    }

    public void showMaterialYouPicker(
            final int title,
            final MaterialDialog.SingleButtonCallback resultCallback,
            final int currentColor,
            final com.rarepebble.colorpicker.ColorObserver liveChangeListener,
            Context activity
    ) {
        // Clearing colorPicker first makes any later OK callback take the selectedColorKey path.
        colorPicker = null;

        // Inflation and the builder use the given Context, while refreshUi, showColorPicker and
        // the shared fields all act on this activity.
        ViewGroup rootView = (ViewGroup) LayoutInflater
                .from(activity)
                .inflate(R.layout.material_you_picker, null);

        rootView.setVisibility(View.VISIBLE);

        MaterialDialog.Builder dialogBuilder = DialogUtils2
                .builder(activity)
                .customView(rootView, false)
                .title(title)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            MaterialDialog dialog,
                            DialogAction which
                    ) {
                        dialog.dismiss();
                        refreshUi();
                    }
                });

        // Switching back passes the same callback, colour and listener, so the static picker
        // resumes editing the same row.
        dialogBuilder.neutralText(R.string.static_color_picker);
        dialogBuilder.onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                showColorPicker(title, resultCallback, currentColor, liveChangeListener);
            }
        });

        final MaterialDialog dialog = dialogBuilder.build();

        DialogUtils.showDialog(dialog);

        // Every view in the tree gets the listener, but only views whose id resource name contains
        // "id/text_" act as swatches; the rest return at once.
        ViewUtils.setClickListenerRecursive(
                rootView,
                new ClickListener() {
                    @Override
                    public void onClicked(View view) {
                        String resourceIdName = ViewUtils.getViewIdName(view);
                        if (!org.apache.commons.lang3.StringUtils.contains(resourceIdName, "id/text_")) {
                            return;
                        }

                        dialog.dismiss();
                        // colorPicker is cleared again at tap time, in case a static picker was
                        // opened after this dialog appeared. The row's callback is then run as if
                        // OK had been pressed.
                        colorPicker = null;
                        selectedColorKey = ThemeEditor.normalizeColorName(resourceIdName);
                        resultCallback.onClick(
                                dialog,
                                DialogAction.POSITIVE
                        );
                    }
                }
        );

    }

    @Override
    public void onThemeChanged(boolean themeChanged) {
        super.onThemeChanged(themeChanged);
        // A theme change refreshes the rows in place through refreshUi, without re-inflating the
        // layout.
        refreshUi();
    }

    private void refreshUiDelayed() {
        // Scroll and expansion state are saved before initUi re-sets the layout, and any open
        // theme picker is dismissed first.
        saveScrollState();
        DialogUtils.dismissDialog(themePickerDialog);

        initUi();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler exists before anything can call scheduleRefresh.
        mainHandler = new Handler(Looper.getMainLooper());
        // Intent extras are read first, and a non-blank saved name then replaces them. Both happen
        // before super.onCreate, so any getToolbarTheme call made during it resolves the intended
        // theme.
        readIntentExtras();

        if (savedInstanceState != null) {
            String previewTheme = savedInstanceState.getString("PREVIEW_THEME_NAME");
            if (!org.apache.commons.lang3.StringUtils.isBlank(previewTheme)) {
                setPreviewThemeName(previewTheme);
            }
        }

        super.onCreate(savedInstanceState);
        // initUi caches the theme again after this, once the preview name is final.
        ThemeCache.putTheme(this, getCurrentTheme());
        enableSwipe();
        initUi();

    }

    @Override
    protected void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // A blank or missing name leaves previewThemeName untouched, so getCurrentTheme later
        // falls back to the default.
        String previewTheme = bundle.getString("EXTRA_PREVIEW_THEME_NAME", "");
        if (!org.apache.commons.lang3.StringUtils.isBlank(previewTheme)) {
            setPreviewThemeName(previewTheme);
        }
    }

    public void setPreviewThemeName(String previewThemeName) {
        this.previewThemeName = previewThemeName;
    }

    @Override
    public void finish() {
        // The reminder shows only when the preview name is starred and ThemeEditor.themeChanged is
        // set. The static flag is then cleared in every case.
        if (ThemeUtils.isValidStarredName(getCurrentTheme().getName()) && ThemeEditor.themeChanged) {
            DialogUtils.showToast(R.string.theme_save_reminder_on_close);
        }

        ThemeEditor.themeChanged = false;
        super.finish();
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BodyHolder event) {
        // The sticky event is removed first, so the next registration in onResume does not deliver
        // it again. Its body becomes the new preview name, applied through the delayed rebuild.
        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);

        setPreviewThemeName(event.getBody());
        scheduleRefresh();
        // Until the PTT tutorial has been shown it takes priority. After that, starred names get
        // the STT one.
        if (!TutorialMaster.getPrefs().allShown("PTT")) {
            TutorialMaster.showMessageOnce(0L, "PTT", R.string.preview_theme_tutorial);
        } else {
            if (ThemeUtils.isValidStarredName(event.getBody())) {
                TutorialMaster.showMessageOnce(0L, "STT", R.string.save_theme_tutorial);
            }
        }
    }

    @Override
    protected void onPause() {
        // Events are received only between onResume and onPause. A sticky event posted in between
        // arrives at the next registration.
        EventBusHelper.unregisterSafely(this);
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            return;
        }

        // Missing keys read as 0 and false, which makes restoreCustomizeState do nothing. This
        // runs after onCreate, so the views it touches are already bound.
        int scrollPosition = savedInstanceState.getInt("SCROLL_POSITION");
        boolean isCustomizableVisible = savedInstanceState.getBoolean("CUSTOMIZABLE_ITEM_VISIBILITY");

        restoreCustomizeState(isCustomizableVisible, scrollPosition);
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }
        // Saves the live scroll offset, the expansion state and the preview name. onCreate reads
        // the name back and onRestoreInstanceState reads the other two.
        int scrollPosition = scrollView.getScrollY();
        boolean isCustomizableVisible = customizeItems.getVisibility() == View.VISIBLE;
        outState.putInt("SCROLL_POSITION", scrollPosition);
        outState.putBoolean("CUSTOMIZABLE_ITEM_VISIBILITY", isCustomizableVisible);

        outState.putString("PREVIEW_THEME_NAME", getPreviewThemeName());
    }

    private void restoreScroll() {
        // On the first initUi the fields hold false and 0, so nothing happens. After a delayed
        // refresh they hold what saveScrollState captured.
        restoreCustomizeState(customizeItemsVisible, savedScrollPosition);
    }

    public void scheduleRefresh() {
        // Clearing every pending callback first means a burst of calls produces one
        // refreshUiDelayed, 250 ms after the last call; for example, taps at 0, 100 and 200 ms
        // rebuild once at about 450 ms.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUiDelayed();
            }
        }, 250L);
    }

    private void saveScrollState() {
        // Read from the old views before initUi replaces them.
        savedScrollPosition = scrollView.getScrollY();
        customizeItemsVisible = customizeItems.getVisibility() == View.VISIBLE;
    }

    private void restoreCustomizeState(boolean wasVisible, final int position) {
        // A visible section is shown at once, without animation, and the arrow is flipped. The
        // scroll is deferred twice, via ScrollRestorer and then ScrollTask, so it runs after the
        // newly shown content has had a chance to lay out; ScrollRestorer skips a zero position.
        if (wasVisible) {
            customizeItems.setVisibility(View.VISIBLE);
            ViewAnimations.createScaleAnimator(false, customizeArrow).start();
            customizeItems.post(new ScrollRestorer(this, position));
        } else if (position > 0) {
            // With the section collapsed, one posted scroll is enough.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, position);
                }
            });
        }
    }

    /**
     * Returning the preview theme makes anything that asks getToolbarTheme() use the theme being
     * edited.
     */
    @Override
    protected ResolvedTheme getToolbarTheme() {
        return getCurrentTheme();
    }

    @Override
    protected void onDestroy() {
        // Dropping queued callbacks keeps a pending refresh from running initUi after the activity
        // is destroyed.
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void bindViews() {
        // Runs after every setContentLayout, because re-setting the layout leaves the old
        // references pointing at discarded views. Each id must exist in
        // theme_settings_new_activity, or the setups that use the view fail on null.
        primaryColorSubtext = findViewById(R.id.primaryColorSubtext);
        accentColorSubtext = findViewById(R.id.accentColorSubtext);
        toolbarItemColorSubtext = findViewById(R.id.toolbarItemColorSubtext);
        titleColorSubtext = findViewById(R.id.titleColorSubtext);
        readPostColorSubtext = findViewById(R.id.readPostColorSubtext);
        stickyColorSubtext = findViewById(R.id.stickyColorSubtext);
        highlightColorSubtext = findViewById(R.id.highlightColorSubtext);
        tintColorSubtext = findViewById(R.id.tintColorSubtext);
        mainTextColorSubtext = findViewById(R.id.mainTextColorSubtext);
        linkColorSubtext = findViewById(R.id.linkColorSubtext);
        subjectBackgroundColorSubtext = findViewById(R.id.subjectBackgroundColorSubtext);
        canvasColorSubtext = findViewById(R.id.canvasColorSubtext);
        autoThemeTimeContainer = findViewById(R.id.auto_theme_options_time_container);
        autoThemeClickable = findViewById(R.id.auto_theme_clickable);
        autoThemeSubtext = findViewById(R.id.auto_theme_subtext);
        colorNavBarSwitch = findViewById(R.id.color_nav_bar_switch);
        colorNavBarContainer = findViewById(R.id.color_nav_bar_container);
        gotoThemeSubButton = findViewById(R.id.goto_theme_sub);
        autoThemeOptionsContainer = findViewById(R.id.auto_theme_options_container);
        alternateToPreviewButton = findViewById(R.id.alternate_to_preview);
        mainToPreviewButton = findViewById(R.id.main_to_preview);
        previewToMainButton = findViewById(R.id.preview_to_main);
        mainThemeTextView = findViewById(R.id.main_theme_textview);
        mainThemeClickable = findViewById(R.id.main_theme_clickable);
        customizeItems = findViewById(R.id.customize_items);
        customizeClickable = findViewById(R.id.customize_clickable);
        customizeArrow = findViewById(R.id.customize_arrow);
        scrollView = findViewById(R.id.nested_scrollview);
        statusBarView = findViewById(R.id.theme_settings_status_bar);
        accentColorClickable = findViewById(R.id.theme_settings_AccentColor_clickable);
        accentColorIcon = findViewById(R.id.accentColorIcon);
        toolbarItemColorClickable = findViewById(R.id.theme_settings_Toolbar_Item_color_clickable);
        toolbarItemColorIcon = findViewById(R.id.toolbarItemColorIcon);
        postTitleColorClickable = findViewById(R.id.theme_settings_post_title_color_clickable);
        postTitleColorIcon = findViewById(R.id.postTitleColorIcon);
        readPostColorClickable = findViewById(R.id.theme_settings_read_post_color_clickable);
        readPostColorIcon = findViewById(R.id.readPostColorIcon);
        stickyColorClickable = findViewById(R.id.theme_settings_sticky_color_clickable);
        stickyColorIcon = findViewById(R.id.stickyColorIcon);
        highlightColorClickable = findViewById(R.id.theme_settings_highlight_color_clickable);
        highlightColorIcon = findViewById(R.id.highlightColorIcon);
        tintColorClickable = findViewById(R.id.theme_settings_tint_color_clickable);
        tintColorIcon = findViewById(R.id.tintColorIcon);
        mainTextColorClickable = findViewById(R.id.theme_settings_main_text_color_clickable);
        mainTextColorIcon = findViewById(R.id.mainTextColorIcon);
        linkColorClickable = findViewById(R.id.theme_settings_link_color_clickable);
        linkColorIcon = findViewById(R.id.linkColorIcon);
        subjectBackgroundColorClickable = findViewById(R.id.theme_settings_subject_background_color_clickable);
        subjectBackgroundColorIcon = findViewById(R.id.subjectBackgroundColorIcon);
        canvasColorClickable = findViewById(R.id.theme_settings_canvas_color_clickable);
        canvasColorIcon = findViewById(R.id.canvasColorIcon);
        previewLayout = findViewById(R.id.theme_preview_layout);
        previewThemeTextView = findViewById(R.id.preview_theme_textview);
        previewThemeClickable = findViewById(R.id.preview_theme_clickable);
        alternateThemeTextView = findViewById(R.id.alt_theme_textview);
        alternateThemeClickable = findViewById(R.id.alternate_theme_clickable);
        startTimeClickable = findViewById(R.id.start_time_clickable);
        startTimeTextView = findViewById(R.id.start_time_textview);
        endTimeClickable = findViewById(R.id.end_time_clickable);
        endTimeTextView = findViewById(R.id.end_time_textview);
        primaryColorIcon = findViewById(R.id.primaryColorIcon);
        primaryColorClickable = findViewById(R.id.theme_settings_PrimaryColor_clickable);
        themeOverflowButton = findViewById(R.id.theme_overflow);
    }
}
