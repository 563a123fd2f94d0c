/*
 * Displays one piece of media inside a pager-style host and keeps its controls bar and system UI
 * in step with a shared preference. onCreate reads the fragment arguments and builds the
 * presenter. onCreateView then inflates and binds the views, configures the inline player and
 * starts presenter.loadMedia. The presenter reports back through the MediaView callbacks: download
 * start, progress, a finished bitmap, a ready file or URL, or a failure. Each of these puts one
 * surface in view: the tiled image view, the gif view, the video player, or a status list in
 * recyclerView. Taps flip the MediaPrefs controls flag and broadcast a MediaTapEvent over
 * EventBus, so other registered pages redraw from the same flag.
 */
package app.browser;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.holder.ActivityHolder;
import app.holder.ActivityRefHolder;
import app.holder.MediaTapEvent;
import app.link.LinkHandler;
import app.actions.MediaCache;
import app.gesture.VideoZoomController;
import app.download2.PlaylistUrls;
import app.prefs.MediaPrefs;
import presenters.MediaPresenter;
import app.settings.AppSettings;
import app.media2.ShareImageHelper;
import app.media.InlinePlayer;
import app.text.EditorToolbar;
import app.ui3.ClickListener;
import app.filter4.LinkClassifier;
import app.theme.ThemeTinter;
import app.imageloading.DownloadNotification;
import app.comments2.StatusAdapter;
import app.util5.AppUtils;
import app.util5.ClipUtils;
import app.util5.ColorCache;
import app.util5.ConnectivityHelper;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.FileUtils;
import app.util5.ImageUtils;
import app.util5.ResourceUtils;
import app.util5.ShareLinks;
import app.util5.StringMatchUtils;
import app.util5.UiHelper;
import app.util5.ViewUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.greenrobot.eventbus.ThreadMode;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.CookieManager;
import java.net.CookiePolicy;

import o.o.joey.Activities.BaseActivity;
import o.o.joey.Activities.BaseAlbumActivity;
import o.o.joey.Activities.PhotoViewer;
import o.o.joey.CustomViews.CustomMediaController;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.CustomViews.ZSimpleExoplayerView;
import o.o.joey.MyApplication;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

/**
 * Shows one image, gif or video. MediaPresenter loads it and calls back through MediaView,
 * and each callback moves its UI work onto the main thread. Views exist only between onCreateView
 * and onDestroyView.
 */
public class MediaViewerFragment extends androidx.fragment.app.VisibleFragment implements MediaPresenter.MediaView {

    /**
     * Static, so every instance shares it. ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain
     * matches the server that set them.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Bound to the main looper in onCreate. Callbacks that may arrive off the main thread post
     * their view work through it, and FileReadyTask and UrlLoadTask use it to queue their
     * follow-up tasks.
     */
    Handler mainHandler;
    /**
     * Created in onCreate and released in onDestroy, so it outlives the views. getMediaUrl,
     * isStreamable and the menu code depend on it being non-null.
     */
    MediaPresenter presenter;

    /**
     * Set from the "EIPV" argument. When true, setupViews seeds the player's shutter and default
     * artwork with ImageUtils.getSharedBitmap().
     */
    boolean embedded;
    /**
     * imageUrl is the "url" argument after two helper transforms in readArguments. resolvedUrl
     * stays null until onDownloadStarted, and image search and getMediaUrl read it for ready
     * images.
     */
    String imageUrl, resolvedUrl;
    private String fallbackUrl, directUrl;
    /**
     * Holds the raw "url" argument before any transform. The retry path, the 404 browser fallback
     * and the file-not-found link use it.
     */
    private String sourceUrl;

    /**
     * Restored from "start_position" in the saved state bundle; it stays 0 on a fresh start.
     */
    private int startPosition;
    private SubsamplingScaleImageView imageView;
    private ImageView gifView;
    private ProgressBar progressBar;
    private TextView percentText, bytesText;
    View tapOverlay, loadingContainer;
    VideoZoomController zoomController;
    ZSimpleExoplayerView videoView;
    /**
     * True between onResume and onPause. showGif reads it so that a gif loaded while paused is
     * paused straight away.
     */
    private boolean resumed;
    /**
     * Holds the value pauseGif returned. resumeGifState restarts the gif only when this is true,
     * then clears it so the restart happens once.
     */
    boolean gifLoaded;
    private ImageView openExternalButton, shareLinkButton, copyLinkButton,
            shareFileButton, downloadButton, moreButton;
    View controlsContainer;
    ViewGroup exoControlsContainer;
    MenuItem shareImageItem, streamGifItem, searchImageItem;
    RecyclerView recyclerView;
    View rootView = null;
    View errorContainer;
    InlinePlayer controls;
    CustomMediaController mediaController;
    /**
     * Reused on every isZoomed call so no RectF is allocated on each check.
     */
    RectF panBounds = new RectF();

