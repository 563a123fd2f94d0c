/*
 * Wraps one ExoPlayer instance and the views around it. A caller sets view ids through the chained
 * setters, calls attachToView to look up the views and wire their listeners, then calls loadMedia
 * to build a media source and either prepare a player at once or leave that to resume(). A static
 * list of live controllers lets resume() release every other controller's player, and a static
 * volume carries mute state from one player to the next. Player callbacks drive the rest: state
 * changes run the progress refresh loop, screen-on handling and control visibility; position jumps
 * count loops; errors show a message, save the position and may retry with an alternate or the
 * original uri. destroy() must be called to leave the event bus and the static list.
 */
package app.media2;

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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;

import theme.ResolvedTheme;
import theme.ThemeCache;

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
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBarWrapper;

import app.holder.ImageStateHolder;
import app.holder.ViewStateHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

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

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import app.util5.AppUtils;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.ResourceUtils;
import app.util5.ViewUtils;

import app.gifs.RedGifsClient;
import app.gifs.UrlUtils;

import app.prefs.DataUsagePrefs;
import app.prefs.MediaPrefs;

import app.media.UrlFilter;

import android.text.format.DateUtils;

import app.filter4.LinkClassifier;

import app.codec.ApiKeyDecryptor;

import app.actions.SeekBarDialog;

import app.theme.ThemeTinter;

import app.ui3.ClickListener;

/**
 * Controller for the VIdeo, it does a bunch of things
 * 1. It manages the exoplayer object and its lifecycle
 * 2. It manages different views, what to show or hide
 * 3. It does things to improve bandwidth consumption, such as bandwidth throttling, caching etc
 */
public class VideoController implements Player.Listener{
    /**
     * Each constructed controller is added here and removed only in destroy(). pauseOtherPlayers
     * walks this list to release the other controllers' players.
     */
    private static List<VideoController> instances = new ArrayList<>();
    /**
     * Shared by all controllers and built from the application resources. It turns currentFormat
     * into the subtitle of the quality entry in the speed button menu.
     */
    private static TrackNameProvider trackNameProvider = new DefaultTrackNameProvider(MyApplication.getInstance().getResources());
    /**
     * Static, so the last volume set by any controller is applied to the next player built while
     * the global mute preference is on. It starts at 0 or 1, depending on the start-muted
     * preference.
     */
    private static float volume = getDefaultVolume();
    private static Method reflectedMethod = null;

    /**
     * Set before our own seek, so that the discontinuity it causes is ignored
     */
    boolean ignoreNextDiscontinuity = false;

