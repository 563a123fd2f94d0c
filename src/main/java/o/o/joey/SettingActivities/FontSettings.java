/*
 * Lets the user choose the text size and typeface for comments, titles, question and answer text,
 * comment info and post info, and stores each choice in the FontPrefs singleton. onCreate binds
 * the views and calls refreshViews, which copies the current values from FontPrefs into the labels
 * and wires each clickable row to an open method. Each size opener passes a range, a preview
 * typeface and a colour to showFontSizeDialog, which tracks the slider in the shared
 * selectedFontSize field that the OK callback then saves. Each typeface opener passes an options
 * list, the current index and two save callbacks to showTypefaceDialog. Every save ends in
 * refreshSettings, and a switch can make post info fonts follow comment info by hiding their rows.
 */
package o.o.joey.SettingActivities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.List;
import java.util.UUID;

import cache.ObjectCache;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import fonts.FontDownloadTask;
import app.actions.SeekBarDialog;
import o.o.joey.Activities.CustomFontChooserActivity;
import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;
import app.peek.PeekManager;
import app.theme.FontEntry;
import app.theme.FontPrefs;
import app.theme.ThemeTinter;
import theme.ThemeManager;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.UiHelper;

/**
 * Settings screen built on SlidingBaseActivity; every view field below is null until bindViews
 * runs in onCreate.
 */
public class FontSettings extends SlidingBaseActivity {

    TextView commentFontSizeText;
    TextView titleFontSizeText;
    TextView qTypefaceText;
    TextView aTypefaceText;
    TextView qaFontSizeText;
    TextView commentTypefaceText;
    TextView titleTypefaceText;
    View commentFontSizeClickable;
    View commentTypefaceClickable;
    View titleFontSizeClickable;
    View titleTypefaceClickable;
    View qaFontSizeClickable;
    View qTypefaceClickable;
    View aTypefaceClickable;
    /**
     * Each clickable row opens a dialog, and the matching text view beside it shows the stored
     * value.
     */
    View commentInfoFontSizeClickable;
    View commentInfoTypefaceClickable;

    TextView commentInfoFontSizeText;
    TextView commentInfoTypefaceText;
    /**
     * Mirrors FontPrefs.isPostInfoSameAsComment; when checked, postInfoFontContainer is hidden.
     */
    MaterialSwitch sameAsCommentInfoSwitch;
    /**
     * Holds the post info size and typeface rows, so they can be hidden together.
     */
    View postInfoFontContainer;
    View postInfoFontSizeClickable;
    TextView postInfoFontSizeText;
    View postInfoTypefaceClickable;
    TextView postInfoTypefaceText;


    /**
     * Slider value of the size dialog that is open. showFontSizeDialog seeds it with the stored
     * size, the slider listener overwrites it, and the opener's OK callback reads it at click
     * time. If the bar is never moved, OK saves the starting size unchanged.
     */
    int selectedFontSize;

    /**
     * Builds the size dialog around a SeekBar whose progress is an offset from minFontSize, so
     * progress 0 to max-min covers sizes min to max. For min 10 and max 30 the bar runs 0 to 20,
     * and progress 5 means size 15. Only the positive button runs callback, so closing the dialog
     * any other way leaves the stored size as it was.
     */
    private void showFontSizeDialog(int previewResId, final Typeface typeface, final int previewTextColor,
                                    final int currentFontSize, final int minFontSize, final int maxFontSize,
                                    MaterialDialog.SingleButtonCallback callback) {
        View dialogContentView = LayoutInflater.from(FontSettings.this).inflate(R.layout.font_size_layout, null);
        final SeekBar fontSeekbar = (SeekBar) dialogContentView.findViewById(R.id.seekBar);
        final TextView fontSizeTextView = (TextView) dialogContentView.findViewById(R.id.fontSizeNumberTextView);
        final TextView fontSizePreviewTextView = (TextView) dialogContentView.findViewById(R.id.fontSizePreviewTextView);
        // The preview uses the typeface and colour of the text it stands for, so the user sees the
        // real result at the chosen size.
        fontSizePreviewTextView.setTypeface(typeface);
        fontSizePreviewTextView.setText(previewResId);
        fontSizePreviewTextView.setTextColor(previewTextColor);
        // SeekBar progress starts at 0, so the maximum is the width of the range, not the top
        // size.
        fontSeekbar.setMax(maxFontSize - minFontSize);

        // Reset on every open, so a value left over from an earlier dialog cannot be saved by this
        // one.
        selectedFontSize = currentFontSize;
        fontSizePreviewTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentFontSize);