    /**
     * Returns quietly when the fragment is detached or the host has no support action bar.
     */
    Runnable hideActionBarTask = new Runnable() {
        @Override
        public void run() {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity == null) return;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar == null) return;
            actionBar.hide();
        }
    };

    /**
     * Installs one shared tap handler on the five surfaces, so a tap anywhere on the media,
     * overlay, status list or error area toggles the controls the same way.
     */
    private void setupTapListeners() {
        ClickListener tapListener = new ClickListener() {
            @Override
            public void onClicked(View v) {
                toggleFullscreen();
                // The event lets every other fragment registered on EventBus redraw from the flag
                // that toggleFullscreen just flipped.
                EventBus.getDefault().post(new MediaTapEvent());
            }
        };
        imageView.setOnClickListener(tapListener);
        gifView.setOnClickListener(tapListener);
        tapOverlay.setOnClickListener(tapListener);
        recyclerView.setOnClickListener(tapListener);
        errorContainer.setOnClickListener(tapListener);
    }


    private void setupControlButtons() {
        // Setting a listener makes the bar clickable. Taps on its empty area are then consumed
        // here and do not reach the tap overlay beneath, which would toggle fullscreen.
        controlsContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {}
        });
        openExternalButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                // Each button handler returns early unless isSeenByUser() is true, so a page the
                // user can't see ignores the click.
                if (!isSeenByUser()) return;
                LinkHandler.openHtmlLink(getDirectUrl(), getContext());
            }
        });
        EditorToolbar.setTooltip(openExternalButton, R.string.open_externally);
        shareLinkButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (!isSeenByUser()) return;
                // Shares the "dp" URL as text. That is an empty string when newInstance got a
                // blank directUrl.
                UiHelper.shareText(null, getDirectUrl(), MediaViewerFragment.this.getContext());
            }
        });
        EditorToolbar.setTooltip(shareLinkButton, R.string.photo_viewer_share_link);
        copyLinkButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (!isSeenByUser()) return;
                // Puts the "dp" URL on the primary clip under the label "Media URL", then confirms
                // with a toast.
                ClipboardManager manager = (ClipboardManager) MediaViewerFragment.this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipUtils.createClip("Media URL", MediaViewerFragment.this.getDirectUrl());
                manager.setPrimaryClip(data);
                UiHelper.showShortToastRes(R.string.link_media_copied, 5);
            }
        });
        EditorToolbar.setTooltip(copyLinkButton, R.string.photo_viewer_copy_link);
        shareFileButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (!isSeenByUser()) return;
                shareMedia();
            }
        });
        EditorToolbar.setTooltip(shareFileButton, R.string.menut_share_media);
        downloadButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (!isSeenByUser()) return;
                // Acts only when the host is a BaseActivity. For an image before
                // onDownloadStarted, getMediaUrl returns the null resolvedUrl, isBlank is true,
                // and the toast appears instead of a download.
                if (getActivity() instanceof BaseActivity) {
                    String mediaUrl = getMediaUrl();
                    if (StringUtils.isBlank(mediaUrl)) {
                        UiHelper.showShortToastRes(R.string.image_meta_data_not_loaded, 4);
                        return;
                    }
                    ((BaseActivity) getActivity()).startDownload(mediaUrl);
                }
            }
        });
        EditorToolbar.setTooltip(downloadButton, R.string.menu_download_photo);
        moreButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (!isSeenByUser()) return;
                // The popup is built fresh on each click, so its checked and visible states always
                // come from the current settings and presenter state.
                PopupMenu popup = new PopupMenu(MediaViewerFragment.this.getContext(), moreButton, Gravity.TOP);
                popup.getMenuInflater().inflate(R.menu.menu_media_controls_bottom, popup.getMenu());
                MenuItem streamGifItem = popup.getMenu().findItem(R.id.stream_gif);
                if (streamGifItem != null) {
                    streamGifItem.setChecked(AppSettings.streamVideo);
                }
                MenuItem dimStatusMenuItem = popup.getMenu().findItem(R.id.dim_status_bar);
                if (dimStatusMenuItem != null) {
                    dimStatusMenuItem.setChecked(MediaPrefs.getInstance().isDimStatusbarOnTap());
                }
                MenuItem searchImageItem = popup.getMenu().findItem(R.id.search_image);
                if (searchImageItem != null) {
                    // The field is copied to a local once so the null check and the isImageReady
                    // call use the same reference.
                    MediaPresenter _presenter = presenter;
                    if (_presenter != null && _presenter.isImageReady()) {
                        searchImageItem.setVisible(true);
                    }
                    else {
                        searchImageItem.setVisible(false);
                    }
                }
                MenuItem translateItem = popup.getMenu().findItem(R.id.translate_image);
                if (translateItem != null) {
                    MediaPresenter _presenter = presenter;
                    if (_presenter != null && _presenter.isImageReady()) {
                        translateItem.setVisible(true);
                    }
                    else {
                        translateItem.setVisible(false);
                    }
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            // Flips the check, stores it under "PREF_STREAM_VIDEO", then notifies
                            // the host if it implements StreamToggleListener.
                            case R.id.stream_gif: {
                                menuItem.setChecked(!menuItem.isChecked());
                                AppSettings.prefs.edit().putBoolean("PREF_STREAM_VIDEO", menuItem.isChecked()).apply();
                                if (getActivity() instanceof StreamToggleListener) {
                                    ((StreamToggleListener) getActivity()).onStreamToggled();
                                }
                                break;
                            }
                            case R.id.search_image: {
                                // Uses resolvedUrl. The item is visible only when
                                // presenter.isImageReady() was true as the popup opened.
                                openImageSearch(getContext(), resolvedUrl);
                                break;
                            }
                            case R.id.dim_status_bar: {
                                menuItem.setChecked(!menuItem.isChecked());
                                MediaPrefs.getInstance().setDimStatusbarOnTap(menuItem.isChecked());
                                // Reapplies the system UI flags so the new dim-on-tap choice takes
                                // effect at once.
                                updateFullscreenUi();
                                break;
                            }
                            case R.id.translate_image: {
                                // For a ready image getMediaUrl yields resolvedUrl, which
                                // recognizeText needs in MediaCache. With no break, this case
                                // simply falls to the end of the switch.
                                recognizeText(MediaViewerFragment.this.getContext(), getMediaUrl());
                            }
                        }
                        return true;
                    }
                });
                popup.show();
                // Runs after show() so the popup's menu is live before it is coloured. Any
                // exception is swallowed so the colouring step cannot break an open menu.
                try {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).schedulePopupFix();
                        ((BaseActivity)activity).colorMenuItems(popup.getMenu());
                    }
                } catch (Exception ignored) {}
            }
        });
        // Applies the initial controls-bar and system UI state once every button is wired.
        updateFullscreenUi();
    }

    /**
     * Chooses a share path in a fixed order. A cached URL is shared from the cache. An uncached
     * URL that ColorCache classes as IMAGE gets a "not loaded" toast on long click and a
     * download-and-share otherwise. Other URLs are downloaded when streamVideo is on, or when they
     * contain the checked host string, and get a toast in every other case.
     */
    public static void shareImage(Context context, String url, boolean isLongClick) {
        if (StringUtils.isBlank(url)) {
            UiHelper.showShortToastRes(R.string.image_meta_data_not_loaded, 4);
            return;
        }
        // Checked first, so a cached URL is always shared from the cache whatever its type or the
        // streaming setting.
        if (MediaCache.isCached(url)) {
            ShareImageHelper.shareMedia(context, url);
        }
        else if (ColorCache.getInstance().getStyle(url) == LinkClassifier.LinkType.IMAGE) {
            if (isLongClick) {
                UiHelper.showShortToastRes(R.string.error_share_image_not_loaded, 4);
            } else {
                new DownloadNotification().shareMedia(url);
            }
        }
        else if (AppSettings.streamVideo) {
            new DownloadNotification().shareMedia(url);
        }
        else {
            // With streaming off, a URL containing this host string is still downloaded and
            // shared, while any other URL reports that the media is not loaded.
            if (StringUtils.containsIgnoreCase(url, "v.redd.it")) {
                new DownloadNotification().shareMedia(url);
            } else {
                UiHelper.showShortToastRes(R.string.error_share_media_not_loaded, 4);
            }
        }
    }

    private void initZoomController() {
        // Wraps the tap overlay and the video view; it needs both bound, so setupViews calls it
        // after bindViews.
        zoomController = new VideoZoomController(tapOverlay, videoView);
    }

    /**
     * Needs rootView inflated and controls created first, which onCreateView guarantees.
     */
    private void bindViews() {
        controlsContainer = rootView.findViewById(R.id.media_viewer_controls_container);
        copyLinkButton = (ImageView) rootView.findViewById(R.id.media_control_copy);
        openExternalButton = (ImageView) rootView.findViewById(R.id.media_control_open_externally);
        shareLinkButton = (ImageView) rootView.findViewById(R.id.media_control_share_link);
        shareFileButton = (ImageView) rootView.findViewById(R.id.media_control_share_file);
        downloadButton = (ImageView) rootView.findViewById(R.id.media_control_download);
        moreButton = (ImageView) rootView.findViewById(R.id.media_control_more);
        exoControlsContainer = rootView.findViewById(R.id.exo_controls_container);
        imageView = rootView.findViewById(R.id.subSamplingImageView);
        progressBar = rootView.findViewById(R.id.progressBar);
        bytesText = rootView.findViewById(R.id.bytesCompleted);
        percentText = rootView.findViewById(R.id.percentageCompleted);
        loadingContainer = rootView.findViewById(R.id.loadingContainer);
        tapOverlay = rootView.findViewById(R.id.exo_tap_wale_bhaiya1);
        gifView = rootView.findViewById(R.id.gifImageView);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        videoView = rootView.findViewById(R.id.videoView);
        errorContainer = rootView.findViewById(R.id.videoErrorContainer);
        // The player's view ids are set through this builder chain before attachView(rootView),
        // which looks them up in the inflated layout.
        controls.setControlsId(R.id.videoErrorContainer)
                .setErrorTextId(R.id.videoErrorTextView)
                .setPlayerViewId(R.id.videoView)
                .setPlayButtonId(R.id.retryButton)
                .setVolumeIconId(R.id.exo_volume)
                .setSpeedButtonId(R.id.exo_more)
                .setDurationTextId(R.id.exo_live)
                .setTimeBarId(R.id.exo_progress)
                .setPositionTextId(R.id.exo_remaining_duration)
                .setExpandButtonId(R.id.exo_collapse)
                .setSeekBarId(R.id.exo_volume_seekBar)
                .setSeekBarWrapperId(R.id.exo_volume_seekBarWrapper);
        controls.attachView(rootView);
    }

    /**
     * Returns the "dp" argument after its helper transform. It is the empty string when that
     * argument was absent.
     */
    private String getDirectUrl() {
        return directUrl;
    }

    /**
     * Images use resolvedUrl, which is null until onDownloadStarted. Other media use the presenter
     * URL, and for "v.redd.it" that is replaced by its PlaylistUrls parent. The presenter must
     * already exist, so this is valid only after onCreate.
     */
    private String getMediaUrl() {
        String mediaUrl;
        if (presenter.isImageReady()) {
            mediaUrl = resolvedUrl;
        } else {
            mediaUrl = presenter.resolveUrl();
            if (StringUtils.containsIgnoreCase(mediaUrl, "v.redd.it")) {
                mediaUrl = PlaylistUrls.parentUrl(mediaUrl);
            }
        }
        return mediaUrl;
    }


    /**
     * savedInstanceState supplies only startPosition; the URLs and the embedded flag always come
     * from the arguments bundle set by newInstance.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            startPosition = savedInstanceState.getInt("start_position", 0);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            imageUrl = bundle.getString("url", "");
            directUrl = bundle.getString("dp", "");
            embedded = bundle.getBoolean("EIPV", false);
            fallbackUrl = bundle.getString("efu", "");
            // Captured before the transforms below, so the untouched URL is kept for the retry,
            // browser and external-link paths.
            sourceUrl = imageUrl;
            imageUrl = ShareImageHelper.stripUrlSuffix(imageUrl);
            imageUrl = UiHelper.getFileExtension(imageUrl);
            directUrl = UiHelper.getFileExtension(directUrl);
        }
        else {
            // With no arguments there is nothing to load, so the not-found status list is queued
            // instead.
            showFileNotFound();
        }
    }

    /**
     * True for PhotoViewer and BaseAlbumActivity hosts. The controls bar, fullscreen and
     * tap-toggle behaviour all depend on it.
     */
    private boolean isInPhotoViewer() {
        return getActivity() instanceof PhotoViewer ||
                getActivity() instanceof BaseAlbumActivity;
    }

    final void loadUri(Uri uri, boolean streamable) {
        // A null Uri becomes an UNKNOWN_EXCEPTION error; otherwise the Uri goes to the inline
        // player with isShownPage() as its third argument.
        if (uri == null) {
            onError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
            return;
        }
        controls.loadMedia(false, uri, isShownPage());
    }

    /**
     * Builds the argument bundle that readArguments reads back, under the keys "url", "efu", "dp"
     * and "EIPV".
     */
    public static MediaViewerFragment newInstance(String url, String directUrl, final String fallbackUrl, boolean embedded) {
        MediaViewerFragment fragment = new MediaViewerFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("efu", fallbackUrl);
        // "dp" is written only when directUrl is non-blank; readArguments then falls back to "".
        if (!StringUtils.isBlank(directUrl)) {
            args.putString("dp", directUrl);
        }
        args.putBoolean("EIPV", embedded);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores pauseGif's result so resumeGifState knows whether a restart is due.
     */
    private void updateGifState() {
        gifLoaded = ShareImageHelper.pauseGif(gifView);
    }


    private void hideMediaController() {
        if (mediaController != null) {
            mediaController.hide();
        }
    }

    /**
     * Hides the player, gif, image and loading container and shows recyclerView. onError and
     * showFileNotFound call it before giving that list their status adapter.
     */
    private void showLoadingState() {
        controls.hidePlayerView();
        gifView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
        updateFullscreenUi();
    }

    /**
     * Restarts the gif only if the last pause recorded it, then clears the flag so a second resume
     * does nothing.
     */
    private void resumeGifState() {
        if (gifLoaded) {
            ShareImageHelper.startGif(gifView);
            gifLoaded = false;
        }
    }

    /**
     * Formats url into the image_search string resource and opens the result as a link.
     */
    public static void openImageSearch(Context context, String url) {
        LinkHandler.openHtmlLink(AppUtils.getFormattedString(R.string.image_search, url), context);
    }

    /**
     * Passing true applies SYSTEM_UI_FLAG_LOW_PROFILE; passing false clears that flag through
     * BaseActivity.clearSystemUiFlags.
     */
    private void setSystemUiVisible(boolean isVisible) {
        try {
            if (isVisible) {
                // setSystemUiVisibility replaces every current flag with LOW_PROFILE alone; it
                // does not add to the existing flags.
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
            else {
                BaseActivity.clearSystemUiFlags(getActivity(), View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } catch (Throwable ignored){}
    }

    /**
     * All work is posted to controlsContainer, so it runs on the main thread after any pending
     * layout, whichever callback asked for it.
     */
    final void updateFullscreenUi() {
        controlsContainer.post(new Runnable() {
            @Override
            public void run() {
                boolean showUi = MediaPrefs.getInstance().isMediaControlsVisible();
                // The bar shows only when the shared MediaPrefs flag is set and the host is a
                // photo viewer; in every other case the else branch hides it.
                if (showUi && isInPhotoViewer()) {
                    controlsContainer.setVisibility(View.VISIBLE);
                    if (isFullscreenAllowed()) {
                        if (isFullscreenPreferred()) {
                            setSystemUiVisible(false);
                        }
                        else {
                            setSystemUiVisible(false);
                        }
                    }
                    // Posted a second time so controlsContainer.getHeight() is read after the bar,
                    // just made visible, has been measured. Before that layout pass it returns 0.
                    controlsContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // keep the player controls above the media controls bar
                            if (ViewUtils.isVisible(videoView)) {
                                exoControlsContainer.setPadding(
                                        0,
                                        0,
                                        0,
                                        controlsContainer.getHeight());
                            }
                        }
                    });
                } else {
                    // With the bar gone, the player controls get the fixed
                    // exo_control_bottom_padding_media_viewer padding instead of the bar's height.
                    controlsContainer.setVisibility(View.GONE);
                    if (ViewUtils.isVisible(videoView)) {
                        exoControlsContainer.setPadding(
                                0,
                                0,
                                0,
                                (int)ResourceUtils.getDimension(MyApplication.getInstance(), R.dimen.exo_control_bottom_padding_media_viewer));
                    }
                    if (isFullscreenAllowed()) {
                        if (isFullscreenPreferred()) {
                            // Dims the status bar to low-profile only while the bar is hidden and
                            // the user chose dim-on-tap.
                            setSystemUiVisible(true);
                        }
                        else {
                            setSystemUiVisible(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Requires a BaseActivity host, a photo-viewer host and a dark theme that is off. With a dark
     * theme, updateFullscreenUi leaves the system UI flags untouched.
     */
    private boolean isFullscreenAllowed() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity && isInPhotoViewer() && !((BaseActivity)activity).isDarkThemeEnabled();
    }

    /**
     * True only when the dim-on-tap preference is on and isFullscreenAllowed also holds.
     */
    private boolean isFullscreenPreferred() {
        return MediaPrefs.getInstance().isDimStatusbarOnTap() && isFullscreenAllowed();
    }

    /**
     * Outside a photo viewer a tap changes nothing. Inside one it inverts the shared MediaPrefs
     * flag that every page reads in updateFullscreenUi.
     */
    private void toggleFullscreen() {
        if (isInPhotoViewer()) {
            MediaPrefs.getInstance().setMediaControlsVisible(!MediaPrefs.getInstance().isMediaControlsVisible());
            updateFullscreenUi();
        }
    }

    /**
     * Returns at once when either argument is null, which happens for an image whose resolvedUrl
     * is not yet set.
     */
    private void recognizeText(final Context context, final String url) {

        if (context == null || url == null) return;

        // Runs on AsyncTask's default serial executor, off the main thread, because the cache
        // check and text detection may be slow.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Only images already in MediaCache are read; anything else gets the "not loaded"
                // toast and no recognition.
                if (MediaCache.isCached(url)) {
                    MediaCache.getImageLoader().loadImage(url, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                            // A recognizer is built for each image and released right after
                            // detect, so none is held between calls.
                            TextRecognizer textRecognizer = new TextRecognizer.Builder(MyApplication.getInstance()).build();
                            Frame frame = new Frame.Builder().setBitmap(loadedImage).build();
                            SparseArray<TextBlock> textBlocks = textRecognizer.detect(frame);
                            textRecognizer.release();
                            // A null or empty result ends the work with a "no text found" toast
                            // and opens no translator.
                            if (textBlocks == null || textBlocks.size() == 0) {
                                UiHelper.showShortToastRes(R.string.no_text_found, 4);
                                return;
                            }
                            final StringBuilder builder = new StringBuilder();
                            // Blocks are joined with a blank line between them. For example,
                            // blocks "Hello" and "World" give "Hello\n\nWorld\n\n", which the trim
                            // below turns into "Hello\n\nWorld".
                            for (int i = 0; i < textBlocks.size(); i++) {
                                builder.append(textBlocks.get(textBlocks.keyAt(i)).getValue() + "\n\n");
                            }
                            // The translator is opened on the main thread, because the loader
                            // callback may run on another thread.
                            UiHelper.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareLinks.openTranslator(context, ShareLinks.formatEncodedUrl(StringUtils.trim(builder.toString())));
                                }
                            });
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                } else {
                    UiHelper.showShortToastRes(R.string.error_share_image_not_loaded, 4);
                }
            }
        });
    }

    private void tintProgress() {
        ThemeTinter.tintProgressBar(progressBar);
    }

    /**
     * The zoom controller and tap listeners need the views from bindViews. setupControlButtons
     * runs last because it ends with updateFullscreenUi, which needs the controls bar.
     */
    private void setupViews() {
        initZoomController();
        setupTapListeners();
        if (embedded) {
            // When no shared bitmap exists, the shutter gets null and the default artwork is null
            // too, and the shutter background is made transparent either way.
            Bitmap embededViewBitmap = ImageUtils.getSharedBitmap();
            videoView.setShutterViewBitmap(embededViewBitmap);
            videoView.setDefaultArtwork(embededViewBitmap == null ? null : new BitmapDrawable(getResources(), embededViewBitmap));
            videoView.setShutterViewBackgroundColor(ResourceUtils.getColor(R.color.transparent));
        }
        setupControlButtons();
    }

    /**
     * If ImageUtils.loadGif fails, the result is an UNKNOWN_EXCEPTION error. Otherwise the gif
     * view becomes the only visible media surface.
     */
    final void showGif(File gifFile) {
        if (!ImageUtils.loadGif(gifView, gifFile)) {
            onError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
        }
        else {
            controls.hidePlayerView();
            imageView.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);
            // A gif that finishes loading while the fragment is paused is paused at once, and
            // gifLoaded records it so onResume restarts it.
            if (!resumed) {
                updateGifState();
            }
        }
    }

    @Override
    public void onDownloadStarted(final String resolvedUrl) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (shareImageItem != null) {
                    shareImageItem.setVisible(true);
                }
                if (searchImageItem != null) {
                    searchImageItem.setVisible(true);
                }
                MediaViewerFragment.this.resolvedUrl = resolvedUrl;
                loadingContainer.setVisibility(View.VISIBLE);
                // The spinner stays indeterminate until onProgressUpdate sends real byte and
                // percent values.
                progressBar.setIndeterminate(true);
            }
        });
    }

    /**
     * Reports presenter.isImageReady() unchanged.
     */
    public boolean isStreamable() {
        return presenter.isImageReady();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // Passed on to the presenter, which may answer through onConfigChangedReset.
        presenter.onConfigChanged(config);
    }

    /**
     * Checks the image first and the video zoom second. For example, an image wider than the view
     * leaves horizontal pan room, so left or right is non-zero and the result is true even when
     * the video scale is 1.
     */
    public boolean isZoomed() {
        if (imageView != null) {
            imageView.getPanRemaining(panBounds);
            if (panBounds.left != 0f || panBounds.right != 0f) {
                return true;
            }
        }
        // Reached when the image view is missing or has no horizontal pan left. A scale above 1
        // means the video is zoomed in, and a missing controller counts as not zoomed.
        return zoomController != null && zoomController.getScale() > 1f;
    }

    @Override
    protected void onShown() {
        super.onShown();
        // Resumes the inline player each time the pager reports this page as shown.
        controls.resume();
    }

    /**
     * Always passes isLongClick true. An uncached IMAGE URL therefore gets the "not loaded" toast
     * here rather than a download-and-share.
     */
    public void shareMedia() {
        shareImage(getContext(), getMediaUrl(), true);
    }

    /**
     * Safe to call from any thread, because the UI work is posted to mainHandler. It replaces the
     * media with a status list that has a retry action.
     */
    public void onError(final ErrorClassifier.ErrorType type, final boolean imageRelated) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingState();
                Runnable onRetryClicked = new Runnable() {
                    @Override
                    public void run() {
                        // The retry action depends on the error type: a 404 opens a browser, and
                        // every other type reloads through the presenter.
                        switch (type) {
                            case NOT_FOUND_404:
                                // firstNonBlank prefers the "dp" URL. When it is "", the raw
                                // sourceUrl is opened instead.
                                LinkHandler.openInPreferredBrowser(getContext(), StringMatchUtils.firstNonBlank(getDirectUrl(), sourceUrl), true, hasNsfwContent());
                                break;
                            default:
                                // Retries with the same four arguments onCreateView first passed
                                // to the presenter.
                                presenter.loadMedia(sourceUrl, imageUrl, fallbackUrl, directUrl);
                        }
                    }
                };
                StatusAdapter adapter = new StatusAdapter(type, onRetryClicked);
                // A 404 gets a not-found title and an open-in-browser message; other types keep
                // the adapter's own text.
                if (type == ErrorClassifier.ErrorType.NOT_FOUND_404) {
                    adapter.setMessageRes(R.string.open_in_browser);
                    adapter.setTitleRes(R.string.image_not_found);
                }
                // A new layout manager is set on every error, because a RecyclerView cannot share
                // one manager between adapters set at different times.
                recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void showError(ErrorClassifier.ErrorType errorType, boolean isGif) {
        // Every presenter error goes through onError, with isGif passed on as the imageRelated
        // flag.
        onError(errorType, isGif);
    }

    @Override
    public void onFileReady(final File file, final boolean isGif) {
        // FileReadyTask runs the null check on the main thread and then queues PostLoadTask, which
        // chooses between the gif view and the player.
        UiHelper.runOnMainThread(new FileReadyTask(this, file, isGif));
    }

    @Override
    public void onUrlReady(final String url) {
        // UrlLoadTask hides the spinner and then queues OpenUriTask, which hands the URL to the
        // player.
        UiHelper.runOnMainThread(new UrlLoadTask(this, url));
    }

    @Override
    public void onProgressUpdate(final int bytesUploaded, final int percentageCompleted) {
        // Posted because the presenter can report progress from a worker thread;
        // MediaPresenter.updateProgress writes the progress bar and both text views.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaPresenter.updateProgress(bytesUploaded, percentageCompleted, progressBar, bytesText, percentText);
            }
        });
    }

    @Override
    public void onLoadComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadedImage != null) {
                    // The decoded bitmap is not kept: the tiled view decodes straight from the
                    // cached file, so recycling frees its memory at once.
                    loadedImage.recycle();
                }
                try {
                    // Reads the loader's disk cache entry for imageUri. A missing file leads to a
                    // NO_EXCEPTION error below.
                    File f = MediaCache.getImageLoader().getDiskCache().get(imageUri);
                    if (FileUtils.fileExists(f)) {
                        int[] sizes = ImageUtils.getImageSize(f);
                        // large images are decoded in tiles
                        boolean tile = sizes[0] > 2048 || sizes[1] > 2048;
                        Uri uri = Uri.fromFile(f);
                        // Sends every preview, full-image or tile decode failure to onError after
                        // ErrorClassifier.classify; the other callbacks do nothing.
                        final SubsamplingScaleImageView.OnImageEventListener errorListener = new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onImageLoaded() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {
                                onError(ErrorClassifier.classify(e), false);

                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                onError(ErrorClassifier.classify(e), false);
                            }

                            @Override
                            public void onTileLoadError(Exception e) {
                                onError(ErrorClassifier.classify(e), false);
                            }

                            @Override
                            public void onPreviewReleased() {

                            }

                        };
                        imageView.setOnImageEventListener(errorListener);
                        // Sets the minimum DPI limits that the view uses for its maximum scale and
                        // its tile resolution.
                        imageView.setMinimumDpi(80);
                        imageView.setMinimumTileDpi(160);
                        // Passing the known dimensions and the tile choice lets the view set
                        // itself up from these values rather than working them out from the file.
                        imageView.setImage(ImageSource.uri(uri).dimensions(sizes[0], sizes[1]).tiling(tile));
                        // Auto-zoom applies only with the auto-zoom preference on and a
                        // PhotoViewer host. Its listener forwards the three error callbacks to
                        // errorListener so failures are still reported.
                        if (MediaPrefs.getInstance().isAutoZoomImages() && getActivity() instanceof PhotoViewer) {
                            imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                                @Override
                                public void onPreviewLoadError(Exception e) {
                                    errorListener.onPreviewLoadError(e);
                                }

                                @Override
                                public void onImageLoadError(Exception e) {
                                    errorListener.onImageLoadError(e);
                                }

                                @Override
                                public void onTileLoadError(Exception e) {
                                    errorListener.onTileLoadError(e);
                                }

                                @Override
                                public void onReady() {
                                    // Posted so getWidth() and the source size are read after the
                                    // view has laid out the ready image.
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int width = imageView.getSWidth();
                                            // toScale fits the image's width to the view's width.
                                            // For example, a 540 px wide source in a 1080 px view
                                            // gives 2.0; if the current scale is 1.0, the
                                            // animation zooms from 1.0 to 2.0, and if the current
                                            // scale is already larger, nothing animates.
                                            float toScale = (float) imageView.getWidth() / width;
                                            if (toScale > imageView.getScale()) {
                                                final ValueAnimator anim = ValueAnimator.ofFloat(imageView.getScale(), toScale);
                                                anim.setInterpolator(new DecelerateInterpolator());
                                                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        float value = (float) anim.getAnimatedValue();
                                                        // Each frame sets the scale and centres on x =
                                                        // getWidth()/2 and y = 0, so the top of the image
                                                        // stays in view as it zooms.
                                                        imageView.setScaleAndCenter(value, new PointF(imageView.getWidth() / 2, 0));
                                                    }
                                                });
                                                anim.start();
                                                // The "AZI" tutorial snackbar appears only while
                                                // that key is not yet marked as shown, and only when
                                                // a zoom actually started.
                                                if (!TutorialMaster.getPrefs().allShown("AZI")) {
                                                    TutorialMaster.showTextSnackbar(TutorialMaster.oneDayMillis, "AZI", AppUtils.getString2(R.string.autozoom_tutorial_content), false);
                                                }
                                            }
                                            // Restoring the error listener after the first ready
                                            // means the auto-zoom runs once per image.
                                            imageView.setOnImageEventListener(errorListener);
                                        }
                                    });
                                }
                            });
                        }
                        controls.hidePlayerView();
                        gifView.setVisibility(View.GONE);
                        if (embedded) {
                        }
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        // The disk cache had no usable file for the URI, so the error has no
                        // exception to classify.
                        onError(ErrorClassifier.ErrorType.NO_EXCEPTION, false);
                    }
                } catch (Exception e) {
                    // Covers a failure anywhere above, including a bad size array or a disk cache
                    // error, with an error type from ErrorClassifier.classify.
                    onError(ErrorClassifier.classify(e), false);
                }
                // Posted to the loading container's queue, so the spinner hides after the image or
                // error state set above.
                loadingContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingContainer.setVisibility(View.GONE);
                        updateFullscreenUi();
                    }
                });
            }
        });
    }


    @Override
    public void onXkcdAltText(final String title, final String altText) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The tutorial is offered only while "XKCD_ALT" is not yet marked shown and the
                // application reports it is in the foreground.
                if (!TutorialMaster.getPrefs().allShown("XKCD_ALT") && MyApplication.getInstance().isInForeground()) {
                    // Marked before the dialog is built, so the tutorial does not reappear even if
                    // showing it fails.
                    TutorialMaster.getPrefs().markShown("XKCD_ALT");
                    Context context = getContext();
                    // A detached fragment returns here, which also skips installing the long-press
                    // listener below for this call.
                    if (context == null) return;
                    final MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(context);
                    b
                            .title(R.string.xkcd_tutorial_title)
                            .content(R.string.xkcd_tutorial)
                            .positiveText(R.string.got_it)
                            .cancelable(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            });
                    UiHelper.showFullscreenDialog(b.build());
                }
                // Any exception while building or showing the dialog is swallowed. Returning false
                // leaves the long press unconsumed.
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            final MaterialDialog.Builder b = AppUtils.createStyledDialogBuilder(getContext());
                            b
                                    .content(altText)
                                    .title(title);
                            UiHelper.showFullscreenDialog(b.build());
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public app.imageloading.ImageLoader.LoadPriority getLoadPriority() {
        // Tells the image loader to treat this fragment's requests as high priority.
        return app.imageloading.ImageLoader.LoadPriority.highpriority;
    }

    @Override
    public void onLoadReset() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        readArguments(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        presenter = new MediaPresenter(this);
    }

    /**
     * Menu items are kept as fields so onDownloadStarted and hideLoading can toggle their visibility
     * later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        streamGifItem = menu.findItem(R.id.stream_gif);
        if (streamGifItem != null) {
            streamGifItem.setChecked(AppSettings.streamVideo);
        }
        shareImageItem = menu.findItem(R.id.share_image);
        // The share item's title switches to menu_share_image only when the image is already
        // ready; otherwise its title stays as the menu defines it.
        if (shareImageItem != null && presenter.isImageReady()) {
            shareImageItem.setTitle(AppUtils.getString2(R.string.menu_share_image));
        }
        searchImageItem = menu.findItem(R.id.search_image);
        if (searchImageItem != null) {
            if (presenter.isImageReady()) {
                searchImageItem.setVisible(true);
            }
            else {
                searchImageItem.setVisible(false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before bindViews, which configures it. The boolean is true only for a
        // PhotoViewer host.
        controls = getActivity() instanceof PhotoViewer ? new InlinePlayer(true) : new InlinePlayer(false);
        rootView = inflater.inflate(R.layout.photoviewer_fragment, container, false);
        bindViews();
        tintProgress();
        setupViews();
        // Loading starts last, after every view is bound, because presenter callbacks write to
        // those views.
        presenter.loadMedia(sourceUrl, imageUrl, fallbackUrl, directUrl);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released here and not in onDestroyView, matching its creation in
        // onCreate.
        presenter.release();
    }

    @Override
    public void onDestroyView() {
        // controls is null when onCreateView never ran, so the player is released only if it was
        // built.
        if (controls != null) {
            controls.release();
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityHolder holder) {
        if (getActivity() == holder.getActivity()) {
            if (ViewUtils.isVisible(videoView)) {
                videoView.showController();
            }
            updateFullscreenUi();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityRefHolder holder) {
        if (getActivity() == holder.getActivity()) {
            if (ViewUtils.isVisible(videoView)) {
                videoView.hideController();
            }
            controlsContainer.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaTapEvent event) {
        if (isSeenByUser()) {
            return;
        }
        updateFullscreenUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download: {
                FragmentActivity activity = getActivity();
                // Downloads only in a PhotoViewer host. In other hosts the item is consumed with
                // no action.
                if (activity instanceof PhotoViewer) {
                    String mediaUrl = getMediaUrl();
                    if (StringUtils.isBlank(mediaUrl)) {
                        UiHelper.showShortToastRes(R.string.image_meta_data_not_loaded, 4);
                    }
                    else {
                        ((PhotoViewer) activity).startDownload(mediaUrl);
                    }
                }
                return true;
            }
            case R.id.share_image: {
                if (!shownPage) return false;
                shareMedia();
                return true;
            }
            case R.id.search_image: {
                if (!shownPage) return false;
                openImageSearch(getContext(), resolvedUrl);
                return true;
            }
            case R.id.stream_gif: {
                if (!shownPage) return false;
                item.setChecked(!item.isChecked());
                AppSettings.prefs.edit().putBoolean("PREF_STREAM_VIDEO", item.isChecked()).apply();
                if (getActivity() instanceof StreamToggleListener) {
                    ((StreamToggleListener) getActivity()).onStreamToggled();
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onPause() {
        EventBusHelper.unregisterSafely(this);
        super.onPause();
        resumed = false;
        updateGifState();
        controls.showBlackScreen();
    }

    @Override
    public void onResume() {
        // The gif restarts and the EventBus subscription returns only after resumed is set, so
        // events can once more reach this fragment.
        super.onResume();
        resumed = true;
        resumeGifState();
        EventBusHelper.registerSafely(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onImageLoadFailed(final FailReason failReason) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failReason != null) {
                    switch (failReason.getType()) {
                        case DECODING_ERROR:
                            onError(ErrorClassifier.ErrorType.NOT_FOUND_404, false);
                            break;
                        case IO_ERROR:
                            // The online check picks between a generic error and a connection
                            // error for the same IO failure.
                            if (ConnectivityHelper.isOnline(true)) {
                                onError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
                            }
                            else {
                                onError(ErrorClassifier.ErrorType.SOCKET_TIMEOUT_EXCEPTION, false);
                            }
                            break;
                        case NETWORK_DENIED:
                            onError(ErrorClassifier.ErrorType.SOCKET_TIMEOUT_EXCEPTION, false);
                            break;
                        default:
                            onError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
                    }
                }
                else {
                    onError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
                }
            }
        });
    }

    @Override
    public void onFinishRequested() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                    LinkHandler.openInPreferredBrowser(MediaViewerFragment.this.getContext(), imageUrl, true, hasNsfwContent());
                }
            }
        });
    }

    @Override
    public void showFileNotFound() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().recordException(new FileNotFoundException("INF"));
                showLoadingState();
                Runnable onRetryClicked = new Runnable() {
                    @Override
                    public void run() {
                        LinkHandler.openHtmlLink(sourceUrl, getContext());
                    }
                };
                StatusAdapter adapter = new StatusAdapter(ErrorClassifier.ErrorType.NOT_FOUND_404, onRetryClicked);
                adapter.setMessageRes(R.string.open_externally);
                adapter.setTitleRes(R.string.image_not_found);
                recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!shownPage) {
            hideMediaController();
        }
    }

    @Override
    public void onConfigChangedReset(Configuration config) {
        if (imageView != null) {
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.resetScaleAndCenter();
                }
            }, 200);
        }
    }

    @Override
    public void showLoading() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Hides the menu items and media surfaces; a later onDownloadStarted shows share and search again.
     */
    @Override
    public void hideLoading() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (shareImageItem != null) {
                    shareImageItem.setVisible(false);
                }
                if (searchImageItem != null) {
                    searchImageItem.setVisible(false);
                }
                imageView.setVisibility(View.GONE);
                controls.hidePlayerView();
                gifView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A host activity may implement this. Both stream-toggle handlers call it after writing
     * "PREF_STREAM_VIDEO".
     */
    public interface StreamToggleListener {
        void onStreamToggled();
    }
}
