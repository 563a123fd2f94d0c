/*
 * Drives an ExoPlayer instance bound to a set of inline or full-screen video views. Callers chain
 * the id setters, attach a root view, then call loadMedia, which builds a media source and either
 * creates the player at once or leaves it to be built on resume. Every live instance sits in a
 * static registry, so resuming one releases the players of all the others and posts a
 * CommentHolder event that pauses any still playing. Player callbacks drive the screen-on keeper,
 * a 50 ms polling loop for the time display, and error recovery, which records the resume
 * position, re-prepares the source or reloads a fallback URI for v.redd.it DASH streams. Volume is
 * one static value shared by all instances.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTrackNameProvider;
import com.google.android.exoplayer2.ui.TrackNameProvider;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.common.collect.MapMaker;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;

import app.holders.CommentHolder;
import app.holder.ImageStateHolder;

import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.util5.EventBusHelper;
import app.util5.ErrorClassifier;
import app.util5.ViewUtils;
import app.util5.ResourceUtils;

import app.actions.SeekBarDialog;

import theme.ResolvedTheme;
import theme.ThemeCache;

import app.prefs.DataUsagePrefs;
import app.prefs.MediaPrefs;

import app.actions.MediaCache;

import app.gifs.UrlUtils;
import app.media2.MediaTrackSelector;
import app.media2.PositionCache;
import app.media2.ScreenOnKeeper;
import app.gifs.RedGifsClient;

import app.filter4.LinkClassifier;

import app.ui3.ClickListener;

import styling.ViewStyler;

import videolength.VideoLengthFetcher;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.codec.ApiKeyDecryptor;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.GallaryActivity;
import o.o.joey.Activities.PhotoViewer;
import o.o.joey.CustomViews.CustomForeGroundColorSpan;
import o.o.joey.CustomViews.VideoTimeBar;
import o.o.joey.CustomViews.ZSimpleExoplayerView;
import o.o.joey.Download.DownloadService;
import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import app.media2.TrackSelectionPopup;

public class InlinePlayer implements Player.Listener {

    /**
     * Registry of every constructed instance that has not been released. The constructor adds to
     * it, release removes from it, and pauseOthers walks it to release the other players.
     */
    private static List<InlinePlayer> allInstances = new ArrayList<>();
    /**
     * Built once from the application resources when the class loads. It labels currentFormat in
     * the quality entry of the speed menu.
     */
    private static TrackNameProvider trackNameProvider = new DefaultTrackNameProvider(MyApplication.getInstance().getResources());
    private static Method reflectedMethod = null;
    private Uri mediaUri;
    private View rootView;
    private TextView errorText;
    private Button playButton;
    private ZSimpleExoplayerView playerView;
    private SimpleExoPlayer player;
    /**
     * Set by loadMedia from MediaCache.isCached for the URI. It decides which factory
     * createDataSourceFactory returns.
     */
    private boolean cachedSource = false;

    /**
     * Built by loadMedia and kept after releasePlayer, so createPlayer can prepare the same source
     * again when needsSourceReload leads to a rebuild.
     */
    MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    private boolean inline;
    private Handler handler;
    /**
     * When true, loadMedia leaves mediaUri at its earlier value. onPlayerError then reloads that
     * URI with auto-start off, and the analytics listener skips the Dolby Vision fallback.
     */
    private boolean fromDownload;
    /**
     * Shared by all instances. It starts at 0 when videos should start muted and at 1 otherwise.
     * applyVolume overwrites it, and createPlayer applies it to each new player when the global
     * mute/unmute preference is on.
     */
    private static float volume = initialVolume();


    // views
    private int playerViewId;
    private int errorTextId;
    private int playButtonId;
    private int controlsId;
    private int volumeIconId;
    ImageView volumeButton;
    private int seekBarId;
    VerticalSeekBar volumeSlider;
    private int seekBarWrapperId;
    VerticalSeekBarWrapper volumeSliderWrapper;
    private int speedButtonId;
    ImageView speedButton;
    private int timeBarId;
    VideoTimeBar timeBar;
    /**
     * Null leaves the time bar's own scrubber padding unchanged in updateTimeBarColors.
     */
    private Integer scrubberPadding;
    private int positionTextId;
    TextView positionText;
    private int durationTextId;
    TextView durationText;
    private int expandButtonId;
    ImageView expandButton;


    private View controlsContainer;


    /**
     * Reason passed to the last recordPlaybackState call. onPlayerError compares it, together with
     * resumeIndex and resumePosition, to decide whether a repeated retryable error may overwrite
     * the saved position.
     */
    PlaybackAction lastAction;
    /**
     * Marks the source as needing a fresh prepare. loadMedia sets it when earlyInit is true,
     * resume sets it when rebuilding and onPlayerError sets it after any failure. createPlayer
     * clears it after preparing, and updateVolumeButton shows the controls container while it is
     * true.
     */
    private boolean needsReload;
    /**
     * Window index to seek to before the next prepare. C.INDEX_UNSET, set by resetState, means
     * createPlayer prepares from the default position.
     */
    private int resumeIndex;
    private long resumePosition;
    private boolean autoStart = true;
    /**
     * Set just before createPlayer seeks to the resume point, so onPositionDiscontinuity swallows
     * the discontinuity that seek reports instead of counting it or recording state.
     */
    boolean ignoreNextSeek = false;
    private boolean pausedByUser;
    /**
     * Listeners are held as weak keys, so a listener dropped by its owner leaves the set once it
     * is garbage collected.
     */
    Set<ErrorListener> errorListeners = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());
    private boolean compact;

    /**
     * Set when a player is released while a source exists, or when loadMedia defers creation.
     * resume then rebuilds the player and clears it.
     */
    boolean needsSourceReload = false;
    TimeDisplayMode timeDisplayMode = TimeDisplayMode.progress_and_total;
    /**
     * Last playWhenReady seen in onPlayerStateChanged. It is null before the first callback, and
     * restorePlayWhenReady treats null like true.
     */
    private Boolean playWhenReady = null;
    /**
     * Counts automatic transitions, which happen on each loop when repeat mode is on.
     * onPositionDiscontinuity compares it with getLengthTier to let the screen turn off.
     */
    private int discontinuityCount = 0;
    /**
     * Last downstream format with a positive width, so audio-only formats never replace it. While
     * it is null the speed menu leaves out the quality entry.
     */
    Format currentFormat = null;

    /**
     * Poll counter for updateTimeDisplay. Only tick 0 rewrites the text and the counter wraps
     * after 18, so at the 50 ms poll the text changes about every 950 ms.
     */
    int updateTick = 0;
    /**
     * Computed on the first poll that has a media URI, then reused for the life of the instance.
     */
    Boolean isCached = null;


    private enum PlaybackAction {
        InternetError,
        ReleasePlayer,
        PositionDiscontinuity,
        None,
        Unknown
    }


    /**
     * Registers with EventBus for CommentHolder events and joins the static registry. Only release
     * undoes both, so an instance that is never released stays reachable from the registry.
     */
    public InlinePlayer(boolean inline) {

        this.inline = inline;
        handler = new Handler(Looper.getMainLooper());

        EventBusHelper.registerSafely(this);
        allInstances.add(this);
    }

    /**
     * Picks the source factory from the content type inferred from the URI, or from "." plus the
     * override extension, for example "m3u8" gives ".m3u8" and an HLS source. Every branch uses
     * the current dataSourceFactory, so loadMedia must set it first. loadMedia passes an empty
     * override, so the URI always decides. Any type other than the four handled throws
     * IllegalStateException.
     */
    private MediaSource createMediaSource(Uri uri, String overrideExtension) {
        int type = TextUtils.isEmpty(overrideExtension)
                ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    private boolean isAutoStart() {
        return this.autoStart;
    }

    private boolean isPausedByUser() {
        return this.pausedByUser;
    }

    private void setPausedByUser(boolean pausedByUser) {
        this.pausedByUser = pausedByUser;
    }

    /**
     * With no expand button bound this is always false, so such an instance counts as collapsed.
     */
    private boolean isExpanded() {
        return !MediaPrefs.getInstance().isExoControlsCollapsed() && this.expandButton != null;
    }

    public InlinePlayer setExpandButtonId(int expandButtonId) {
        this.expandButtonId = expandButtonId;
        return this;
    }

    /**
     * The click flips the app-wide collapsed preference and posts an ImageStateHolder for this
     * player so subscribers can react, then refreshes this instance's own button.
     */
    private void setupExpandButton() {
        if(this.expandButton == null) return;
        expandButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MediaPrefs.getInstance().setExoControlsCollapsed(!MediaPrefs.getInstance().isExoControlsCollapsed());
                EventBus.getDefault().post(new ImageStateHolder(InlinePlayer.this));
                updateExpandButton();
            }
        });
        updateExpandButton();
    }

    /**
     * In the expanded state the speed button and time bar are hidden. In the collapsed state both
     * are shown again, each with its own icon.
     */
    public void updateExpandButton() {
        if(expandButton == null) return;
        if(isExpanded()) {
            if(expandButton != null) {
                expandButton.setImageResource(R.drawable.arrow_expand_horizontal);
            }
            if(speedButton != null) {
                speedButton.setVisibility(View.GONE);
            }
            if(timeBar != null) {
                timeBar.setVisibility(View.GONE);
            }
        } else {
            if(expandButton != null) {
                expandButton.setImageResource(R.drawable.arrow_collapse_horizontal);
            }
            if(speedButton != null) {
                speedButton.setVisibility(View.VISIBLE);
            }
            if(timeBar != null) {
                timeBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public InlinePlayer setSpeedButtonId(int speedButtonId) {
        this.speedButtonId = speedButtonId;
        return this;
    }

    /**
     * The popup needs the current activity to be a BaseActivity; otherwise the click does nothing.
     * The speed entry is always added; the quality entry appears only once a video format has been
     * seen.
     */
    private void setupSpeedButton() {
        if (speedButton == null) {
            return;
        }
        speedButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                final Activity activity = MyApplication.getCurrentActivity();

                if (!(activity instanceof BaseActivity)) {
                    return;
                }

                final BaseActivity baseActivity = (BaseActivity) activity;
                PopupMenu popupMenu = new PopupMenu(baseActivity, speedButton, Gravity.TOP);
                Menu menu = popupMenu.getMenu();


                // The menu titles pair a label with the current value, such as the speed label
                // from formatSpeedLabel, through buildSpannedTitle.
                menu.addSubMenu(0, R.id.playback_speed, 0,
                        buildSpanTitleFor(InlinePlayer.this, DialogUtils2.getString(R.string.exoplayer_speed_string), getSpeedLabelOf(InlinePlayer.this)));
                if (currentFormat != null) {
                    menu.addSubMenu(0, R.id.video_quality, 0,
                            buildSpanTitleFor(InlinePlayer.this, DialogUtils2.getString(R.string.track_selection_title),
                                    currentFormat == null ? "" : getTrackNameProvider().getTrackName(currentFormat)));

                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        int itemId = menuItem.getItemId();
                        if (itemId == R.id.playback_speed) {
                            new SeekBarDialog().show(new SpeedMenuItem());
                        } else if (itemId == R.id.video_quality) {
                            new TrackSelectionPopup(getTrackSelector(InlinePlayer.this)).showTrackSelectionDialog(speedButton);
                        }
                        return true;
                    }

                });
                popupMenu.show();
                // The popup-fix scheduling and item coloring run after show. Any exception is
                // swallowed, so the menu stays usable even if it stays uncolored.
                try {
                    baseActivity.schedulePopupFix();
                    baseActivity.colorMenuItems(popupMenu.getMenu());
                } catch (Exception exception) {

                }
            }
        });
    }

    /**
     * Callbacks for the speed SeekBarDialog. The slider runs from 1 to 44 in tenths, and
     * formatValue applies the speed each time the slider moves, which is why onPositive does
     * nothing.
     */
    private class SpeedMenuItem implements SeekBarDialog.SeekBarDialogCallbacks {

        @Override
        public int getMax() {
            return 44;
        }

        @Override
        public int getMin() {
            return 1;
        }

        @Override
        public int getSelected() {
            // Converts the current speed to slider units by truncation, for example 1.5x gives 15
            // and 0.25x gives 2.
            return (int) (getCurrentSpeedOf(InlinePlayer.this) * 10.0f);
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public boolean hasNegative() {
            return true;
        }

        @Override
        public String getNegativeText() {
            return DialogUtils2.getString(R.string.exo_normal_speed);
        }

        @Override
        public void onNegative() {
            setSpeedOf(InlinePlayer.this, 1f);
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
        public void onPositive(int value) {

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
        public boolean hasSelection() {
            return true;
        }

        @Override
        public String formatValue(int value) {
            // Up to 40 the value is plain tenths, so 25 gives 2.5x. Above 4.0 the tenths digit
            // becomes whole steps added to 4, so 41 gives about 5x and 44 gives about 8x. The
            // speed is applied here as a side effect before the label is built.
            float val = value / 10.0f;
            if (val > 4.0f) {
                float floor = (float) Math.floor(val);
                val = floor + ((val - floor) * 10.0f);
            }
            setSpeedOf(InlinePlayer.this, val);
            return DialogUtils2.formatString(R.string.exoplayer_speed_string_with_value, val);
        }

        @Override
        public boolean handleShow(PopupWindow popupWindow) {
            if (popupWindow == null) {
                return false;
            }
            View anchor = speedButton;
            View view = popupWindow.getContentView();
            final int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, (DisplayUtils.getScreenWidth() - view.getMeasuredWidth()), location[1] - view.getMeasuredHeight());
            return true;
        }

        @Override
        public Context getContext() {
            // Without a player view, for example after release, the dialog gets a null context.
            return getPlayerView(InlinePlayer.this) != null ? getPlayerView(InlinePlayer.this).getContext() : null;
        }
    }


    /**
     * The main text is drawn in the theme's primary color. After four spaces comes the suffix in
     * the accent color at 75% size.
     */
    private CharSequence buildSpannedTitle(String text, String suffix) {
        ResolvedTheme theme = ThemeCache.getThemeForContext(getContext2());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        spannableStringBuilder.setSpan(new CustomForeGroundColorSpan(theme.getPrimaryColor()), 0, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder lastText = new SpannableStringBuilder(suffix);
        lastText.setSpan(new CustomForeGroundColorSpan(theme.getAccentColor()), 0, lastText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        lastText.setSpan(new RelativeSizeSpan(0.75f), 0, lastText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append("    ");
        spannableStringBuilder.append(lastText);

        return spannableStringBuilder;

    }

    private float getCurrentSpeed() {
        if (player != null) {
            return player.getPlaybackParameters().speed;
        }
        return 1f;
    }

    /**
     * Exactly 1.0 shows the localized "normal" string. Any other speed is formatted with one
     * decimal, a leading space and an "x", for example 1.5 gives " 1.5x".
     */
    private String formatSpeedLabel() {
        float currentSpeed = getCurrentSpeed();
        if (currentSpeed == 1f) {
            return DialogUtils2.getString(R.string.normal_literal);
        } else {
            return String.format(" %.1fx", currentSpeed);
        }
    }

    /**
     * Pitch stays at 1. The speed is saved to preferences only when saving is enabled, and it is
     * saved even when no player exists.
     */
    private void setPlaybackSpeed(float speed) {
        if (player != null) {
            PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1f);
            player.setPlaybackParameters(playbackParameters);
        }
        if(MediaPrefs.getInstance().isSavePlaybackSpeed()) {
            MediaPrefs.getInstance().setPlaybackSpeed(speed);
        }
    }

    /**
     * Returns 0 or 1 as an int, which becomes 0.0f or 1.0f in the static volume field.
     */
    private static int initialVolume() {
        if (MediaPrefs.getInstance().isVideoStartMute()) {
            return 0;
        } else {
            return 1;
        }
    }

    public InlinePlayer setVolumeIconId(int volumeIcon) {
        this.volumeIconId = volumeIcon;
        return this;
    }

    /**
     * rootView is stored even when null. The controls container, error text, player view and play
     * button are looked up under the root; every other view is looked up inside playerView, so
     * playerViewId must match a view under the root. Ids that match nothing leave those fields
     * null.
     */
    private void bindViews(View rootView2) {
        rootView = rootView2;
        if (rootView2 == null) {
            return;
        }
        controlsContainer = rootView2.findViewById(controlsId);
        errorText = (TextView) rootView2.findViewById(errorTextId);

        playerView = (ZSimpleExoplayerView) rootView2.findViewById(playerViewId);

        playButton = (Button) rootView2.findViewById(playButtonId);
        volumeButton = (ImageView) playerView.findViewById(volumeIconId);
        volumeSlider = (VerticalSeekBar) playerView.findViewById(seekBarId);
        volumeSliderWrapper = (VerticalSeekBarWrapper) playerView.findViewById(seekBarWrapperId);
        speedButton = (ImageView) playerView.findViewById(speedButtonId);

        timeBar = playerView.findViewById(timeBarId);
        positionText = (TextView) playerView.findViewById(positionTextId);
        durationText = (TextView) playerView.findViewById(durationTextId);
        expandButton = playerView.findViewById(expandButtonId);
    }

    /**
     * Compact mode draws played and scrubber in white and makes buffered and unplayed parts
     * transparent.
     */
    private void updateTimeBarColors() {
        if (timeBar == null) return;
        if (compact) {
            timeBar.setPlayedColor(Color.WHITE);
            timeBar.setScrubberColor(Color.WHITE);
            timeBar.setBufferedColor(Color.TRANSPARENT);
            timeBar.setUnplayedColor(Color.TRANSPARENT);
        }
        if (scrubberPadding != null) {
            timeBar.setScrubberPadding(scrubberPadding);
        }
    }

    private void hideDurationText() {
        if (durationText != null) {
            durationText.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up a window and position saved for the same URI string by recordPlaybackState and
     * seeks there. The one-time tutorial snackbar shows only while a PhotoViewer or
     * GallaryActivity is current.
     */
    private void syncPlaybackPosition() {
        if (player != null && mediaUri != null) {
            Pair<Integer, Long> window = PositionCache.getCached(mediaUri.toString());
            if (window != null && window.first != null && window.second != null) {

                if (!TutorialMaster.getPrefs().allShown("SYNC_PLAYBACK_POSITION")) {

                    Activity activity = MyApplication.getCurrentActivity();
                    if (activity instanceof PhotoViewer
                            || activity instanceof GallaryActivity
                            ) {
                        TutorialMaster.showTextSnackbarRes(TutorialMaster.oneDayMillis, "SYNC_PLAYBACK_POSITION", R.string.tutorial_sync_playback_position, false);
                    }
                }
                player.seekTo(window.first, window.second);
            }
        }
    }

    /**
     * Opening the slider first syncs it to the player volume, so a volume of 0.4 shows a progress
     * of 40.
     */
    private void toggleVolumeSlider() {
        if (volumeSliderWrapper.getVisibility() == View.VISIBLE) {
            volumeSliderWrapper.setVisibility(View.GONE);
        } else {
            volumeSliderWrapper.setVisibility(View.VISIBLE);
            if (player != null) {
                volumeSlider.setProgress((int) (player.getVolume() * 100));

            }
        }
    }

    /**
     * The controls container stays visible while a reload is pending. The volume icon is hidden
     * while the player has no audio format, for example a silent clip.
     */
    private void updateVolumeButton() {
        controlsContainer.setVisibility(needsReload ? View.VISIBLE : View.GONE);
        if (volumeButton != null && player != null) {
            if (player.getAudioFormat() == null) {
                setVolumeIcon(View.GONE);
            } else {
                setVolumeIcon(View.VISIBLE);
            }
        }
    }

    /**
     * Hiding the icon hides the slider too. When shown, the mute/unmute tutorial appears only once
     * the player is ready and the shared volume differs from the start value; the icon shows mute
     * for a volume of 0.
     */
    private void setVolumeIcon(int visibility) {
        volumeButton.setVisibility(visibility);
        if (visibility == View.GONE) {
            volumeSliderWrapper.setVisibility(View.GONE);
        } else {
            if (player != null) {
                if (!TutorialMaster.getPrefs().allShown("GLOBAL_MUTE_UNMUTE")) {
                    if (player != null && player.getPlaybackState() == Player.STATE_READY && volume != initialVolume()) {
                        TutorialMaster.showTextSnackbarRes(0L, "GLOBAL_MUTE_UNMUTE", R.string.tutorial_global_mute_unmute, false);
                    }
                }
                if (player.getVolume() == 0) {
                    volumeButton.setImageResource(R.drawable.volume_mute);
                } else {
                    volumeButton.setImageResource(R.drawable.volume);
                }
            }
        }
    }

    /**
     * Walks the whole cause chain of a source error, since the BehindLiveWindowException may be
     * wrapped several levels deep.
     */
    private static boolean isBehindLiveWindow(PlaybackException e) {
        if (!(e instanceof ExoPlaybackException)) {
            return false;
        }
        ExoPlaybackException exopPlaybackException = (ExoPlaybackException) e;
        if (exopPlaybackException.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = exopPlaybackException.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private boolean canAutoPlay() {
        return !isPausedByUser();
    }

    /**
     * True exactly for the renderer errors that onPlayerError reports as "no decoder" or "no secure decoder";
     * decoder query failures and instantiation failures return false.
     */
    private boolean isDecoderInitError(ExoPlaybackException e) {
        if (e == null) return false;
        if (e.type != ExoPlaybackException.TYPE_RENDERER) {
            return false;
        }
        Exception cause = e.getRendererException();
        if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
            // Special case for decoder initialization failures.
            MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                    (MediaCodecRenderer.DecoderInitializationException) cause;
            if (decoderInitializationException.codecInfo == null
                    && !(decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for links classified as MPD whose string contains the v.redd.it host.
     */
    private boolean isRedditDash() {
        if (mediaUri == null) {
            return false;
        }
        if (LinkClassifier.classify(mediaUri.toString()) == LinkClassifier.LinkType.MPD) {
            return StringUtils.contains(mediaUri.toString(), "v.redd.it");
        }
        return false;
    }

    /**
     * These static accessors let the anonymous listeners and inner classes reach private state
     * through a plain call.
     */
    static Uri getFallbackUri(InlinePlayer inlinePlayer) {
        return inlinePlayer.buildFallbackUri();
    }

    static boolean isRedditDashOf(InlinePlayer e) {
        return e.isRedditDash();
    }

    static boolean isDownloadOf(InlinePlayer e) {
        return e.fromDownload;
    }

    static boolean isInlineOf(InlinePlayer e) {
        return e.inline;
    }

    /**
     * The bitrate cap is the custom value multiplied by ONE_MEGABYTE, so a setting of 2 gives
     * twice that constant. When the option is off, or the product is 0 or less, the cap is
     * Integer.MAX_VALUE. Exceeding constraints when necessary still selects a track when none fits
     * under the cap.
     */
    private void applyTrackLimits(DefaultTrackSelector trackSelector) {
        if(trackSelector == null) {
            return;
        }
        int resolutionLimit = Integer.MAX_VALUE;
        if(DataUsagePrefs.getInstance().isCustomRedditVideoAllowed()) {
            resolutionLimit =  (int) (DataUsagePrefs.getInstance().getCustomRedditVideoBitrate() * DataUsagePrefs.ONE_MEGABYTE.intValue());
            if(resolutionLimit <= 0) {
                resolutionLimit = Integer.MAX_VALUE;
            }
        }

        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setExceedVideoConstraintsIfNecessary(true)
                .setMaxVideoBitrate(resolutionLimit));
    }

    /**
     * Runs in two stages. The player is built only when none exists, and the source is prepared
     * when the player is new or needsReload is set. A bound rootView or playerView is needed,
     * because the player takes its context from playerView.
     */
    private void createPlayer() {

        boolean isExpectedNewSource = player == null;
        if (isExpectedNewSource) {
            if (this.playerView == null) {
                bindViews(this.rootView);
            }
            Context ctx = this.playerView.getContext();
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            this.trackSelector = new MediaTrackSelector(ctx, trackSelectionFactory);

            applyTrackLimits(this.trackSelector);
            player = new SimpleExoPlayer.Builder(ctx)
                    .setTrackSelector(trackSelector)
                    .build();


            RedGifsClient.logSignatureEvent(this.mediaUri);
            // A Dolby Vision video format on a v.redd.it DASH stream that is not a download stops
            // the player and reloads the fallback URI. Failures during that switch are ignored.
            player.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
                    if (format != null
                            && StringUtils.equals(format.sampleMimeType, "video/dolby-vision")
                            && isRedditDashOf(InlinePlayer.this)
                            && !isDownloadOf(InlinePlayer.this)
                    ) {
                        try {
                            getPlayer(InlinePlayer.this).stop();
                            loadMedia(true, getFallbackUri(InlinePlayer.this), ViewUtils.isViewOnScreen(getPlayerView(InlinePlayer.this)));
                        } catch (Throwable ignore) {

                        }
                    }
                }

                @Override
                public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {
                    if (mediaLoadData != null && mediaLoadData.trackFormat != null) {
                        if (mediaLoadData.trackFormat.width > 0) {
                            currentFormat = mediaLoadData.trackFormat;
                        }
                    }
                }

            });
            // Looping makes each repeat an automatic transition, which feeds discontinuityCount.
            if (MediaPrefs.getInstance().isLoopVideo()) {
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
            }
            // With global mute/unmute on, every new player takes the shared volume. Otherwise only
            // the start-muted preference forces 0, and the player keeps its default volume.
            if(MediaPrefs.getInstance().isGlobalMuteUnmute()) {
                applyVolume(volume);
            } else {
                if(MediaPrefs.getInstance().isVideoStartMute()) {
                    applyVolume(0.0f);
                }
            }

            if(MediaPrefs.getInstance().isSavePlaybackSpeed()) {
                float speed = MediaPrefs.getInstance().getPlaybackSpeed();
                PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1f);
                player.setPlaybackParameters(playbackParameters);
            }
            this.playerView.setPlayer(player);


            // playWhenReady stays null until the first onPlayerStateChanged callback, and restorePlayWhenReady()
            // starts playback while it is still null.
            restorePlayWhenReady();

            player.addListener(this);
            // The container is hidden for a fresh player. updateVolumeButton below shows it again
            // while needsReload is still set.
            controlsContainer.setVisibility(View.GONE);
        }
        if (isExpectedNewSource || this.needsReload) {
            // A resume index recorded by recordPlaybackState is sought before prepare, and prepare
            // is told not to reset the position so the seek survives. Without one, prepare resets
            // to the default position.
            boolean hasMediaToResumeAndNotEnded = this.resumeIndex != C.INDEX_UNSET;
            if (hasMediaToResumeAndNotEnded) {
                ignoreNextSeek = true;
                player.seekTo(this.resumeIndex, this.resumePosition);
            }
            if (mediaSource != null) {
                player.prepare(mediaSource, !hasMediaToResumeAndNotEnded, false);
                // Runs after prepare, so a position cached for the same URI replaces the resume
                // seek.
                if(MediaPrefs.getInstance().isSyncPlayProgress()) {
                    syncPlaybackPosition();
                }
            }
            needsReload = false;
            updateVolumeButton();
        }
    }

    static DefaultTrackSelector getTrackSelector(InlinePlayer e) {
        return e.trackSelector;
    }

    /**
     * The state is recorded first because recordPlaybackState reads the live player. The source
     * stays, and needsSourceReload lets resume rebuild a player for it. The track selector is
     * cleared even when no player existed.
     */
    private void releasePlayer() {

        if (player != null) {
            recordPlaybackState(PlaybackAction.ReleasePlayer);
            player.stop();
            player.clearMediaItems();
            player.release();
            player = null;
            if (mediaSource != null) {
                needsSourceReload = true;
            }
        }
        trackSelector = null;
    }

    /**
     * Called by loadMedia and on behind-live-window errors, so the next createPlayer prepares from
     * the default position.
     */
    private void resetState() {
        lastAction = PlaybackAction.None;
        resumeIndex = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private void setResumeIndex(int index) {
        this.resumeIndex = index;
    }

    private void setResumePosition(long position) {
        this.resumePosition = position;
    }

    private boolean isSslError(PlaybackException ex) {
        return ErrorClassifier.stackTraceContainsIgnoreCase(ex, "SSLHandshakeException");
    }

    public interface ErrorListener {
        void onError(ErrorClassifier.ErrorType errorType, String url);
    }

    /**
     * The position is kept only for seekable windows and clamped at 0; otherwise it becomes
     * C.TIME_UNSET. It is also written to PositionCache under the URI string, where
     * syncPlaybackPosition can read it back. A non-null player is required.
     */
    private void recordPlaybackState(PlaybackAction action) {
        lastAction = action;
        setResumeIndex(player.getCurrentWindowIndex());
        setResumePosition(player.isCurrentWindowSeekable() ? Math.max(0L, player.getContentPosition()) : C.TIME_UNSET);
        if(mediaUri != null) {
            PositionCache.putCached(mediaUri.toString(), resumeIndex, resumePosition);
        }
    }

    /**
     * A URI found in MediaCache gets the cache-backed factory; every other URI gets the default
     * one.
     */
    private DataSource.Factory createDataSourceFactory(boolean allowCross, String userAgent) {
        if (cachedSource) {
            return MyApplication.getInstance().createDataSourceFactory(null, userAgent);
        } else {
            return MyApplication.getInstance().createDefaultDataSourceFactory(null, userAgent);
        }
    }

    static void setVolumeOf(InlinePlayer inlinePlayer, float vol) {
        inlinePlayer.applyVolume(vol);
    }

    /**
     * Writes the shared static before the player, so later players pick up the change. A non-null
     * player is required.
     */
    private void applyVolume(float vol) {
        volume = vol;
        this.player.setVolume(vol);
    }

    /**
     * Falls back to the current activity once the player view is gone, for theming the menu
     * titles.
     */
    private Context getContext2() {
        return this.playerView != null ? this.playerView.getContext() : MyApplication.getCurrentActivity();
    }

    /**
     * Releases, rather than pauses, the player of every other registered instance. Each released
     * player records its position and sets needsSourceReload, so its own resume can rebuild it.
     */
    private static void pauseOthers(InlinePlayer currentInstance) {
        Iterator<InlinePlayer> iter = allInstances.iterator();
        while (iter.hasNext()) {
            InlinePlayer element = iter.next();
            if (element == currentInstance) {
                continue;
            }
            element.releasePlayer();
        }
    }

    static ZSimpleExoplayerView getPlayerView(InlinePlayer exoPlayerHolder) {
        return exoPlayerHolder.playerView;
    }

    static SimpleExoPlayer getPlayer(InlinePlayer exoPlayerHolder) {
        return exoPlayerHolder.player;
    }

    private void setDiscontinuityCount(int i) {
        this.discontinuityCount = i;
    }

    private int getDiscontinuityCount() {
        return discontinuityCount;
    }


    static String getSpeedLabelOf(InlinePlayer e) {
        return e.formatSpeedLabel();
    }

    static void setSpeedOf(InlinePlayer e, float speed) {
        e.setPlaybackSpeed(speed);
    }

    static CharSequence buildSpanTitleFor(InlinePlayer e, String a, String b) {
        return e.buildSpannedTitle(a, b);
    }


    static void toggleMute(InlinePlayer e) {
        e.toggleVolumeSlider();
    }


    /**
     * The discontinuity caused by the resume seek is skipped once. While a reload is pending the
     * position is recorded. Loops count up, and a user seek resets the count for videos under 15
     * minutes. For example, a 10-minute looping clip has tier 2, so the third loop makes the count
     * 3 and lets the screen turn off.
     */
    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (ignoreNextSeek) {
            ignoreNextSeek = false;
            return;
        }
        if (needsReload) {
            recordPlaybackState(PlaybackAction.PositionDiscontinuity);
        }
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            setDiscontinuityCount(getDiscontinuityCount() + 1);
        } else if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            resetDiscontinuityIfShort();
        }
        if (getDiscontinuityCount() > getLengthTier()) {
            ScreenOnKeeper.getInstance().release(playerView, 2.0f, false);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean b) {

    }

    /**
     * Releases the other players, rebuilds this one if its creation was deferred or it was
     * released, then posts CommentHolder so other instances stop playback. Finally it restarts
     * playback unless the last known playWhenReady was false.
     */
    public void resume() {
        pauseOthers(this);
        if (needsSourceReload) {
            needsReload = true;
            createPlayer();
            needsSourceReload = false;
            playerView.setVisibility(View.VISIBLE);
        }
        EventBus.getDefault().post(new CommentHolder(this));

        restorePlayWhenReady();
    }

    private void restorePlayWhenReady() {
        if(player != null && BooleanUtils.isNotFalse(playWhenReady)) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    /**
     * The message prefers a decoder-specific text from a renderer error. For an unknown error type
     * it falls back to any "response code" tail of the error string, then to the classified type
     * name. Any message mentioning "decoder" gets a restart hint appended.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        ErrorClassifier.ErrorType errorType = ErrorClassifier.classify(error);
        String errorMessage = null;
        if (error instanceof ExoPlaybackException) {
            ExoPlaybackException exoException = (ExoPlaybackException) error;
            if (exoException.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = exoException.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorMessage = DialogUtils2.getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorMessage = DialogUtils2.formatString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorMessage = DialogUtils2.formatString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorMessage = DialogUtils2.formatString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }
            }
        }

        if (errorType == ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION && StringUtils.isEmpty(errorMessage)) {
            String errorString = error.toString();
            if (StringUtils.contains(errorString, "response code")) {
                // Keeps the error string from "response code" to its end, so a string ending in
                // "response code: 404" shows just "response code: 404". The match is
                // case-sensitive.
                errorMessage = StringUtils.substring(errorString, StringUtils.indexOf(errorString, "response code"), errorString.length());
            }
        }

        // A 403 on a signed URI clears the RedGifsClient cache.
        if (errorType == ErrorClassifier.ErrorType.FORBIDDEN_403 && UrlUtils.isSignedUri(mediaUri)) {
            RedGifsClient.getInstance().clearCache();
        }
        if (StringUtils.isEmpty(errorMessage)) {
            errorMessage = ErrorClassifier.classify(error).toString();
        }
        if (StringUtils.contains(errorMessage, "decoder")) {
            errorMessage = errorMessage + "\n\n" + DialogUtils2.getString(R.string.restart_phone_video_decoder_error);
        }
        errorText.setText(errorMessage);

        // mark source as faulty
        this.needsReload = true;


        // The player still exists, so createPlayer skips building and only re-prepares because
        // needsReload is set. resetState first makes that prepare start from the default position.
        if (isBehindLiveWindow(error)) {
            resetState();
            createPlayer();
        } else {
            // Recording is skipped only when the last record was an InternetError at the same
            // window, with a saved position other than -1, and this error is retryable as well.
            // Repeated network failures therefore keep the first saved position.
            if (lastAction != PlaybackAction.InternetError || resumeIndex != player.getCurrentWindowIndex() || resumePosition == -1L
                    || !ErrorClassifier.isRetryable(errorType)) {
                if (ErrorClassifier.isRetryable(errorType)) {
                    recordPlaybackState(PlaybackAction.InternetError);
                } else {
                    recordPlaybackState(PlaybackAction.Unknown);
                }
            }
            updateVolumeButton();
        }


        // A failed download is reloaded from the same URI with auto-start off. Passing false
        // clears fromDownload, so a second failure does not reach this branch again.
        if (fromDownload) {
            setAutoStart(false);
            loadMedia(false, mediaUri, ViewUtils.isViewOnScreen(playerView));
        } else if (isAutoStart()) {
            // With auto-start on, a v.redd.it DASH stream that fails with a decoder-init error or
            // any source error reloads the fallback URI. The early return skips the 404
            // notification; if the reload throws, the 404 check still runs.
            if (error instanceof ExoPlaybackException && isDecoderInitError((ExoPlaybackException) error) && isRedditDash()
                || (error instanceof ExoPlaybackException && ((ExoPlaybackException) error ).type == ExoPlaybackException.TYPE_SOURCE) && isRedditDash()
            ) {
                try {
                    loadMedia(true, buildFallbackUri(), ViewUtils.isViewOnScreen(playerView));
                    return;
                } catch (Throwable ignore) {}
            }

        }
        if (errorType == ErrorClassifier.ErrorType.NOT_FOUND_404) {
            notifyError(errorType, mediaUri);
        }


    }

    /**
     * Cleans the media URL and replaces every occurrence of the string from getRedditKey with the
     * string from getReddidKey.
     */
    private Uri buildFallbackUri() {
        return Uri.parse(StringUtils.replace(app.util5.UrlUtils.cleanUrl(mediaUri.toString()),
                ApiKeyDecryptor.getRedditKey(), ApiKeyDecryptor.getReddidKey()));
    }

    public InlinePlayer setControlsId(int controlsId) {
        this.controlsId = controlsId;
        return this;
    }

    public InlinePlayer setPlayerViewId(int playerViewId) {
        this.playerViewId = playerViewId;
        return this;
    }

    public InlinePlayer setErrorTextId(int errorTextId) {
        this.errorTextId = errorTextId;
        return this;
    }

    public InlinePlayer setPlayButtonId(int playButtonId) {
        this.playButtonId = playButtonId;
        return this;
    }

    /**
     * Calls methods directly on playButton, volumeButton and volumeSlider, so all three ids must
     * have matched views. The play button builds or re-prepares the player through createPlayer.
     */
    public void bindListeners() {
        playButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                triggerInitPlayer(InlinePlayer.this);
            }
        });
        volumeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {

                if (!TutorialMaster.getPrefs().allShown("VIDEO_UNMUTE_BY_DEFAULT")
                        && MediaPrefs.getInstance().isVideoStartMute()
                        && getPlayer(InlinePlayer.this) != null && getPlayer(InlinePlayer.this).getVolume() == 0.0f) {
                    TutorialMaster.showTextSnackbarRes(120000L, "VIDEO_UNMUTE_BY_DEFAULT", R.string.tutorial_video_unmute_by_default, false);
                }


                // Inline players toggle straight between 0 and full volume. Other players open or
                // close the volume slider instead.
                if (isInlineOf(InlinePlayer.this)) {
                    if (getPlayer(InlinePlayer.this) != null) {
                        if (getPlayer(InlinePlayer.this).getVolume() == 0.0f) {
                            setVolumeOf(InlinePlayer.this, 1);
                        } else {
                            setVolumeOf(InlinePlayer.this, 0);
                        }
                        if (getPlayer(InlinePlayer.this).getVolume() == 0) {
                            volumeButton.setImageResource(R.drawable.volume_mute);
                        } else {
                            volumeButton.setImageResource(R.drawable.volume);
                        }
                    }
                } else {
                    toggleMute(InlinePlayer.this);
                }
            }
        });
        if(!inline) {
            ViewStyler.styleSeekBar(volumeSlider);
        }
        // Progress 0 to 100 maps onto volume as progress divided by 100, so 35 gives 0.35. Through
        // applyVolume this also updates the shared static.
        volumeSlider.setMax(100);
        volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (getPlayer(InlinePlayer.this) != null) {
                    setVolumeOf(InlinePlayer.this, (float) progress / 100.0f);
                    if (getPlayer(InlinePlayer.this).getVolume() == 0) {
                        volumeButton.setImageResource(R.drawable.volume_mute);
                    } else {
                        volumeButton.setImageResource(R.drawable.volume);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        if (playerView != null) {
            playerView.setControllerHideOnTouch(false);
            playerView.setArtScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        setupSpeedButton();
        updateTimeBarColors();
        setupExpandButton();
        hideDurationText();
    }

    /**
     * Clears any leftover position text from a previous binding before wiring listeners.
     */
    public void attachView(View view) {
        bindViews(view);
        if (positionText != null) {
            positionText.setText(null);
        }
        bindListeners();
    }

    /**
     * The listener consumes every touch, so the time bar can no longer be scrubbed.
     */
    public void disableTouch() {
        if (timeBar != null) {
            timeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    public void hidePlayerView() {
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
        if (controlsContainer != null) {
            controlsContainer.setVisibility(View.GONE);
        }

    }

    /**
     * The data source factory must be built before createMediaSource, which reads it. A download
     * keeps the earlier mediaUri, so the position cache and the fallback URI keep using the
     * original URL. earlyInit builds the player now; otherwise resume builds it later.
     */
    public void loadMedia(boolean fromDownload, Uri mediaUri, boolean earlyInit) {
        resetState();
        cachedSource = MediaCache.isCached(mediaUri.toString());
        dataSourceFactory = createDataSourceFactory(true, DownloadService.getUserAgent(mediaUri.toString()));
        this.fromDownload = fromDownload;
        if (!fromDownload) {
            this.mediaUri = mediaUri;
        }
        if (playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
        mediaSource = createMediaSource(mediaUri, "");
        if (earlyInit) {
            needsReload = true;
            createPlayer();
        } else {
            needsSourceReload = true;
        }

        if (positionText != null) {
            positionText.setText(null);
        }
    }

    /**
     * Listeners receive the URI as a string, or null when no URI is known.
     */
    public void notifyError(ErrorClassifier.ErrorType errorType, Uri mediaUri) {
        String url = mediaUri != null ? mediaUri.toString() : null;
        for (ErrorListener errorListener : errorListeners) {
            errorListener.onError(errorType, url);
        }
    }

    public InlinePlayer setCompact(boolean e) {
        this.compact = e;
        return this;
    }

    public InlinePlayer setSeekBarId(int seekBarId) {
        this.seekBarId = seekBarId;
        return this;
    }

    public InlinePlayer setSeekBarWrapperId(int seekBarWrapperId) {
        this.seekBarWrapperId = seekBarWrapperId;
        return this;
    }

    public InlinePlayer setTimeBarId(int timeBarId) {
        this.timeBarId = timeBarId;
        return this;
    }

    public InlinePlayer setPositionTextId(int positionTextId) {
        this.positionTextId = positionTextId;
        return this;
    }

    public InlinePlayer setDurationTextId(int durationTextId) {
        this.durationTextId = durationTextId;
        return this;
    }

    /**
     * Resets the shutter and paints the view black, then releases the player and records its
     * position, so a later resume can rebuild it.
     */
    public void showBlackScreen() {
        this.playerView.resetShutter();
        this.playerView.setBackgroundColor(ResourceUtils.getColor(R.color.black));
        releasePlayer();
    }

    /**
     * Null and already-present listeners are ignored, so each listener is notified at most once
     * per error.
     */
    public void addErrorListener(ErrorListener errorListener) {
        if (errorListener == null) return;
        if (!errorListeners.contains(errorListener)) {
            errorListeners.add(errorListener);
        }
    }

    public InlinePlayer setScrubberPadding(Integer scrubberPadding) {
        this.scrubberPadding = scrubberPadding;
        return this;
    }

    public InlinePlayer setTimeDisplayMode(TimeDisplayMode timeDisplayMode) {
        this.timeDisplayMode = timeDisplayMode;
        return this;
    }

    /**
     * Order of steps: drop listeners, leave EventBus, release the player while it can still record
     * its position, leave the registry, detach the view. With playerView null, a later
     * createPlayer has to rebind views from rootView.
     */
    public void release() {
        errorListeners.clear();
        EventBusHelper.unregisterSafely(this);
        releasePlayer();
        allInstances.remove(this);
        if (playerView != null) {
            playerView.setPlayer((Player) null);
        }
        playerView = null;
    }

    /**
     * 900000 ms is 15 minutes. An unknown or zero duration leaves the count unchanged.
     */
    private void resetDiscontinuityIfShort() {
        long duration = getDurationOrZero();
        if (duration > 0) {
            if (duration < 900000) {
                setDiscontinuityCount(0);
            }
        }
    }

    /**
     * An idle player has no duration, so 0 is returned instead.
     */
    private long getDurationOrZero() {
        return player != null && player.getPlaybackState() != Player.STATE_IDLE ? player.getDuration() : 0;
    }

    static void triggerInitPlayer(InlinePlayer e) {
        e.createPlayer();
    }

    // shorter videos tolerate more position discontinuities
    private int getLengthTier() {
        // Under 15 minutes gives 2, under 30 minutes gives 1, and anything longer, or an idle or
        // missing player, gives 0.
        if (player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            long duration = getDurationOrZero();
            if (duration < 15 * 60 * 1000) {
                return 2;
            } else if (duration < 30 * 60 * 1000) {
                return 1;
            }
        }
        return 0;
    }

    static float getCurrentSpeedOf(InlinePlayer e) {
        return e.getCurrentSpeed();
    }


    /**
     * Moves the time bar cursor on every poll but rewrites the text only on tick 0. It then
     * schedules the next poll while the player is neither idle nor ended.
     */
    private void updateTimeDisplay() {
        if (positionText != null && player != null) {

            if (isCached == null) {
                if(getMediaUri() != null) {
                    isCached = MediaCache.isCached(getMediaUri().toString());
                }
            }

            long videoDuration = player == null ? 0 : player.getDuration();
            long position = player == null ? 0 : player.getCurrentPosition();
            if (timeBar != null) {
                // It sets position of curor
                try {
                    timeBar.setPositioionOnFly(position);
                } catch (Throwable ignore) {
                }
            }
            // getDuration reports a negative value while the duration is unknown, so the text is
            // left as it was until the duration is known.
            if(updateTick == 0 && videoDuration >= 0 && position >= 0) {
                // A cached video that is playing shows the duration view and has repeat turned
                // off. In this branch both modes begin with elapsed time: remaining mode shows
                // only the elapsed time, and the other mode shows elapsed and total.
                if (BooleanUtils.isTrue(isCached)
                        && player != null && player.isPlaying()) {
                    if(durationText != null) {
                        durationText.setVisibility(View.VISIBLE);
                    }
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);
                    if (timeDisplayMode == TimeDisplayMode.remaining) {
                        positionText.setText(VideoLengthFetcher.formatDuration(Integer.valueOf((int) (position / 1000))));
                    } else {
                        String progress = VideoLengthFetcher.formatDuration((Integer.valueOf((int) (position / 1000))));
                        String duration = VideoLengthFetcher.formatDuration((Integer.valueOf((int) (videoDuration / 1000))));
                        positionText.setText(progress + " / " + duration);
                    }
                } else {
                    if (durationText != null) {
                        durationText.setVisibility(View.GONE);
                    }
                    if (timeDisplayMode == TimeDisplayMode.remaining) {
                        // Remaining mode shows the duration minus the position, for example 90000
                        // ms total at 30000 ms gives 60 seconds.
                        positionText.setText(VideoLengthFetcher.formatDuration(Integer.valueOf((int) ((videoDuration - position) / 1000))));
                    } else {
                        String progress = VideoLengthFetcher.formatDuration((Integer.valueOf((int) (position / 1000))));
                        String duration = VideoLengthFetcher.formatDuration((Integer.valueOf((int) (videoDuration / 1000))));
                        positionText.setText(progress + " / " + duration);
                    }
                }
            }
            updateTick++;
            // The counter cycles through 0 to 18, which is 19 polls per text update.
            if(updateTick > 18) {
                updateTick = 0;
            }
            if(timeBar != null) {
                // Removing first keeps onPlayerStateChanged and the runnable from starting two polling chains.
                timeBar.removeCallbacks(updateRunnable);
            }


            int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
            // The loop stops once playback is idle or ended. The next onPlayerStateChanged call
            // starts it again.
            if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
                if(timeBar != null) {
                    timeBar.postDelayed(updateRunnable, 50);
                }
            }
        }
    }

    // polls the playback position while the player is active
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshTimeDisplayOf(InlinePlayer.this);
        }
    };

    static void refreshTimeDisplayOf(InlinePlayer e) {
        e.updateTimeDisplay();
    }

    static TrackNameProvider getTrackNameProvider() {
        return trackNameProvider;
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReadyNow, int playbackState) {
        // The discontinuity count is reset only when playback was already wanted on the previous
        // callback.
        if (playWhenReadyNow) {
            if (BooleanUtils.isTrue(this.playWhenReady)) {
                resetDiscontinuityIfShort();
            }
        }
        if (playWhenReadyNow) {
            switch (playbackState) {
                case Player.STATE_IDLE: {
                    ScreenOnKeeper.getInstance().release(this.playerView, 0.0f, true);
                    break;
                }
                case Player.STATE_BUFFERING: {
                    // The first buffering while the user-pause flag is clear keeps the screen on
                    // and sets the flag, so later buffering skips keepOn. Every buffering
                    // schedules a release with the 2.0f value.
                    if (canAutoPlay()) {
                        ScreenOnKeeper.getInstance().keepOn(this.playerView);
                        setPausedByUser(true);
                    }
                    ScreenOnKeeper.getInstance().release(this.playerView, 2.0f, false);
                    break;
                }
                // The break sits outside the braces but still ends this case, so READY does not
                // fall into ENDED.
                case Player.STATE_READY: {
                    if (this.playerView != null) {
                        ScreenOnKeeper.getInstance().keepOn(this.playerView);
                    }
                }
                break;
                case Player.STATE_ENDED: {
                    ScreenOnKeeper.getInstance().release(this.playerView, 0.0f, true);
                    break;
                }
            }
        } else {
            // Once playback is no longer wanted, the screen-on hold is released right away.
            ScreenOnKeeper.getInstance().release(this.playerView, 0.0f, true);
        }
        // Stored after use, so the check above sees the previous value.
        this.playWhenReady = playWhenReadyNow;
        updateTimeDisplay();
        updateVolumeButton();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    public enum TimeDisplayMode {
        remaining, progress_and_total
    }

    /**
     * Runs on the main thread for the event posted by resume. Every other instance that has a
     * player stops playback; the sender itself is left alone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CommentHolder commentsHolder) {
        if (commentsHolder.getPlayer() != this && player != null) {
            player.setPlayWhenReady(false);
        }
    }

}
