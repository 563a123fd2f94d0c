/*
 * Shows and edits media preferences: playback switches, the download folder and the on-disk cache.
 * showCurrentSwitchSpecs reads switch values from MediaPrefs and LinkPrefs, and listeners that
 * bindEvents attaches once in onCreate write them back. setupViews redraws the whole screen, both
 * at start and after refreshAllSettings reloads the app through AppReloader between ad-suppression
 * calls. The cache size text is measured on a background executor and posted to the main thread.
 * Changing the maximum cache size releases the cache objects before that reload.
 */
package o.o.joey.SettingActivities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;

import java.util.ArrayList;
import java.util.List;

import app.actions.MediaCache;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.FileUtils;
import app.util5.ThreadHelper;
import app.media2.CacheDataSourceFactory;

import app.prefs.LinkPrefs;
import app.prefs.MediaPrefs;

import o.o.joey.Activities.SlidingBaseActivity;
import o.o.joey.MyApplication;
import o.o.joey.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui3.ClickListener;

import reload.AppReloader;

import styling.ViewStyler;

import org.apache.commons.lang3.ArrayUtils;

public class MediaSettings extends SlidingBaseActivity {
    /**
     * The view fields start null and are filled by bindViews. Every other method here dereferences
     * them, so bindViews must run first.
     */
    MaterialSwitch syncPlaybackPositionSwitch;
    MaterialSwitch muteStateMediaSwitch;
    View fullScreenVideoContainer;
    MaterialSwitch loopVideoSwitch;
    MaterialSwitch savePlaybackSpeedSwitch;
    MaterialSwitch fullscreenYtSwitch;
    MaterialSwitch autoZoomImagesSwitch;
    View downloadLocationClickable;
    TextView downloadLocationSubtext;
    MaterialSwitch muteMediaSwitch;
    View clearCacheClickable;
    TextView clearCacheSubtext;
    MaterialSwitch clearCacheOnExitSwitch;
    View cacheSizeClickable;
    TextView cacheSizeSubtext;

    /**
     * Builds the label for one cache size in megabytes. Sizes under 256 carry a warning about
     * image preloading, so 128 gives "128 MB (Not recommended ...)" while 256 and 512 give "256
     * MB" and "512 MB". The subtext and every dialog entry use this same method, so they always
     * read alike.
     */
    private String formatCacheSizeLabel(int sizeMb) {
        final String suffix;
        if (sizeMb < 256) {
            suffix = " MB (Not recommended if you have enabled image preloading in Settings -> Data usage)";
        } else {
            suffix = " MB";
        }
        return sizeMb + suffix;
    }

    /**
     * Finds the stored cache size among the option values, narrowing the stored value to int
     * first. ArrayUtils.indexOf returns -1 when the value is not one of the options, and that -1
     * is passed on as the dialog's preselected index.
     */
    private int selectedCacheSizeIndex() {
        final int[] cacheSizeOptions = DialogUtils2.getIntArray(R.array.cache_size_options);
        return ArrayUtils.indexOf(cacheSizeOptions, (int)MediaPrefs.getInstance().getCacheSize());
    }

    /**
     * Passes null to ViewStyler.styleSwitch for each of the eight switches. setupViews calls it
     * right before the switch states are set.
     */
    private void unBindEvents() {
        ViewStyler.styleSwitch(syncPlaybackPositionSwitch, null);
        ViewStyler.styleSwitch(muteStateMediaSwitch, null);
        ViewStyler.styleSwitch(loopVideoSwitch, null);
        ViewStyler.styleSwitch(savePlaybackSpeedSwitch, null);
        ViewStyler.styleSwitch(muteMediaSwitch, null);
        ViewStyler.styleSwitch(clearCacheOnExitSwitch, null);
        ViewStyler.styleSwitch(autoZoomImagesSwitch, null);
        ViewStyler.styleSwitch(fullscreenYtSwitch, null);
    }