    /**
     * Returns true only for a source-type ExoPlaybackException whose source exception, or any
     * exception in its cause chain, is a BehindLiveWindowException. onPlayerError then clears the
     * saved position and prepares again.
     */
    private static boolean isBehindLiveWindow(PlaybackException e) {
        if (!(e instanceof ExoPlaybackException)) {
            return false;
        }
        ExoPlaybackException exoPlaybackException = (ExoPlaybackException) e;

        if (exoPlaybackException.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        /**
         * BehindLiveWindowException can be in nested exception
         */
        Throwable cause = exoPlaybackException.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Records why playback last stopped. setPlaybackState sets it and resetState clears it to
     * None. onPlayerError reads InternetError so that it does not overwrite the position saved by
     * an earlier connection failure.
     */
    private enum StopReason {
        InternetError, ReleasePlayer, PositionDiscontinuity, None, Unknown;
    }

    /**
     * Callbacks for the seek bar dialog opened from the speed menu. The bar runs from step 0 to
     * step 44, and formatValue turns each step into a speed and applies it.
     */
    private class SpeedMenuItem implements SeekBarDialog.SeekBarDialogCallbacks {

        @Override
        public String getNegativeText() {
            return AppUtils.getString2(R.string.exo_normal_speed);
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getInfoText() {
            return null;
        }

        @Override
        public boolean hasNegative() {
            return true;
        }

        /**
         * Null when no player view is bound.
         */
        @Override
        public Context getContext() {
            if (playerView != null) {
                return playerView.getContext();
            } else {
                return null;
            }
        }

        @Override
        public boolean hasSelection() {
            return true;
        }

        @Override
        public boolean hasPositive() {
            return true;
        }

        @Override
        public String getPositiveText() {
            return null;
        }

        /**
         * With getMin at 0 the bar has 45 steps, and formatValue maps the top step, 44, to 8x.
         */
        @Override
        public int getMax() {
            return 44;
        }

        /**
         * The negative button resets playback to normal speed, and also saves that speed when
         * speed saving is on.
         */
        @Override
        public void onNegative(){
            setPlaybackSpeed(1);
        }

        @Override
        public int getMin() {
            return 0;
        }

        @Override
        public int getInfoColor() {
            return 1;
        }

        /**
         * Follows the plain value/10 mapping, so a speed of 1.5x selects step 15.
         */
        @Override
        public int getSelected() {
            return (int)(10*getPlaybackSpeed());
        }

        /**
         * Places the popup flush with the right screen edge, with its bottom at the top of the
         * speed button. x is the screen width minus the popup width, and y is the anchor's top on
         * screen minus the popup height. Returning true means the popup has been shown here.
         */
        @Override
        public boolean handleShow(PopupWindow popupWindow) {
            //show at the right edge of the screen, just above the anchor
            if(popupWindow == null){
                return false;
            }
            View mAnchorView = speedButton;
            View container = popupWindow.getContentView();
            int [] loc = new int[2];
            mAnchorView.getLocationOnScreen(loc);

            //make sure your popup is measured
            container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            //you can get a measured height to place your popup
            int height = container.getMeasuredHeight();
            int x = DisplayUtils.getScreenWidth() - container.getMeasuredWidth();
            int y = loc[1] - height;

            popupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, x, y);
            return true;
        }

        @Override
        public void onPositive(int value) {

        }

        /**
         * Steps up to 40 map to value/10, so step 15 shows 1.5x. The speed is applied, and saved
         * when the preference is on, each time a value is formatted, so dragging the bar changes
         * speed live.
         */
        @Override
        public String formatValue(int value){
            float val = value/10.0f;
            // above 4x the fraction digit counts as whole steps
            if(val > 4){
                // Worked example: step 41 gives 4.1, whose floor is 4, so the speed is 4 + 10*0.1
                // = 5x. Step 44 gives 4 + 4 = 8x. Step 40 gives exactly 4.0, which fails the check
                // above and stays 4x.
                int intVal = (int)Math.floor((double)val);
                val = intVal + 10*(val - intVal);
            }

            setPlaybackSpeed(val);
            return AppUtils.getFormattedString(R.string.exoplayer_speed_string_with_value, val);
        }
    }

    /**
     * Null until preparePlayer builds a player, and null again after releasePlayer.
     */
    private SimpleExoPlayer player;
    private boolean fullscreen;
    // Whether a failed load may be retried automatically with another source.
    private boolean autoPlayAllowed = true;
    /**
     * Rebuilt on every loadMedia call; createMediaSource reads it.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Chooses between the cached and the default data source factory. It must be set before
     * createDataSourceFactory runs, because that method reads it.
     */
    private boolean useCacheDataSource;
    /**
     * Window and position saved by setPlaybackState. preparePlayer seeks to them when windowIndex
     * is not C.INDEX_UNSET, and resetState clears both.
     */
    private int windowIndex;
    private long startPosition;
    StopReason stopReason;
    private DefaultTrackSelector trackSelector;
    /**
     * Built by loadMedia. It is kept after the player is released, so that resume() can prepare it
     * again.
     */
    MediaSource mediaSource;
    /**
     * Null until the first player state callback, so resumeIfPlaying starts playback on a fresh
     * controller. After that it mirrors the last reported play-when-ready flag.
     */
    private Boolean playWhenReady = null;
    /**
     * Holds the original media uri. loadMedia does not replace it when loading the alternate
     * fallback, so onPlayerError can return to it.
     */
    private Uri uri;

    /**
     * True while the alternate uri is loaded. A failure in that state reloads the original uri
     * instead of trying the alternate again.
     */
    private boolean useFallbackSource;
    /**
     * Set when a player is released while a media source is still present, or when loadMedia
     * defers playback. resume() then runs preparePlayer.
     */
    boolean needsReinit = false;
    /**
     * Set on a playback error. It shows the error container and makes preparePlayer prepare the
     * existing player again, which is how the retry button works.
     */
    private boolean errorShown;

    /**
     * Resource ids
     */
    private int buttonId;
    /**
     * Shown only while errorShown is set; see updateControls.
     */
    private View controlsContainer;
    private int controlsContainerId;
    private TextView errorText;
    private int titleTextId;
    private int playerViewId;
    private boolean useCustomColors;
    private ZSimpleExoplayerView playerView;
    private Button retryButton;
    private int volumeIconId;
    private int volumeSliderId;
    private int seekBarWrapperId;
    ImageView speedButton;
    ImageView volumeButton;
    ImageView expandButton;
    VerticalSeekBar volumeSlider;
    VerticalSeekBarWrapper volumeSliderWrapper;
    VideoTimeBar timeBar;
    TextView positionText;
    TextView durationText;
    private int speedButtonId;
    private int expandButtonId;
    private int timeBarId;
    private int positionTextId;
    private int durationTextId;
    private View rootView;
    /**
     * Applied to the time bar only when it is non-null.
     */
    private Integer scrubberPadding;
    TimeDisplayMode timeDisplayMode = TimeDisplayMode.progress_and_total;
    /**
     * In compact mode the volume icon toggles mute directly and the slider is not tinted.
     * Otherwise the icon opens the vertical volume slider.
     */
    private boolean compact;
    private Handler mainHandler;


    /**
     * The chained id setters only store ids. bindViews reads them, so they must be called before
     * attachToView.
     */
    public VideoController setTimeBarId(int timeBarId) {
        this.timeBarId = timeBarId;
        return this;
    }

    /**
     * With custom colors the played part and the scrubber are painted white, and the buffered and
     * unplayed parts are made transparent.
     */
    private void applyTimeBarColors(){
        if(timeBar == null){
            return;
        }

        if(useCustomColors){
            timeBar.setPlayedColor(Color.WHITE);
            timeBar.setScrubberColor(Color.WHITE);
            timeBar.setBufferedColor(Color.TRANSPARENT);
            timeBar.setUnplayedColor(Color.TRANSPARENT);
        }

        if(scrubberPadding != null){
            timeBar.setScrubberPadding(scrubberPadding);
        }
    }

    /**
     * The menu opens only when the current activity is a BaseActivity. The quality entry appears
     * only after a video format has been seen.
     */
    private void setupSpeedButton() {
        if(speedButton == null){
            return;
        }

        speedButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                Activity a = MyApplication.getCurrentActivity();
                if(!(a instanceof BaseActivity)){
                    return;
                }
                BaseActivity baseActivity = (BaseActivity) a;
                PopupMenu popup = new PopupMenu(baseActivity, speedButton, Gravity.TOP);
                Menu menu = popup.getMenu();
                menu.addSubMenu(0, R.id.playback_speed, 0, buildMenuLabel(AppUtils.getString2(R.string.exoplayer_speed_string),formatSpeedLabel()));

                if(currentFormat != null){
                    menu.addSubMenu(0, R.id.video_quality, 0, buildMenuLabel(AppUtils.getString2(R.string.track_selection_title),currentFormat == null? "" : trackNameProvider.getTrackName(currentFormat)));
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.playback_speed) {
                            new SeekBarDialog().show(new SpeedMenuItem());
                        } else if (itemId == R.id.video_quality) {
                            // TrackSelectionPopup receives the current trackSelector, which is
                            // null after releasePlayer.
                            new TrackSelectionPopup(trackSelector).showTrackSelectionDialog(speedButton);
                        }
                        return true;
                    }
                });

                popup.show();

