/*
 * Builds a data-usage settings screen whose rows each read and write one preference on the
 * DataUsagePrefs singleton. onCreate inflates the layout, bindViews looks up every row and its
 * subtext, and setupAllSettings fills the subtexts and attaches click handlers. Most rows open
 * showSelectionDialog, which lists the DataUsageOption labels and passes the chosen index to a
 * SelectionAction that stores the option. Four paired options rows open a size list, a
 * comment-count seek bar or a bitrate input instead. After a change, reloadSettings or
 * setupAllSettings reruns the whole setup, so labels, visibility and listeners follow the stored
 * preferences.
 */
package o.o.joey.SettingActivities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.actions.SeekBarDialog;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.media.MediaResolver;
import app.actions.MediaCache;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.comments.CommentNavigation;
import app.ui3.ClickListener;
import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.R;
import app.prefs.DataUsagePrefs;
import reload.AppReloader;
import styling.ViewStyler;

public class DataSettings extends SlidingBaseActivity {
    /**
     * Each setting has a clickable row and a subtext that shows its current value; bindViews fills
     * every field once. The four rows named with Options are hidden whenever their paired setting
     * is NEVER.
     */
    View autoplayInlineMedia;

    TextView autoplayInlineMediaSubtext;

    View lowerQualityPreview;

    TextView lowerQualityPreviewSubtext;

    View lowerQualityPreviewOptions;

    TextView lowerQualityPreviewOptionsSubtext;

    View higherQualityThumbnail;

    TextView higherQualityThumbnailSubtext;

    View higherQualityThumbnailOptions;

    TextView higherQualityThumbnailOptionsSubtext;

    TextView originalVideoSubtext;

    View originalVideo;

    View autofetchReaderArticle;

    TextView autofetchReaderArticleSubtext;

    View autofetchWebArticle;

    TextView autofetchWebArticleSubtext;

    View commentCountView;

    TextView commentCountSubtext;

    View commentCountOptions;

    TextView commentCountOptionsSubtext;

    View redditVideo;

    TextView redditVideoSubtext;

    View redditVideoOptions;

    TextView redditVideoOptionsSubtext;

    View preloadPreview;

    TextView preloadPreviewSubtext;

    View preloadLinkedImage;

    TextView preloadLinkedImageSubtext;

    View preloadMediaMetadata;

    TextView preloadMediaMetadataSubtext;

    View videoTime;

    TextView videoTimeSubtext;

