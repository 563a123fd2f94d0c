/*
 * Shows one submission as a page of the gallery pager. onCreate reads the page index, resolves the
 * submission from the FeedPresenter and builds a MediaPresenter. onCreateView binds the views,
 * wires the controls and starts the media load through updateMediaLink. The presenter answers
 * through the MediaView callbacks; these hop to the main thread and switch the visibility of the
 * loading overlay, tiled image, gif view, video player and error RecyclerView. Ready files and
 * URLs travel through this package's small Runnable classes back into onFileLoaded and showVideo.
 * The shared flags mediaLoaded, resumed and gifPaused decide whether control padding is recomputed
 * and whether a gif may play.
 */
package gallery;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.VerticalViewPager;
import androidx.viewpager.widget.ViewPager;

import app.accounts.AccountManager2;
import app.photoviewer.PhotoViewerFragment;
import app.cache2.SubmissionCache;
import app.censor.BadWordFilter;
import app.censor.ThresholdGate;
import app.comments2.StatusAdapter;
import app.download2.PlaylistUrls;
import app.feed2.FeedPresenter;
import app.feed2.FeedViewState;
import app.model.ContentItem;
import app.feed2.PostActions;
import app.feed2.PostPagerAdapter;
import app.feed2.SubmissionItem;
import app.filter4.LinkClassifier;
import app.fragments.BasePageFragment;
import app.gallery2.GalleryItem;
import app.gallery2.GalleryUtils;
import app.actions.ContributionActions;
import app.gesture.VideoZoomController;
import app.holder.ControlsToggleEvent;
import app.holder.FlagHolder;
import app.holder.ImageStateHolder;
import app.holder.ReadFlagHolder;
import app.imageloading.ImageLoader;
import app.link.LinkHandler;
import app.link.LinkOpener;
import app.media2.ShareImageHelper;
import app.media.InlinePlayer;
import app.model.ContentItem;
import app.peek.PeekActionHandler;
import app.prefs.GesturePrefs;
import app.prefs.ViewPrefs;
import app.post.PostPresenter;
import app.presenter.SubmissionContext;
import app.presenter.SubmissionMenu;
import app.settings.AppSettings;
import app.theme.ThemeTinter;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.AsyncImageLoader;
import app.util5.ClipUtils;
import app.util5.ConnectivityHelper;
import app.util5.ContributionSpans;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.FileUtils;
import app.util5.IconSpans;
import app.util5.ImageUtils;
import app.util5.ColorCache;
import app.util5.PostUtils;
import app.util5.StringMatchUtils;
import app.util5.UiHelper;
import app.util5.ViewAnimations;
import app.util5.ViewUtils;
import app.visual.VisualLayer;

import cache.ActivityViewCache;
import click.MultiClickListener;
import app.lists.ListUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nostra13.universalimageloader.core.assist.FailReason;

import submissions.SubmissionTextFormatter;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import app.util5.UrlUtils;

import presenters.MediaPresenter;

import net.dean.jraw.models.Submission;

import o.o.joey.Activities.GallaryActivity;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.CustomViews.ZSimpleExoplayerView;
import o.o.joey.R;
import app.joey.Tutorial.TutorialMaster;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;

import theme.ThemeCache;

/**
 * One page of the gallery pager, showing a single submission. It receives loader callbacks as
 * MediaPresenter.MediaView and swaps between the image, gif, video and an error list. It also binds
 * the vote, save, hide, share, title and info controls.
 */
public class GallarySubmissionFragment extends BasePageFragment implements MediaPresenter.MediaView, SubmissionMenu.Callback {
    /**
     * Normalized URL of the page's content, set by updateMediaLink. It is the retry target in
     * showError and the external target in showFileNotFound. It stays empty for self posts because
     * updateMediaLink returns before setting it.
     */
    String fallbackUrl = "";
    /**
     * Same URL as fallbackUrl but taken before UrlUtils.normalizeUrl. currentUrl prefers it when
     * non-blank, so copy, share and open-externally use this raw form.
     */
    String cachedUrl = "";

    View revealChild, midSpacer, topSpacer;

    View flexboxLayout;
    ImageView expandArrow;

    /**
     * Filled by MediaPresenter.updateProgress from onProgressUpdate, together with bytesText and
     * progressBar.
     */
    private TextView percentageText;
    private TextView bytesText;

    HtmlDispaly htmlDisplay;
    ScrollView htmlScroll;
    TextView titleText;
    ImageView titleCollapser;
    View infoScroll;
    TextView infoText;
    View bottomDivider;

    TextView commentsText;

    ImageView saveIcon;
    View hideIcon;
    View shareIcon;

    ImageView upvoteIcon;
    ImageView downvoteIcon;
    TextView scoreText;

    View settingsMenu;
    View overflowMenu;
    View mediaContainer;
    View linkIcon;
    ImageView contentTypeIcon;

    /**
     * Loading overlay. showLoading and onDownloadStarted show it; onFinishRequested, showRecycler,
     * onLoadComplete and the URL and file ready runnables hide it, reading the field directly
     * within the package.
     */
    View loadingContainer;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Created in onCreateView before bindViews, because bindViews gives it its view ids and
     * attaches it to the root view. Released in onDestroyView.
     */
    private InlinePlayer videoController;
    ZSimpleExoplayerView videoPlayer;
    View mediaCardsContainer;

    /**
     * Built in setupViews from tapArea and videoPlayer, so bindViews must run first.
     */
    VideoZoomController playerControls;
    private ImageView gifImageView;

    // pads the player controls so they sit above the visible info bars
    Runnable padControlsRunnable = new Runnable() {
        @Override
        public void run() {
            // Sums the heights of whichever bars are visible. For example, info at 48 px and
            // flexbox at 120 px give 168 px of bottom padding; with both gone the padding returns
            // to 0.
            int h = 0;
            if (infoScroll.getVisibility() == View.VISIBLE) {
                h += infoScroll.getHeight();
            }
            if (flexboxLayout.getVisibility() == View.VISIBLE) {
                h += flexboxLayout.getHeight();
            }

            mediaCardsContainer.setPadding(0, 0, 0, h);
        }
    };

    private SubsamplingScaleImageView imageView;
    View tapArea;

    /**
     * This is set by onDownloadStarted. Image search and currentMediaUrl use it once the loader reports
     * ready.
     */
    private String loadedUrl;
    /**
     * Set in loadSubmissionFromArgs during onCreate. View setup dereferences it without null
     * checks, so it must be non-null by onCreateView.
     */
    Submission submission;
    FeedPresenter feedPresenter;
    /**
     * Weak reference to the pager item; getPageItem returns null once it has been cleared.
     */
    WeakReference<SubmissionItem> itemRef;
    /**
     * True between onResume and onPause. When it is false, onFileLoaded pauses a freshly loaded
     * gif.
     */
    private boolean resumed;
    /**
     * True only when pauseGif actually paused the gif view. resumeGif restarts the gif and clears
     * the flag, so onResume does not start a gif that was never paused here.
     */
    private boolean gifPaused;

