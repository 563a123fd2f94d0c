/*
 * Binds one submission card and runs its inline video autoplay and its NSFW card display. bind()
 * first calls release(), then stores the submission, and for an NSFW post queues
 * SubmissionBindRunnable. That runnable retries after one-second delays until the card is on
 * screen inside the current fragment, then lets FragmentAttachRunnable show that fragment's NSFW
 * card and keep it in step through AttachListener. reset() starts playback only after its screen,
 * post, network and fragment checks pass: it either resumes an existing controller, or classifies
 * the url, creates an InlinePlayer and starts a MediaResolver whose onUrlReady loads the resolved
 * uri. detach() pauses by capturing the current frame, leaving FragmentVisibilityTracker and
 * cancelling the resolver, while release() tears the player down; paused, mediaType, url and
 * fallbackTried are shared by these paths, and the static autoplayCount by every holder.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.CustomViews.ZSimpleExoplayerView;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.SettingActivities.DataSettings;
import app.joey.Tutorial.TutorialMaster;

import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.ErrorClassifier;
import app.util5.ViewUtils;
import app.core.MediaUtils;
import app.util5.ConnectivityHelper;
import app.util5.CrashLog;
import app.util5.FragmentHolder;
import app.util5.ColorCache;
import app.media.InlinePlayer;
import app.media.MediaResolver;
import app.photoviewer.FeedScrollHelper;
import app.presenter.SubmissionContext;
import app.post.PostPresenter;
import app.comments.CommentAdapter;
import videolength.VideoLengthFetcher;
import app.ui.FragmentVisibilityTracker;
import app.filter4.LinkClassifier;
import app.display.PostFlags;
import app.prefs.DataUsagePrefs;
import app.prefs.MediaPrefs;
import app.settings.AppSettings;
import app.feed2.PostActions;
import speech.TextReader;

public class SubmissionViewHolder extends RecyclerView.ViewHolder implements CommentAdapter.TtsHighlightable, FragmentVisibilityTracker.TrackedFragmentListener, MediaResolver.ResolveListener, VideoLengthFetcher.LengthCallback, InlinePlayer.ErrorListener
{
    /**
     * Static, so it counts autoplay starts across all cards; reset() shows the autoplay tutorial
     * from the second start on, and nothing here resets it.
     */
    private static int autoplayCount = 0;
    /**
     * Weak, so the card does not keep the presenter alive; notifyStop does nothing once the
     * reference is cleared.
     */
    WeakReference<PostPresenter> hostRef = null;
    Submission submission;
    /**
     * Returned by getFragment; reset() skips playback while this is set and not resumed.
     */
    androidx.fragment.app.VisibleFragment fragmentManager;
    /**
     * Selects the comment-screen rules or the feed rules in canAutoplay and isMuted.
     */
    SubmissionContext mediaHost;

    public final TextView titleView;
    public final TextView domainView;
    public final TextView infoView;
    public final HtmlDispaly htmlDisplay;
    public final TextView commentsView;
    public final TextView scoreView;
    public final TextView videoTimeView;
    public final ImageView thumbnailView;
    public final ImageView previewImage;
    public final ImageView previewIcon;
    public final ImageView contentTypeImage;
    public final ImageView linkIcon;
    public final ImageView shareIcon;
    public final ImageView saveIcon;
    public final ImageView qaImageView;
    public final ImageView upvoteIcon;
    public final ImageView downvoteIcon;
    public final ImageView overflowMenuIcon;
    public final ImageView replyIcon;
    public final ImageView ttsIcon;
    public final ImageView hideIcon;
    public final ZSimpleExoplayerView videoPlayer;
    public final View videoErrorContainer;
    public final View tapOverlayView;
    public final View submissionLayout;

    private boolean zoomed = false;
    /**
     * Starts true; reset() sets it false before loading or resuming, and detach() sets it true
     * again. The player's detach listener and the fallback load in onError both read it.
     */
    boolean paused = true;
    /**
     * Holds the raw submission url after bind, then the PostActions content url once prepareMedia
     * runs; the resolver is built from the latter.
     */
    String url;
    /**
     * Set only after a fallback load call returns, which limits onError to one fallback attempt.
     * release clears it again so the next bind gets its own attempt.
     */
    boolean fallbackTried = false;
    /**
     * Null means the url is not yet classified; prepareMedia fills it once per bind, and release
     * clears it.
     */
    LinkClassifier.LinkType mediaType;
    /**
     * The AttachListener added last, which the next bind removes.
     */
    View.OnAttachStateChangeListener attachListener = null;

    /**
     * Both the controller and the resolver are created lazily by reset() and dropped by release().
     */
    InlinePlayer videoController;
    MediaResolver mediaResolver;


    public SubmissionViewHolder(View v, final SubmissionContext mediaHost)
    {
        super(v);
        // Set first, because canAutoplay, called at the end of this constructor, reads it.
        this.mediaHost = mediaHost;

        previewIcon = (ImageView) v.findViewById(R.id.preview_icon);
        submissionLayout = v.findViewById(R.id.constraintLayout_submission_template);
        titleView = (TextView) v.findViewById(R.id.titleTextView);
        domainView = (TextView) v.findViewById(R.id.content_domain);
        infoView = (TextView) v.findViewById(R.id.submissionInfo);
        htmlDisplay = (HtmlDispaly) v.findViewById(R.id.htmlDisplay_submission_card);
        commentsView = (TextView) v.findViewById(R.id.commentsTextView);
        scoreView = (TextView) v.findViewById(R.id.score);
        videoTimeView = (TextView) v.findViewById(R.id.videoTimeTextView);
        previewImage = (ImageView) v.findViewById(R.id.previewImage);
        contentTypeImage = (ImageView) v.findViewById(R.id.content_type_image);
        thumbnailView = (ImageView) v.findViewById(R.id.thumbnail);
        linkIcon = (ImageView) v.findViewById(R.id.link_icon);
        shareIcon = (ImageView) v.findViewById(R.id.share_icon);
        saveIcon = (ImageView) v.findViewById(R.id.save);
        qaImageView = (ImageView) v.findViewById(R.id.qa_image_view);
        upvoteIcon = (ImageView) v.findViewById(R.id.upvote);
        downvoteIcon = (ImageView) v.findViewById(R.id.downvote);
        overflowMenuIcon = (ImageView) v.findViewById(R.id.overflow_menu);
        replyIcon = (ImageView) v.findViewById(R.id.reply);
        ttsIcon = (ImageView) v.findViewById(R.id.submission_tts);
        hideIcon = (ImageView) v.findViewById(R.id.hide_icon);
        videoPlayer = (ZSimpleExoplayerView) v.findViewById(R.id.submissiont_exoplayer);
        videoErrorContainer = v.findViewById(R.id.videoErrorContainer);
        videoPlayer.setControllerHideOnTouch(false);

        tapOverlayView = videoPlayer.findViewById(R.id.exo_tap_wale_bhaiya1);

        // The listener is added only if autoplay was possible when the card was created; later
        // changes to that setting neither add nor remove it.
        if (canAutoplay(false))
            videoPlayer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {

                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                    // A player that leaves the window while playing is paused; if it is already
                    // paused, nothing happens.
                    if (paused == false)
                        detach();
                }
            });
    }

    private void initController()
    {
        // Only one controller exists per bind: release() nulls it, and the next call here builds a
        // fresh one using the mute state at that moment.
        if (videoController == null)
        {
            videoController = new InlinePlayer(isMuted());
            videoController.setControlsId(R.id.videoErrorContainer)
                    .setErrorTextId(R.id.videoErrorTextView)
                    .setPlayerViewId(R.id.submissiont_exoplayer)
                    .setPlayButtonId(R.id.retryButton)
                    .setVolumeIconId(R.id.exo_volume)
                    .setScrubberPadding(0)
                    .setPositionTextId(R.id.exo_remaining_duration)
                    .setDurationTextId(R.id.exo_live)
                    .setTimeBarId(R.id.exo_progress)
                    .setCompact(true)
                    .setTimeDisplayMode(InlinePlayer.TimeDisplayMode.remaining)
                    .setSeekBarId(R.id.exo_volume_seekBar)
                    .setSeekBarWrapperId(R.id.exo_volume_seekBarWrapper);
            videoController.attachView(itemView);
            videoController.addErrorListener(this);
        }

        // Posted, so it runs after the current UI work. It runs on every call, not only when the
        // controller is new, and copies the preview image onto the player as both artwork and
        // shutter.
        videoPlayer.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (url != null) CrashLog.logKeyValue("EARTD " + SubmissionViewHolder.class.getSimpleName(), url);
                videoPlayer.setDefaultArtwork(previewImage.getDrawable());
                videoPlayer.setShutterViewDrawable(previewImage.getDrawable());

                if (videoController != null)
                {
                    videoController.disableTouch();
                }
            }
        });
    }

    private void prepareMedia()
    {
        if (mediaType != null)
            return;

        // The type is looked up for url as bind set it, which is the submission's raw url; only
        // after that is url replaced by the content url that the resolver loads.
        mediaType = ColorCache.getInstance().getStyle(url);

        final Submission submission = this.submission;
        url = PostActions.getContentUrl(submission);
    }

    private boolean isTitleAllowed()
    {
        // Always true, so onLengthLoaded is never blocked by this check.
        return true;
    }

    private boolean isPlayableMedia()
    {
        if (mediaType == null)
            return false;

        // Eleven types count as playable. Any other type, or a null type, makes reset() stop
        // before creating a player.
        switch (mediaType)
        {
            case REDDIT_MP4:
            case RPAN:
            case VID_ME:
            case GIF:
            case RGIF:
            case STREAMABLE:
            case GIPHY:
            case OG_VIDEO:
            case M3U8:
            case MPD:
            case REDDIT_V:
                return true;
        }

        return false;
    }

    /**
     * checkOntop adds the rule that the preview or the player must be on screen. When SubmissionContext
     * is not enabled for the host, only FeedScrollHelper decides and checkOntop is ignored.
     */
    private boolean canAutoplay(boolean checkOntop)
    {
        if (SubmissionContext.isCommentScreen(mediaHost))
        {
            boolean b = DataUsagePrefs.getInstance().isAutoplayEnabled();
            if (checkOntop)
            {
                // only play while the preview or the player is on screen
                b = b && (ViewUtils.isViewOnScreen(previewImage)
                        || ViewUtils.isViewOnScreen(videoPlayer));
            }

            return b;
        }
        else
        {
            return FeedScrollHelper.isSubViewEnabled();
        }
    }

    /**
     * False for no submission or a hidden one. Otherwise isNsfw() blocks autoplay unless
     * the PostFlags override is enabled.
     */
    private boolean isAutoplayAllowed()
    {
        final Submission submission = this.submission;
        if (submission == null)
            return false;

        final boolean ap1 = !PostFlags.isHidden(submission);
        if (ap1 == false)
            return false;

        // BooleanUtils.isTrue treats a null NSFW flag as false, so a post without the flag may
        // autoplay.
        return !org.apache.commons.lang3.BooleanUtils.isTrue(submission.isNsfw()) || PostFlags.isOverrideEnabled();
    }

    public static boolean isAutoplayNetworkOk()
    {
        // Each setting allows autoplay under one condition: MOBILE only on a mobile connection,
        // WIFI only on Wi-Fi, and ALWAYS whenever the device is online. Any other value refuses.
        switch (DataUsagePrefs.getInstance().getWhenAutoplayInlineMedia())
        {
            case MOBILE:
                if (ConnectivityHelper.getNetworkType(false) != ConnectivityHelper.ConnectionType.MOBILE)
                    return false;
                break;
            case WIFI:
                final ConnectivityHelper.ConnectionType type = ConnectivityHelper.getNetworkType(false);
                // With the Wi-Fi setting on mobile data, a tutorial snackbar is offered for 2 * 60
                // * 1000 = 120000 ms as long as its key is not reported as all shown. Its buttons
                // either open DataSettings or just dismiss it, and the result on mobile data is
                // still false.
                if (TutorialMaster.getPrefs().allShown("INLINE_MEDIA_AUTOPLAY_MOBILE") == false)
                {
                    if (type == ConnectivityHelper.ConnectionType.MOBILE)
                    {
                        final long duration = 2 * 60 * 1000;
                        TutorialMaster.showActionSnackbar(duration, "INLINE_MEDIA_AUTOPLAY_MOBILE",
                                DialogUtils2.getString(R.string.tutorial_inline_media_autoplay_mobile),
                                DialogUtils2.getString(R.string.settings),
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        TutorialMaster.dismissCurrent();
                                        final Context context = MyApplication.getInstance();
                                        if (context != null)
                                            context.startActivity(new Intent(context, DataSettings.class));
                                    }
                                },
                                DialogUtils2.getString(R.string.got_it),
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        TutorialMaster.dismissCurrent();
                                    }
                                });
                    }
                }

                if (type != ConnectivityHelper.ConnectionType.WIFI)
                    return false;
                break;
            case ALWAYS:
                if (ConnectivityHelper.isOnline(false) == false)
                    return false;
                break;
            default:
                return false;
        }

        return true;
    }

    private void captureFrame()
    {
        // Without a video surface there is nothing to capture, so the shutter keeps its current
        // state.
        if (videoPlayer.getVideoSurfaceView() == null)
        {
            return;
        }

        if (url != null)
        {
            CrashLog.logKeyValue("EARTB " + SubmissionViewHolder.class.getSimpleName(), url);
        }

        final View v = videoPlayer.getVideoSurfaceView();
        // Only a TextureView can return its current frame as a Bitmap; any other surface, or a
        // null bitmap, resets the shutter instead.
        if (v instanceof TextureView)
        {
            final TextureView textureView = (TextureView) v;
            final Bitmap bitmap = textureView.getBitmap();
            boolean hasBitmap = false;
            if (bitmap != null)
            {
                if (url != null)
                {
                    CrashLog.logKeyValue("EARTB " + SubmissionViewHolder.class.getSimpleName(), url);
                }

                hasBitmap = true;
                // The last frame becomes both shutter and artwork, so the player holds the image
                // where the video stopped.
                videoPlayer.setShutterViewBitmap(bitmap);
                videoPlayer.setDefaultArtwork(new BitmapDrawable(videoPlayer.getResources(), bitmap));
            }

            if (hasBitmap == false)
            {
                videoPlayer.resetShutter();
            }

        }
        else
        {
            videoPlayer.resetShutter();
        }
    }

    private boolean isMuted()
    {
        // Comment screens follow the global sound setting, inverted; the feed follows the
        // start-muted preference. The value is read only when a controller is created.
        if (SubmissionContext.isCommentScreen(mediaHost))
        {
            return !AppSettings.soundEnabled;
        }
        else
        {
            return MediaPrefs.getInstance().isVideoStartMute();
        }
    }

    public Submission getSubmission()
    {
        return submission;
    }

    public boolean isZoomed()
    {
        return zoomed;
    }

    public void setCallback(PostPresenter callback)
    {
        // Each call replaces the previous reference, and the presenter itself is not held
        // strongly.
        this.hostRef = new WeakReference<>(callback);
    }

    public void setFragmentManager(androidx.fragment.app.VisibleFragment fm)
    {
        this.fragmentManager = fm;
    }

    public void bind(final Submission s)
    {
        // Release runs first, so the old controller, resolver and tracker registration are gone
        // before the new submission is stored.
        release();
        this.submission = s;

        if (s != null)
        {
            url = s.getUrl();
        }

        // Removed even for non-NSFW posts, so a recycled card stops showing or hiding the previous
        // post's NSFW card on attach.
        if (this.attachListener != null)
        {
            itemView.removeOnAttachStateChangeListener(attachListener);
            attachListener = null;
        }

        if (this.submission != null && org.apache.commons.lang3.BooleanUtils.isTrue(this.submission.isNsfw()))
        {
            // Posted to the item view, so the on-screen check in SubmissionBindRunnable runs after
            // the current pass rather than during bind.
            itemView.post(new SubmissionBindRunnable(this, s));
        }
    }

    public void setZoom(float zoomFactor)
    {
        // Example: 1.5f gives true, and exactly 1.0f gives false.
        zoomed = zoomFactor != 1.0f;
    }

    public void notifyStop()
    {
        if (hostRef == null || hostRef.get() == null)
            return;

        hostRef.get().refreshSubmissionState();
    }

    @Override
    public void onFileReady(File file, boolean isComplete)
    {
        //Ignored
    }

    @Override
    public void onUrlReady(String url)
    {
        // A blank result, including null, loads nothing.
        if (org.apache.commons.lang3.StringUtils.isBlank(url))
            return;

        try
        {
            final Uri uri = Uri.parse(url);
            // Unlike the fallback in onError, which passes paused == false, this load always
            // passes true as its last argument.
            videoController.loadMedia(false, uri, true);
        }
        catch (Exception exc)
        {
            //Ignored
        }
    }

    @Override
    public void onError(ErrorClassifier.ErrorType errorType, boolean errorHandled)
    {

    }

    public void onPause()
    {
        detach();
    }

    @Override
    public void onProgress(int seconds, int progress)
    {
        //Ignored
    }

    /**
     * At most one fallback, and only for a 404 when a fallback url exists, is not the failing one
     * by StringUtils.equals and is not an image. If loadMedia throws, fallbackTried stays false, so a later
     * error may try again.
     */
    @Override
    public void onError(ErrorClassifier.ErrorType errorType, String message)
    {
        if (videoController == null)
            return;

        if (fallbackTried)
            return;

        final String fallback = MediaUtils.getFallbackUrl(submission);

        try
        {
            if (fallbackTried == false
                    && org.apache.commons.lang3.StringUtils.isBlank(fallback) == false
                    && errorType == ErrorClassifier.ErrorType.NOT_FOUND_404)
            {
                if (org.apache.commons.lang3.StringUtils.equals(fallback, message) == false)
                {
                    final LinkClassifier.LinkType format = LinkClassifier.classify(fallback);
                    if (format != LinkClassifier.LinkType.IMAGE)
                    {
                        // The last argument follows paused, so a card that was paused after the
                        // error loads the fallback with false.
                        videoController.loadMedia(false, Uri.parse(fallback), paused == false);
                        fallbackTried = true;
                    }
                }
            }
        }
        catch (Throwable exc)
        {

        }
    }

    @Override
    public void setHighlighted(boolean selected)
    {
        // The shared TextReader instance is given this card's text view and the selection flag,
        // and is then resumed.
        TextReader.getInstance().setView(htmlDisplay, selected);
        TextReader.getInstance().resume();
    }

    @Override
    public void reset()
    {
        // The checks run in this order: the on-screen autoplay rule, the post rule, the network
        // rule, then the fragment. A null fragment passes the last check.
        if (canAutoplay(true) == false)
            return;

        if (isAutoplayAllowed() == false)
            return;

        if (isAutoplayNetworkOk() == false)
            return;

        if (getFragment() != null && getFragment().isResumed() == false)
            return;

        // Set before the media is known to be playable, so a later detach() still runs its pause
        // steps for a card that never played.
        paused = false;

        // Registered with the tracker here; detach() and release() both unregister it.
        FragmentVisibilityTracker.getInstance().setListener(this);

        // A controller that already has a uri, or a resolver that is still working, is resumed
        // instead of starting a second load.
        if (videoController != null)
        {
            if (videoController.getMediaUri() != null)
            {
                videoController.resume();
                return;
            }

            if (mediaResolver != null && mediaResolver.isTaskActive())
            {
                videoController.resume();
                return;
            }
        }

        prepareMedia();

        if (isPlayableMedia() == false)
            return;

        initController();

        // One resolver exists per bind; release() nulls it, so a rebind builds a new one for the
        // new url and fallback.
        if (mediaResolver == null)
            mediaResolver = new MediaResolver(this.url, MediaUtils.getFallbackUrl(submission), this, true);

        mediaResolver.startTask();

        // Example: on the feed, the first start leaves the count at 1 and shows nothing. The
        // second start makes it 2 and shows the one-day tutorial, unless "AF" is reported as all
        // shown. Comment screens never show it.
        autoplayCount++;
        if (!TutorialMaster.getPrefs().allShown("AF") && autoplayCount > 1 && !SubmissionContext.isCommentScreen(mediaHost))
            TutorialMaster.showTextSnackbar(TutorialMaster.oneDayMillis, "AF", DialogUtils2.getString(R.string.tutorial_autoplay_content), false);
    }

    @Override
    public void detach()
    {
        // Returns early only when autoplay is off and the card is already paused. With autoplay
        // on, a second detach repeats the pause steps, including capturing a new frame.
        if (canAutoplay(false) == false
                && paused == true)
        {
            return;
        }

        paused = true;

        // The frame is captured before the controller is told to show its black screen.
        captureFrame();

        FragmentVisibilityTracker.getInstance().removeListener(this);

        if (videoController != null)
            videoController.showBlackScreen();

        if (mediaResolver != null)
            mediaResolver.cancelTask();
    }

    /**
     * The fragment showing this card was paused, so its playback stops.
     */
    @Override
    public void notifyChanged()
    {
        detach();
    }

    @Override
    public HtmlDispaly getHtmlView()
    {
        return htmlDisplay;
    }

    @Override
    public void onLengthLoaded(final Submission submission, final String text)
    {
        // The reference check drops lengths fetched for a submission this card no longer shows
        // after being rebound.
        if (submission != this.submission)
            return;

        if (text == null)
            return;

        if (!isTitleAllowed())
            return;

        DialogUtils.runOnMain(new Runnable()
        {
            @Override
            public void run()
            {
                videoTimeView.setVisibility(View.VISIBLE);
                videoTimeView.setText(text);
            }
        });
    }

    public void release()
    {
        if (mediaResolver != null)
        {
            // This card is removed as the resolver's listener before the resolver reference is
            // dropped.
            mediaResolver.removeListener(this);
            mediaResolver = null;
        }

        if (videoController != null)
        {
            videoController.release();
            videoController = null;
        }

        // The card returns to its non-video state: the error view and player are hidden, the
        // player is cleared and the shutter is reset.
        videoErrorContainer.setVisibility(View.GONE);
        videoPlayer.clearPlayer();
        videoPlayer.setVisibility(View.GONE);
        videoPlayer.resetShutter();

        // Cleared so the next reset() classifies the url again. submission, url, paused and
        // attachListener are not touched here.
        mediaType = null;
        fallbackTried = false;

        FragmentVisibilityTracker.getInstance().removeListener(this);
    }

    public void recycle()
    {
        // Runs the same teardown as release().
        release();
    }

    @Override
    public androidx.fragment.app.VisibleFragment getFragment()
    {
        return fragmentManager;
    }

    /**
     * Base for a Runnable that needs a fragment to be set through setFragment before run() is
     * called.
     */
    static abstract class FragmentAttachTask implements Runnable
    {
        androidx.fragment.app.VisibleFragment fragment;

        public void setFragment(androidx.fragment.app.VisibleFragment f)
        {
            this.fragment = f;
        }
    }

    class SubmissionBindRunnable implements Runnable
    {
        final SubmissionViewHolder viewHolder;
        final Submission submission;
        FragmentAttachTask attachTask;

        SubmissionBindRunnable(SubmissionViewHolder holder, Submission submission)
        {
            this.viewHolder = holder;
            this.submission = submission;
            // There is one FragmentAttachRunnable per bind runnable, shared by every retry, so a
            // later successful check updates the same task.
            this.attachTask = new FragmentAttachRunnable(this);
        }

        @Override
        public void run()
        {
            final Submission s = submission;
            // Posted work can run after the card has been rebound; a different submission object
            // ends it.
            if (s != viewHolder.submission)
                return;

            // The current fragment comes from FragmentHolder on every check, not from
            // getFragment().
            final androidx.fragment.app.VisibleFragment fragment = FragmentHolder.getInstance().getFragment();

            final View itemView = viewHolder.itemView;

            if (!ViewUtils.isViewOnScreen(itemView) || !ViewUtils.isViewInFragment(fragment, itemView))
            {
                // retry once the view is laid out inside the current fragment
                Runnable r = new RetryRunnable(this);
                itemView.postDelayed(r, 1000);
                return;
            }
            else
            {
                // The card is visible inside the fragment, so the attach task gets that fragment
                // and runs at once.
                attachTask.setFragment(fragment);
                attachTask.run();
            }
        }
    }

    class FragmentAttachRunnable extends FragmentAttachTask
    {
        final SubmissionBindRunnable bindRunnable;

        FragmentAttachRunnable(SubmissionBindRunnable bindRunnable)
        {
            super();
            this.bindRunnable = bindRunnable;
        }

        /**
         * Shows the NSFW card once now, then on every attach, and hides it on every detach. Each run
         * adds another listener, and bind removes only the one stored last.
         */
        @Override
        public void run()
        {
            final androidx.fragment.app.VisibleFragment fragment = this.fragment;
            // Without a fragment, nothing is shown and no listener is added.
            if (fragment == null)
                return;

            fragment.showNsfwCard();

            bindRunnable.viewHolder.attachListener = new AttachListener(this);

            bindRunnable.viewHolder.itemView.addOnAttachStateChangeListener(bindRunnable.viewHolder.attachListener);
        }
    }

    class AttachListener implements View.OnAttachStateChangeListener
    {
        final FragmentAttachRunnable attachRunnable;

        AttachListener(FragmentAttachRunnable attachRunnable)
        {
            this.attachRunnable = attachRunnable;
        }

        @Override
        public void onViewAttachedToWindow(View v)
        {
            // The fragment is read when the event fires, so a later setFragment on the same task
            // changes which fragment is updated.
            androidx.fragment.app.VisibleFragment fragment =  attachRunnable.fragment;
            if (fragment != null)
            {
                fragment.showNsfwCard();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v)
        {
            androidx.fragment.app.VisibleFragment fragment = attachRunnable.fragment;
            if (fragment != null)
            {
                fragment.hideNsfwCard();
            }
        }
    }

    class RetryRunnable implements Runnable
    {
        final SubmissionBindRunnable bindRunnable;

        RetryRunnable(SubmissionBindRunnable bindRunnable)
        {
            this.bindRunnable = bindRunnable;
        }

        public Runnable asRunnable()
        {
            return this;
        }

        @Override
        public void run()
        {
            final Submission s = bindRunnable.submission;
            // This is the same rebind check as in SubmissionBindRunnable: a new submission ends
            // the retry chain.
            if (s != bindRunnable.viewHolder.submission)
                return;

            final ViewTreeObserver vto = bindRunnable.viewHolder.itemView.getViewTreeObserver();
            // The check waits for the next pre-draw. If the observer is not alive, no listener is
            // added and the retries stop.
            if (vto != null && vto.isAlive())
                vto.addOnPreDrawListener(new PreDrawListener(this));
        }

        public class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
        {
            final RetryRunnable retryRunnable;

            PreDrawListener(RetryRunnable retryRunnable)
            {
                this.retryRunnable = retryRunnable;
            }

            @Override
            public boolean onPreDraw()
            {
                // Fetched again because a view's ViewTreeObserver can be replaced, and removed
                // first so that each retry reacts to only one pre-draw.
                final ViewTreeObserver vto = retryRunnable.bindRunnable.viewHolder.itemView.getViewTreeObserver();
                if (vto != null && vto.isAlive())
                    vto.removeOnPreDrawListener(this);

                final androidx.fragment.app.VisibleFragment fragment = FragmentHolder.getInstance().getFragment();
                if (!ViewUtils.isViewOnScreen(retryRunnable.bindRunnable.viewHolder.itemView) || !ViewUtils.isViewInFragment(fragment, retryRunnable.bindRunnable.viewHolder.itemView))
                {
                    // Still not visible, so another RetryRunnable round follows after 1000 ms.
                    // This repeats until the card shows inside the fragment or is rebound.
                    retryRunnable.bindRunnable.viewHolder.itemView.postDelayed(retryRunnable.asRunnable(), 1000);
                }
                else
                {
                    retryRunnable.bindRunnable.attachTask.setFragment(fragment);
                    retryRunnable.bindRunnable.attachTask.run();
                }

                // Returning true lets the pending draw go ahead.
                return true;
            }
        }
    }
}