    /**
     * Runs in a fixed order: the layout must be set before bindViews can find the views, and
     * bindViews must run before setupAllSettings reads the fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.data_settings_activity);

        setupToolbar(R.string.setting_data_title, R.id.toolbar, true, true);
        // If setupAllSettings ran first, every view field would still be null and the first
        // setText call would throw.
        bindViews();
        setupAllSettings();
    }

    /**
     * Writes the current option's label into the subtext, then opens the shared option list with
     * the stored ordinal preselected. The same pattern is used by most setup methods below.
     */
    private void setupAutofetchReaderArticle() {
        autofetchReaderArticleSubtext.setText(DataUsagePrefs.getInstance().getWhenAutofetchReaderArticle().getLabel());
        autofetchReaderArticle.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.settings_pre_load_reader), autofetchReaderArticleOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        // The dialog position is used directly as an index into
                        // DataUsageOption.values(), so the labels shown by showSelectionDialog
                        // must list the options in that same order.
                        DataUsagePrefs.getInstance().setWhenAutofetchReaderArticle(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });
    }

    private void setupAutofetchWebArticle() {
        autofetchWebArticleSubtext.setText(DataUsagePrefs.getInstance().getWhenAutofetchWebArticle().getLabel());
        autofetchWebArticle.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.settings_pre_load_web_article), autofetchWebArticleOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenAutofetchWebArticle(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });
    }

    /**
     * Handles two rows: the option of when to lower the comment count, and a seek bar row for the
     * count itself that is visible only when the option is not NEVER.
     */
    private void setupCommentCount() {
        commentCountSubtext.setText(DataUsagePrefs.getInstance().getWhenLowerCommentCount().getLabel());
        commentCountView.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_lower_comment_count), commentCountOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenLowerCommentCount(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });

        // Recomputed on every setup pass, so switching to or from NEVER shows or hides the count
        // row after the reload.
        if (DataUsagePrefs.getInstance().getWhenLowerCommentCount() == DataUsagePrefs.DataUsageOption.NEVER) {
            commentCountOptions.setVisibility(View.GONE);
        } else {
            commentCountOptions.setVisibility(View.VISIBLE);
        }

        {
            // Braces keep these locals out of the rest of the method. The subtext always shows the
            // stored count, and gets an extra note only when CommentNavigation.clampLimit returns
            // a smaller number.
            int actualCommentCount = DataUsagePrefs.getInstance().getLowerCommentCount();
            String text = Integer.toString(actualCommentCount);
            int maxCommentCount = CommentNavigation.clampLimit(actualCommentCount);
            // For example, a stored 500 with a clamped limit of 200 shows "500" followed by the
            // formatted note carrying 200. If the clamp returns 500, the note is left off.
            if (maxCommentCount < actualCommentCount) {
                text += DialogUtils2.formatString(R.string.lower_comment_load_due_to_account_stat, maxCommentCount);
            }

            commentCountOptionsSubtext.setText(text);

        }

        // Builds a fresh seek-bar view on every click. The chosen value is held in the
        // commentCount field until OK is pressed.
        commentCountOptions.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Context context = v.getContext();
                View view = LayoutInflater.from(context).inflate(R.layout.seek_bar_layout_general, null);
                SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
                final TextView progressTextView = (TextView) view.findViewById(R.id.seekBarProgressTextView);
                final int countMin = DialogUtils2.getInteger(R.integer.lower_comment_count_min);
                // The seek bar runs from 0 to max minus min, and progress is shifted back by
                // countMin when read. For example, with a minimum of 5, progress 95 means 100
                // comments.
                seekBar.setMax(DialogUtils2.getInteger(R.integer.lower_comment_count_max) - countMin);

                // Seeding the field from the stored value means pressing OK without moving the
                // thumb writes back the same count.
                commentCount = DataUsagePrefs.getInstance().getLowerCommentCount();
                // SeekBarDialog.toOffset turns the stored count into the initial thumb position.
                seekBar.setProgress(SeekBarDialog.toOffset(5, 500, commentCount));
                progressTextView.setText(Integer.toString(DataUsagePrefs.getInstance().getLowerCommentCount()));

                ViewStyler.styleSeekBar(seekBar);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // The label and the field are updated together on every change, so the
                        // text always matches what OK will store.
                        progressTextView.setText(Integer.toString(countMin + progress));
                        commentCount = progress + countMin;

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });


                DialogUtils.showDialog(DialogUtils2.builder(context)
                        .title(R.string.setting_lower_comment_count_options)
                        .customView(view, false)
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Saves the value held in commentCount. It then calls
                                // setupAllSettings directly rather than reloadSettings, so only
                                // this screen's rows are refreshed and the app-wide reload does
                                // not run.
                                DataUsagePrefs.getInstance().setLowerCommentCount(commentCount);

                                setupAllSettings();
                            }
                        })
                        .build());
            }

        });
    }

    /**
     * Same selection row as above, plus an options row that lists pixel sizes from a resource
     * array and is shown only when the option is not NEVER.
     */
    private void setupHigherQualityThumbnail() {
        higherQualityThumbnailSubtext.setText(DataUsagePrefs.getInstance().getWhenHigherQualityThumbnail().getLabel());
        higherQualityThumbnail.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_higher_quality_thumbnail), higherQualityThumbnailOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenHigherQualityThumbnail(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });

        if (DataUsagePrefs.getInstance().getWhenHigherQualityThumbnail() == DataUsagePrefs.DataUsageOption.NEVER) {
            higherQualityThumbnailOptions.setVisibility(View.GONE);
        } else {
            higherQualityThumbnailOptions.setVisibility(View.VISIBLE);
        }

        // Sizes at or beyond the configured lowest or highest bounds show as named labels rather
        // than numbers; see formatImageSize.
        higherQualityThumbnailOptionsSubtext.setText(formatImageSize(DataUsagePrefs.getInstance().getHigherQualityThumbnail()));
        higherQualityThumbnailOptions.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The same array supplies both the list labels and the value stored for a
                // position, so position i always maps to options[i].
                final int[] options = DialogUtils2.getIntArray(R.array.higher_quality_thumbnail_options);
                MaterialDialog.ListCallbackSingleChoice onClick = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        DataUsagePrefs.getInstance().setHigherQualityThumbnail(options[position]);
                        // Returning true lets the list accept the choice after the size is stored
                        // and the app is reloaded.
                        reloadSettings();
                        return true;
                    }
                };

                MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(DataSettings.this);
                dialogBuilder.title(R.string.setting_higher_quality_thumbnail_options);

                List<CharSequence> items = new ArrayList<>();
                for (int i = 0; i < options.length; i += 1) {
                    items.add(formatImageSize(options[i]));
                }

                dialogBuilder.items(items);
                // The preselected row is the index of the stored size in the array, which is -1
                // when the stored size is not one of the listed values.
                dialogBuilder.itemsCallbackSingleChoice(higherQualityThumbnailSelection(), onClick);

                DialogUtils.showDialog(dialogBuilder.build());
            }
        });

    }

    /**
     * Works like the thumbnail setup but for previews: a selection row, plus a size row hidden
     * when the option is NEVER.
     */
    private void setupLowerQualityPreview() {
        lowerQualityPreviewSubtext.setText(DataUsagePrefs.getInstance().getWhenLowerQualityPreview().getLabel());
        lowerQualityPreview.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_lower_quality_preview), lowerQualityPreviewOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenLowerQualityPreview(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });

        if (DataUsagePrefs.getInstance().getWhenLowerQualityPreview() == DataUsagePrefs.DataUsageOption.NEVER) {
            lowerQualityPreviewOptions.setVisibility(View.GONE);
        } else {
            lowerQualityPreviewOptions.setVisibility(View.VISIBLE);
        }

        lowerQualityPreviewOptionsSubtext.setText(formatImageSize(DataUsagePrefs.getInstance().getLowerQualityPreview()));
        lowerQualityPreviewOptions.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The resource name is spelled prevew; it must match the array name used by
                // lowerQualityPreviewSelection or the preselection will point at a different list.
                final int[] options = DialogUtils2.getIntArray(R.array.lower_quality_prevew_options);
                MaterialDialog.ListCallbackSingleChoice onClick = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        DataUsagePrefs.getInstance().setLowerQualityPreview(options[position]);
                        reloadSettings();
                        return true;
                    }
                };

                MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(DataSettings.this);
                dialogBuilder.title(R.string.setting_lower_quality_preview_options);

                List<CharSequence> items = new ArrayList<>();
                for (int i = 0; i < options.length; i += 1) {
                    items.add(formatImageSize(options[i]));
                }

                dialogBuilder.items(items);
                dialogBuilder.itemsCallbackSingleChoice(lowerQualityPreviewSelection(), onClick);

                DialogUtils.showDialog(dialogBuilder.build());
            }
        });
    }

    /**
     * Single selection row with no paired options row.
     */
    private void setupOriginalVideo() {
        originalVideoSubtext.setText(DataUsagePrefs.getInstance().getWhenOriginalVideo().getLabel());
        originalVideo.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_data_option_original_video), originalVideoOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenOriginalVideo(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });
    }

    /**
     * Single selection row with no paired options row.
     */
    private void setupPreloadLinkedImage() {
        preloadLinkedImageSubtext.setText(DataUsagePrefs.getInstance().getWhenPreloadLinkedImage().getLabel());
        preloadLinkedImage.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_data_option_preload_linked_image), preloadLinkedImageOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenPreloadLinkedImage(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });
    }

    /**
     * Single selection row with no paired options row.
     */
    private void setupPreloadMediaMetadata() {
        preloadMediaMetadataSubtext.setText(DataUsagePrefs.getInstance().getWhenPreloadMediaMetadata().getLabel());
        preloadMediaMetadata.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_data_option_preload_media_metata), preloadMediaMetadataOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenPreloadMediaMetadata(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });
    }

    /**
     * Single selection row with no paired options row.
     */
    private void setupPreloadPreview() {
        preloadPreviewSubtext.setText(DataUsagePrefs.getInstance().getWhenPreloadPreview().getLabel());
        preloadPreview.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_data_option_preload_preview), preloadPreviewOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenPreloadPreview(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });
    }

    /**
     * Selection row plus a bitrate row, shown only when the option is not NEVER, where a maximum
     * bitrate is typed as a decimal number.
     */
    private void setupRedditVideo() {
        redditVideoSubtext.setText(DataUsagePrefs.getInstance().getWhenCustomRedditVideo().getLabel());
        redditVideo.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_custom_reddit_video_quality), redditVideoOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenCustomRedditVideo(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                        // Both media caches are cleared after the new option is stored, so entries
                        // cached under the previous choice are discarded before the reload in
                        // showSelectionDialog.
                        MediaCache.clear();
                        MediaResolver.clearCaches();
                    }
                });
            }
        });

        if (DataUsagePrefs.getInstance().getWhenCustomRedditVideo() == DataUsagePrefs.DataUsageOption.NEVER) {
            redditVideoOptions.setVisibility(View.GONE);
        } else {
            redditVideoOptions.setVisibility(View.VISIBLE);
        }

        // The stored float bitrate is formatted into the upto_mbps string.
        redditVideoOptionsSubtext.setText(DialogUtils2.formatString(R.string.upto_mbps, DataUsagePrefs.getInstance().getCustomRedditVideoBitrate()));
        redditVideoOptions.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The input is prefilled with the current bitrate as text. The input callback does
                // nothing; the value is read from the edit text only when OK is pressed.
                DialogUtils.showDialog(DialogUtils2.builder(DataSettings.this).alwaysCallInputCallback()
                        .title(R.string.select_max_bitrate)
                        .inputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        .input(null, DataUsagePrefs.getInstance().getCustomRedditVideoBitrate() + "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                            }
                        })
                        .positiveText(R.string.ok)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                // Only positive values are stored. Zero or a negative number
                                // leaves the preference unchanged but still reloads. Text that
                                // does not parse, such as an empty field, throws inside
                                // Float.parseFloat, so the catch skips both the store and the
                                // reload. For example, "2.5" stores 2.5, "0" stores nothing, and
                                // "" does nothing at all.
                                try {
                                    float value = Float.parseFloat(dialog.getInputEditText().getText().toString());
                                    if (value > 0) {
                                        DataUsagePrefs.getInstance().setCustomRedditVideoBitrate(value);
                                    }
                                    reloadSettings();
                                } catch (Throwable t) {
                                }
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Cancel only closes the dialog, so the stored bitrate is
                                // unchanged.
                                dialog.dismiss();
                            }
                        })
                        .build());

            }

        });
    }

    /**
     * Single selection row with no paired options row.
     */
    private void setupVideoTime() {
        videoTimeSubtext.setText(DataUsagePrefs.getInstance().getWhenShowVideoTime().getLabel());
        videoTime.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_video_time), videoTimeOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setWhenShowVideoTime(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });
    }

    /**
     * Rerun after changes, not only at creation. Each call rewrites every subtext, reapplies the
     * options-row visibility and replaces the click listeners, because setOnClickListener keeps
     * only the last listener set.
     */
    private void setupAllSettings() {
        autoplayInlineMediaSubtext.setText(DataUsagePrefs.getInstance().getWhenAutoplayInlineMedia().getLabel());
        autoplayInlineMedia.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showSelectionDialog(DialogUtils2.getString(R.string.setting_autoplay_inline_media), autoplayInlineMediaOrdinal(), new SelectionAction() {
                    @Override
                    public void run() {
                        DataUsagePrefs.getInstance().setAutoplayInlineMedia(DataUsagePrefs.DataUsageOption.values()[selectedIndex]);
                    }
                });
            }
        });

        // The order of these calls does not matter for correctness; each one touches only its own
        // views and preferences.
        setupLowerQualityPreview();
        setupHigherQualityThumbnail();
        setupOriginalVideo();
        setupAutofetchReaderArticle();
        setupAutofetchWebArticle();
        setupCommentCount();
        setupRedditVideo();
        setupPreloadPreview();
        setupPreloadLinkedImage();
        setupPreloadMediaMetadata();
        setupVideoTime();
    }

    /**
     * Casts to TextView assume the layout uses TextView (or a subclass) for every subtext id. A
     * wrong type throws ClassCastException here, at startup.
     */
    private void bindViews() {
        preloadMediaMetadataSubtext = (TextView) findViewById(R.id.preload_media_metadata_subtextview);
        preloadMediaMetadata = findViewById(R.id.preload_media_metadata_clickable);
        videoTimeSubtext = (TextView) findViewById(R.id.video_time_subtext);
        videoTime = findViewById(R.id.video_time_clickable);
        preloadLinkedImageSubtext = (TextView) findViewById(R.id.preload_linked_image_subtextview);
        preloadLinkedImage = findViewById(R.id.preload_linked_image_clickable);
        preloadPreviewSubtext = (TextView) findViewById(R.id.preload_preview_subtextview);
        preloadPreview = findViewById(R.id.preload_preview_clickable);
        autoplayInlineMedia = findViewById(R.id.autoplay_inline_media_clickable);
        autoplayInlineMediaSubtext = (TextView) findViewById(R.id.autoplay_inline_media_subtextview);
        lowerQualityPreview = findViewById(R.id.lower_quality_preview_clickable);
        lowerQualityPreviewSubtext = (TextView) findViewById(R.id.lower_quality_preview_subtext);
        lowerQualityPreviewOptions = findViewById(R.id.lower_quality_preview_options_clickable);
        lowerQualityPreviewOptionsSubtext = (TextView) findViewById(R.id.lower_quality_preview_options_subtext);
        higherQualityThumbnail = findViewById(R.id.higher_quality_thumbnail_clickable);
        higherQualityThumbnailSubtext = (TextView) findViewById(R.id.higher_quality_thumbnail_subtext);
        higherQualityThumbnailOptions = findViewById(R.id.higher_quality_thumbnail_options_clickable);
        higherQualityThumbnailOptionsSubtext = (TextView) findViewById(R.id.higher_quality_thumbnail_options_subtext);
        originalVideoSubtext = (TextView) findViewById(R.id.original_video_subtextview);
        originalVideo = findViewById(R.id.original_video_clickable);
        autofetchReaderArticle = findViewById(R.id.autofetch_reader_article_clickable);
        autofetchReaderArticleSubtext = (TextView) findViewById(R.id.autofetch_reader_article_subtextview);
        autofetchWebArticle = findViewById(R.id.autofetch_web_article_clickable);
        autofetchWebArticleSubtext = (TextView) findViewById(R.id.autofetch_web_article_subtextview);
        commentCountView = findViewById(R.id.comment_count_clickable);
        commentCountSubtext = (TextView) findViewById(R.id.comment_count_subtext);
        commentCountOptions = findViewById(R.id.comment_count_options_clickable);
        commentCountOptionsSubtext = (TextView) findViewById(R.id.comment_count_options_subtext);
        redditVideo = findViewById(R.id.reddit_video_clickable);
        redditVideoSubtext = (TextView) findViewById(R.id.reddit_video_subtext);
        redditVideoOptions = findViewById(R.id.reddit_video_options_clickable);
        redditVideoOptionsSubtext = (TextView) findViewById(R.id.reddit_video_options_subtext);
    }

    // Runnable that is handed the chosen list index before it runs.
    private static abstract class SelectionAction implements Runnable {
        /**
         * Defaults to 0 until showSelectionDialog passes the clicked position in, just before it
         * calls run.
         */
        int selectedIndex = 0;

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }
    }

    /**
     * Turns a pixel size into display text using two integer resources as bounds. For example, if
     * the bounds were 320 and 1080, then 300 gives the lowest label, 1200 gives the highest label,
     * and 640 is formatted with image_size_string.
     */
    public static String formatImageSize(int size) {
        int lowestSize = DialogUtils2.getInteger(R.integer.data_saving_lowest_quality_image);
        int highestSize = DialogUtils2.getInteger(R.integer.data_saving_highest_quality_image);
        if (size <= lowestSize) {
            return DialogUtils2.getString(R.string.image_size_lowest);
        } else if (size >= highestSize) {
            return DialogUtils2.getString(R.string.image_size_highest);
        }
        return DialogUtils2.formatString(R.string.image_size_string, size);
    }

    /**
     * Uses ArrayUtils.indexOf, which returns -1 when the stored thumbnail size is not in the
     * resource array.
     */
    private int higherQualityThumbnailSelection() {
        return org.apache.commons.lang3.ArrayUtils.indexOf(DialogUtils2.getIntArray(R.array.higher_quality_thumbnail_options), DataUsagePrefs.getInstance().getHigherQualityThumbnail());
    }

    /**
     * The ordinal methods return the enum position of each stored option. It is used as the
     * preselected row in showSelectionDialog, which relies on the list showing DataUsageOption in
     * declaration order.
     */
    private int autoplayInlineMediaOrdinal() {
        return DataUsagePrefs.getInstance().getWhenAutoplayInlineMedia().ordinal();
    }

    /**
     * Same lookup as higherQualityThumbnailSelection against the preview array; the result is -1
     * when the stored value is not listed.
     */
    private int lowerQualityPreviewSelection() {
        return org.apache.commons.lang3.ArrayUtils.indexOf(DialogUtils2.getIntArray(R.array.lower_quality_prevew_options), DataUsagePrefs.getInstance().getLowerQualityPreview());
    }

    private int preloadLinkedImageOrdinal() {
        return DataUsagePrefs.getInstance().getWhenPreloadLinkedImage().ordinal();
    }

    private int preloadMediaMetadataOrdinal() {
        return DataUsagePrefs.getInstance().getWhenPreloadMediaMetadata().ordinal();
    }

    private int preloadPreviewOrdinal() {
        return DataUsagePrefs.getInstance().getWhenPreloadPreview().ordinal();
    }

    private int videoTimeOrdinal() {
        return DataUsagePrefs.getInstance().getWhenShowVideoTime().ordinal();
    }

    private int autofetchReaderArticleOrdinal() {
        return DataUsagePrefs.getInstance().getWhenAutofetchReaderArticle().ordinal();
    }

    private int autofetchWebArticleOrdinal() {
        return DataUsagePrefs.getInstance().getWhenAutofetchWebArticle().ordinal();
    }

    private int redditVideoOrdinal() {
        return DataUsagePrefs.getInstance().getWhenCustomRedditVideo().ordinal();
    }

    private int higherQualityThumbnailOrdinal() {
        return DataUsagePrefs.getInstance().getWhenHigherQualityThumbnail().ordinal();
    }

    private int commentCountOrdinal() {
        return DataUsagePrefs.getInstance().getWhenLowerCommentCount().ordinal();
    }

    private int lowerQualityPreviewOrdinal() {
        return DataUsagePrefs.getInstance().getWhenLowerQualityPreview().ordinal();
    }

    private int originalVideoOrdinal() {
        return DataUsagePrefs.getInstance().getWhenOriginalVideo().ordinal();
    }

    /**
     * Shared single-choice dialog for every DataUsageOption setting. The title and initial row
     * come from the caller, and the action decides which preference the chosen index is written
     * to.
     */
    private void showSelectionDialog(String title, int selectedIndex, final SelectionAction action) {
        MaterialDialog.ListCallbackSingleChoice onClick = new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // With no action there is nothing to store, so the selection is refused and no
                // reload happens.
                if (action == null) {
                    return false;
                }
                // The index must be set before run, because run reads selectedIndex to pick the
                // enum value.
                action.setSelectedIndex(position);
                action.run();
                // Reloading after the action means the new preference is already stored when the
                // app and this screen refresh.
                reloadSettings();
                return true;
            }
        };

        MaterialDialog.Builder dialogBuilder = DialogUtils2.builder(this);
        dialogBuilder.title(title);
        // Every selection dialog shows the same full list of option labels, whichever setting it
        // is editing.
        dialogBuilder.items(DataUsagePrefs.DataUsageOption.getLabels());
        dialogBuilder.itemsCallbackSingleChoice(selectedIndex, onClick);

        DialogUtils.showDialog(dialogBuilder.build());
    }

    /**
     * Called by the selection dialog, the two size lists and the bitrate input after they store a
     * value.
     */
    private void reloadSettings() {
        // The order is suppressAdRefresh, the app-wide reload, then clearAdSuppressed. setupAllSettings runs
        // last so the subtexts and visibility reflect state after the reload.
        suppressAdRefresh();
        AppReloader.getInstance().reload();
        clearAdSuppressed();
        setupAllSettings();

    }

    /**
     * Holds the seek bar's pending value between the slider listener and the OK callback. It is
     * reset from the stored preference each time the count dialog opens.
     */
    private int commentCount;
}