    /**
     * Set by showVideo. Until then scheduleControlsUpdate does nothing, so a page that has only
     * shown an image or gif keeps its control padding unchanged.
     */
    boolean mediaLoaded = false;
    /**
     * Main-looper handler made in onCreate. showError, onImageLoadFailed, onProgressUpdate and the
     * ready runnables post to it, so it must exist before the presenter calls back.
     */
    Handler mainHandler;
    /**
     * Created in onCreate after the submission is loaded and released in onDestroy. Its first
     * loadMedia call comes from updateMediaLink during onCreateView.
     */
    MediaPresenter imageLoader;
    /**
     * Preview image URL from the submission's thumbnails, or from the gallery or RPAN fallbacks.
     * It is the last loadMedia argument, and it is the load URL for links that are not direct
     * media.
     */
    String mediaUrl = "";
    private VisualLayer peekView;
    /**
     * Created at the end of onCreateView. The overflow button reads it only when clicked, so
     * setupBottomMenu may wire that button before the menu exists.
     */
    SubmissionMenu submissionMenu;

    /**
     * Rebuilds the comment line only when SubmissionCache.saveSubmission returns true and the
     * new-comment-count preference is on. It is called right after the comments are opened.
     */
    private void maybeShowInfo() {
        if (SubmissionCache.getInstance().saveSubmission(submission, false) && ViewPrefs.getInstance().isShowNewCommentCount()) {
            updateCommentsText();
        }
    }

    /**
     * Order matters in places. updateMediaLink starts the media load through imageLoader, so
     * onCreate must already have built it. createPlayerControls needs tapArea and videoPlayer from
     * bindViews. Both accent-colour calls read the theme of the root view.
     */
    private void setupViews(View rootView) {
        updateTitle();
        updateCommentsText();
        updateScore(ThemeCache.getThemeForView(rootView).getAccentColor());
        updateSaveButton(ThemeCache.getThemeForView(rootView).getAccentColor());
        setupShareButton();
        updateHideButton();
        updateMediaLink();
        setupClickListeners();
        updateInfoText();
        updateSelfText();
        setupCollapser();
        updateLinkButton();
        setupInfoToggle();
        updateSelfPostVisibility();
        setupBottomMenu();
        setupOverflowMenu();

        createPlayerControls();
        setupHtmlClicks();
        setupPeek();
    }

    /**
     * Reads the "index" argument written by newInstance. It throws IllegalArgumentException, with
     * the index as the message, when that slot does not hold a SubmissionItem. The pager presenter
     * and the submission must be set before onCreate builds the MediaPresenter.
     */
    private void loadSubmissionFromArgs() {
        // A missing "index" argument reads as 0 from the Bundle.
        int index = getArguments().getInt("index");
        // resolvePresenter's result is cast without a check, so any other presenter type raises
        // ClassCastException here.
        FeedPresenter adapter = (FeedPresenter) resolvePresenter();
        feedPresenter = adapter;
        ContentItem item = adapter.getItem(index);

        if (!(item instanceof SubmissionItem)) {
            throw new IllegalArgumentException(Integer.toString(index));
        }
        SubmissionItem submissionItem = (SubmissionItem) item;
        setSubmission(submissionItem.getSubmission());
        this.itemRef = new WeakReference<>(submissionItem);
    }