                // Failures from the popup fix and the menu coloring are swallowed, so the menu
                // that is already shown stays usable.
                try {
                    baseActivity.schedulePopupFix();
                    baseActivity.colorMenuItems(popup.getMenu());
                }catch (Exception e){
                    //ignore
                }
            }
        });
    }

    /**
     * Applies the speed with a pitch of 1. The speed is saved to preferences when saving is
     * enabled, even if there is no player.
     */
    private void setPlaybackSpeed(float speed) {
        if(player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed, 1));
        }
        if(MediaPrefs.getInstance().isSavePlaybackSpeed()){
            MediaPrefs.getInstance().setPlaybackSpeed(speed);
        }
    }

    /**
     * Reports 1, normal speed, when no player exists.
     */
    private float getPlaybackSpeed(){
        if(player != null) {
            return player.getPlaybackParameters().speed;
        } else {
            return 1;
        }
    }

    /**
     * A speed of exactly 1 shows the localized normal label. Other speeds use one decimal place
     * and a leading space, so 1.5 gives " 1.5x"; the decimal separator follows the default locale.
     */
    private String formatSpeedLabel() {
        float speed = getPlaybackSpeed();
        String speedString;
        if(speed == 1){
            speedString = AppUtils.getString2(R.string.normal_literal);
        }else {
            speedString = String.format(" %.1fx", speed);
        }
        return speedString;
    }

    public VideoController setSpeedButtonId(int speedButtonId) {
        this.speedButtonId = speedButtonId;
        return this;
    }
    public VideoController setExpandButtonId(int expandButtonId) {
        this.expandButtonId = expandButtonId;
        return this;
    }

    private boolean isAutoPlayAllowed() {
        return autoPlayAllowed;
    }

    /**
     * Returns 0 (muted) when videos start muted, and 1 (full volume) otherwise.
     */
    private static int getDefaultVolume(){
        return MediaPrefs.getInstance().isVideoStartMute()? 0 : 1;
    }

    /**
     * True only when the collapsed-controls preference is on and an expand button was found.
     */
    private boolean shouldShowExpandButton(){
        return MediaPrefs.getInstance().isExoControlsCollapsed() && expandButton!= null;
    }

    /**
     * Seeks to the window and position stored in PositionCache under this uri string, but only
     * when both parts are present. The tutorial hint appears only inside the two viewer
     * activities, and only until it has been marked as shown.
     */
    private void restorePlaybackPosition() {
        if(player != null && uri != null){
            Pair<Integer, Long> windowInfo = PositionCache.getCached(uri.toString());
            if(windowInfo != null && windowInfo.first != null && windowInfo.second != null){
                if(!TutorialMaster.getPrefs().allShown("SYNC_PLAYBACK_POSITION")){
                    Activity activity = MyApplication.getCurrentActivity();
                    if(activity instanceof PhotoViewer || activity instanceof GallaryActivity){
                        TutorialMaster.showTextSnackbarRes(86400000L, "SYNC_PLAYBACK_POSITION", R.string.tutorial_sync_playback_position, false);
                    }
                }
                player.seekTo(windowInfo.first ,windowInfo.second);
            }
        }
    }

    /**
     * rootView is stored even when it is null, so preparePlayer can try binding again later.
     * playerView must be found, because every control after the retry button is looked up inside
     * it.
     */
    private void bindViews(View view){
        rootView = view;
        if(view == null){
            return;
        }

        controlsContainer = view.findViewById(controlsContainerId);
        errorText = (TextView)view.findViewById(titleTextId);
        playerView = (ZSimpleExoplayerView)view.findViewById(playerViewId);

        retryButton = (Button)view.findViewById(buttonId);

        volumeButton = (ImageView)playerView.findViewById(volumeIconId);
        volumeSlider = (VerticalSeekBar)playerView.findViewById(volumeSliderId);
        volumeSliderWrapper = (VerticalSeekBarWrapper)playerView.findViewById(seekBarWrapperId);
        speedButton = (ImageView)playerView.findViewById(speedButtonId);
        timeBar = (VideoTimeBar)playerView.findViewById(timeBarId);
        positionText = (TextView) playerView.findViewById(positionTextId);
        durationText = (TextView) playerView.findViewById(durationTextId);
        expandButton = (ImageView) playerView.findViewById(expandButtonId);
    }

    /**
     * Opening the slider syncs it to the player volume; a volume of 0.35 gives progress 35. This
     * can fire the slider listener, which then sets the same volume again.
     */
    private void toggleVolumeSlider(){
        if(volumeSliderWrapper.getVisibility() == View.VISIBLE){
            volumeSliderWrapper.setVisibility(View.GONE);
        }else{
            volumeSliderWrapper.setVisibility(View.VISIBLE);
            if(player != null) {
                volumeSlider.setProgress((int) (100 * player.getVolume()));
            }
        }
    }

    /**
     * The error container is visible only while errorShown is set. The volume icon is hidden when
     * getAudioFormat() returns null.
     */
    private void updateControls(){
        controlsContainer.setVisibility(errorShown? View.VISIBLE : View.GONE);
        //this happens in audio only player
        if(volumeButton != null) {

            if(player != null){
                if (player.getAudioFormat() == null) {
                    setVolumeIconVisibility(View.GONE);
                } else {
                    setVolumeIconVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs every 50 ms through updateProgressRunnable while the player is neither idle nor ended.
     * Each run moves the time bar position, but the text is rewritten only when frameCounter is 0.
     */
    private void updateProgress() {
        if(positionText != null && player != null) {
            // The watch-url check runs once per controller, and its result is kept in
            // cachedUriKey.
            if(cachedUriKey == null && getUri() != null){
                cachedUriKey = UrlFilter.isWatchUrl(getUri().toString());
            }
            long duration = player == null ? 0 : player.getDuration();
            long position = player == null ? 0 : player.getCurrentPosition();
            if(timeBar != null) {
                try {
                    // Failures from the time bar are ignored so that the refresh loop keeps
                    // running.
                    timeBar.setPositioionOnFly(position);
                }catch (Throwable t){
                    //ignore;
                }
            }
            //no need to run every frame
            if(frameCounter == 0) {
                if (duration >= 0 && position >= 0) {
                    // For a watch url that is playing, the duration text is shown and looping is
                    // turned off. In remaining mode this branch shows elapsed time, not time left.
                    if (BooleanUtils.isTrue(cachedUriKey) && player != null && player.isPlaying()) {
                        if (durationText != null) {
                            durationText.setVisibility(View.VISIBLE);
                        }
                        player.setRepeatMode(Player.REPEAT_MODE_OFF);
                        if (positionText != null) {
                            if(timeDisplayMode == TimeDisplayMode.remaining){
                                positionText.setText(DateUtils.formatElapsedTime((int) (position/ 1000)));
                            }else{
                                positionText.setText(DateUtils.formatElapsedTime((int) (position/ 1000)) + " / " + DateUtils.formatElapsedTime((int) (duration / 1000)));
                            }
                        }
                    } else {
                        if (durationText != null) {
                            durationText.setVisibility(View.GONE);
                        }
                        if (positionText != null) {
                            if(timeDisplayMode == TimeDisplayMode.remaining){
                                // Worked example: a duration of 90000 ms at position 30000 gives
                                // formatElapsedTime(60), which is "1:00". The other display mode
                                // gives "0:30 / 1:30".
                                positionText.setText(DateUtils.formatElapsedTime((int) ((duration - position) / 1000)));
                            }else{
                                positionText.setText(DateUtils.formatElapsedTime((int) (position/ 1000)) + " / " + DateUtils.formatElapsedTime((int) (duration / 1000)));
                            }
                        }
                    }
                }
            }
            // frameCounter cycles from 0 to 18, so the text updates on one run in 19, about every
            // 950 ms at the 50 ms delay.
            frameCounter++;
            if(frameCounter > 18){
                frameCounter = 0;
            }

            if(timeBar != null) {
                // Removing the pending runnable before reposting keeps at most one queued, even
                // though onPlayerStateChanged also calls updateProgress.
                timeBar.removeCallbacks(updateProgressRunnable);
            }
            int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
            if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
                if(timeBar != null) {
                    timeBar.postDelayed(updateProgressRunnable, 50);
                }
            }
        }
    }

    private int frameCounter = 0;

    /**
     * updateProgress reposts this runnable on the time bar, which keeps the refresh loop going.
     */
    private final Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Requires a non-null player. Negative positions are stored as 0, and TIME_UNSET is stored
     * when isCurrentWindowSeekable() is false. The values are also written to PositionCache under
     * the uri string.
     */
    private void setPlaybackState(StopReason stopReason){
        this.stopReason = stopReason;
        setWindowIndex(player.getCurrentWindowIndex());
        setStartPosition(player.isCurrentWindowSeekable() ? Math.max(0, player.getContentPosition()) : C.TIME_UNSET);
        if(uri != null) {
            PositionCache.putCached(uri.toString(), windowIndex, startPosition);
        }
    }

    /**
     * Counts automatic transitions, which are loops of the clip, since the last reset.
     * onPositionDiscontinuity compares it with getDurationBucket.
     */
    private int positionBucket = 0;

    /**
     * // < 15 minutes : 2
     * // 15 - 30 : 1
     * // > 30 or no player : 0
     * @return
     */
    private int getDurationBucket() {
        // Worked example: a 10 minute clip (600000 ms) gives 2, a 20 minute clip gives 1, and a 40
        // minute clip gives 0. An unknown duration is reported as C.TIME_UNSET, which is negative,
        // so it also gives 2.
        int durationBucket = 0;
        if(player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            long durationMilis = getSafeDuration();
            if (durationMilis < 900000L) {
                durationBucket = 2;
            } else if (durationMilis < 1800000L) {
                durationBucket = 1;
            }
        }

        return durationBucket;
    }

    /**
     * Puts the title in the theme's title color, then four spaces, then the subtitle in the
     * toolbar item color at 75% size, so both fit in one popup menu label.
     */
    private CharSequence buildMenuLabel(String menuTitle, String menuSubtitle) {
        ResolvedTheme theme = ThemeCache.getThemeForContext(getContext());
        SpannableStringBuilder builder = new SpannableStringBuilder(menuTitle);
        CustomForeGroundColorSpan span = new CustomForeGroundColorSpan(theme.getTitleColor());
        builder.setSpan(span, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder builder2 = new SpannableStringBuilder(menuSubtitle);
        CustomForeGroundColorSpan span2 = new CustomForeGroundColorSpan(theme.getToolbarItemColor());
        builder2.setSpan(span2, 0, builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.75f);
        builder2.setSpan(relativeSizeSpan, 0, builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append("    ").append(builder2);
        return builder;
    }

    /**
     * Returns 0 when there is no player or the player is idle. Otherwise it returns the player's
     * duration, which can be C.TIME_UNSET.
     */
    private long getSafeDuration(){
        return player != null && player.getPlaybackState() != Player.STATE_IDLE ? player.getDuration() : 0;
    }

    /**
     * Needs a non-null uri. It normalizes the uri and swaps one key string for another, both taken
     * from ApiKeyDecryptor. loadMedia(true, ...) then plays the result as the fallback source.
     */
    private Uri getAlternateUri() {
        String newUrl = StringUtils.replace(app.util5.UrlUtils.normalizeUrl(uri.toString()), ApiKeyDecryptor.getRedditKey(), ApiKeyDecryptor.getReddidKey());
        return Uri.parse(newUrl);
    }

    private int getPositionBucket() {
        return positionBucket;
    }

    /**
     * Set lazily in updateProgress; null means the uri has not been checked yet.
     */
    Boolean cachedUriKey = null;

    /**
     * Falls back to the current activity, which may be null, when no player view is bound.
     */
    private Context getContext(){
        if(playerView != null){
            return playerView.getContext();
        }else{
            return MyApplication.getCurrentActivity();
        }
    }

    /**
     * Registers with the event bus and adds itself to the static list. destroy() undoes both, so
     * each constructed controller needs a matching destroy().
     */
    public VideoController(boolean compact) {
        this.compact = compact;
        mainHandler = new Handler(Looper.getMainLooper());
        EventBusHelper.registerSafely(this);
        instances.add(this);
    }

    private boolean isFullscreen(){
        return fullscreen;
    }

    /**
     * Builds a player only when none exists. The prepare step below runs only for a new player or
     * after an error, so calling this with a healthy player does nothing. playerView must be bound
     * already or findable through rootView.
     */
    private void preparePlayer(){
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {
            if(playerView == null){
                bindViews(rootView);
            }
            Context context = playerView.getContext();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();
            // The bitrate limit is applied before the player is built, so the first track
            // selection already respects it.
            trackSelector = new MediaTrackSelector(/* context= */ context,videoTrackSelectionFactory);
            applyBitrateLimit(trackSelector);

            player = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector)
                    .build();

            RedGifsClient.logSignatureEvent(uri);

            player.addAnalyticsListener(new AnalyticsListener(){
                @Override
                public void onVideoInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
                    // dolby vision from v.redd.it: reload from the alternate uri
                    if (format != null && StringUtils.equals(format.sampleMimeType, "video/dolby-vision") && isRedditDash() && !useFallbackSource) {
                        try {
                            player.stop();
                            // Passing true keeps uri pointing at the original, so a later error
                            // can return to it.
                            loadMedia(true, getAlternateUri(), ViewUtils.isViewOnScreen(playerView));
                        } catch (Throwable t) {
                        }
                    }
                }

                @Override
                public void onDownstreamFormatChanged(EventTime eventTime, MediaLoadData mediaLoadData) {
                    // Only formats with a positive width are recorded, so an audio format never
                    // replaces the video format shown in the quality menu.
                    if (mediaLoadData == null
                            || mediaLoadData.trackFormat == null
                            || mediaLoadData.trackFormat.width <= 0) {
                        return;
                    }
                    Format format = mediaLoadData.trackFormat;
                    currentFormat = format;
                }
            });
            if(MediaPrefs.getInstance().isLoopVideo()) {
                player.setRepeatMode(Player.REPEAT_MODE_ALL);
            }

            // With global mute on, the shared static volume is applied. Otherwise the start-muted
            // preference mutes only this new player.
            if(MediaPrefs.getInstance().isGlobalMuteUnmute()){
                setVolume(volume);
            }else if(MediaPrefs.getInstance().isVideoStartMute()){
                setVolume(0);
            }//else, do not change
            if(MediaPrefs.getInstance().isSavePlaybackSpeed()){
                float speed = MediaPrefs.getInstance().getPlaybackSpeed();
                player.setPlaybackParameters(new PlaybackParameters(speed, 1));
            }
            playerView.setPlayer(player);
            resumeIfPlaying();
            player.addListener(this);
            // Hides the error container for the new player; errorShown is cleared further down.
            controlsContainer.setVisibility(View.GONE);
        }

        if (needNewPlayer || errorShown) {
            boolean haveStartPosition = windowIndex != C.INDEX_UNSET;
            if (haveStartPosition) {
                // The seek below causes a discontinuity. Setting this flag makes
                // onPositionDiscontinuity skip it instead of treating it as a user seek.
                ignoreNextDiscontinuity = true;
                player.seekTo(windowIndex, startPosition);
            }
            if(mediaSource != null) {
                // The second argument resets the position only when no saved start position
                // exists; the third keeps the player state.
                player.prepare(mediaSource, !haveStartPosition, false);
                if(MediaPrefs.getInstance().isSyncPlayProgress()) {
                    // Runs after prepare, so a position from PositionCache replaces the
                    // seek made above.
                    restorePlaybackPosition();
                }
            }
            // Cleared only after preparing, so that the updateControls call hides the error
            // container.
            errorShown = false;
            updateControls();
        }
    }

    private boolean isWindowed(){
        return !isFullscreen();
    }

    /**
     * True only for a renderer error where no decoder was found at all (no codecInfo) and the
     * decoder query itself did not fail. onPlayerError uses it to decide on the alternate-uri
     * retry.
     */
    private boolean isDecoderInitError(ExoPlaybackException e) {
        if (e == null) {
            return false;
        }
        if (e.type != ExoPlaybackException.TYPE_RENDERER) {
            return false;
        }

        Exception e1 = e.getRendererException();
        if (e1 instanceof MediaCodecRenderer.DecoderInitializationException) {
            MediaCodecRenderer.DecoderInitializationException ed = (MediaCodecRenderer.DecoderInitializationException) e1;
            if(ed.codecInfo == null && !(ed.getCause() instanceof MediaCodecUtil.DecoderQueryException)){
                return true;
            }
        }

        return false;
    }

    /**
     * True when the uri classifies as a DASH manifest and its text contains the host string below,
     * ignoring case.
     */
    private boolean isRedditDash() {
        if(uri == null){
            return false;
        }

        return LinkClassifier.classify(uri.toString()) == LinkClassifier.LinkType.MPD && StringUtils.containsIgnoreCase(uri.toString(), "v.redd.it");
    }

    /**
     * Matches the exception name anywhere in the stack trace. Errors that match skip the
     * alternate-uri retry.
     */
    private boolean isSslHandshakeError(PlaybackException e) {
        return ErrorClassifier.stackTraceContainsIgnoreCase(e, "SSLHandshakeException");
    }

    /**
     * Saves the window and position before stopping, so a later preparePlayer resumes there.
     * needsReinit is set only when there is a media source to replay. The track selector is
     * dropped along with the player; preparePlayer builds a new one.
     */
    private void releasePlayer(){
        if(player != null){
            setPlaybackState(StopReason.ReleasePlayer);
            player.stop();
            player.clearMediaItems();
            player.release();
            player = null;
            if(mediaSource != null) {
                needsReinit = true;
            }
        }
        trackSelector = null;
    }

    private void hideDurationText(){
        if(durationText != null){
            durationText.setVisibility(View.GONE);
        }
    }

    /**
     * Does not seek, despite the name. For a known duration under 15 minutes (900000 ms) it only
     * resets the loop count to 0.
     */
    private void seekToStartIfShort(){
        long duration = getSafeDuration();
        if (duration > 0 && duration < 900000L) {
            //play duration is small, reset everything
            setPositionBucket(0);
        }
    }

    /**
     * With no custom limit the cap stays at Integer.MAX_VALUE. Casting the float product to int
     * clamps at Integer.MAX_VALUE, and a result of 0 or less keeps the uncapped value. Allowing
     * constraints to be exceeded lets a track still be chosen when none fits under the cap.
     */
    private void applyBitrateLimit(DefaultTrackSelector trackSelector){
        if(trackSelector == null){
            return;
        }

        int maxBitRate = Integer.MAX_VALUE;
        if(DataUsagePrefs.getInstance().isCustomRedditVideoAllowed()){
            int limit = (int)(DataUsagePrefs.getInstance().getCustomRedditVideoBitrate()* DataUsagePrefs.ONE_MEGABYTE.intValue());
            if(limit > 0){
                maxBitRate = limit;
            }
        }

        trackSelector.setParameters(
                trackSelector.buildUponParameters().setExceedVideoConstraintsIfNecessary(true)
                        .setMaxVideoBitrate(maxBitRate)
        );
    }

    /**
     * Needs a non-null player. It also updates the static volume that other controllers share.
     */
    private void setVolume(float volume){
        VideoController.volume = volume;
        player.setVolume(volume);
    }

    /**
     * Hiding the icon also hides the slider. When the icon is shown it displays muted or not based
     * on volume 0, and the global mute tutorial appears once the player is ready with a volume
     * other than the default.
     */
    private void setVolumeIconVisibility(int visibility){
        volumeButton.setVisibility(visibility);
        if(visibility == View.GONE) {
            volumeSliderWrapper.setVisibility(View.GONE);
        }else if(player != null){
            if(!TutorialMaster.getPrefs().allShown("GLOBAL_MUTE_UNMUTE")) {
                if(player.getPlaybackState() == Player.STATE_READY && volume != getDefaultVolume()) {
                    TutorialMaster.showTextSnackbarRes(0, "GLOBAL_MUTE_UNMUTE", R.string.tutorial_global_mute_unmute, false);
                }
            }
            if(player.getVolume() == 0){
                volumeButton.setImageResource(R.drawable.volume_mute);
            }else{
                volumeButton.setImageResource(R.drawable.volume);
            }
        }
    }

    /**
     * Starts playback when playWhenReady is true or still null. A false from the last callback
     * leaves the player paused.
     */
    private void resumeIfPlaying() {
        if(player != null && BooleanUtils.isNotFalse(playWhenReady)){
            player.setPlayWhenReady(true);
        }
    }

    public VideoController setButtonId(int buttonId) {
        this.buttonId = buttonId;
        return this;
    }

    private void setFullscreen(boolean fullscreen){
        this.fullscreen = fullscreen;
    }

    public VideoController setVolumeIconId(int volumeIconId) {
        this.volumeIconId = volumeIconId;
        return this;
    }

    public VideoController setVolumeSliderId(int volumeSliderId) {
        this.volumeSliderId = volumeSliderId;
        return this;
    }

    public VideoController setPlayerViewId(int playerViewId) {
        this.playerViewId = playerViewId;
        return this;
    }

    public VideoController setControlsContainerId(int controlsContainerId) {
        this.controlsContainerId = controlsContainerId;
        return this;
    }

    public VideoController setTitleTextId(int titleTextId) {
        this.titleTextId = titleTextId;
        return this;
    }

    public VideoController setSeekBarWrapperId(int seekBarWrapperId) {
        this.seekBarWrapperId = seekBarWrapperId;
        return this;
    }

    public VideoController setDurationTextId(int durationTextId) {
        this.durationTextId = durationTextId;
        return this;
    }

    public VideoController setScrubberPadding(Integer scrubberPadding) {
        this.scrubberPadding = scrubberPadding;
        return this;
    }

    public VideoController setPositionTextId(int positionTextId) {
        this.positionTextId = positionTextId;
        return this;
    }

    public VideoController setTimeDisplayMode(TimeDisplayMode timeDisplayMode) {
        this.timeDisplayMode = timeDisplayMode;
        return this;
    }

    /**
     * Releases every other controller's player first and rebuilds this one if needed. It then
     * posts ViewStateHolder so that other controllers also pause, and finally resumes this player.
     */
    public void resume() {
        pauseOtherPlayers(this);

        if (needsReinit) {
            preparePlayer();
            needsReinit = false;
            playerView.setVisibility(View.VISIBLE);
        }

        EventBus.getDefault().post(new ViewStateHolder(this));
        resumeIfPlaying();
    }

    /**
     * Needs a bound player view. It resets the view's shutter and sets a black background before
     * releasing the player.
     */
    public void releaseAndClear() {
        playerView.resetShutter();
        playerView.setBackgroundColor(ResourceUtils.getColor(R.color.black));
        releasePlayer();
    }

    /**
     * Hides only the views; the player itself is left as it is.
     */
    public void hideControls() {
        if(playerView != null) {
            playerView.setVisibility(View.GONE);
        }

        if(controlsContainer != null) {
            controlsContainer.setVisibility(View.GONE);
        }
    }

    // Need to pause other instances
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ViewStateHolder event) {
        // Each controller other than the sender pauses; a controller ignores its own event.
        if(event.getViewState() != this){
            if(player != null) {
                player.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Worked example: a 10 minute clip has a duration bucket of 2. On the third automatic loop the
     * count reaches 3, which exceeds 2, so the screen-on hold is released. A seek on a clip under
     * 15 minutes resets the count to 0.
     */
    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        if (ignoreNextDiscontinuity) {
            ignoreNextDiscontinuity = false;
            return;
        }
        // While an error is shown, each position jump saves the playback state.
        if (errorShown) {
            setPlaybackState(StopReason.PositionDiscontinuity);
        }
        // 0: automatic transition (the video looped), 1: seek
        if (reason == 0) {
            setPositionBucket(getPositionBucket() + 1);
        } else if (reason == 1) {
            seekToStartIfShort();
        }
        if (getPositionBucket() > getDurationBucket()) {
            ScreenOnKeeper.getInstance().release(playerView, 2.0f, false);
        }
    }

    @Override
    public void onIsPlayingChanged(boolean b) {

    }

    @Override
    public void onIsLoadingChanged(boolean b) {

    }

    @Override
    public void onRepeatModeChanged(int reason) {

    }

    @Override
    public void onRenderedFirstFrame() {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean b) {

    }

    /**
     * Switching to playing from not playing (null or false) resets the loop count for short clips.
     * The screen is kept on while ready and playing, and the hold is released when idle, ended or
     * paused.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playWhenReady && BooleanUtils.isNotTrue(this.playWhenReady)) {
            seekToStartIfShort();
        }
        if (playWhenReady) {
            if (playbackState == Player.STATE_IDLE) {
                ScreenOnKeeper.getInstance().release(playerView, 0.0f, true);
            } else if (playbackState == Player.STATE_BUFFERING) {
                if (isWindowed()) {
                    ScreenOnKeeper.getInstance().keepOn(playerView);
                    setFullscreen(true);
                }
                ScreenOnKeeper.getInstance().release(playerView, 2.0f, false);
            } else if (playbackState == Player.STATE_READY) {
                if (playerView != null) {
                    ScreenOnKeeper.getInstance().keepOn(playerView);
                }
            } else if (playbackState == Player.STATE_ENDED) {
                ScreenOnKeeper.getInstance().release(playerView, 0.0f, true);
            }
        } else {
            ScreenOnKeeper.getInstance().release(playerView, 0.0f, true);
        }
        // Stored only after the checks above, because they compare against the previous value.
        this.playWhenReady = playWhenReady;
        updateProgress();
        updateControls();
    }

    /**
     * Clears the saved position and stop reason, then builds a new data source factory and media
     * source for mediaUri. With useFallback true the original uri is kept. With autoPlay it
     * prepares at once, which only acts if there is no player or an error is shown; otherwise
     * resume() prepares later.
     */
    public void loadMedia(boolean useFallback, Uri mediaUri, boolean autoPlay) {
        resetState();
        // Must run before createDataSourceFactory, which reads this flag to choose the cached
        // factory.
        useCacheDataSource = UrlFilter.getInstance().isAllowed(mediaUri.toString());
        dataSourceFactory = createDataSourceFactory(true, DownloadService.getUserAgent(mediaUri.toString()));
        useFallbackSource = useFallback;
        if(!useFallback) {
            this.uri = mediaUri;
        }
        if(playerView != null) {
            playerView.setVisibility(View.VISIBLE);
        }
        // The empty extension makes createMediaSource infer the type from the uri itself.
        mediaSource = createMediaSource(mediaUri, "");
        if (autoPlay) {
            preparePlayer();
        } else {
            needsReinit = true;
        }
        if(positionText != null){
            positionText.setText(null);
        }
    }

    private DataSource.Factory createDataSourceFactory(boolean bandwidthMeter, String urlKey) {
        if(useCacheDataSource) {
            return MyApplication.getInstance().createDataSourceFactory(null, urlKey);
        }else {
            return MyApplication.getInstance().createDefaultDataSourceFactory(null, urlKey);
        }
    }

    private void setStartPosition(long startPosition) {
        this.startPosition = startPosition;
    }

    /**
     * Builds a media source for the uri, typed by the extension if given, else by the uri.
     */
    private MediaSource createMediaSource(Uri uri, @Nullable String extension) {
        // For example, a uri ending in .m3u8 infers HLS, .mpd infers DASH, and a plain file url
        // infers TYPE_OTHER, which gets a progressive source. Any other inferred type throws
        // IllegalStateException.
        @C.ContentType
        int type = TextUtils.isEmpty(extension) ? Util.inferContentType(uri) : Util.inferContentType("." + extension);
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_SS:
                mediaSource =  new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                break;
            case C.TYPE_OTHER:
                mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(MediaItem.fromUri(uri));
                break;
            default:
            {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return mediaSource;
    }

    /**
     * Releases, rather than pauses, every other registered controller's player. Their
     * releasePlayer saves their position and marks them for a rebuild on their own resume().
     */
    private static void pauseOtherPlayers(VideoController player) {
        for (VideoController player2 : instances) {
            if(player2!= player){
                player2.releasePlayer();
            }

        }
    }

    private void setPositionBucket(int positionBucket) {
        this.positionBucket = positionBucket;
    }

    private void setWindowIndex(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    private void setAutoPlayAllowed(boolean autoPlayAllowed) {
        this.autoPlayAllowed = autoPlayAllowed;
    }

    /**
     * Setting windowIndex to C.INDEX_UNSET tells preparePlayer not to seek.
     */
    private void resetState(){
        stopReason = StopReason.None;
        windowIndex = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    /**
     * Builds a message for the error container and saves the position, then decides whether to
     * retry. A behind-live-window error is prepared again at the default position. A failure on
     * the fallback source reloads the original uri with retries turned off. A decoder-init or
     * source error on the DASH host loads the alternate uri.
     */
    @Override
    public void onPlayerError(PlaybackException error) {
        ErrorClassifier.ErrorType errorType = ErrorClassifier.classify(error);
        String logMsg = null;
        if(error instanceof ExoPlaybackException){
            ExoPlaybackException exoPlaybackException = (ExoPlaybackException) error;
            if (exoPlaybackException.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = exoPlaybackException.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;

                    // Without codec info no decoder was found. A failed decoder query, a missing
                    // secure decoder and a plain missing decoder each get their own message, with
                    // the mime type where the message takes one.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            logMsg = AppUtils.getString2(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            logMsg = AppUtils.getFormattedString(R.string.error_no_secure_decoder,
                                    decoderInitializationException.mimeType);
                        } else {
                            logMsg = AppUtils.getFormattedString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        logMsg = AppUtils.getFormattedString(R.string.error_instantiating_decoder,
                                decoderInitializationException.codecInfo.name);
                    }
                }
            }
        }

        // For an unclassified error with no message yet, the text of toString() from "response
        // code" to the end is shown.
        if(errorType == ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION && StringUtils.isBlank(logMsg)){
            String errorDebugString = error.toString();
            if(StringUtils.contains(errorDebugString, "response code")){
                logMsg = StringUtils.substring(errorDebugString,StringUtils.indexOf(errorDebugString, "response code"),errorDebugString.length());
            }
        }

        // A 403 on a signed uri clears the client's cache.
        if(errorType == ErrorClassifier.ErrorType.FORBIDDEN_403 && UrlUtils.isSignedUri(uri)){
            RedGifsClient.getInstance().clearCache();
        }

        if(StringUtils.isBlank(logMsg)){
            logMsg = ErrorClassifier.classify(error).toString();
        }

        // Any message containing "decoder" gets the restart hint appended.
        if (StringUtils.contains(logMsg, "decoder")) {
            logMsg += "\n\n" + AppUtils.getString2(R.string.restart_phone_video_decoder_error);
        }

        // Needs bound views. Setting errorShown makes updateControls show the error container and
        // lets preparePlayer prepare again.
        errorText.setText(logMsg);
        errorShown = true;
        if (isBehindLiveWindow(error)) {
            // resetState clears the saved window, so preparePlayer prepares from the default
            // position.
            resetState();
            preparePlayer();
        } else {
            // When a connection error repeats at the same window after an earlier connection
            // error, the saved state is left alone, keeping the position from the first failure.
            if (!(stopReason == StopReason.InternetError
                    && windowIndex == player.getCurrentWindowIndex()
                    && startPosition != -1
                    && ErrorClassifier.isConnectionError(errorType))) {
                if (ErrorClassifier.isConnectionError(errorType)) {
                    setPlaybackState(StopReason.InternetError);
                } else {
                    setPlaybackState(StopReason.Unknown);
                }
            }
            updateControls();
        }

        if (useFallbackSource) {
            // Retries are switched off, and nothing in this class switches them back on, so the
            // original uri is loaded at most once this way.
            setAutoPlayAllowed(false);
            loadMedia(false, uri, ViewUtils.isViewOnScreen(playerView));
        }else {
            if (isAutoPlayAllowed()) {
                if (!isSslHandshakeError(error)) {
                    // Only decoder-init or source errors on the DASH host trigger the alternate
                    // uri. SSL handshake failures never do.
                    if ((error instanceof ExoPlaybackException && isDecoderInitError((ExoPlaybackException) error) && isRedditDash())
                            ||
                            (error instanceof ExoPlaybackException && ((ExoPlaybackException) error).type == ExoPlaybackException.TYPE_SOURCE && isRedditDash())) {
                        // Failures while loading the alternate are swallowed, so the error message
                        // stays shown.
                        try {
                            loadMedia(true, getAlternateUri(), ViewUtils.isViewOnScreen(playerView));
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        }
    }

    public Uri getUri() {
        return uri;
    }

    public VideoController setUseCustomColors(boolean b) {
        this.useCustomColors = b;
        return this;
    }

    /**
     * remaining shows the time left; progress_and_total shows "elapsed / total".
     */
    public enum TimeDisplayMode{
        remaining,
        progress_and_total
    }

    /**
     * Consumes every touch on the time bar, so the user cannot scrub it.
     */
    public void disableTouch() {
        if (timeBar != null) {
            timeBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    /**
     * Must be called after the id setters. setupListeners uses the retry button, volume icon and
     * slider without null checks, so they must be found.
     */
    public void attachToView(View root) {
        bindViews(root);
        if(positionText != null){
            positionText.setText(null);
        }
        setupListeners();
    }

    /**
     * Undoes the constructor's registrations. playerView is set to null, so a later preparePlayer
     * would bind again from rootView.
     */
    public void destroy(){
        EventBusHelper.unregisterSafely(this);
        releasePlayer();
        instances.remove(this);
        if(playerView != null) {
            playerView.setPlayer(null);
        }
        playerView = null;
    }

    public void setupListeners() {
        // Retry prepares the existing player again. That path runs only because errorShown is set.
        retryButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                preparePlayer();
            }
        });

        volumeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // The unmute tutorial appears only while videos start muted and this player is
                // currently muted, and only until it has been marked as shown.
                if(!TutorialMaster.getPrefs().allShown("VIDEO_UNMUTE_BY_DEFAULT")
                        && MediaPrefs.getInstance().isVideoStartMute()
                        && player != null && player.getVolume() == 0){
                    TutorialMaster.showTextSnackbarRes(120000L, "VIDEO_UNMUTE_BY_DEFAULT", R.string.tutorial_video_unmute_by_default, false);
                }

                // In compact mode a click toggles the volume between 0 and 1 and updates the icon;
                // otherwise it shows or hides the slider.
                if(compact) {
                    if(player != null) {
                        if (player.getVolume() == 0.0f) {
                            setVolume(1);
                        } else {
                            setVolume(0);
                        }
                        if(player.getVolume() == 0){
                            volumeButton.setImageResource(R.drawable.volume_mute);
                        }else{
                            volumeButton.setImageResource(R.drawable.volume);
                        }
                    }
                }else {
                    toggleVolumeSlider();
                }
            }
        });

        if(!compact) {
            ThemeTinter.tintSeekBar(volumeSlider);
        }
        // The range 0 to 100 maps to volume i/100, so progress 35 gives 0.35.
        volumeSlider.setMax(100);
        volumeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (player != null) {
                    setVolume(((float) i / 100));

                    if(player.getVolume() == 0){
                        volumeButton.setImageResource(R.drawable.volume_mute);
                    }else{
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

        // These run after the views are bound, since each one reads fields that bindViews sets.
        setupSpeedButton();
        applyTimeBarColors();
        setupExpandButton();
        hideDurationText();
    }

    /**
     * A click flips the collapsed preference, posts ImageStateHolder for this controller, and
     * redraws the buttons.
     */
    private void setupExpandButton() {
        if(expandButton == null){
            return;
        }

        expandButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                MediaPrefs.getInstance().setExoControlsCollapsed(!MediaPrefs.getInstance().isExoControlsCollapsed());
                EventBus.getDefault().post(new ImageStateHolder(VideoController.this));
                updateExpandButton();
            }
        });
        updateExpandButton();
    }

    /**
     * When collapsed, the expand icon is shown and the speed button and time bar are hidden; when
     * expanded, the opposite applies.
     */
    public void updateExpandButton(){
        if(expandButton == null){
            return;
        }

        if(shouldShowExpandButton()){
            if(expandButton != null){
                expandButton.setImageResource(R.drawable.arrow_expand_horizontal);
            }
            if(speedButton != null){
                speedButton.setVisibility(View.GONE);
            }
            if(timeBar != null){
                timeBar.setVisibility(View.GONE);
            }
        }else{
            if(expandButton != null){
                expandButton.setImageResource(R.drawable.arrow_collapse_horizontal);
            }
            if(speedButton != null){
                speedButton.setVisibility(View.VISIBLE);
            }
            if(timeBar != null){
                timeBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Null until a video format has loaded. The speed menu shows the quality entry only when it is
     * set.
     */
    Format currentFormat = null;
}
