/*
 * Shows one media item in a fragment: a zoomable tiled image, an animated gif, a video played by
 * InlinePlayer, or an error list in the RecyclerView, depending on which MediaView callback
 * MediaPresenter makes. onCreate reads the arguments and builds the presenter. onCreateView builds
 * the player, binds the views, wires the listeners and asks the presenter to load. Presenter
 * callbacks post to the main thread before they touch any view. Whether the bottom controls show
 * is kept in the MediaPrefs singleton and spread to sibling fragments through EventBus tap events.
 * onResume and onPause register with the bus, unregister from it, and restart or pause the gif.
 */
package app.photoviewer;

import android.animation.ValueAnimator;
import android.app.Activity;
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

import app.actions.MediaCache;
import app.gesture.VideoZoomController;
import app.link.LinkHandler;
import app.core.ArrayUtils;
import android.content.ClipData;
import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.EventBusHelper;
import app.util5.FileUtils;
import app.util5.ColorCache;
import app.util5.ImageUtils;
import app.util5.ViewUtils;
import app.util5.ConnectivityHelper;
import app.core.DialogUtils2;
import app.util5.ResourceUtils;
import app.util5.ShareLinks;
import app.feed.ErrorAdapter;
import app.filter4.LinkClassifier;
import app.holder.ActivityRefHolder;
import app.holder.ActivityHolder;
import app.holder.MediaTapEvent;
import app.imageloading.DownloadNotification;
import app.imageloading.ImageLoader;
import app.download2.PlaylistUrls;
import app.ui3.ClickListener;
import app.media2.ShareImageHelper;
import app.media.InlinePlayer;
import presenters.MediaPresenter;
import app.settings.AppSettings;
import app.prefs.MediaPrefs;
import styling.ViewStyler;
import org.apache.commons.lang3.StringUtils;
import app.text.EditorToolbar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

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

import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as both the presenter's view and the player's error listener, so load results and
 * playback failures both end in showError or a fallback attempt.
 */
public class PhotoViewerFragment extends androidx.fragment.app.VisibleFragment implements MediaPresenter.MediaView, InlinePlayer.ErrorListener {
    /**
     * The host activity may implement this. Both the popup menu and the options menu call it after
     * they write the stream preference.
     */
    public interface StreamToggleListener {
        void onStreamSettingChanged();
    }

    /**
     * One cookie manager is shared by every instance of the fragment, and its policy is set once
     * when the class loads.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * The url argument exactly as received, before suffix stripping and sanitizing. Reloads from
     * the error view, the 404 browser fallback and the file-not-found action all use this raw
     * form.
     */
    private String processedUrl;

    /**
     * The stripped and sanitized form of the url argument. It goes to the presenter together with
     * processedUrl, and onFinishRequested opens it in the browser.
     */
    private String url;
    /**
     * The "efu" argument. onError tries it at most once after a 404, and getMediaUrl returns it
     * once that attempt has been made.
     */
    private String extraFallbackUrl;
    /**
     * The "dp" argument. newInstance stores it only when non-empty, so it falls back to "" here.
     * The open, share and copy buttons use it, and so does the 404 browser action.
     */
    private String displayPath;
    /**
     * From "EIPV". When true, setupViews gives the video view the shared bitmap as its shutter
     * image and artwork.
     */
    private boolean embeddedInPhotoViewer;
    /**
     * True from onResume until onPause. showDownloadedFile reads it to decide whether a freshly
     * shown gif must be paused at once.
     */
    private boolean isResumed;

    private ProgressBar progressBar;
    private TextView bytesCompletedText;
    private TextView percentageText;
    private View loadingContainer;

    /**
     * These views are bound in findViews and stay null until onCreateView has run.
     */
    private SubsamplingScaleImageView subsamplingImageView;
    private ImageView gifImageView;
    RecyclerView recyclerView;
    ZSimpleExoplayerView videoView;
    View videoErrorContainer;
    View controlsContainer;
    ViewGroup exoControlsContainer;
    private ImageView copyLinkButton;
    private ImageView openExternallyButton;
    private ImageView shareLinkButton;
    private ImageView shareFileButton;
    private ImageView downloadButton;
    private ImageView moreButton;

    /**
     * Built in setupViews over tapArea and videoView. canPan reads its scale to decide whether a
     * zoomed video keeps horizontal drags.
     */
    VideoZoomController pinchZoomHandler;
    View tapArea;

    /**
     * Created in onCreate and released in onDestroy, so it outlives each view that onCreateView
     * creates.
     */
    MediaPresenter presenter;
    /**
     * hideMediaControls hides it only when it is non-null.
     */
    CustomMediaController mediaController;
    /**
     * Recreated in every onCreateView, with a true flag only when the host is PhotoViewer.
     * onCreateView also registers this fragment as its error listener, and onDestroyView releases
     * it.
     */
    InlinePlayer playerController;
    /**
     * Bound to the main looper in onCreate. showError, onProgressUpdate and the file and url
     * callbacks post through it, so they can be called from any thread.
     */
    Handler mainHandler;

    /**
     * These are the host's options-menu items, captured in onCreateOptionsMenu. They are null
     * until that runs, so every use checks for null first.
     */
    MenuItem streamGifItem;
    MenuItem shareImageItem;
    MenuItem searchImageItem;

    /**
     * Hides the support action bar when the fragment is attached and the bar exists. The host must
     * be an AppCompatActivity, or the cast throws.
     */
    Runnable hideActionBarRunnable = new Runnable() {
        @Override
        public void run() {

            if (getActivity() == null) {
                return;
            }

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            ActionBar bar = activity.getSupportActionBar();
            if (bar == null) {
                return;
            }

            bar.hide();
        }
    };

    /**
     * Set by onDownloadStarted. Once the presenter reports the image ready, getMediaUrl returns
     * it, and image search uses it directly.
     */
    String currentMediaUrl;