    @Override
    public void showLoading() {
        // Hides the error list and reveals the loading overlay; the media views are left as they
        // are.
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupHtmlClicks() {
        // consumes taps so they don't reach the views behind
        View.OnClickListener ourListener = new ClickListener() {
            @Override
            public void onClicked(View v) {
            }
        };
        revealChild.setOnClickListener(ourListener);
        titleText.setOnClickListener(ourListener);
        htmlScroll.setOnClickListener(ourListener);

        // The HTML view swallows taps only when the self text is null or empty. When self text is
        // present, no listener is set on it here.
        if (submission.getSelftext() == null || submission.getSelftext().isEmpty()) {
            htmlDisplay.setOnClickListener(ourListener);
        }
    }

    /**
     * Each click animates the info row open or closed and stores the choice in FeedViewState,
     * which refreshVisibility reads back on resume and on toggle events.
     */
    private void setupInfoToggle() {
        updateInfoArrow();
        expandArrow.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (infoScroll.getVisibility() == View.GONE) {
                    ViewAnimations.expandHeight(infoScroll, true);

                    ViewAnimations.createScaleAnimator(true, expandArrow).start();

                    FeedViewState.getInstance().setInfoVisible(true);
                } else {
                    ViewAnimations.collapseAndHide(infoScroll);
                    ViewAnimations.createScaleAnimator(false, expandArrow).start();

                    FeedViewState.getInstance().setInfoVisible(false);
                }
                // Posted, so the padding is recomputed after this click's layout changes are
                // queued; scheduleControlsUpdate then waits another 250 ms.
                infoScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        scheduleControlsUpdate();
                    }
                });
            }
        });


    }

    /**
     * The arrow is flipped (scaleY -1) while the info row is collapsed and upright while it shows.
     */
    private void updateInfoArrow() {
        if (infoScroll.getVisibility() == View.GONE) {
            expandArrow.setScaleY(-1);
        } else {
            expandArrow.setScaleY(1);
        }
    }

    private void updateHideButton() {
        // The hide button appears only for a logged-in account with the hide-as-action setting on;
        // otherwise it is GONE and gets no listener.
        if (isHideEnabled()) {
            hideIcon.setVisibility(View.VISIBLE);
            hideIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    GallarySubmissionFragment.this.hidePost();
                }
            });
        } else {
            hideIcon.setVisibility(View.GONE);
        }
    }

    // link types whose media can be loaded directly in the gallery
    private static boolean isDirectMedia(LinkClassifier.LinkType style) {
        switch (style) {
            case REDDIT_MP4:
            case GIF:
            case RGIF:
            case GIPHY:

            case DEVIANTART:
            case OEMBED_IMAGE:
            case XKCD:
            case IMAGE:
            case IMGUR_LINK:
            case M3U8:
            case RPAN:
            case MPD:
            case REDDIT_V:
            case VID_ME:
            case STREAMABLE:
                return true;
        }
        // Unlisted types fall through to false. REDDIT_GALLERY, for example, makes updateMediaLink
        // load the preview image instead of the link itself.
        return false;
    }

    private void setupMediaClicks() {
        final View.OnClickListener ourListener = createTapListener();

        View.OnLongClickListener ourLongListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LinkOpener.open(false, getContext(), submission, false, false, null, null);
                return false;
            }
        };
        GesturePrefs.getInstance().isGestureVote();

        // The image, gif view, tap area, error list and media container share one tap listener
        // from createTapListener, so a tap anywhere on the media toggles the controls.
        imageView.setOnClickListener(ourListener);
        gifImageView.setOnClickListener(ourListener);
        tapArea.setOnClickListener(ourListener);
        recyclerView.setOnClickListener(ourListener);
        mediaContainer.setOnClickListener(ourListener);

    }

    private void setupClickListeners() {
        // Opening the comments also refreshes the comment line through maybeShowInfo.
        View.OnClickListener commentsListener = new ClickListener() {
            @Override
            public void onClicked(View v) {
                LinkOpener.open(false, getContext(), submission, false, false, null, null);
                maybeShowInfo();
            }
        };

        commentsText.setOnClickListener(commentsListener);

        LinkClassifier.LinkType contentStyle = LinkClassifier.classifySubmission(submission);
        boolean isDirect = isDirectMedia(contentStyle);

        // The content-type icon opens the submission's link, the same action as linkIcon.
        contentTypeIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                openLink();
            }
        });


        setupMediaClicks();
    }

    private void updateCommentsText() {
        // The result is the comment icon, then a space and the distinguished span if there is one,
        // two spaces, the score line, and a space and the badge if there is one. With no
        // distinguished mark and no badge, the text is the icon, two spaces and the score line.
        SpannableStringBuilder scoreline = SubmissionTextFormatter.buildScoreText(submission, SubmissionContext.NORMAL_SUB_VIEW, ThemeCache.getThemeForView(commentsText));
        SpannableStringBuilder span1 = new SpannableStringBuilder(IconSpans.getInstance().getCommentIcon());
        SpannableStringBuilder dist = ContributionSpans.distinguishedSpan(submission, commentsText);
        if (dist.length() != 0) {
            span1.append(" ");
            span1.append(dist);
        }
        span1.append("  ");
        span1.append(scoreline);
        SpannableStringBuilder badge = ContributionSpans.submissionBadge(submission);
        if (badge.length() != 0) {
            span1.append(" ");
            span1.append(badge);
        }
        commentsText.setText(span1);
    }

    @Override
    public void hideLoading() {
        // Hides the image, video player and gif views; the loading overlay is left as it is.
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                imageView.setVisibility(View.GONE);
                videoController.hidePlayerView();
                gifImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showError(final ErrorClassifier.ErrorType error, boolean gifOrNot) {
        // Posted to mainHandler, so the error list appears after any work already queued there,
        // even when the caller is already on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                showRecycler();

                Runnable retryRun = new Runnable() {
                    @Override
                    public void run() {
                        // A 404 offers the page in the preferred browser, using currentUrl or
                        // fallbackUrl when that is blank. Every other error retries the load with
                        // the same arguments updateMediaLink used, since url equals fallbackUrl
                        // there.
                        switch (error) {
                            case NOT_FOUND_404:
                                String url = StringMatchUtils.firstNonBlank(currentUrl(), fallbackUrl);
                                LinkHandler.openInPreferredBrowser(getContext(), url, true, hasNsfwContent());
                                break;
                            default:
                                MediaPresenter loader = imageLoader;
                                String retryUrl = fallbackUrl;
                                loader.loadMedia(retryUrl, retryUrl, PostUtils.getHlsPreviewUrl(submission), mediaUrl);
                        }
                    }
                };
                StatusAdapter adapter = new StatusAdapter(error, retryRun);
                // Only a 404 switches the labels to open-in-browser and image-not-found; other
                // types keep the StatusAdapter text for that error.
                if (error == ErrorClassifier.ErrorType.NOT_FOUND_404) {
                    adapter.setMessageRes(R.string.open_in_browser);
                    adapter.setTitleRes(R.string.image_not_found);
                }
                // A fresh layout manager and adapter replace whatever list was shown before.
                recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void showFileNotFound() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Reports a FileNotFoundException to Crashlytics, then shows a 404-styled list
                // whose button opens fallbackUrl externally.
                FirebaseCrashlytics.getInstance().recordException(new FileNotFoundException("INF"));
                showRecycler();
                Runnable retryRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LinkHandler.openHtmlLink(fallbackUrl, getContext());
                    }
                };
                StatusAdapter adapter = new StatusAdapter(ErrorClassifier.ErrorType.NOT_FOUND_404, retryRunnable);
                adapter.setMessageRes(R.string.open_externally);
                adapter.setTitleRes(R.string.image_not_found);
                recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
                recyclerView.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onConfigChangedReset(Configuration configuration) {
        if (imageView != null) {
            // Re-centres the image 200 ms after a configuration change, posted on the image view.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imageView.resetScaleAndCenter();
                }
            }, 200L);
        }
    }

    private void updateMediaLink() {
        // Self posts hide the media area and return before imageLoader.loadMedia, so no media load
        // starts and both URL fields stay empty.
        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            mediaContainer.setVisibility(View.GONE);
            return;
        }
        mediaContainer.setVisibility(View.VISIBLE);

        // The preview comes from the thumbnail source, normalized. If it is blank, a gallery uses
        // its first item's preview and an RPAN post uses its scrubber URL; other types keep an
        // empty preview.
        if (submission.getThumbnails() != null) {
            mediaUrl = submission.getThumbnails().getSource().getUrl();
            mediaUrl = UrlUtils.normalizeUrl(mediaUrl);
        }

        if (StringUtils.isBlank(mediaUrl)) {
            if (LinkClassifier.classifySubmission(submission) == LinkClassifier.LinkType.REDDIT_GALLERY) {
                List<GalleryItem> galleryItems = GalleryUtils.getGalleryItems(submission);
                if (!ListUtils.isEmpty(galleryItems)) {
                    mediaUrl = galleryItems.get(0).getPreviewUrl(Integer.MAX_VALUE);
                }
            } else if (LinkClassifier.classifySubmission(submission) == LinkClassifier.LinkType.RPAN) {
                mediaUrl = PostUtils.getRpanScrubberUrl(submission);
            }
        }

        String url = null;
        String normalizedUrl = submission.getUrl();

        // Classified from the raw submission URL through ColorCache.
        LinkClassifier.LinkType contentStyle = ColorCache.getInstance().getStyle(normalizedUrl);

        boolean isDirectMedia = isDirectMedia(contentStyle);
        // Direct media loads the content URL itself and hides the content-type icon. Anything else
        // loads the preview image and shows an icon for the link's type. For example, an IMAGE
        // link loads its own URL, while a link type outside isDirectMedia loads mediaUrl.
        if (isDirectMedia) {
            url = PostActions.getContentUrl(submission);
            contentTypeIcon.setVisibility(View.GONE);
        } else {
            url = mediaUrl;
            contentTypeIcon.setVisibility(View.VISIBLE);
            AsyncImageLoader.loadImage(PostActions.getContentIcon(submission), contentTypeIcon);
        }
        // cachedUrl keeps the URL as it was before normalizing. fallbackUrl ends up holding the
        // normalized form that is also loaded.
        cachedUrl = url;
        fallbackUrl = url;
        url = UrlUtils.normalizeUrl(url);
        fallbackUrl = url;

        String hlsUrl = PostUtils.getHlsPreviewUrl(submission);
        imageLoader.loadMedia(url, url, hlsUrl, mediaUrl);
    }

    private void updateInfoText() {
        // The spans are built for the normal submission view and finished by ContributionSpans
        // before being set as spannable text.
        SpannableStringBuilder span = SubmissionTextFormatter.buildSubmissionText(submission, SubmissionContext.NORMAL_SUB_VIEW, true, infoText);
        span = ContributionSpans.finishSpans(span, submission, getContext(), infoText, null);
        infoText.setText(span, TextView.BufferType.SPANNABLE);
    }

    private void updateLinkButton() {
        // Self posts hide the link button; link posts get one that opens the submission through
        // openLink.
        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            linkIcon.setVisibility(View.GONE);
        } else {
            linkIcon.setVisibility(View.VISIBLE);
            linkIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    openLink();
                }
            });
        }
    }

    private void openLink() {
        PostActions.openSubmission(submission, getActivity(), false);
    }

    private void setupBottomMenu() {
        overflowMenu.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                submissionMenu.show();
            }
        });
    }

    private void setupPeek() {

        // With media peek on, one VisualLayer per activity is either fetched from
        // ActivityViewCache or built and cached there, so pages of the same activity share it.
        // With the preference off, peekView is not set here, and registration happens only if an
        // earlier call set it.
        if (ViewPrefs.getInstance().isMediaPeek()) {
            peekView = ActivityViewCache.getView(getActivity());
            if (peekView == null) {
                peekView = new VisualLayer.Builder(getActivity()).setLayout(R.layout.blank_peek_layout).setCancelable(false).build();
                peekView.setActionHandler(new PeekActionHandler(peekView, getActivity()));
                ActivityViewCache.setView(getActivity(), peekView);
            }

        }
        if (peekView != null) {
            View parent = commentsText;
            // The comment line is registered with tags naming the peek type and the submission.
            parent.setTag(R.id.peek_type, PeekActionHandler.PeekType.comments);
            parent.setTag(R.id.peek_submission, submission);
            peekView.register(parent, 0);
        }
    }

    private void updateSaveButton(int color) {
        ImageView saveView = saveIcon;

        FragmentActivity activity = getActivity();

        // Binds the save button using the post-save-as-action setting and the accent colour passed
        // in from setupViews.
        PostActions.bindFavoriteButton(submission, saveView, activity, AppSettings.postSaveAsAction, color);
    }

    private void updateSelfPostVisibility() {
        // The bottom divider shows only for self posts.
        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            bottomDivider.setVisibility(View.GONE);
        }
    }

    private void updateTopSpacer() {
        // Link posts hide the top spacer and self posts keep it. Called on resume and on each
        // controls-toggle event.
        if (isLinkPost()) {
            topSpacer.setVisibility(View.GONE);
        } else {
            topSpacer.setVisibility(View.VISIBLE);
        }
    }

    private void updateSelfText() {
        // Self posts show the scrolling HTML view. The HTML is taken from the raw data node's
        // selftext_html and is rendered only when the plain self text is non-empty, so an empty
        // self post shows an empty scroll area.
        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            htmlScroll.setVisibility(View.VISIBLE);
            String cnt = submission.getDataNode().get("selftext_html").asText();
            if (!submission.getSelftext().isEmpty()) {
                htmlDisplay.setTextHtml(cnt, HtmlDispaly.CommentType.Comment_Type_Normal);
            }
        } else {
            htmlScroll.setVisibility(View.GONE);
        }
    }

    private void setupOverflowMenu() {
        // The bottom sheet is built anew on each click, so checkbox icons and image-dependent
        // items reflect the settings and load state at that moment.
        settingsMenu.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                BottomSheetBuilder builder = new BottomSheetBuilder(getContext(), R.style.sheetDialog);

                MenuInflater inflater = new MenuInflater(getContext());
                MenuBuilder menu = new MenuBuilder(getContext());

                // The volume-navigation toggle is added first, then an options header, then the
                // photo viewer menu resource.
                MenuItem tempItem = menu.add(0, R.id.gallary_volume_nav, 0, R.string.volume_key_nav);

                menu.addSubMenu(R.string.gallary_menu_media_options);
                inflater.inflate(R.menu.menu_photo_viewer, menu);

                tempItem = menu.findItem(R.id.gallary_volume_nav);

                if (tempItem != null) {
                    // Each checkbox icon mirrors its AppSettings flag; the click handler writes
                    // the inverted value to preferences.
                    if (AppSettings.galleryVolumeNav) {
                        tempItem.setIcon(R.drawable.checkbox_marked);
                    } else {
                        tempItem.setIcon(R.drawable.checkbox_blank);
                    }
                }

                tempItem = menu.findItem(R.id.stream_gif);
                if (tempItem != null) {
                    if (AppSettings.streamVideo) {
                        tempItem.setIcon(R.drawable.checkbox_marked);
                    } else {
                        tempItem.setIcon(R.drawable.checkbox_blank);
                    }
                }
                tempItem = menu.findItem(R.id.share_image);
                if (tempItem != null) {
                    // Share-image gets its image title only once imageLoader reports the image
                    // ready, and search-image stays hidden until then.
                    if (imageLoader.isImageReady()) {
                        tempItem.setTitle(AppUtils.getString2(R.string.menu_share_image));
                    }
                }
                tempItem = menu.findItem(R.id.search_image);
                if (tempItem != null) {
                    if (imageLoader.isImageReady()) {
                        tempItem.setVisible(true);
                    } else {
                        tempItem.setVisible(false);
                    }
                }

                builder.setItemClickListener(new BottomSheetItemClickListener() {
                    @Override
                    public void onBottomSheetItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Volume navigation toggles even when this page is not the shown one;
                            // every other action returns early unless isShownPage.
                            case R.id.gallary_volume_nav:
                                AppSettings.prefs.edit().putBoolean("PREF_GALLARY_VOLUME_NAV", !AppSettings.galleryVolumeNav).apply();
                                break;
                            case R.id.search_image:
                                if (!isShownPage()) {
                                    return;
                                }
                                PhotoViewerFragment.searchImage(getContext(), loadedUrl);
                                break;
                            case R.id.copy:
                                if (!isShownPage()) {
                                    return;
                                }
                                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipUtils.createClip("Image URL", currentUrl());
                                clipboard.setPrimaryClip(clip);
                                UiHelper.showShortToastRes(R.string.link_media_copied, 5);
                                break;
                            case R.id.open_externally:
                                if (!isShownPage()) {
                                    return;
                                }
                                LinkHandler.openHtmlLink(currentUrl(), getContext());
                                break;
                            case R.id.stream_gif:
                                if (!isShownPage()) {
                                    return;
                                }
                                AppSettings.prefs.edit().putBoolean("PREF_STREAM_VIDEO", !AppSettings.streamVideo).apply();
                                UiHelper.showLongToastRes(R.string.stream_video_setting_changed_photoview, 4);
                                break;
                            case R.id.download:
                                if (!isShownPage()) {
                                    return;
                                }
                                FragmentActivity activity = getActivity();
                                // Download needs a GallaryActivity host; in any other host the
                                // item does nothing. A blank currentMediaUrl shows a not-loaded
                                // toast instead.
                                if (activity instanceof GallaryActivity) {
                                    String url = currentMediaUrl();
                                    if (StringUtils.isBlank(url)) {
                                        UiHelper.showShortToastRes(R.string.image_meta_data_not_loaded, 4);
                                        return;
                                    }
                                    ((GallaryActivity) activity).downloadMedia(url);
                                }
                                break;
                            case R.id.share:
                                if (!isShownPage()) {
                                    return;
                                }
                                UiHelper.shareText(null, currentUrl(), getContext());
                                break;
                            case R.id.share_image:
                                if (!isShownPage()) {
                                    return;
                                }
                                shareImage();
                                break;
                        }
                    }
                });

                ThemeCache.getThemeForView(getView()).getAccentColor().intValue();
                // Sheet text, icon tint and background follow the theme of this page's view.
                int textColor = ThemeCache.getThemeForView(getView()).getMainTextColor();
                int backgroundColor = ThemeCache.getThemeForView(getView()).getCanvasColor();
                UiHelper.showFullscreenDialog(builder.setMenu(menu).setItemTextColor(textColor).setIconTintColor(textColor).setBackgroundColor(backgroundColor).createDialog());
            }
        });
    }

    private void shareImage() {
        final String url = currentMediaUrl();
        PhotoViewerFragment.shareMedia(getContext(), url, true);
    }

    private String currentMediaUrl() {
        // Once the image is ready, this returns loadedUrl. Before that it asks the presenter to
        // resolve a URL and maps a v.redd.it URL through PlaylistUrls.parentUrl. The result can be
        // null or blank, which the download action checks.
        String url = null;
        if (imageLoader.isImageReady()) {
            url = loadedUrl;
        } else {
            url = imageLoader.resolveUrl();
            if (StringUtils.contains(url, "v.redd.it")) {
                url = PlaylistUrls.parentUrl(url);
            }
        }
        return url;
    }

    private void setupShareButton() {
        // The share button shows only with the share-as-action preference on; it opens the
        // submission share dialog.
        if (ViewPrefs.getInstance().isShowShareAsAction()) {
            shareIcon.setVisibility(View.VISIBLE);
            shareIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    SubmissionMenu.showShareDialog(getContext(), submission, getView());
                }
            });
        } else {
            shareIcon.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        // The title is the plain body from ContributionSpans, censored by BadWordFilter only while
        // ThresholdGate is open.
        String t = ContributionSpans.plainBody(submission);
        if (ThresholdGate.getInstance().isGateOpen()) {
            t = BadWordFilter.getInstance().censor(t, true);
        }
        titleText.setText(t);

    }

    private void setupCollapser() {
        updateCollapserIcon();
        // Collapses or expands the title sideways and stores the choice in FeedViewState's global
        // title flag.
        titleCollapser.setOnClickListener(new ClickListener() {
            @Override
            public void onClicked(View v) {
                if (titleText.getVisibility() == View.GONE) {
                    ViewAnimations.expandWidth(titleText, true);
                    ViewAnimations.createScaleAnimator(false, titleCollapser).start();

                    FeedViewState.getInstance().setTitleVisible(true);
                } else {
                    ViewAnimations.collapseAndHide(titleText);
                    ViewAnimations.createScaleAnimator(true, titleCollapser).start();

                    FeedViewState.getInstance().setTitleVisible(false);
                }
            }
        });
    }

    private void resetProgress() {
        // Only tints the progress bar; progress values come later from onDownloadStarted and
        // onProgressUpdate.
        ThemeTinter.tintProgressBar(progressBar);
    }

    private void updateCollapserIcon() {
        // This icon uses the opposite flip to the info arrow: scaleY -1 while the title shows, 1
        // while it is gone.
        if (titleText.getVisibility() == View.GONE) {
            titleCollapser.setScaleY(1);
        } else {
            titleCollapser.setScaleY(-1);
        }

        // Self posts hide the collapser, since refreshVisibility keeps their title visible.
        if (BooleanUtils.isTrue(submission.isSelfPost())) {
            titleCollapser.setVisibility(View.GONE);
        } else {
            titleCollapser.setVisibility(View.VISIBLE);
        }
    }

    private void createPlayerControls() {
        playerControls = new VideoZoomController(tapArea, videoPlayer);
    }

    /**
     * Reapplies the per-submission flexbox and info visibility and the global title flag from
     * FeedViewState, then refreshes the arrow and the collapser.
     */
    private void refreshVisibility() {
        if (FeedViewState.getInstance().isFlexboxVisible(submission)) {
            flexboxLayout.setVisibility(View.VISIBLE);
        } else {
            flexboxLayout.setVisibility(View.GONE);
        }
        // Posted so the control padding is recomputed after the flexbox change;
        // scheduleControlsUpdate skips this until media has loaded.
        flexboxLayout.post(new Runnable() {
            @Override
            public void run() {
                scheduleControlsUpdate();
            }
        });

        if (FeedViewState.getInstance().isInfoVisible(submission)) {
            infoScroll.setVisibility(View.VISIBLE);
        } else {
            infoScroll.setVisibility(View.GONE);
        }
        updateInfoArrow();

        // The title hides only for link posts with the title flag off; here self posts keep it
        // visible.
        if (FeedViewState.getInstance().isTitleVisible()) {
            titleText.setVisibility(View.VISIBLE);
        } else {
            if (isLinkPost()) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setVisibility(View.VISIBLE);
            }
        }
        updateCollapserIcon();
    }

    private void updateScore(int color) {
        TextView votebar = scoreText;
        FragmentActivity activity = getActivity();

        // Binds both vote arrows and the score to the submission, using the accent colour from
        // setupViews.
        PostActions.bindVoteButtons(activity, submission, upvoteIcon, downvoteIcon, votebar, color, null);
    }

    private void bindViews(View rootView) {
        // Looks up views by id. videoController must already exist, because it is given its ids
        // and attached to the root further down.
        topSpacer = rootView.findViewById(R.id.gallary_top_spacer);

        revealChild = rootView.findViewById(R.id.revealFrameLayout_child);
        settingsMenu = rootView.findViewById(R.id.settings_menu);

        midSpacer = rootView.findViewById(R.id.gallary_mid_spacer);
        bottomDivider = rootView.findViewById(R.id.bottom_divider);
        flexboxLayout = rootView.findViewById(R.id.gallary_flexbox);
        expandArrow = rootView.findViewById(R.id.gallary_action_down);
        linkIcon = rootView.findViewById(R.id.link_icon);
        mediaContainer = rootView.findViewById(R.id.mediaContainer);
        commentsText = (TextView) rootView.findViewById(R.id.commentsTextView);
        saveIcon = (ImageView) rootView.findViewById(R.id.save);
        hideIcon = rootView.findViewById(R.id.hide_icon);
        shareIcon = rootView.findViewById(R.id.share_icon);
        upvoteIcon = (ImageView) rootView.findViewById(R.id.upvote);
        downvoteIcon = (ImageView) rootView.findViewById(R.id.downvote);
        scoreText = (TextView) rootView.findViewById(R.id.score);
        overflowMenu = rootView.findViewById(R.id.overflow_menu);
        infoScroll = rootView.findViewById(R.id.gallary_info_horizontalscroll);
        infoText = (TextView) rootView.findViewById(R.id.gallary_info_textView);
        titleText = (TextView) rootView.findViewById(R.id.titleTextView);
        htmlDisplay = (HtmlDispaly) rootView.findViewById(R.id.gallary_html_display);
        htmlScroll = (ScrollView) rootView.findViewById(R.id.gallary_html_display_scrollView);
        titleCollapser = (ImageView) rootView.findViewById(R.id.gallary_title_collapser);
        tapArea = rootView.findViewById(R.id.exo_tap_wale_bhaiya1);

        contentTypeIcon = (ImageView) rootView.findViewById(R.id.content_type_image);
        imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.subSamplingImageView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        bytesText = (TextView) rootView.findViewById(R.id.bytesCompleted);
        percentageText = (TextView) rootView.findViewById(R.id.percentageCompleted);

        loadingContainer = rootView.findViewById(R.id.loadingContainer);
        gifImageView = (ImageView) rootView.findViewById(R.id.gifImageView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        videoController.setControlsId(R.id.videoErrorContainer).setErrorTextId(R.id.videoErrorTextView)
                .setPlayerViewId(R.id.videoView).setDurationTextId(R.id.exo_live)
                .setTimeBarId(R.id.exo_progress).setPositionTextId(R.id.exo_remaining_duration)
                .setExpandButtonId(R.id.exo_collapse).setPlayButtonId(R.id.retryButton)
                .setVolumeIconId(R.id.exo_volume).setSpeedButtonId(R.id.exo_more)
                .setSeekBarId(R.id.exo_volume_seekBar).setSeekBarWrapperId(R.id.exo_volume_seekBarWrapper);
        videoController.attachView(rootView);

        // Looked up after attachView, using the same id given to setPlayerViewId.
        videoPlayer = (ZSimpleExoplayerView) rootView.findViewById(R.id.videoView);

        mediaCardsContainer = rootView.findViewById(R.id.exoplayer_media_cards_controller_container);
    }

    private View.OnClickListener createTapListener() {
        return new ClickListener() {
            @Override
            public void onClicked(View v) {
                // With gesture voting on, the toggle waits the double-tap timeout on
                // MultiClickListener's handler. Anything that clears that handler's queue, as the
                // ReadFlagHolder event does, drops the pending toggle. Without gesture voting, the
                // controls toggle at once.
                boolean useDoubleTap = GesturePrefs.getInstance().isGestureVote();
                if (useDoubleTap) {
                    MultiClickListener.getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FeedViewState.getInstance().toggleControls();
                        }
                    }, GesturePrefs.getInstance().getDoubleTapTimeout());
                    return;
                }

                FeedViewState.getInstance().toggleControls();
            }
        };
    }

    private void hidePost() {
        // Hides the submission and offers an undo snackbar that unhides it. If no snackbar comes
        // back, the hide stands without an undo.
        ContributionActions.setHidden(true, submission);
        Snackbar snackbar = UiHelper.showSnackbarRes(R.string.post_hidden, Snackbar.LENGTH_LONG);
        if (snackbar == null) {
            return;
        }
        snackbar.setAction(R.string.undo, new ClickListener() {
            @Override
            public void onClicked(View v) {
                ContributionActions.setHidden(false, submission);
            }
        });
        snackbar.show();
    }

    private boolean isCurrentPage() {
        // The page counts as current when it has no VerticalViewPager ancestor, or when the
        // pager's adapter is not a PostPagerAdapter. Otherwise only the adapter's primary item
        // counts, compared by identity.
        View root = getView();
        ViewPager viewPager = (ViewPager) ViewUtils.findAncestorOfType(root, VerticalViewPager.class);
        if (viewPager == null) {
            return true;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter instanceof PostPagerAdapter) {
            PostPagerAdapter postPagerAdapter = (PostPagerAdapter) adapter;
            return postPagerAdapter.getPrimaryItem() == this;
        }
        return true;
    }

    private boolean isLinkPost() {
        return !BooleanUtils.isTrue(submission.isSelfPost());
    }

    @Override
    protected void onShown() {
        // Pages that are not current return before super.onShown, so they do not resume video,
        // save to SubmissionCache or show tooltips.
        if (!isCurrentPage()) {
            return;
        }
        super.onShown();

        videoController.resume();
        SubmissionCache.getInstance().saveSubmission(submission, false);
        TextView commentsView = commentsText;
        String commentsText = AppUtils.getString2(R.string.tutorial_comment_gallery);
        // Tooltip below the comment line, keyed "CTG" in TutorialMaster.
        TutorialMaster.showTooltip(0L, commentsView, 0.5F, "CTG", commentsText, Tooltip.Gravity.BOTTOM, 300, null, false, null);
        // The NSFW notice repeats on each visit until accepted, unless ThresholdGate is flagged.
        // Declining finishes the activity.
        if (hasNsfwContent() && !TutorialMaster.getPrefs().allShown("GALLARY_NSFW_TUTORIAL") && !ThresholdGate.isFlagged()) {
            UiHelper.showDimmedDialog(AppUtils.createStyledDialogBuilder(getContext()).title(R.string._18plus_title_direct_opening).content(Html.fromHtml(AppUtils.getString2(R.string.nsfw_gallery_tutorial_content))).positiveText(R.string.got_it).cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    TutorialMaster.getPrefs().markShown("GALLARY_NSFW_TUTORIAL");
                }
            }).negativeText(R.string.no_thank_you_button).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    UiHelper.finishFragmentActivity(GallarySubmissionFragment.this);
                }
            }).build());
        }
    }

    final void showVideo(Uri uri, boolean isLocalFile) {
        // mediaLoaded is set before the null check, so even a failed attempt enables control
        // padding. A null Uri shows an unknown error; otherwise padding is scheduled and the
        // player loads the Uri, told whether this page is current.
        mediaLoaded = true;
        if (uri == null) {
            showError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
            return;
        }


        scheduleControlsUpdate();
        videoController.loadMedia(false, uri, isCurrentPage());
    }

    public static GallarySubmissionFragment newInstance(int i) {
        // Stores only the page index. onCreate looks the submission up from the pager presenter,
        // so the index must match that presenter's item list.
        GallarySubmissionFragment fragment = new GallarySubmissionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", i);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void votePositive() {
        FragmentActivity activity = getActivity();
        TextView votebar = scoreText;
        ImageView upvoteView = upvoteIcon;
        ImageView downvoteView = downvoteIcon;
        int color = ThemeCache.getThemeForView(upvoteView).getAccentColor();

        // Upvotes through PostActions, then plays the bang effect on the upvote icon. Any
        // exception from that effect is swallowed after PostActions.upvote has returned.
        PostActions.upvote(activity, submission, upvoteView, downvoteView, votebar, color, false, null);
        try {
            PostPresenter.showBang(null, submission, upvoteIcon);
        } catch (Exception ignored) {

        }
    }

    private void voteNegative() {
        FragmentActivity activity = getActivity();
        TextView votebar = scoreText;
        ImageView upvoteView = upvoteIcon;
        ImageView downvoteView = downvoteIcon;
        int color = ThemeCache.getThemeForView(upvoteView).getAccentColor();
        // Same flow as votePositive, using PostActions.downvote.
        PostActions.downvote(activity, submission, upvoteView, downvoteView, votebar, color, false, null);
        try {
            PostPresenter.showBang(null, submission, upvoteIcon);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onXkcdAltText(String s, String s1) {
    }

    public String currentUrl() {
        // Prefers the raw cachedUrl and falls back to the normalized fallbackUrl when cachedUrl is
        // blank. For self posts both are empty, so the result is an empty string.
        if (StringUtils.isBlank(cachedUrl)) {
            return fallbackUrl;
        }
        return cachedUrl;
    }

    private void pauseGif() {
        // Records whether ShareImageHelper actually paused the gif view.
        gifPaused = ShareImageHelper.pauseGif(gifImageView);
    }

    private void showRecycler() {
        // Used by the error paths: hides the player, gif, image and loading overlay so that only
        // the error list shows.
        videoController.hidePlayerView();
        gifImageView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingContainer.setVisibility(View.GONE);
    }

    private void resumeGif() {
        if (gifPaused) {
            ShareImageHelper.startGif(gifImageView);
            gifPaused = false;
        }
    }

    private void scheduleControlsUpdate() {
        // Debounces padding: each call cancels any pending padControlsRunnable and reschedules it
        // 250 ms later, so a burst of calls pads once. Does nothing before bindViews or before
        // media has loaded.
        if (mediaCardsContainer != null && mediaLoaded) {
            mediaCardsContainer.removeCallbacks(padControlsRunnable);
            mediaCardsContainer.postDelayed(padControlsRunnable, 250);
        }
    }

    private boolean isHideEnabled() {
        return AccountManager2.getInstance().isLoggedIn() && AppSettings.hideAsAction;
    }

    private void setSubmission(Submission submission) {
        this.submission = submission;
        // Only raises the NSFW flag, and only when isNsfw is TRUE. A null or false value leaves
        // any earlier flag unchanged.
        if (submission != null) {
            if (BooleanUtils.isTrue(submission.isNsfw())) {
                setNsfwContent(true);
            }
        }
    }

    @Override
    public void onDownloadStarted(final String url) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadedUrl = url;
                loadingContainer.setVisibility(View.VISIBLE);
                // Stays indeterminate until onProgressUpdate reports byte counts.
                progressBar.setIndeterminate(true);
            }
        });
    }

    @Override
    public void onImageLoadFailed(final FailReason failReason) {
        // Maps the loader's failure. NETWORK_DENIED becomes a socket timeout. IO_ERROR becomes
        // unknown when ConnectivityHelper.isOnline(true) reports a connection, and a socket
        // timeout otherwise. Other types and a null reason become unknown. Because showError posts
        // again, the list appears two main-loop turns later.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (failReason != null) {
                    switch (failReason.getType()) {
                        case NETWORK_DENIED:
                            showError(ErrorClassifier.ErrorType.SOCKET_TIMEOUT_EXCEPTION, false);
                            break;
                        case IO_ERROR:
                            if (ConnectivityHelper.isOnline(true)) {
                                showError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
                            } else {
                                showError(ErrorClassifier.ErrorType.SOCKET_TIMEOUT_EXCEPTION, false);
                            }
                            break;
                        default:
                            showError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
                    }
                } else {
                    showError(ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION, false);
                }
            }
        });
    }

    @Override
    public ImageLoader.LoadPriority getLoadPriority() {
        return ImageLoader.LoadPriority.highpriority;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the presenter react to the configuration change after the base fragment has.
        imageLoader.onConfigChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The main handler is created before anything can post to it, and the submission is loaded
        // before MediaPresenter is built around this view. loadSubmissionFromArgs throws for a
        // slot that holds no submission, which fails creation.
        super.onCreate(savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        loadSubmissionFromArgs();
        imageLoader = new MediaPresenter(this);
    }

    @Override
    public void onLoadReset() {
    }

    @Override
    public void onChanged() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The player's constructor flag is the inverse of galleryVolumeNav, read when this view is
        // created.
        videoController = new InlinePlayer(!AppSettings.galleryVolumeNav);
        View rootView = inflater.inflate(R.layout.fragment_gallary_submission, container, false);
        bindViews(rootView);

        resetProgress();
        setupViews(rootView);

        // The submission menu is built last, after setupViews has already wired the overflow
        // button that opens it.
        submissionMenu = new SubmissionMenu(getContext(), submission, SubmissionContext.NORMAL_SUB_VIEW, this, rootView);

        return rootView;
    }

    @Override
    public void onFinishRequested() {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadingContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onProgressUpdate(final int done, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // MediaPresenter.updateProgress fills the bar and the byte and percent texts from
                // done and total, on the main thread.
                MediaPresenter.updateProgress(done, total, progressBar, bytesText, percentageText);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released when the fragment itself is destroyed, not with its view; the
        // player is released in onDestroyView.
        imageLoader.release();
    }



    @Override
    public void onDestroyView() {
        // The null check covers a view that was never created, since videoController is only built
        // in onCreateView.
        if (videoController != null) {
            videoController.release();
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ControlsToggleEvent event) {
        // A controls toggle re-reads the bar and title visibility and the top spacer.
        refreshVisibility();
        updateTopSpacer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FlagHolder holder) {
        // Gesture votes act only on the page the user sees: true upvotes, false downvotes.
        if (!isSeenByUser()) {
            return;
        }
        boolean state = holder.getFlag();

        if (state) {
            votePositive();
        } else {
            voteNegative();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ReadFlagHolder holder) {
        // Enables zoom when the holder reads true and disables it otherwise. It then drops every
        // pending task on MultiClickListener's handler, including a delayed controls toggle from a
        // single tap.
        if (!isSeenByUser()) {
            return;
        }
        if (holder.getRead()) {
            imageView.setZoomEnabled(true);
        } else {
            imageView.setZoomEnabled(false);
        }
        MultiClickListener.getHandler().removeCallbacksAndMessages(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageStateHolder holder) {
        // When another player's state changes, this page's player refreshes its expand button;
        // events for its own player are ignored.
        InlinePlayer vc = holder.getViewState();
        if (vc != this.videoController) {
            if (videoController != null) {
                videoController.updateExpandButton();
            }
        }
    }

    @Override
    public void onPause() {
        // Unregisters from EventBus, marks the page not resumed, pauses the gif and shows the
        // player's black screen.
        EventBusHelper.unregisterSafely(this);
        super.onPause();
        resumed = false;
        pauseGif();

        videoController.showBlackScreen();
    }

    @Override
    public void onResume() {
        // Registers for events and resumes the gif only if pauseGif had paused it. It then
        // reapplies visibility from FeedViewState, which other pages may have changed in the
        // meantime.
        super.onResume();
        EventBusHelper.registerSafely(this);
        resumed = true;
        resumeGif();


        refreshVisibility();
        updateTopSpacer();
    }

    public void showTextView() {
    }

    @Override
    public void onLoadComplete(final String url, final View view, final Bitmap bitmap) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The decoded bitmap is recycled at once. The image is instead shown from the
                // disk-cache file for url through SubsamplingScaleImageView.
                if (bitmap != null) {
                    bitmap.recycle();
                }


                try {
                    // Looks the URL up in the universal image loader disk cache held by
                    // MediaCache; a missing file leads to an empty-error list below.
                    File imageFile = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(url, app.actions.MediaCache.getDiskCache());
                    if (FileUtils.fileExists(imageFile)) {

                        int[] imageSize = ImageUtils.getImageSize(imageFile);
                        // Tiling turns on when either side exceeds 2048 px: 3000x1000 tiles,
                        // 2048x2048 does not.
                        final boolean isHuge = imageSize[0] > 2048 || imageSize[1] > 2048;
                        final Uri uri = Uri.fromFile(imageFile);

                        // Preview, image and tile load errors each classify the exception and show
                        // the error list; ready, loaded and released events do nothing.
                        imageView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
                            @Override
                            public void onReady() {
                            }

                            @Override
                            public void onImageLoaded() {
                            }

                            @Override
                            public void onPreviewLoadError(Exception e) {
                                ErrorClassifier.ErrorType type = ErrorClassifier.classify(e);
                                showError(type, false);
                            }

                            @Override
                            public void onPreviewReleased() {

                            }

                            @Override
                            public void onImageLoadError(Exception e) {
                                ErrorClassifier.ErrorType type = ErrorClassifier.classify(e);
                                showError(type, false);
                            }

                            @Override
                            public void onTileLoadError(Exception e) {
                                ErrorClassifier.ErrorType type = ErrorClassifier.classify(e);
                                showError(type, false);
                            }
                        });

                        imageView.setMinimumDpi(80);
                        imageView.setMinimumTileDpi(160);

                        // The measured file dimensions are passed to the image source along with
                        // the tiling choice.
                        imageView.setImage(ImageSource.uri(uri).dimensions(imageSize[0], imageSize[1]).tiling(isHuge));
                        videoController.hidePlayerView();
                        gifImageView.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        ErrorClassifier.ErrorType type = ErrorClassifier.ErrorType.NO_EXCEPTION;
                        showError(type, false);
                    }
                } catch (Exception e) {
                    // Any exception while reading or displaying the cached file is classified into
                    // an error list rather than thrown.
                    ErrorClassifier.ErrorType type = ErrorClassifier.classify(e);
                    showError(type, false);
                }
                // The loading overlay is hidden on success and on both failure paths, posted after
                // the work above.
                loadingContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingContainer.setVisibility(View.GONE);
                    }
                });

            }
        });
    }

    final void onFileLoaded(File file) {
        // Reached from FileDisplayRunnable for gifs. If ImageUtils.loadGif fails, an unknown error
        // shows. On success the gif replaces the image and player, and it is paused right away
        // when the page is not resumed, so onResume can restart it.
        boolean gif = ImageUtils.loadGif(gifImageView, file);
        if (!gif) {
            ErrorClassifier.ErrorType type = ErrorClassifier.ErrorType.UNKNOWN_EXCEPTION;
            showError(type, false);
        } else {
            videoController.hidePlayerView();
            imageView.setVisibility(View.GONE);
            gifImageView.setVisibility(View.VISIBLE);
            if (!resumed) {
                pauseGif();
            }
        }
    }

    @Override
    public void onFileReady(File file, boolean isGif) {
        // Loader callback for a downloaded file. The rest of the chain runs through
        // FileReadyRunnable, FileDisplayRunnable and HideLoadingRunnable.
        UiHelper.runOnMainThread(new FileReadyRunnable(this, file, isGif));
    }

    @Override
    public void onUrlReady(String url) {
        // Loader callback for a stream URL. UrlReadyRunnable checks the URL, then
        // UrlDisplayRunnable plays it.
        UiHelper.runOnMainThread(new UrlReadyRunnable(this, url));
    }

    @Override
    public ContentItem getPageItem() {
        // Returns null once the weak reference is cleared, or if onCreate never set it.
        return itemRef != null ? (ContentItem) itemRef.get() : null;
    }
}