    /**
     * Copies the stored values into the switches. The fullscreen YouTube switch reads LinkPrefs,
     * while the rest read MediaPrefs.
     */
    private void showCurrentSwitchSpecs() {
        syncPlaybackPositionSwitch.setChecked(MediaPrefs.getInstance().isSyncPlayProgress());
        muteStateMediaSwitch.setChecked(MediaPrefs.getInstance().isGlobalMuteUnmute());
        loopVideoSwitch.setChecked(MediaPrefs.getInstance().isLoopVideo());
        savePlaybackSpeedSwitch.setChecked(MediaPrefs.getInstance().isSavePlaybackSpeed());
        muteMediaSwitch.setChecked(MediaPrefs.getInstance().isVideoStartMute());
        clearCacheOnExitSwitch.setChecked(MediaPrefs.getInstance().isClearCacheOnExit());
        autoZoomImagesSwitch.setChecked(MediaPrefs.getInstance().isAutoZoomImages());
        fullscreenYtSwitch.setChecked(LinkPrefs.getInstance().isFullscreenYoutube());
    }

    /**
     * Each listener writes its switch straight to the matching preference. Only the loop switch
     * also calls refreshAllSettings, which reloads the app and redraws this screen.
     */
    private void bindEvents() {
        syncPlaybackPositionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MediaPrefs.getInstance().setSyncPlayProgress(isChecked);
            }
        });

        muteStateMediaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MediaPrefs.getInstance().setGlobalMuteUnmute(isChecked);
            }
        });

        loopVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MediaPrefs.getInstance().setLoopVideo(isChecked);
                refreshAllSettings();
            }
        });

        savePlaybackSpeedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MediaPrefs.getInstance().setSavePlaybackSpeed(isChecked);
            }
        });

        muteMediaSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MediaPrefs.getInstance().setVideoStartMute(isChecked);
            }
        });

        autoZoomImagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MediaPrefs.getInstance().setAutoZoomImages(isChecked);
            }
        });

        clearCacheOnExitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MediaPrefs.getInstance().setClearCacheOnExit(isChecked);
            }
        });

        fullscreenYtSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LinkPrefs.getInstance().setFullscreenYoutube(isChecked);
            }
        });
        //hide container on oreo
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // The check matches API 26 exactly, so later versions keep the fullscreen container
            // visible.
            fullScreenVideoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the last path segment of the stored download location, so a path ending in /Pictures
     * shows "Pictures". When nothing is stored it shows a placeholder instead. Clicks open
     * showDirectoryPicker.
     */
    private void setupDownloadlocationClickable() {
        Uri downloadLocation = MediaPrefs.getInstance().getDefaultDownloadLocation();
        if (downloadLocation != null) {
            downloadLocationSubtext.setText(downloadLocation.getLastPathSegment());
        } else {
            downloadLocationSubtext.setText(DialogUtils2.getString(R.string.no_download_location_selected));
        }
        downloadLocationClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                showDirectoryPicker();
            }
        });
    }
    @Override
    protected void refreshDownloadFolder() {
        super.refreshDownloadFolder();
        setupDownloadlocationClickable();
    }

    /**
     * The size text is measured once at setup and again after each clear. On a click the size is
     * measured only after clearCaches returns.
     */
    private void setupClearCacheClickable() {
        clearCacheClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                DialogUtils.showToast(R.string.clearing_cache, 5);
                MyApplication.clearCaches(MyApplication.getInstance());
                updateCacheSizeText();
            }
        });
        updateCacheSizeText();
    }

    /**
     * Adds the external cache directory's size to the internal one only when storage is mounted
     * and getExternalCacheDir is not null. Any exception during measurement shows the unknown-size
     * text instead. The measuring runs off the main thread, and the text view is touched only
     * inside runOnMain.
     */
    private void updateCacheSizeText() {
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result;
                try {
                    long internalCache = FileUtils.getSize(MyApplication.getInstance().getCacheDir());
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && getExternalCacheDir() != null) {
                        long externalCache = FileUtils.getSize(getExternalCacheDir());
                        result = DialogUtils2.formatString(R.string.current_cache_size, FileUtils.formatFileSize(internalCache + externalCache));
                    } else {
                        result = DialogUtils2.formatString(R.string.current_cache_size, FileUtils.formatFileSize(internalCache));
                    }
                } catch (Exception e) {
                    result = DialogUtils2.getString(R.string.unknown_cache_size);
                }
                // result is assigned in several branches, so a final copy is needed for the inner
                // Runnable to capture it.
                final String resultF = result;
                DialogUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        clearCacheSubtext.setText(resultF);
                    }
                });
            }
        });
    }

    /**
     * The options array is read once per setup and shared by the label list and the selection
     * callback. Position i in the dialog is therefore always cacheSizeOptions[i].
     */
    private void setupCacheSizeClickable() {
        final int[] cacheSizeOptions = DialogUtils2.getIntArray(R.array.cache_size_options);

        cacheSizeSubtext.setText(formatCacheSizeLabel((int)MediaPrefs.getInstance().getCacheSize()));

        cacheSizeClickable.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MaterialDialog.ListCallbackSingleChoice casc = new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // For example, picking the third entry stores cacheSizeOptions[2].
                        // refreshCacheState then drops the cache objects and redraws the screen,
                        // which updates the subtext.
                        MediaPrefs.getInstance().setCacheSize(cacheSizeOptions[i]);
                        refreshCacheState();
                        return true;
                    }
                };
                MaterialDialog.Builder builder = DialogUtils2.builder(MediaSettings.this);
                builder.title(R.string.max_cache_size);

                List<String> cacheSizeLabels = new ArrayList<>();
                for (int i = 0; i < cacheSizeOptions.length; i++) {
                    cacheSizeLabels.add(formatCacheSizeLabel(cacheSizeOptions[i]));
                }
                builder.items(cacheSizeLabels);
                builder.itemsCallbackSingleChoice(selectedCacheSizeIndex(), casc);


                DialogUtils.showDialog(builder.build());
            }
        });
    }

    /**
     * Releases the cache data source factory and clears MediaCache before refreshAllSettings
     * reloads the app and redraws the views.
     */
    private void refreshCacheState() {
        CacheDataSourceFactory.release();
        MediaCache.clear();
        CacheDataSourceFactory.release();
        MediaCache.clear();
        refreshAllSettings();
    }

    /**
     * Order matters here: the views are set up again only after suppressAdRefresh, the reload and
     * clearAdSuppressed, so they show values read after the reload.
     */
    private void refreshAllSettings() {
        suppressAdRefresh();

        AppReloader.getInstance().reload();
        clearAdSuppressed();

        setupViews();
    }

    /**
     * Redraws every section from stored values. setOnClickListener replaces any earlier listener,
     * so repeated calls after reloads do not stack click handlers.
     */
    private void setupViews() {
        unBindEvents();
        showCurrentSwitchSpecs();
        setupDownloadlocationClickable();
        setupClearCacheClickable();
        setupCacheSizeClickable();
    }

    /**
     * Looks up each view in media_settings_activity. An id missing from the layout leaves its
     * field null.
     */
    private void bindViews() {
        syncPlaybackPositionSwitch = (MaterialSwitch) findViewById(R.id.sync_playback_position_switch);
        muteStateMediaSwitch = (MaterialSwitch) findViewById(R.id.setting_mute_state_media_switch);
        fullScreenVideoContainer = findViewById(R.id.fullScreenVideoSettingsContainer);
        loopVideoSwitch = (MaterialSwitch) findViewById(R.id.loop_video_switch);
        savePlaybackSpeedSwitch = (MaterialSwitch) findViewById(R.id.save_playback_speed_switch);
        fullscreenYtSwitch = (MaterialSwitch) findViewById(R.id.fullscreen_yt_switch);
        autoZoomImagesSwitch = (MaterialSwitch) findViewById(R.id.setting_auto_zoom_images_switch);
        downloadLocationClickable = findViewById(R.id.download_location_clickable);
        downloadLocationSubtext = (TextView) findViewById(R.id.download_location_subtextview);
        muteMediaSwitch = (MaterialSwitch) findViewById(R.id.setting_mute_media_switch);
        clearCacheClickable = findViewById(R.id.clear_cache_clickable);
        clearCacheSubtext = (TextView) findViewById(R.id.clear_cache_subtextview);
        clearCacheOnExitSwitch = (MaterialSwitch) findViewById(R.id.clear_cache_on_exit_switch);
        cacheSizeClickable = findViewById(R.id.cache_size_clickable);
        cacheSizeSubtext = (TextView) findViewById(R.id.cache_size_subtextview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.media_settings_activity);
        setupToolbar(R.string.setting_item_media, R.id.toolbar, true, true);
        bindViews();

        // setupViews runs before bindEvents. The first setChecked calls therefore happen before
        // the preference-writing listeners are attached, and nothing is written back.
        setupViews();
        bindEvents();
    }


}