    /**
     * The view that holds the full photoviewer. It can only be accessed after the view creation,
     * that is, after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     */
    View rootView = null;
    /**
     * Records whether pauseGif stopped a running gif, so resumeGifIfNeeded restarts only a gif
     * that was playing.
     */
    boolean wasGifStarted = false;
    /**
     * A reused buffer that getPanRemaining fills, so canPan doesn't allocate on every touch check.
     */
    RectF panBounds = new RectF();

    /**
     * Read from the saved state key "start_position" and defaults to 0.
     */
    private int startPosition;
    /**
     * Set once onError has started the fallback url. It blocks a second attempt and makes
     * getMediaUrl return extraFallbackUrl instead of the presenter's url.
     */
    boolean fallbackTried = false;

    /**
     * If loadGif returns false, the generic error view is shown. Otherwise the player and the
     * tiled view are hidden and the gif view is shown. When the fragment is not resumed,
     * updateGifState pauses the new gif at once and records that it was running, so onResume
     * restarts it.
     */
    private void showDownloadedFile(File file) {
        if (!ImageUtils.loadGif(gifImageView, file)) {
            showError(ErrorType.UNKNOWN_EXCEPTION, false);

        } else {
            playerController.hidePlayerView();
            subsamplingImageView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);

            if (!isResumed) {
                updateGifState();
            }
        }
    }


    /**
     * Every surface that can show media toggles fullscreen the same way. It then posts
     * MediaTapEvent so other subscribers re-evaluate their controls.
     */
    private void setupClickListeners() {
        // One listener serves every surface. toggleFullscreen has already updated this fragment
        // before the event is posted, so only the other subscribers react to it.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void onClicked(View view) {
                toggleFullscreen();
                org.greenrobot.eventbus.EventBus.getDefault().post(new MediaTapEvent());
            }
        };

        subsamplingImageView.setOnClickListener(clickListener);
        gifImageView.setOnClickListener(clickListener);
        tapArea.setOnClickListener(clickListener);
        recyclerView.setOnClickListener(clickListener);
        videoErrorContainer.setOnClickListener(clickListener);
    }

    /**
     * Wires the buttons on the bottom bar, sets their tooltips, and finishes by applying the
     * current controls visibility.
     */
    private void setupControlButtons() {


        // Giving the bar a listener makes it take taps itself, so a tap on its empty space doesn't
        // reach the media views behind it.
        controlsContainer.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Dont let the click event propagate further.
            }
        });

        openExternallyButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                // Each button first checks isSeenByUser and does nothing when this fragment is not
                // the one the user sees.
                if (!isSeenByUser()) return;
                LinkHandler.openHtmlLink(getDisplayPath(), getContext());
            }
        });
        EditorToolbar.setTooltip(openExternallyButton, R.string.open_externally);

        shareLinkButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (!isSeenByUser()) return;
                DialogUtils.shareText(null, getDisplayPath(), getContext());
            }
        });
        EditorToolbar.setTooltip(shareLinkButton, R.string.photo_viewer_share_link);
        copyLinkButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (!isSeenByUser()) return;
                // The display path, not the resolved media url, is what goes to the clipboard,
                // under the label "Media URL".
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("Media URL", getDisplayPath()));
                DialogUtils.showToast(R.string.link_media_copied, 5);
            }
        });

        EditorToolbar.setTooltip(copyLinkButton, R.string.photo_viewer_copy_link);

        shareFileButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (!isSeenByUser()) return;
                shareCurrentMedia();
            }
        });
        EditorToolbar.setTooltip(shareFileButton, R.string.menut_share_media);


        // Acts only when the host is a BaseActivity. An empty media url, for example one not yet
        // resolved by the presenter, shows the meta-data toast instead of starting a download.
        downloadButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (!isSeenByUser()) return;
                if (getActivity() instanceof BaseActivity) {
                    String mediaUrl = getMediaUrl();
                    if (StringUtils.isEmpty(mediaUrl)) {
                        DialogUtils.showToast(R.string.image_meta_data_not_loaded, 4);
                    }
                    else {
                        ((BaseActivity)getActivity()).startDownload(mediaUrl);
                    }
                }
            }
        });
        EditorToolbar.setTooltip(downloadButton, R.string.menu_download_photo);

        // The popup is built fresh on each click, so its checkboxes reflect the current
        // preferences. Search and translate are shown only once the presenter reports the image
        // ready.
        moreButton.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View view) {
                if (!isSeenByUser()) return;
                PopupMenu menu = new PopupMenu(getContext(), moreButton, Gravity.TOP);
                menu.getMenuInflater().inflate(R.menu.menu_media_controls_bottom, menu.getMenu());
                // This local is separate from the streamGifItem field, which keeps the item set by
                // onCreateOptionsMenu.
                MenuItem streamGifItem = menu.getMenu().findItem(R.id.stream_gif);
                if (streamGifItem != null) {
                    streamGifItem.setChecked(AppSettings.streamVideo);
                }

                MenuItem dimStatusBarItem = menu.getMenu().findItem(R.id.dim_status_bar);
                if (dimStatusBarItem != null) {
                    dimStatusBarItem.setChecked(MediaPrefs.getInstance().isDimStatusbarOnTap());
                }

                MenuItem searchImageItem = menu.getMenu().findItem(R.id.search_image);
                if (searchImageItem != null) {
                    if (presenter != null && presenter.isImageReady()) {
                       searchImageItem.setVisible(true);
                    }
                    else {
                       searchImageItem.setVisible(false);
                    }
                }

                MenuItem translateImageItem = menu.getMenu().findItem(R.id.translate_image);
                if (translateImageItem != null) {
                    if (presenter != null && presenter.isImageReady()) {
                        translateImageItem.setVisible(true);
                    }
                    else {
                        translateImageItem.setVisible(false);
                    }
                }

                // Every click, including one on an unknown id, returns true, so the popup treats
                // it as handled.
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.stream_gif: {
                                item.setChecked(!item.isChecked());
                                // The checkbox is flipped first and its new state is written to
                                // PREF_STREAM_VIDEO. The host is then told when it implements
                                // StreamToggleListener.
                                AppSettings.prefs.edit()
                                        .putBoolean("PREF_STREAM_VIDEO", item.isChecked())
                                        .apply();
                                if (getActivity() instanceof StreamToggleListener) {
                                    ((StreamToggleListener) getActivity()).onStreamSettingChanged();
                                }
                                break;
                            }
                            case R.id.dim_status_bar: {
                                item.setChecked(!item.isChecked());
                                MediaPrefs.getInstance().setDimStatusbarOnTap(item.isChecked());
                                // isDimmedFullscreen reads this preference, so the system UI flags
                                // are applied again at once.
                                updateControlsVisibility();
                                break;
                            }
                            case R.id.search_image: {
                                // Search uses currentMediaUrl directly, while translate goes
                                // through getMediaUrl.
                                searchImage(getContext(), currentMediaUrl);
                                break;
                            }
                            case R.id.translate_image: {
                                recognizeText(getContext(), getMediaUrl());
                                break;
                            }
                            default:
                                break;
                        }
                        return true;
                    }
                });

                menu.show();
                // The activity's popup adjustments and item colouring run after show. Any
                // exception from them is swallowed, so the popup stays open either way.
                try {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity)activity).schedulePopupFix();
                        ((BaseActivity)activity).colorMenuItems(menu.getMenu());
                    }
                } catch (Exception e) {
                }
            }
        });

        // Applies the stored visibility as soon as the buttons exist.
        updateControlsVisibility();
    }

    /**
     * Picks a share route in order. An empty url gives a toast. A cached url shares the file. A
     * url whose cached style is IMAGE gives a toast when appendFileToThis is true and a download
     * share otherwise. With video streaming on, or for a v.redd.it url, the route is a download
     * share, and any other url gives a toast. For example, an uncached image shared through
     * shareCurrentMedia, which passes true, ends in error_share_image_not_loaded.
     */
    public static void shareMedia(Context context, String url, boolean appendFileToThis) {
        if (StringUtils.isEmpty(url)) {
            DialogUtils.showToast(R.string.image_meta_data_not_loaded, 4);
            return;
        }

        if (MediaCache.isCached(url)) {
            ShareImageHelper.shareMedia(context, url);
        }
        else if (ColorCache.getInstance().getStyle(url) == LinkClassifier.LinkType.IMAGE) {
            if (appendFileToThis) {
                DialogUtils.showToast(R.string.error_share_image_not_loaded, 4);
            }
            else {
                new DownloadNotification().shareMedia(url);
            }
        }
        else if (AppSettings.streamVideo) {
            new DownloadNotification().shareMedia(url);
        }
        else if (StringUtils.contains(url, "v.redd.it")) {
            new DownloadNotification().shareMedia(url);
        }
        else {
            DialogUtils.showToast(R.string.error_share_media_not_loaded, 4);
        }
    }

    /**
     * Must run after findViews, because it needs tapArea and videoView.
     */
    private void initZoomHelper() {
        this.pinchZoomHandler = new VideoZoomController(tapArea, videoView);
    }

    /**
     * Needs rootView inflated and playerController created. onCreateView does both before calling
     * it.
     */
    private void findViews() {

        controlsContainer = rootView.findViewById(R.id.media_viewer_controls_container);
        copyLinkButton = (ImageView) rootView.findViewById(R.id.media_control_copy);
        openExternallyButton = (ImageView) rootView.findViewById(R.id.media_control_open_externally);
        shareLinkButton = (ImageView) rootView.findViewById(R.id.media_control_share_link);
        shareFileButton = (ImageView) rootView.findViewById(R.id.media_control_share_file);
        downloadButton = (ImageView) rootView.findViewById(R.id.media_control_download);
        moreButton = (ImageView) rootView.findViewById(R.id.media_control_more);

        exoControlsContainer = (ViewGroup) rootView.findViewById(R.id.exo_controls_container);
        subsamplingImageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.subSamplingImageView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        bytesCompletedText = (TextView) rootView.findViewById(R.id.bytesCompleted);
        percentageText = (TextView) rootView.findViewById(R.id.percentageCompleted);
        loadingContainer = rootView.findViewById(R.id.loadingContainer);
        tapArea = rootView.findViewById(R.id.exo_tap_wale_bhaiya1);

        gifImageView = (ImageView) rootView.findViewById(R.id.gifImageView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        videoView = (ZSimpleExoplayerView) rootView.findViewById(R.id.videoView);
        videoErrorContainer = rootView.findViewById(R.id.videoErrorContainer);

        // All child ids are set on the player before attachView receives rootView.
        playerController.setControlsId(R.id.videoErrorContainer)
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
        playerController.attachView(rootView);
    }

    private String getDisplayPath() {
        return this.displayPath;
    }

    /**
     * Once the image is ready this returns currentMediaUrl. Otherwise it takes
     * presenter.resolveUrl(), swaps in extraFallbackUrl after a fallback attempt, and turns any
     * url containing v.redd.it into its DASH playlist url. It needs the presenter built in
     * onCreate. For example, an unready v.redd.it link with no fallback tried comes back as
     * PlaylistUrls.dashUrl of that link.
     */
    private String getMediaUrl() {
        String mediaUrl;
        if (presenter.isImageReady()) {
            mediaUrl = currentMediaUrl;
        }
        else {
            mediaUrl = presenter.resolveUrl();
            if (fallbackTried) {
                mediaUrl = extraFallbackUrl;
            }
            if (StringUtils.contains(mediaUrl, "v.redd.it")) {
                mediaUrl = PlaylistUrls.dashUrl(mediaUrl);
            }
        }

        return mediaUrl;
    }

    /**
     * Every string argument defaults to "", so the fields are non-null whenever arguments exist.
     * processedUrl keeps the raw url, url is stripped and then sanitized, and displayPath is
     * sanitized. Without arguments, the file-not-found view is requested.
     */
    private void readArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.startPosition = savedInstanceState.getInt("start_position", 0);
        }

        final Bundle arguments = this.getArguments();
        if (arguments != null) {
            this.url = arguments.getString("url", "");
            this.displayPath = arguments.getString("dp", "");
            this.embeddedInPhotoViewer = arguments.getBoolean("EIPV", false);
            this.extraFallbackUrl = arguments.getString("efu", "");

            this.processedUrl = this.url;
            this.url = ShareImageHelper.stripUrlSuffix(processedUrl);

            this.url = DialogUtils.sanitizeUrl(this.url);
            this.displayPath = DialogUtils.sanitizeUrl(this.displayPath);
        } else {
            showFileNotFound();
        }
    }

    /**
     * Only these two hosts let taps toggle the controls and let the bottom bar appear.
     */
    private boolean isInPhotoViewer() {
        return getActivity() instanceof PhotoViewer || getActivity() instanceof BaseAlbumActivity;
    }

    /**
     * A null uri shows the generic error. Otherwise the player loads it and is told whether this
     * is the shown page.
     */
    private void loadUri(Uri uri, boolean isLocalFile) {
        if (uri == null) {
            showError(ErrorType.UNKNOWN_EXCEPTION, false);
        } else {
            playerController.loadMedia(false, uri, isShownPage());
        }
    }


    /**
     * Returns a new instance of the fragment.
     *
     * @param url  The URL of the photo or gif to load.
     * @param dp   The display path of the media, used for sharing and opening externally.
     * @param efu  The fallback url.
     * @param eipv Whether the fragment is embedded in the photo viewer.
     */
    public static PhotoViewerFragment newInstance(final String url, final String dp, final String efu, boolean
            eipv) {
        PhotoViewerFragment f = new PhotoViewerFragment();

        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("efu", efu);
        // dp is stored only when non-empty. readArguments then uses "" for the missing key.
        if (!StringUtils.isEmpty(dp)) {
            args.putString("dp", dp);
        }
        args.putBoolean("EIPV", eipv);
        f.setArguments(args);

        return f;
    }

    /**
     * Stores the result of pauseGif, so resumeGifIfNeeded knows whether to restart the gif.
     */
    private void updateGifState() {
        wasGifStarted = ShareImageHelper.pauseGif(gifImageView);
    }

    private void hideMediaControls() {
        if (this.mediaController != null) {
            this.mediaController.hide();
        }
    }

    /**
     * Hides every media surface and the loader, then shows the RecyclerView that holds the error
     * adapter.
     */
    private void showAlternateView() {

        playerController.hidePlayerView();

        gifImageView.setVisibility(View.GONE);
        subsamplingImageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);

        updateControlsVisibility();
    }

    /**
     * The flag is cleared after restarting, so a second resume doesn't start the gif again.
     */
    private void resumeGifIfNeeded() {
        if (this.wasGifStarted) {
            ShareImageHelper.startGif(gifImageView);
            this.wasGifStarted = false;
        }
    }

    /**
     * Fills the image_search string with the url and opens the result as an ordinary link.
     */
    public static void searchImage(Context context, String url) {
        String searchPath = DialogUtils2.formatString(R.string.image_search, url);
        LinkHandler.openHtmlLink(searchPath, context);
    }

    /**
     * true replaces all of the decor view's system UI flags with LOW_PROFILE, and false clears
     * only that flag through BaseActivity. Any throwable is swallowed, including the null pointer
     * error a detached fragment would raise.
     */
    private void setSystemUiVisible(boolean visible) {
        try {
            if (visible) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
            else {
                BaseActivity.clearSystemUiFlags(getActivity(), View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
        catch (Throwable t) {
        }
    }


    /**
     * Posts to the bar so the work runs on the UI thread after any pending layout, and reads the
     * preference each time it runs. The local named isFullscreen is true only when the controls
     * preference is on and the host is a photo viewer. Then the bar shows, fullscreen mode clears
     * LOW_PROFILE, and the video controls are padded above the bar. Otherwise the bar is gone and
     * the video controls get a fixed bottom padding.
     */
    private void updateControlsVisibility() {

        controlsContainer.post(new Runnable() {
            @Override
            public void run() {
                boolean isFullscreen = MediaPrefs.getInstance().isMediaControlsVisible();
                isFullscreen = isFullscreen && isInPhotoViewer();

                if (isFullscreen) {
                    // Show the controls.
                    controlsContainer.setVisibility(View.VISIBLE);
                    if (isFullscreenMode()) {
                        if (isDimmedFullscreen()) {
                            setSystemUiVisible(false);
                        } else {
                            setSystemUiVisible(false);
                        }
                    }

                    // Add some padding to the exo controls so it is above the media controls.
                    controlsContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on a second post, so the bar just made VISIBLE has been
                            // measured; getHeight would be 0 before that. Padding is skipped while
                            // the video view is detached.
                            if (ViewUtils.isViewAttached(videoView)) {
                                exoControlsContainer.setPadding(0, 0, 0, controlsContainer.getHeight());
                            }
                        }
                    });
                } else {
                    // Add some padding to the exo controls so it stays still when the media controls show hide.
                    controlsContainer.setVisibility(View.GONE);
                    // Keeps the video controls at a fixed offset from a dimension resource, so
                    // they don't jump when the bar hides and shows.
                    if (ViewUtils.isViewAttached(videoView)) {
                        exoControlsContainer.setPadding(0, 0, 0,
                                (int) ResourceUtils.getDimension(MyApplication.getInstance(), R.dimen.exo_control_bottom_padding_media_viewer));
                    }

                    // In fullscreen mode with dimming on, LOW_PROFILE is set while the bar is
                    // hidden; without dimming it is cleared.
                    if (isFullscreenMode()) {
                        if (isDimmedFullscreen()) {
                            setSystemUiVisible(true);
                        } else {
                            setSystemUiVisible(false);
                        }
                    }

                }
            }
        });


    }

    /**
     * True only for a BaseActivity host that is a photo viewer and has the dark theme off. All
     * system UI changes in updateControlsVisibility depend on it.
     */
    private boolean isFullscreenMode() {
        FragmentActivity activity = getActivity();
        boolean fullscreenMode =  activity instanceof BaseActivity
                && isInPhotoViewer()
                && !((BaseActivity)activity).isDarkThemeEnabled();
        return fullscreenMode;
    }

    /**
     * Needs both the dim-on-tap preference and fullscreen mode.
     */
    private boolean isDimmedFullscreen() {
        return MediaPrefs.getInstance().isDimStatusbarOnTap() && isFullscreenMode();
    }

    /**
     * The setting lives in the MediaPrefs singleton. A toggle therefore carries over to every
     * later fragment, and hosts that are not photo viewers never change it.
     */
    private void toggleFullscreen() {
        if (isInPhotoViewer()) {
            MediaPrefs.getInstance().setMediaControlsVisible(!MediaPrefs.getInstance().isMediaControlsVisible());
            updateControlsVisibility();
        }
    }

    /**
     * Does nothing for a null context or url, and shows a toast for an uncached url. Otherwise it
     * loads the bitmap, runs text recognition, releases the recognizer and joins the blocks in key
     * order, each followed by a blank line. The text is then whitespace-normalized on the main
     * thread and opened in the translator. For example, blocks "Hello" and "World" become
     * "Hello\n\nWorld\n\n" and then "Hello World". Failed or cancelled loads do nothing.
     */
    private void recognizeText(final Context context, final String url) {
        if (context == null || url == null) {
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (MediaCache.isCached(url)) {
                    MediaCache.getImageLoader().loadImage(url, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            TextRecognizer textRecognizer = new TextRecognizer.Builder(MyApplication.getInstance()).build();
                            SparseArray<TextBlock> items = textRecognizer.detect(new Frame.Builder().setBitmap(bitmap).build());
                            textRecognizer.release();
                            // A null or empty result ends in the no_text_found toast, and the
                            // translator is not opened.
                            if (items == null || items.size() == 0) {
                                DialogUtils.showToast(R.string.no_text_found, 4);
                            }
                            else {
                                final StringBuilder strings = new StringBuilder();
                                for (int i = 0; i < items.size(); ++i) {
                                    TextBlock item = items.get(items.keyAt(i));
                                    strings.append(item.getValue() + "\n\n");
                                }

                                DialogUtils.runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        String text = strings.toString();
                                        String normalizedText = StringUtils.normalizeSpace(text);

                                        String encodedUrl = ShareLinks.formatEncodedUrl(normalizedText);
                                        ShareLinks.openTranslator(context, encodedUrl);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason fail) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                }
                else {
                    DialogUtils.showToast(R.string.error_share_image_not_loaded, 4);
                }
            }
        });
    }

    /**
     * The order matters. The zoom helper and click listeners need the bound views, and
     * setupControlButtons ends by applying controls visibility. When embedded, a null shared
     * bitmap leaves the video view with no artwork.
     */
    private void setupViews() {
        initZoomHelper();
        setupClickListeners();

        if (this.embeddedInPhotoViewer) {
            Bitmap defaultArtwork = ImageUtils.getSharedBitmap();
            videoView.setShutterViewBitmap(defaultArtwork);
            videoView.setDefaultArtwork(defaultArtwork == null ?
                    null :
                    new BitmapDrawable(getResources(), defaultArtwork));
            videoView.setShutterViewBackgroundColor(ResourceUtils.getColor(R.color.transparent));
        }
        setupControlButtons();
    }

    private void setupProgress() {
        ViewStyler.styleProgressBar(progressBar);
    }

    /**
     * Runs on the main thread. It reveals the share and search menu items and records the url that
     * getMediaUrl and search use later. The loader stays indeterminate until progress updates
     * arrive.
     */
    @Override
    public void onDownloadStarted(final String url) {
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (shareImageItem != null) {
                    shareImageItem.setVisible(true);
                }
                if (searchImageItem != null) {
                    searchImageItem.setVisible(true);
                }

                currentMediaUrl = url;
                loadingContainer.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
            }
        });
    }

    /**
     * Returns the presenter's image-ready flag.
     */
    public boolean isGifStreaming() {
        return presenter.isImageReady();
    }

    /**
     * Whether the panning should be handled by this fragment or parent VP.
     */
    public boolean canPan() {
        if (subsamplingImageView != null) {
            // Any horizontal pan left, at either edge, means the image is zoomed wider than the
            // view, so this fragment keeps the drag. A fitted image reports 0 on both sides, and
            // if the video scale is also 1.0 the parent gets the drag.
            subsamplingImageView.getPanRemaining(this.panBounds);
            if ((this.panBounds.left != 0.0f) || (this.panBounds.right != 0.0f)) {
                return true;
            }
        }

        if (pinchZoomHandler != null) {
            return pinchZoomHandler.getScale() > 1.0f;
        }

        return false;
    }


    /**
     * The player resumes each time this page becomes the shown one.
     */
    @Override
    protected void onShown() {
        super.onShown();
        this.playerController.resume();
    }


    /**
     * Passes true, so an image that is not yet cached gives a toast instead of a download share.
     */
    public void shareCurrentMedia() {
        shareMedia(getContext(), getMediaUrl(), true);
    }


    /**
     * Shows an image that has been loaded into the disk cache.
     *
     * @param imageUrl The URL of the image, used to find the cached file.
     * @param bitmap   The loaded bitmap. It is recycled; the image size is read from the cached file.
     */
    @Override
    public void onLoadComplete(final String imageUrl, final View view, final Bitmap bitmap) {

        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {

                if (bitmap != null) {
                    bitmap.recycle(); // we can get imageSize from the cache file directly.
                }

                try {

                    // The image is shown from the loader's disk cache file, not from the bitmap
                    // passed in.
                    File cachedFile = MediaCache.getImageLoader().getDiskCache().get(imageUrl);

                    if (FileUtils.fileExists(cachedFile)) {

                        int[] imageSize = ImageUtils.getImageSize(cachedFile);

                        // Tiling is on when either side is over 2048 px. For example, 4000x1500
                        // tiles, while 2048x2048 does not.
                        boolean multipleTiles = imageSize[0] > 2048 || imageSize[1] > 2048;

                        Uri uri = Uri.fromFile(cachedFile);

                        // Every preview, image or tile failure is classified and turned into the
                        // error view. The auto-zoom listener below forwards its errors here.
                        final SubsamplingScaleImageView.OnImageEventListener errorListener = new SubsamplingScaleImageView
                                .OnImageEventListener() {
                            @Override
                            public void onReady() {

                            }

                            @Override
                            public void onImageLoaded() {

                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {
                                ErrorType errorType = ErrorClassifier.classify(e);
                                showError(errorType, false);
                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                ErrorType errorType = ErrorClassifier.classify(e);
                                showError(errorType, false);
                            }

                            @Override
                            public void onTileLoadError(Exception e) {
                                ErrorType errorType = ErrorClassifier.classify(e);
                                showError(errorType, false);
                            }

                            @Override
                            public void onPreviewReleased() {

                            }
                        };
                        subsamplingImageView.setOnImageEventListener(errorListener);

                        // Minimum dpi 80 limits how far the user can zoom in, and minimum tile dpi
                        // 160 lets tiles decode at lower resolution on dense screens.
                        subsamplingImageView.setMinimumDpi(80);
                        subsamplingImageView.setMinimumTileDpi(160);

                        // The dimensions come from the cached file read above, and the tiling flag
                        // follows multipleTiles.
                        subsamplingImageView.setImage(ImageSource.uri(uri).dimensions(imageSize[0], imageSize[1])
                                .tiling(multipleTiles));

                        // Auto-zoom needs both the preference and a PhotoViewer host, so album
                        // hosts never get it. It replaces errorListener with a listener that
                        // forwards errors to it and also reacts to onReady.
                        if (MediaPrefs.getInstance().isAutoZoomImages() && getActivity() instanceof PhotoViewer) {
                            // Zoom and scroll to the top of the image.
                            subsamplingImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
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
                                    subsamplingImageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // xScale is the scale at which the image width fills
                                            // the view. For example, a view 1080 px wide over a
                                            // 540 px image gives 2.0. If the fitted scale is 0.8,
                                            // the scale animates from 0.8 to 2.0 with y centred at
                                            // 0, which keeps the top of the image in view. When
                                            // xScale is not above the current scale, no animation
                                            // and no tutorial follow.
                                            int sWidth = subsamplingImageView.getSWidth();
                                            float xScale = (float) subsamplingImageView.getWidth() / sWidth;
                                            if (xScale > subsamplingImageView.getScale()) {
                                                ValueAnimator zoomAnim = ValueAnimator.ofFloat(subsamplingImageView.getScale(), xScale);
                                                zoomAnim.setInterpolator(new DecelerateInterpolator());

                                                zoomAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                                        float s = (float) valueAnimator.getAnimatedValue();
                                                        subsamplingImageView.setScaleAndCenter(s, new PointF(subsamplingImageView.getWidth() / 2, 0));
                                                    }
                                                });
                                                zoomAnim.start();

                                                // The auto-zoom snackbar shows only while "AZI" is
                                                // not marked as shown.
                                                if (!TutorialMaster.getPrefs().allShown("AZI")) {
                                                    TutorialMaster.showTextSnackbar(TutorialMaster.oneDayMillis, "AZI", DialogUtils2
                                                            .getString(R.string.autozoom_tutorial_content), false);
                                                }
                                            }

                                            // Restoring the error listener makes the zoom run only
                                            // on the first ready event.
                                            subsamplingImageView.setOnImageEventListener(errorListener);
                                        }
                                    });
                                }
                            });
                        }

                        // After a successful setImage, the tiled view is the only media surface
                        // left visible.
                        playerController.hidePlayerView();
                        gifImageView.setVisibility(View.GONE);
                        subsamplingImageView.setVisibility(View.VISIBLE);
                    } else {
                        // A missing cache file shows the error view with NO_EXCEPTION.
                        ErrorType errorType = ErrorType.NO_EXCEPTION;
                        showError(errorType, false);
                    }

                } catch (Exception e) {
                    ErrorType errorType = ErrorClassifier.classify(e);
                    showError(errorType, false);
                }

                // Whichever branch ran, the loader is hidden in a later post and the controls are
                // re-applied.
                loadingContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingContainer.setVisibility(View.GONE);
                        updateControlsVisibility();
                    }
                });
            }
        });
    }

    /**
     * Shows a downloaded file: gifs go to the gif view, everything else is played.
     */
    @Override
    public void onFileReady(final File file, final boolean isGif) {
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // A null file shows the error view and nothing is played.
                if (file == null) {
                    showError(ErrorType.NO_EXCEPTION, false);
                    return;
                }

                // Posted once more through mainHandler, so the switch happens on a later main-loop
                // turn.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingContainer.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingContainer.setVisibility(View.GONE);
                            }
                        });
                        updateControlsVisibility();

                        // Gifs go to the gif view. Any other file is played from its absolute
                        // path.
                        if (isGif) {
                            showDownloadedFile(file);
                        } else {
                            boolean shouldAddExtension = url.contains("streamable.com");
                            Uri playUri = Uri.parse(file.getAbsolutePath());
                            loadUri(playUri, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Plays the resolved media url.
     */
    @Override
    public void onUrlReady(final String mediaUrl) {
        // The loader is hidden and the controls re-applied before the empty check, so an empty url
        // still clears the loader before the error view shows.
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                loadingContainer.setVisibility(View.GONE);
                updateControlsVisibility();
                if (StringUtils.isEmpty(mediaUrl)) {
                    showError(ErrorType.NO_EXCEPTION, false);
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadUri(Uri.parse(mediaUrl), false);
                    }
                });
            }
        });
    }

    /**
     * Shows the error view for the given error type.
     */
    @Override
    public void showError(final ErrorType errorType, boolean cached) {
        // Posted through mainHandler, so this can be called from any thread. The error list
        // replaces all media surfaces.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showAlternateView();

                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's action opens the page in the browser for a 404. Any other
                        // error reloads with the same four values that onCreateView passed to the
                        // presenter.
                        switch (errorType) {
                            case NOT_FOUND_404 : {
                                // firstNonBlank prefers the display path. For example, an empty
                                // display path opens processedUrl.
                                LinkHandler.openInPreferredBrowser(getContext(), StringUtils.firstNonBlank(getDisplayPath(), processedUrl), true, hasNsfwContent());
                                break;
                            }
                            default: {
                                presenter.loadMedia(processedUrl, url, extraFallbackUrl, displayPath);
                            }
                        }
                    }
                };

                // A 404 gets the open-in-browser label and the not-found message. Other types keep
                // the adapter's own texts.
                ErrorAdapter errorAdapter = new ErrorAdapter(errorType, action);
                if (errorType == ErrorType.NOT_FOUND_404) {
                    errorAdapter.setActionRes(R.string.open_in_browser);
                    errorAdapter.setMessageRes(R.string.image_not_found);
                }

                // A new layout manager and adapter are set on every call, replacing any earlier
                // error list.
                recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
                recyclerView.setAdapter(errorAdapter);
            }
        });
    }

    /**
     * Updates the progress views.
     */
    @Override
    public void onProgressUpdate(final int bytesDone, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The presenter's shared helper formats bytesDone of total into the bar and both
                // text views.
                MediaPresenter.updateProgress(bytesDone, total, progressBar, bytesCompletedText, percentageText);
            }
        });
    }

    @Override
    public void onXkcdAltText(final String altText, final String title) {
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The explanation dialog appears only while "XKCD_ALT" is not marked shown and the
                // app is in the foreground. The key is marked before the context check.
                if (!TutorialMaster.getPrefs().allShown("XKCD_ALT")) {
                    if (MyApplication.isInForeground()) {
                        TutorialMaster.getPrefs().markShown("XKCD_ALT");

                        if (getContext() == null) {
                            return;
                        }

                        com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(getContext());
                        builder.title(R.string.xkcd_tutorial_title).content(R.string.xkcd_tutorial)
                                .positiveText(R.string.got_it).cancelable(false).onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                dialog.dismiss();
                            }
                        });
                        DialogUtils.showDialog(builder.build());
                    }
                }

                // A long press on the tiled image shows altText as the dialog title and title as
                // its content. Returning false leaves the press unconsumed, and exceptions such as
                // a missing context are swallowed.
                subsamplingImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        try {
                            com.afollestad.materialdialogs.MaterialDialog.Builder builder = DialogUtils2.builder(getContext());
                            builder.content(title).title(altText);
                            DialogUtils.showDialog(builder.build());
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public void onLoadReset() {

    }

    /**
     * Passes the new configuration on to the presenter.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onConfigChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu lets the options-menu callbacks below run. The presenter is created
        // after readArguments, so the fields it is loaded with are already set.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        readArguments(savedInstanceState);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.presenter = new MediaPresenter(this);
    }

    /**
     * Reads items from the menu the host inflated; this fragment inflates none of its own. The
     * share title changes and search is shown only when the image is ready.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        streamGifItem = menu.findItem(R.id.stream_gif);
        if (streamGifItem != null) {
            streamGifItem.setChecked(AppSettings.streamVideo);
        }

        shareImageItem = menu.findItem(R.id.share_image);
        if (shareImageItem != null) {
            if (presenter.isImageReady()) {
                shareImageItem.setTitle(DialogUtils2.getString(R.string.menu_share_image));
            }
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
        // The player must exist before findViews, which configures it. Only a PhotoViewer host
        // gets true, so album hosts get false.
        if (getActivity() instanceof PhotoViewer) {
            this.playerController = new InlinePlayer(true);
        } else {
            this.playerController = new InlinePlayer(false);
        }

        this.playerController.addErrorListener(this);

        rootView = inflater.inflate(R.layout.photoviewer_fragment, container, false);
        findViews();
        setupProgress();
        setupViews();
        // Each new view starts a fresh load, with the same four values that the error retry uses.
        presenter.loadMedia(processedUrl, url, extraFallbackUrl, displayPath);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released here rather than in onDestroyView, because it lives as long as
        // the fragment.
        this.presenter.release();
    }

    @Override
    public void onDestroyView() {
        // The player is released before super.onDestroyView, while its views still exist.
        if(playerController != null)
            playerController.release();
        super.onDestroyView();
    }

    /**
     * Reacts only when the event names this fragment's host. It resumes an attached video and
     * applies the controls visibility again.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityHolder event) {
        if (getActivity() == event.getActivity()) {
            if (ViewUtils.isViewAttached(videoView)) {
                videoView.resumePlayback();
            }

            updateControlsVisibility();
        }
    }

    /**
     * Reacts only for this host. It pauses an attached video and hides the bottom bar directly.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityRefHolder event) {
        if (getActivity() == event.getActivity()) {
            if (ViewUtils.isViewAttached(videoView)) {
                videoView.pausePlayback();
            }

            controlsContainer.setVisibility(View.GONE);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MediaTapEvent event) {
        // The fragment the user sees has already updated itself in toggleFullscreen before
        // posting, so only the other fragments re-apply visibility here.
        if (isSeenByUser()) {
            return;
        }

        updateControlsVisibility();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu selections pass through the fragments until one returns true. Returning false from
        // a page that is not shown leaves the item to the page that is.
        switch (item.getItemId()) {
            case R.id.stream_gif: {
                if (!shownPage) {
                    return false;
                }

                item.setChecked(!item.isChecked());
                AppSettings.prefs.edit()
                        .putBoolean("PREF_STREAM_VIDEO", item.isChecked())
                        .apply();
                if (getActivity() instanceof StreamToggleListener) {
                    ((StreamToggleListener) getActivity()).onStreamSettingChanged();
                }

                return true;
            }

            case R.id.share_image: {
                if (!shownPage) {
                    return false;
                }

                shareCurrentMedia();
                return true;
            }

            case R.id.search_image: {
                if (!shownPage) {
                    return false;
                }

                searchImage(getContext(), currentMediaUrl);
                return true;
            }

            // Only a PhotoViewer host downloads, but the item counts as handled for any host and
            // any page.
            case R.id.download: {
                if (getActivity() instanceof PhotoViewer) {
                    String resolvedUrl = getMediaUrl();
                    if (StringUtils.isEmpty(resolvedUrl)) {
                        DialogUtils.showToast(R.string.image_meta_data_not_loaded, 4);
                    }
                    else {
                        ((PhotoViewer)getActivity()).downloadMedia(resolvedUrl);
                    }
                }
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // The fragment unregisters from the bus first, so tap and activity events stop before the
        // gif is paused. The player then shows a black screen.
        EventBusHelper.unregisterSafely(this);
        super.onPause();
        isResumed = false;
        updateGifState();
        this.playerController.showBlackScreen();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
        // The gif restarts only if onPause recorded that it was running, and the bus is registered
        // after that.
        resumeGifIfNeeded();
        EventBusHelper.registerSafely(this);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }



    @Override
    public void onImageLoadFailed(final com.nostra13.universalimageloader.core.assist.FailReason loadResult) {
        // Maps loader failures to error types. DECODING_ERROR becomes a 404, so the error action
        // opens the browser. NETWORK_DENIED becomes a socket timeout. IO_ERROR becomes unknown
        // when online and a socket timeout when offline. Any other type, or a null reason, becomes
        // unknown.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadResult != null) {
                    switch (loadResult.getType()) {
                        case DECODING_ERROR: {
                            showError(ErrorType.NOT_FOUND_404, false);
                            break;
                        }
                        case NETWORK_DENIED: {
                            showError(ErrorType.SOCKET_TIMEOUT_EXCEPTION, false);
                            break;
                        }
                        case IO_ERROR: {
                            if (ConnectivityHelper.isOnline(true)) {
                                showError(ErrorType.UNKNOWN_EXCEPTION, false);
                            }
                            else {
                                showError(ErrorType.SOCKET_TIMEOUT_EXCEPTION, false);
                            }
                            break;
                        }
                        default: {
                            showError(ErrorType.UNKNOWN_EXCEPTION, false);
                            break;
                        }
                    }
                }
                else {
                    showError(ErrorType.UNKNOWN_EXCEPTION, false);
                }
            }
        });
    }

    /**
     * Closes the activity and opens the url externally.
     */
    @Override
    public void onFinishRequested() {
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // The host finishes before the stripped url opens in the preferred browser.
                // Nothing happens if the fragment is already detached.
                Activity activity = getActivity();

                if (activity != null) {
                    activity.finish();
                    LinkHandler.openInPreferredBrowser(getContext(), url, true, hasNsfwContent());
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page is not the shown one, its media controller is hidden.
        if (!shownPage) {
            hideMediaControls();
        }
    }

    @Override
    public void showFileNotFound() {
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // A FileNotFoundException with message "INF" is recorded as a non-fatal report
                // before the error list appears.
                FirebaseCrashlytics.getInstance().recordException(new FileNotFoundException("INF"));
                showAlternateView();

                // Unlike showError, this action opens the raw processedUrl as a link and does not
                // retry.
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        LinkHandler.openHtmlLink(processedUrl, getContext());
                    }
                };

                ErrorAdapter errorAdapter = new ErrorAdapter(ErrorType.NOT_FOUND_404, action);
                errorAdapter.setActionRes(R.string.open_externally);
                errorAdapter.setMessageRes(R.string.image_not_found);

                recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
                recyclerView.setAdapter(errorAdapter);

            }
        });
    }

    @Override
    public void onError(ErrorType errorType, String err) {

        // Called by InlinePlayer. Nothing happens until onCreateView has created the player.
        if (playerController == null) {
            return;
        }

        try {
            // Try for a fallback.
            if (!fallbackTried) {
                // At most one fallback is made, and only when the fallback is non-empty, the error
                // is a 404, the err string differs from the fallback, and the fallback is not
                // classified as an image. For example, a 404 on the main video with a non-image
                // fallback loads that fallback. The flag is set only after loadMedia returns, and
                // any throwable is swallowed.
                if (!StringUtils.isEmpty(extraFallbackUrl) && errorType == ErrorType.NOT_FOUND_404
                        && !StringUtils.equals(extraFallbackUrl, err) &&
                        LinkClassifier.classify(extraFallbackUrl) != LinkClassifier.LinkType.IMAGE) {
                    playerController.loadMedia(false, Uri.parse(extraFallbackUrl), isShownPage());
                    fallbackTried = true;
                }
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onConfigChangedReset(Configuration newConfig) {
        if (subsamplingImageView != null) {
            // The reset runs 200 ms later rather than at once, giving the view time to take its
            // new size first.
            subsamplingImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    subsamplingImageView.resetScaleAndCenter();
                }
            }, 200);
        }
    }

    @Override
    public void showLoading() {
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Hides the error list and shows the loader. The media surfaces are left as they
                // are.
                recyclerView.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideLoading() {
        DialogUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                // Hides the share and search items and every media surface. The loader is left
                // untouched, so a new result can replace the view.
                if (shareImageItem != null) {
                    shareImageItem.setVisible(false);
                }
                if (searchImageItem != null) {
                    searchImageItem.setVisible(false);
                }

                subsamplingImageView.setVisibility(View.GONE);
                playerController.hidePlayerView();
                gifImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public ImageLoader.LoadPriority getLoadPriority() {
        // Every instance asks the image loader for high priority.
        return ImageLoader.LoadPriority.highpriority;
    }

}