        // Turns the stored size into a bar position relative to minFontSize.
        int selectedProgress = SeekBarDialog.toOffset(minFontSize, maxFontSize, selectedFontSize);
        fontSeekbar.setProgress(selectedProgress);
        fontSizeTextView.setText(AppUtils.getFormattedString(R.string.font_size_text, currentFontSize));

        ThemeTinter.tintSeekBar(fontSeekbar);

        // The listener is attached only after setProgress, so the starting label and preview are
        // set by hand above instead of through onProgressChanged.
        fontSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Adding minFontSize back undoes the offset; the label, the field and the preview
                // all show the same size.
                fontSizeTextView.setText(AppUtils.getFormattedString(R.string.font_size_text, minFontSize + progress));
                selectedFontSize = progress + minFontSize;
                fontSizePreviewTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedFontSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        MaterialDialog.Builder fontSizeDialogBuilder = AppUtils.createStyledDialogBuilder(this);
        // The false flag keeps the content out of a scroll wrapper, so the bar and preview stay in
        // place.
        MaterialDialog fontSizeDialog = fontSizeDialogBuilder.customView(dialogContentView, false).positiveText(R.string.ok).onPositive(callback).build();
        UiHelper.showFullscreenDialog(fontSizeDialog);
    }

    /**
     * The post info range runs from getDefaultMinFontSize to getMinTitleSize, the same range as
     * comment info, and the preview uses the theme tint colour with the post info typeface.
     */
    private void openPostInfoFontSize() {
        FontPrefs fp = FontPrefs.getInstance();
        final Typeface typeface = fp.getPostInfoTypeface().getTypeface();
        final int previewTextColor = ThemeManager.getInstance().getCurrentTheme().getTintColor();
        final int minFontSize = fp.getDefaultMinFontSize();
        final int maxFontSize = fp.getMinTitleSize();
        showFontSizeDialog(R.string.post_info_font_size_preview_text,
                typeface,
                previewTextColor,
                fp.getPostInfoFontSize(),
                minFontSize,
                maxFontSize,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Reads the shared field at click time rather than a captured value, so
                        // the last slider position is what gets saved.
                        FontPrefs.getInstance().setPostInfoFontSize(selectedFontSize);
                        refreshSettings();
                    }
                });
    }

    /**
     * selectedFontId is the position that starts out checked. The radio listener maps the checked
     * id back into the same options list, while downloadCallback saves a font fetched on the
     * chooser screen directly from its file path.
     */
    private void openPostInfoTypeface() {
        FontPrefs fp = FontPrefs.getInstance();
        int selectedFontId = fp.getPostInfoIndex();
        final List<FontPrefs.FontOption> options = fp.getPostInfoOptions();
        RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                FontPrefs fp = FontPrefs.getInstance();
                // The checked id is a position in the options list shown, which ends with the
                // downloaded font while that is the current one.
                fp.setPostInfoTypeface(options.get(checkedId));
                refreshSettings();
            }
        };
        FontDownloadTask.DownloadCallback downloadCallback = new FontDownloadTask.DownloadCallback() {
            @Override
            public void onDownloaded(String name, String path) {
                FontPrefs fp = FontPrefs.getInstance();
                // A downloaded font bypasses the options list; it is wrapped as a FontEntry from
                // its path and saved as it is.
                FontEntry selectedFont = FontEntry.getInstance(path);
                fp.setPostInfoTypeface(selectedFont);
                refreshSettings();
            }
        };
        showTypefaceDialog(options, selectedFontId, radioGroupListener, downloadCallback);
    }

    /**
     * Fills a RadioGroup with one button per option, each drawn in its own typeface at 20sp. It
     * pre-checks the button whose position equals selectedFontId, so no button is checked if that
     * index is outside the list. A neutral button opens the font chooser screen.
     */
    private void showTypefaceDialog(List<FontPrefs.FontOption> options,
                                    int selectedFontId, RadioGroup.OnCheckedChangeListener radioGroupListener,
                                    FontDownloadTask.DownloadCallback downloadCallback) {
        View dialogContentView = LayoutInflater.from(this).inflate(R.layout.font_typeface_layout, null);
        RadioGroup RG = (RadioGroup) dialogContentView.findViewById(R.id.radioGroup);

        // True wraps the content in a scroll view, so a long list of fonts can scroll inside the
        // dialog.
        MaterialDialog.Builder typefaceDialogBuilder = AppUtils.createStyledDialogBuilder(this).customView(dialogContentView, true);
        typefaceDialogBuilder.title(R.string.font_typeface);
        typefaceDialogBuilder.neutralText(R.string.more_fonts).onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                Intent fontChooser = new Intent(FontSettings.this, CustomFontChooserActivity.class);
                // An Intent can't carry the callback object, so it is placed in ObjectCache under
                // a random UUID name, and only that name travels as the "ET" extra.
                final String cacheName = UUID.randomUUID().toString();
                ObjectCache.getInstance().put(cacheName, downloadCallback);
                fontChooser.putExtra("ET", cacheName);
                startActivity(fontChooser);
            }
        });
        // Built before the buttons so their listeners can capture it for the delayed dismissal.
        final MaterialDialog typefaceDialog = typefaceDialogBuilder.build();

        int index = 0;
        for (FontPrefs.FontOption option : options) {
            final AppCompatRadioButton radioButton = new AppCompatRadioButton(this);
            // Ids start at 0 and follow list order, which is what the
            // options.get(checkedId) lookups in the callers depend on.
            radioButton.setId(index);
            // The starting state is set before the button is added and before the group listener
            // is attached, so the current choice is not saved again as if the user had picked it.
            if (index == selectedFontId) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }

            // Vertical padding is converted from dp so rows keep the same spacing on every screen
            // density.
            radioButton.setPadding(0, DisplayUtils.dpToPx(8), 0, DisplayUtils.dpToPx(8));
            radioButton.setTypeface(option.getTypeface());
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            radioButton.setText(option.getDisplayName());
            radioButton.setTextColor(ThemeManager.getInstance().getCurrentTheme().getMainTextColor());
            if (option instanceof FontPrefs.BuiltinFont) {
                // Built-in fonts apply at once, so the dialog closes shortly after one is picked
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Posting on the content view runs the dismissal on the UI thread 250
                            // ms later. The group listener saves the choice synchronously, so the
                            // save is already done when the dialog closes. Options that aren't
                            // BuiltinFont keep the dialog open.
                            dialogContentView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    UiHelper.dismissDialog(typefaceDialog);
                                }
                            }, 250);
                        }
                    }
                });
            }

            ThemeTinter.tintRadioButton(radioButton);
            RG.addView(radioButton);
            // Advanced for every option, even ones without a listener, so button ids stay equal to
            // list positions.
            index++;
        }

        // Attached only after the loop, so the checked state that RadioGroup picks up while
        // buttons are added triggers no save or refresh.
        RG.setOnCheckedChangeListener(radioGroupListener);
        UiHelper.showFullscreenDialog(typefaceDialog);
    }

    /**
     * bindViews must run before refreshViews, because refreshViews uses every bound field straight
     * away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.font_settings_activity);
        setupToolbar(R.string.settings_font_title, R.id.toolbar, true, true);
        bindViews();
        refreshViews();
    }

    /**
     * Applies a saved font change everywhere. Recreation stays suppressed around a notification
     * to PeekManager listeners, and refreshViews() last rewrites this screen's labels from
     * FontPrefs.
     */
    private void refreshSettings() {
        suppressAdRefresh();
        PeekManager.getInstance().notifyListeners();
        clearAdSuppressed();
        refreshViews();
    }

    private void resetSameInfoSwitch() {
        ThemeTinter.tintSwitchWithColor(sameAsCommentInfoSwitch, null);
    }

    /**
     * Copies every value from FontPrefs into its label and reassigns every listener. It runs on
     * create and after each save, and setting a listener replaces the previous one, so repeated
     * calls don't stack handlers.
     */
    private void refreshViews() {
        resetSameInfoSwitch();
        // On the first call the switch listener is not attached yet, so restoring the saved state
        // does not write it back. CompoundButton only notifies on a real change, so later calls
        // that reapply the same value stay silent.
        updateSwitchChecked();
        // Runs before the labels are filled, so the post info rows are hidden or shown from the
        // same flag the switch was just set to.
        updateContainerVisibility();

        commentFontSizeText.setText(AppUtils.getFormattedString(R.string.font_size_text, FontPrefs.getInstance().getCommentFontSize()));
        titleFontSizeText.setText(AppUtils.getFormattedString(R.string.font_size_text, FontPrefs.getInstance().getTitleFontSize()));
        // One size serves both question and answer text, while their typefaces below are stored
        // separately.
        qaFontSizeText.setText(AppUtils.getFormattedString(R.string.font_size_text, FontPrefs.getInstance().getQaFontSize()));

        commentTypefaceText.setText(FontPrefs.getInstance().getCommentTypeface().getDisplayName());
        titleTypefaceText.setText(FontPrefs.getInstance().getTitleTypeface().getDisplayName());
        qTypefaceText.setText(FontPrefs.getInstance().getQuestionTypeface().getDisplayName());
        aTypefaceText.setText(FontPrefs.getInstance().getAnswerTypeface().getDisplayName());

        commentInfoFontSizeText.setText(AppUtils.getFormattedString(R.string.font_size_text,
                FontPrefs.getInstance().getCommentInfoFontSize()));
        commentInfoTypefaceText.setText(FontPrefs.getInstance().getCommentInfoTypeface().getDisplayName());

        commentInfoFontSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openCommentInfoFontSize();
            }
        });

        commentInfoTypefaceClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openCommentInfoTypeface();
            }
        });

        commentFontSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openCommentFontSize();
            }
        });

        titleFontSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openTitleFontSize();
            }
        });

        qaFontSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openQaFontSize();
            }
        });

        commentTypefaceClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openCommentTypeface();
            }
        });

        titleTypefaceClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openTitleTypeface();
            }
        });

        qTypefaceClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openQTypeface();
            }
        });
        aTypefaceClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openATypeface();
            }
        });

        // The post info labels are kept current even while their container is hidden, so they are
        // right as soon as the switch is turned off.
        postInfoFontSizeText.setText(AppUtils.getFormattedString(R.string.font_size_text, FontPrefs.getInstance().getPostInfoFontSize()));
        postInfoTypefaceText.setText(FontPrefs.getInstance().getPostInfoTypeface().getDisplayName());
        sameAsCommentInfoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved first; refreshSettings then calls refreshViews, which hides or
                // shows the post info rows to match.
                FontPrefs.getInstance().setPostInfoSameAsComment(isChecked);
                refreshSettings();
            }
        });

        postInfoFontSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openPostInfoFontSize();
            }
        });

        postInfoTypefaceClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openPostInfoTypeface();
            }
        });
    }

    /**
     * Each cast must match the view type in font_settings_activity; a mismatch throws
     * ClassCastException during onCreate.
     */
    private void bindViews() {
        commentFontSizeText = (TextView) findViewById(R.id.font_size_comment_textview);
        commentFontSizeClickable = findViewById(R.id.font_size_comment_clickable);
        commentTypefaceClickable = findViewById(R.id.font_typeface_comment_clickable);
        commentTypefaceText = (TextView) findViewById(R.id.font_typeface_comment_textview);
        titleFontSizeText = (TextView) findViewById(R.id.font_size_title_textview);
        titleFontSizeClickable = findViewById(R.id.font_size_title_clickable);
        titleTypefaceClickable = findViewById(R.id.font_typeface_title_clickable);
        titleTypefaceText = (TextView) findViewById(R.id.font_typeface_title_textview);
        qaFontSizeText = (TextView) findViewById(R.id.font_size_QA_textview);
        qaFontSizeClickable = findViewById(R.id.font_size_QA_clickable);
        qTypefaceClickable = findViewById(R.id.font_typeface_Q_clickable);
        qTypefaceText = (TextView) findViewById(R.id.font_typeface_Q_textview);
        aTypefaceClickable = findViewById(R.id.font_typeface_A_clickable);
        aTypefaceText = (TextView) findViewById(R.id.font_typeface_A_textview);
        commentInfoFontSizeClickable = findViewById(R.id.font_size_comment_info_clickable);
        commentInfoFontSizeText = (TextView) findViewById(R.id.font_size_comment_info_textview);
        commentInfoTypefaceClickable = findViewById(R.id.font_typeface_comment_info_clickable);
        commentInfoTypefaceText = (TextView) findViewById(R.id.font_typeface_comment_info_textview);
        sameAsCommentInfoSwitch = (MaterialSwitch) findViewById(R.id.setting_post_info_same_comment_info_switch);
        postInfoFontContainer = findViewById(R.id.post_info_font_container);
        postInfoFontSizeClickable = findViewById(R.id.font_size_post_info_clickable);
        postInfoFontSizeText = (TextView) findViewById(R.id.font_size_post_info_textview);
        postInfoTypefaceClickable = findViewById(R.id.font_typeface_post_info_clickable);
        postInfoTypefaceText = (TextView) findViewById(R.id.font_typeface_post_info_textview);
    }

    private void updateContainerVisibility() {
        boolean sameAsComment = FontPrefs.getInstance().isPostInfoSameAsComment();
        if (sameAsComment) {
            // GONE rather than INVISIBLE, so the hidden rows take up no space and the rows below
            // move up.
            postInfoFontContainer.setVisibility(View.GONE);
        } else {
            postInfoFontContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateSwitchChecked() {
        boolean sameAsComment = FontPrefs.getInstance().isPostInfoSameAsComment();
        sameAsCommentInfoSwitch.setChecked(sameAsComment);
    }

    /**
     * Same range as post info, getDefaultMinFontSize to getMinTitleSize, with the tint colour; the
     * preview uses the comment info typeface.
     */
    private void openCommentInfoFontSize() {
        FontPrefs fp = FontPrefs.getInstance();
        final Typeface typeface = fp.getCommentInfoTypeface().getTypeface();
        final int previewTextColor = ThemeManager.getInstance().getCurrentTheme().getTintColor();
        final int minFontSize = fp.getDefaultMinFontSize();
        final int maxFontSize = fp.getMinTitleSize();
        showFontSizeDialog(R.string.comment_info_font_size_preview_text,
                typeface,
                previewTextColor,
                fp.getCommentInfoFontSize(),
                minFontSize,
                maxFontSize,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        FontPrefs.getInstance().setCommentInfoFontSize(selectedFontSize);
                        refreshSettings();
                    }
                });
    }

    /**
     * Same flow as the post info typeface: the index and list come from the comment info getters,
     * and both save paths store into the comment info slot.
     */
    private void openCommentInfoTypeface() {
        FontPrefs fp = FontPrefs.getInstance();
        int selectedFontId = fp.getCommentInfoIndex();
        final List<FontPrefs.FontOption> options = fp.getCommentInfoOptions();
        RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                FontPrefs fp = FontPrefs.getInstance();
                // The checked id is the button's position, so it indexes the same list the dialog
                // was built from.
                fp.setCommentInfoTypeface(options.get(checkedId));
                refreshSettings();
            }
        };
        FontDownloadTask.DownloadCallback downloadCallback = new FontDownloadTask.DownloadCallback() {
            @Override
            public void onDownloaded(String name, String path) {
                FontPrefs fp = FontPrefs.getInstance();
                FontEntry selectedFont = FontEntry.getInstance(path);
                fp.setCommentInfoTypeface(selectedFont);
                refreshSettings();
            }
        };
        showTypefaceDialog(options, selectedFontId, radioGroupListener, downloadCallback);
    }

    /**
     * Reads the comment index and options, then saves through setCommentTypeface from either the
     * list or a downloaded file.
     */
    public void openCommentTypeface() {
        FontPrefs fp = FontPrefs.getInstance();
        int selectedFontId = fp.getCommentIndex();
        final List<FontPrefs.FontOption> options = fp.getCommentOptions();
        RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                FontPrefs fp = FontPrefs.getInstance();
                fp.setCommentTypeface(options.get(checkedId));
                refreshSettings();
            }
        };
        FontDownloadTask.DownloadCallback downloadCallback = new FontDownloadTask.DownloadCallback() {
            @Override
            public void onDownloaded(String name, String path) {
                FontPrefs fp = FontPrefs.getInstance();
                FontEntry selectedFont = FontEntry.getInstance(path);
                fp.setCommentTypeface(selectedFont);
                refreshSettings();
            }
        };
        showTypefaceDialog(options, selectedFontId, radioGroupListener, downloadCallback);
    }

    /**
     * Comment sizes range from getMinFontSize to getMaxTitleSize, and the preview uses the main
     * text colour instead of the tint used for the info rows.
     */
    public void openCommentFontSize() {
        FontPrefs fp = FontPrefs.getInstance();
        final Typeface typeface = fp.getCommentTypeface().getTypeface();
        final int previewTextColor = ThemeManager.getInstance().getCurrentTheme().getMainTextColor();
        final int minFontSize = fp.getMinFontSize();
        final int maxFontSize = fp.getMaxTitleSize();
        showFontSizeDialog(R.string.comment_font_size_preview_text,
                typeface,
                previewTextColor,
                fp.getCommentFontSize(),
                minFontSize,
                maxFontSize,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Saves the slider value held in the shared field, then refreshes
                        // listeners and labels.
                        FontPrefs.getInstance().setCommentFontSize(selectedFontSize);
                        refreshSettings();
                    }
                });
    }

    /**
     * The preview uses the answer typeface, yet the one size saved here applies to question and
     * answer text alike.
     */
    public void openQaFontSize() {
        FontPrefs fp = FontPrefs.getInstance();
        final Typeface typeface = fp.getAnswerTypeface().getTypeface();
        final int previewTextColor = ThemeManager.getInstance().getCurrentTheme().getMainTextColor();
        final int minFontSize = fp.getMinFontSize();
        final int maxFontSize = fp.getMaxTitleSize();
        showFontSizeDialog(R.string.qa_font_size_preview_text,
                typeface,
                previewTextColor,
                fp.getQaFontSize(),
                minFontSize,
                maxFontSize,
                new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                FontPrefs.getInstance().setQaFontSize(selectedFontSize);
                refreshSettings();
            }
        });
    }


    /**
     * Question typeface picker; the index and list come from the question getters, separate from
     * the answer ones.
     */
    public void openQTypeface() {
        FontPrefs fp = FontPrefs.getInstance();
        int selectedFontId = fp.getQuestionIndex();
        final List<FontPrefs.FontOption> options = fp.getQuestionOptions();
        RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                FontPrefs fp = FontPrefs.getInstance();
                fp.setQuestionTypeface(options.get(checkedId));
                refreshSettings();
            }
        };
        FontDownloadTask.DownloadCallback downloadCallback = new FontDownloadTask.DownloadCallback() {
            @Override
            public void onDownloaded(String name, String path) {
                FontPrefs fp = FontPrefs.getInstance();
                FontEntry selectedFont = FontEntry.getInstance(path);
                fp.setQuestionTypeface(selectedFont);
                refreshSettings();
            }
        };
        showTypefaceDialog(options, selectedFontId, radioGroupListener, downloadCallback);
    }

    /**
     * The only opener whose range tops out at getMaxFontSize rather than a title size; the bottom
     * is still getMinFontSize.
     */
    public void openTitleFontSize() {
        FontPrefs fp = FontPrefs.getInstance();
        final Typeface typeface = fp.getTitleTypeface().getTypeface();
        final int previewTextColor = ThemeManager.getInstance().getCurrentTheme().getMainTextColor();
        final int minFontSize = fp.getMinFontSize();
        final int maxFontSize = fp.getMaxFontSize();
        showFontSizeDialog(R.string.title_font_size_preview_text,
                typeface,
                previewTextColor,
                fp.getTitleFontSize(),
                minFontSize,
                maxFontSize,
                new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Saves the slider value into the title size, then refreshes listeners and labels.
                FontPrefs.getInstance().setTitleFontSize(selectedFontSize);
                refreshSettings();
            }
        });
    }

    /**
     * Title typeface picker built the same way as the others, saving through setTitleTypeface.
     */
    public void openTitleTypeface() {
        FontPrefs fp = FontPrefs.getInstance();
        int selectedFontId = fp.getTitleIndex();
        final List<FontPrefs.FontOption> options = fp.getTitleOptions();
        RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                FontPrefs fp = FontPrefs.getInstance();
                fp.setTitleTypeface(options.get(checkedId));
                refreshSettings();
            }
        };
        FontDownloadTask.DownloadCallback downloadCallback = new FontDownloadTask.DownloadCallback() {
            @Override
            public void onDownloaded(String name, String path) {
                FontPrefs fp = FontPrefs.getInstance();
                FontEntry selectedFont = FontEntry.getInstance(path);
                fp.setTitleTypeface(selectedFont);
                refreshSettings();
            }
        };
        showTypefaceDialog(options, selectedFontId, radioGroupListener, downloadCallback);
    }

    /**
     * Runs FontPrefs.clearFonts after the activity's own teardown, when this screen no longer
     * needs its fonts.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FontPrefs.getInstance().clearFonts();
    }

    /**
     * Answer typeface picker, separate from the question one even though the two share a single
     * size.
     */
    public void openATypeface() {
        FontPrefs fp = FontPrefs.getInstance();
        int selectedFontId = fp.getAnswerIndex();
        final List<FontPrefs.FontOption> options = fp.getAnswerOptions();
        RadioGroup.OnCheckedChangeListener radioGroupListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                FontPrefs fp = FontPrefs.getInstance();
                fp.setAnswerTypeface(options.get(checkedId));
                refreshSettings();
            }
        };
        FontDownloadTask.DownloadCallback downloadCallback = new FontDownloadTask.DownloadCallback() {
            @Override
            public void onDownloaded(String name, String path) {
                FontPrefs fp = FontPrefs.getInstance();
                FontEntry selectedFont = FontEntry.getInstance(path);
                fp.setAnswerTypeface(selectedFont);
                refreshSettings();
            }
        };
        showTypefaceDialog(options, selectedFontId, radioGroupListener, downloadCallback);
    }

}
