/*
 * Drives a RecyclerView feed of mixed Reddit contributions (submissions, comments, messages,
 * native ads, tutorial rows) followed by one footer row that shows loading, error or end state. As
 * a ContributionListing listener it turns listing callbacks into notify calls on the main thread,
 * and after clears, updates and moves it snapshots the submissions onto a static background queue
 * for caching, formatting, prefetch and classification. getItemViewType picks small integer view
 * types that onCreateViewHolder and onBindViewHolder act on. On an error or an empty listing the
 * recycler is handed to a StatusAdapter until onDataChanged reattaches this adapter.
 */
package app.comments2;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManagerWrapper;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.holder.ActivityFlagHolder;
import app.holder.FirstScrollEvent;
import app.holder.HolderEvent;
import app.holder.RefreshEvent;
import app.holder.SubmissionArrayHolder;
import fragments.SubmissionListFragment;
import app.message.MessageListLoader;
import app.message.MessageMenuBuilder;
import app.message.MessageViewHolder;
import app.ads4.AdGate;
import app.ads4.NativeAdLayouts;
import app.ads4.NativeAdViewHolder;
import app.post.PostPresenter;
import app.presenter.SubmissionLayouts;
import app.presenter.SubmissionContext;
import app.visual.VisualLayer;
import app.peek.PeekActionHandler;
import cache.ActivityViewCache;
import app.prefs.ViewPrefs;
import app.prefs.DataUsagePrefs;
import app.ui.FragmentVisibilityTracker;
import app.cache.PrecacheManager;
import app.cache2.SubmissionCache;
import videolength.VideoLengthFetcher;
import app.prefetch.MediaPrefetcher;
import app.filter4.LinkClassifier;
import app.ads3.AdManager;
import app.adblock.AdBlockMessages;
import app.task.TaskQueue;
import app.task.Task2;
import theme.ThemeCache;
import theme.ResolvedTheme;
import theme.ThemeManager;
import app.theme.FontPrefs;
import app.theme.ThemeTinter;
import app.util5.UiHelper;
import app.util5.AppUtils;
import app.util5.ColorUtils;
import app.util5.ContributionSpans;
import app.util5.CrashLog;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorMessageSanitizer;
import app.util5.EventBusHelper;
import app.util5.ThreadHelper;
import app.util5.GridLayoutHelper;
import app.util5.RemoteConfig;
import app.lists.ListUtils;
import org.apache.commons.lang3.StringUtils;
import app.settings.AppSettings;
import app.accounts.AccountManager2;
import app.link.LinkOpener;
import app.profile.UserCommentViewHolder;
import app.ui3.ClickListener;
import api.ApiError;
import app.errors.SubredditTask;
import app.prefs2.PrefManager;
import app.prefs2.AccountPrefsLoader;
import submissions.SubmissionTextFormatter;
import submissions.ThumbnailLayout;

import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import app.joey.Tutorial.TutorialBinder;
import o.o.joey.Tutorial.TutorialContributionWrapper;
import app.joey.Tutorial.TutorialViewHolder;

import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.Message;
import net.dean.jraw.models.Submission;

import o.o.joey.Ad.AdContributionWrapper;

/**
 * Registers with the listing, the EventBus and ThemeManager in the constructor; release() removes
 * all three registrations and stops preloading.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentListing.ListingListener, PostPresenter.HideCheck, ThemeManager.ThemeListener {
    /**
     * Static, so one queue is shared by every FeedAdapter instance; dispatchSubmissions enqueues
     * its four per-submission tasks here in the order caching, media prefetch, text formatting,
     * classification.
     */
    private static TaskQueue taskQueue = new TaskQueue("pf", 1);
    /**
     * 4dp; plain ad cards use it as padding, while Facebook-styled ad cards use twice this, 8dp.
     */
    private static final int cardPadding = DisplayUtils.dpToPx(4);
    private static final int smallPadding = DisplayUtils.dpToPx(1);
    /**
     * Every native ad holder made in onCreateViewHolder is added here so pause, resume and
     * RefreshEvent can reach all of them.
     */
    List<NativeAdViewHolder> adHolders = new ArrayList<>();
    /**
     * Once true, stops the PreloadTask chain; set by the first scroll event, by release(), or when
     * a preload inflation throws.
     */
    private boolean invalidated;
    /**
     * Peek layer reused per activity through ActivityViewCache; only set when media peek is on,
     * otherwise it stays null and each PostPresenter receives null.
     */
    private VisualLayer peekDialog;
    /**
     * Filled lazily by getRecyclerStyle and cleared by onThemeChanged.
     */
    private ResolvedTheme resolvedTheme;
    boolean liveAmaNoticeEnabled;
    /**
     * Last scroll state reported by the recycler; isAllowed reads it.
     */
    int scrollState;
    private boolean ready = false;
    /**
     * Links each bound post holder to its submission in both directions; the SubmissionArrayHolder
     * event looks holders up through its inverse.
     */
    private BiMap<RecyclerView.ViewHolder, Submission> holderSubmissions = HashBiMap.create();
    private boolean loaded = false;
    /**
     * Post holders inflated ahead of time by PreloadTask; onCreateViewHolder pops from here before
     * inflating a new one.
     */
    private Stack<PostHolder> recycledHolders = new Stack<>();
    /**
     * Weak references, so holders the RecyclerView drops can still be collected; release() walks
     * this list.
     */
    List<WeakReference<PostHolder>> holders = new ArrayList<>();
    /**
     * True after any scroll with dy of zero or less, false after a downward scroll (dy > 0).
     */
    private boolean atTop = false;

    /**
     * Wires the adapter to the listing and recycler, turns on stable ids, registers on the
     * EventBus, tracks scroll state and direction, prepares the peek layer, then starts preloading
     * post holders and finally registers with ThemeManager.
     */
    public FeedAdapter(Activity activity, androidx.fragment.app.VisibleFragment fragment, ContributionListing dataSource, RecyclerView recycler, AppBarLayout appBarLayout, SubmissionContext feedType, Boolean sortFlag, boolean alwaysUseGrid) {
        this.activity = activity;
        this.fragment = fragment;
        this.dataSource = dataSource;
        this.recycler = recycler;
        this.appBar = appBarLayout;
        this.sortedFlag = sortFlag;
        this.dataSource.addListener(this);
        this.feedType = feedType;
        this.gridLayout = alwaysUseGrid;
        this.recycler.setHasFixedSize(true);

        // Raises the spare view pool to 40 for view types 2 (submission), 1 (comment) and 6
        // (message); other types keep RecyclerView's default.
        recycler.getRecycledViewPool().setMaxRecycledViews(2, 40);
        recycler.getRecycledViewPool().setMaxRecycledViews(1, 40);
        recycler.getRecycledViewPool().setMaxRecycledViews(6, 40);
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        idGenerator = new ObjectIdCache();
        // Ids come from idGenerator in getItemId.
        this.setHasStableIds(true);
        EventBusHelper.registerSafely(this);
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A downward scroll clears atTop and any other move, including dy of 0, sets it,
                // so atTop tracks the last scroll direction rather than whether the list is really
                // at its top.
                if (dy > 0) {
                    atTop = false;
                } else {
                    atTop = true;
                }
            }
        });

        updatePeekView();
        // loaded starts false for each new instance, so this branch always runs once here;
        // release() resets it.
        if (!loaded) {
            loaded = true;
            registerFirstScrollListener();
            // Starts the preload chain: 20 holders on tablets, 15 otherwise, one per PreloadTask.
            new PreloadTask(recycler, preloadCount()).executeOnExecutor(ThreadHelper.taskExecutor);
        }
        ThemeManager.getInstance().addListener(this);
    }

    public FeedAdapter(Activity activity, androidx.fragment.app.VisibleFragment fragment, ContributionListing dataSource, RecyclerView recycler, AppBarLayout appBarLayout, SubmissionContext feedType, boolean alwaysUseGrid) {
        this(activity, fragment, dataSource, recycler, appBarLayout, feedType, false, alwaysUseGrid);
    }

    /**
     * Fires once on the first non-zero vertical scroll: posts FirstScrollEvent only when there is
     * at least one row besides the footer, then detaches itself either way. Every registered
     * FeedAdapter receives that event and sets invalidated, stopping preloading.
     */
    private void registerFirstScrollListener() {
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (Math.abs(dy) > 0) {
                    if (getItemCount() > 1) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(new FirstScrollEvent());
                    }
                    recycler.removeOnScrollListener(this);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Calls release() on each post holder that is still reachable; cleared references are skipped
     * and the list itself is left unchanged.
     */
    public static void refreshHolders(List<WeakReference<PostHolder>> holders) {
        Iterator<WeakReference<PostHolder>> iterator = holders.iterator();
        while (iterator.hasNext()) {
            WeakReference<PostHolder> r = iterator.next();
            if (r.get() != null) {
                r.get().release();
            }
        }
    }

    /**
     * With media peek enabled, reuses the activity's cached peek layer or builds one with a blank
     * layout and no animation, gives it a peek action handler and caches it for later adapters of
     * the same activity. The activity must be a FragmentActivity for the cast to succeed.
     */
    private void updatePeekView() {
        if (ViewPrefs.getInstance().isMediaPeek()) {
            peekDialog = ActivityViewCache.getView(activity);
            if (peekDialog == null) {
                peekDialog = new VisualLayer.Builder(activity)
                        .setLayout(R.layout.blank_peek_layout)
                        .setAnimated(false)
                        .build();
                peekDialog.setActionHandler(new PeekActionHandler(peekDialog, (FragmentActivity) activity));
                ActivityViewCache.setView(activity, peekDialog);
            }
        }
    }

    private int preloadCount() {
        if (DisplayUtils.isTablet()) {
            return 20;
        } else {
            return 15;
        }
    }

    /**
     * Resolves the recycler's theme once and keeps it until onThemeChanged clears it.
     */
    private ResolvedTheme getRecyclerStyle() {
        if (resolvedTheme == null) {
            resolvedTheme = ThemeCache.getThemeForView(recycler);
        }
        return resolvedTheme;
    }

    /**
     * A resume needs a fragment whose hasNsfwContent() is false. A pause is always applied.
     */
    private void setAdsPaused(boolean paused) {
        for (NativeAdViewHolder holder : adHolders) {
            if (paused) {
                holder.pause();
            } else {
                if (fragment != null && !fragment.hasNsfwContent()) {
                    holder.resume();
                }
            }
        }
    }

    private boolean isAtTop() {
        return atTop;
    }

    /**
     * adapts the native ads to the similar style and format of reddit contributions
     */
    private void bindNativeAd(final NativeAd ad, NativeAdView view, final NativeAdViewHolder holder) {
        // Without a view or an ad nothing is bound and the row stays as it was.
        if (view == null || ad == null) {
            return;
        }
        // Writes the mediation adapter, advertiser, image URIs and icon URI as crash log keys on a
        // background thread; any failure there is caught so it does not reach the binding code.
        ThreadHelper.backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ad.getResponseInfo() != null) {
                        CrashLog.logKeyValue("NA-MAC", ad.getResponseInfo().getMediationAdapterClassName());
                    }
                    CrashLog.logKeyValue("NA-A", ad.getAdvertiser());
                    if (!ListUtils.isEmpty(ad.getImages())) {
                        // Keys are numbered NA-I0, NA-I1 and so on, one per image.
                        for (int i = 0; i < ad.getImages().size(); i++) {
                            CrashLog.logKeyValue("NA-I" + i, ad.getImages().get(i).getUri());
                        }
                    }
                    if (ad.getIcon() != null) {
                        CrashLog.logKeyValue("NA-IC", ad.getIcon().getUri());
                    }
                } catch (Throwable e) {

                }
            }
        });
        boolean isFacebookAd = false;
        // A Facebook ad that AdGate refuses returns before the view is made visible, so the view
        // keeps whatever visibility it already had.
        if (AdGate.isFacebookAd(ad)) {
            isFacebookAd = true;
            if (!AdGate.shouldShowAd()) {
                return;
            }
        }
        view.setVisibility(View.VISIBLE);
        ResolvedTheme recyclerStyle = ThemeCache.getThemeForView(view);
        // Restyles only when the holder's current style differs from this ad's kind, so rebinding
        // the same kind skips the constraint work. Facebook ads get the canvas background, 8dp
        // padding, default typeface, right-biased body and thumbnail and a left-biased
        // call-to-action; others get the subject background, 4dp padding, title typeface and the
        // mirrored biases.
        if (isFacebookAd && !holder.isFacebookStyled() || (!isFacebookAd && holder.isFacebookStyled())) {
            int bgColor = recyclerStyle.getSubjectBackground();
            int padding = cardPadding;
            Typeface bodyTypeface = FontPrefs.getInstance().getTitleTypeface().getTypeface();
            if (isFacebookAd) {
                bgColor = recyclerStyle.getCanvasColor();
                padding = cardPadding * 2;
                bodyTypeface = null;
            }
            holder.messageText.setTypeface(bodyTypeface);
            holder.cardView.setPadding(padding, padding, padding, padding);
            holder.cardView.setBackgroundColor(bgColor);
            ConstraintLayout ml = holder.contentLayout;
            // Clones the current constraints so that only the horizontal biases change when
            // applied back.
            ConstraintSet cs = new ConstraintSet();
            cs.clone(ml);
            if (isFacebookAd) {
                cs.setHorizontalBias(R.id.native_ad_body_view_container, 1.0F);
                cs.setHorizontalBias(R.id.thumbnail, 1.0F);
                // The call-to-action bias is left untouched when showAds() is false.
                if (showAds()) {
                    cs.setHorizontalBias(R.id.native_ad_call_to_action_button, 0.0F);
                }
            } else {
                cs.setHorizontalBias(R.id.native_ad_body_view_container, 0.0F);
                cs.setHorizontalBias(R.id.thumbnail, 0.0F);
                if (showAds()) {
                    cs.setHorizontalBias(R.id.native_ad_call_to_action_button, 1.0F);
                }
            }
            cs.applyTo(ml);
            // Records the style so the check above skips restyling on the next bind of the same
            // kind.
            holder.setFacebookStyled(isFacebookAd);
        }

        // On a light subject background the optional background view takes the canvas color; on a
        // dark one it is left as is.
        if (holder.backgroundView != null) {
            if (!ColorUtils.isDark(recyclerStyle.getSubjectBackground())) {
                holder.backgroundView.setBackgroundColor(recyclerStyle.getCanvasColor());
            }
        }

        ((TextView) view.getHeadlineView()).setText(ad.getHeadline());
        String bodyText;
        String body = ad.getBody();
        // Facebook ads show the advertiser name in the body slot instead of the body text.
        if (isFacebookAd) {
            bodyText = ad.getAdvertiser();
        } else {
            bodyText = body;
        }
        ((TextView) view.getBodyView()).setText(bodyText);

        view.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) view.getCallToActionView()).setText(ad.getCallToAction());
        NativeAd.Image icon = ad.getIcon();

        // With no icon, large-media layouts remove the icon view from layout, while other layouts
        // hide it but keep its space.
        if (icon == null) {
            if (ThumbnailLayout.hasLargeMedia(feedType)) {
                view.getIconView().setVisibility(View.GONE);
            } else {
                view.getIconView().setVisibility(View.INVISIBLE);
            }
        } else {
            ((ImageView) view.getIconView()).setImageDrawable(icon.getDrawable());
            view.getIconView().setVisibility(View.VISIBLE);
        }
        if (ThumbnailLayout.hasLargeMedia(feedType)) {
            holder.mediaContainer.setVisibility(View.VISIBLE);
            MediaContent mediaContent = ad.getMediaContent();
            List<NativeAd.Image> images = ad.getImages();
            final ViewGroup.LayoutParams params = holder.mediaContainer.getLayoutParams();
            final MediaContent finalMediaContent = mediaContent;
            // Posted so that view.getWidth() is measured. Height is the width divided by the first
            // image's aspect ratio, else by the media content's ratio, else wrap content. Example:
            // a 1200x600 image gives ratio 2, so a 1080px wide view gets a 540px media container.
            view.post(new Runnable() {
                @Override
                public void run() {
                    int height = -1;
                    if (!ListUtils.isEmpty(images)) {
                        NativeAd.Image image = images.get(0);
                        if (image != null) {
                            Drawable d = image.getDrawable();
                            if (d != null) {
                                float w = d.getIntrinsicWidth();
                                float h = d.getIntrinsicHeight();
                                if (w > 0 && h > 0) {
                                    float ratio = w / h;
                                    if (ratio > 0) {
                                        height = (int) (view.getWidth() / ratio);
                                    }
                                }
                            }
                        }
                    }

                    if (height <= 0 && finalMediaContent != null) {
                        float ratio = finalMediaContent.getAspectRatio();
                        if (ratio > 0) {
                            height = (int) (view.getWidth() / ratio);
                        }
                    }
                    if (height > 0) {
                        params.height = height;
                    } else {
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    holder.mediaContainer.setLayoutParams(params);
                }
            });

        } else {
            holder.mediaContainer.setVisibility(View.GONE);
        }
        // Non-Facebook ads drop any custom click listener, call-to-action included, before the ad
        // is attached.
        if (!isFacebookAd) {
            setAdClickListener(holder, null, true);
        }
        view.setNativeAd(ad);
        // For Facebook ads, when the remote flag isAfncd is set, taps on asset views other than
        // the call-to-action show a toast naming the action; when AdGate.shouldShowBanner is true,
        // a no-op listener then replaces it on all asset views, call-to-action included.
        if (isFacebookAd) {
            if (RemoteConfig.getInstance().isAfncd()) {
                setAdClickListener(holder, new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        UiHelper.showToast(AppUtils.getFormattedString(R.string.click_callto_action, ad.getCallToAction()));
                    }
                }, false);
            }
            if (AdGate.shouldShowBanner()) {
                setAdClickListener(holder, new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                    }
                }, true);
            }
        }
    }

    /**
     * Copies the listing's submissions into a new list, skipping comments, messages, ads and
     * tutorials, and queues four passes over that snapshot on the shared task queue, so later
     * listing changes do not alter queued work. Video lengths are prefetched too when allowed and
     * YouTube support is configured.
     */
    private void dispatchSubmissions() {
        if (dataSource == null) {
            return;
        }
        final List<Submission> submissions = new ArrayList<>();
        for (int i = 0; i < dataSource.size(); i++) {
            if (dataSource.get(i) instanceof Submission) {
                submissions.add((Submission) dataSource.get(i));
            }
        }
        cacheSubmissions(submissions);
        saveFilteredSubmissions(submissions);
        saveHiddenSubmissions(submissions);
        recordSeen(submissions);
        if (DataUsagePrefs.getInstance().isShowVideoTimeAllowed() && VideoLengthFetcher.getInstance().isYoutubeConfigured()) {
            VideoLengthFetcher.getInstance().prefetch(submissions);
        }
    }

    /**
     * Queues LinkClassifier over every submission; dispatchSubmissions enqueues this last of its
     * four tasks.
     */
    private void recordSeen(List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                for (Submission s : submissions) {
                    LinkClassifier.classifySubmission(s);
                }
            }
        });
    }

    /**
     * Loads each submission's SubmissionCache entry off the main thread.
     */
    private void cacheSubmissions(List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                for (Submission s : submissions) {
                    SubmissionCache.getInstance().loadEntry(s);
                }
            }
        });
    }

    /**
     * Builds each submission's formatted spanned text ahead of binding; onThemeChanged invalidates
     * these results.
     */
    private void saveHiddenSubmissions(List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                for (Submission s : submissions) {
                    SubmissionTextFormatter.getInstance().getSpannedText(s);
                }
            }
        });
    }

    /**
     * Starts media prefetch for each submission from the queue.
     */
    private void saveFilteredSubmissions(List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                for (Submission s : submissions) {
                    MediaPrefetcher.prefetch(s);
                }
            }
        });
    }

    /**
     * Applies one listener to the ad's media, icon, headline and body views, and to the
     * call-to-action only when asked. A call with the listener the holder already has returns
     * early, so passing null twice or the same instance twice does nothing; anonymous listeners
     * built at each bind always differ and are reapplied. Icon, headline and body views are used
     * without null checks.
     */
    public static void setAdClickListener(NativeAdViewHolder holder, View.OnClickListener listener, boolean useCallToAction) {
        if (holder == null) {
            return;
        }
        if (holder.getClickListener() == listener) {
            return;
        }
        NativeAdView adView = holder.getAdView();
        if (adView == null) {
            return;
        }
        if (adView.getMediaView() != null) {
            adView.getMediaView().setOnClickListener(listener);
        }
        adView.getIconView().setOnClickListener(listener);
        adView.getHeadlineView().setOnClickListener(listener);
        adView.getBodyView().setOnClickListener(listener);
        if (useCallToAction) {
            if (adView.getCallToActionView() != null) {
                adView.getCallToActionView().setOnClickListener(listener);
            }
        }
        holder.setClickListener(listener);
    }

    /**
     * A null feed type counts as not special. For the five listed types onBindViewHolder hands the
     * listing itself to PostPresenter; other feeds pass null.
     */
    private boolean isSpecialFeed() {
        if (feedType == null) {
            return false;
        }
        switch (feedType) {
            case LIVE_AMA:
            case BBC:
            case NORMAL_SUB_VIEW:
            case SEARCHSCREEN:
            case MULTI_VIEW:
                return true;
        }
        return false;
    }

    /**
     * False only when the app is ad-free and the remote flag isSsfctl is off; an ad-free app with
     * the flag on, or any app that is not ad-free, gives true.
     */
    private boolean showAds() {
        return !(MyApplication.getInstance().isAdFree() && !RemoteConfig.getInstance().isSsfctl());
    }

    @Override
    public void onError(ApiError error, ErrorClassifier.ErrorType type) {
        // Runs on the main thread. With rows already loaded, only the footer is refreshed, which
        // getItemViewType shows as the error row when the listing has an error and still has more.
        // With nothing loaded, the recycler gets a linear layout and a StatusAdapter with a retry
        // action; onDataChanged later puts this adapter back.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (dataSource.size() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                } else {
                    Runnable r;
                    // For a SubredditTask error, retry shows a wait toast and loads account prefs.
                    // On the listing executor it then performs the task for the fragment's
                    // subreddit when the listing is a SubmissionListFragment. Back on the main
                    // thread it reloads if the chain succeeds, or toasts the error type if it
                    // fails.
                    if (error instanceof SubredditTask) {
                        r = new Runnable() {
                            @Override
                            public void run() {
                                final SubredditTask task = (SubredditTask) error;
                                app.core.DialogUtils.showToast(R.string.please_wait_dialog);
                                new AccountPrefsLoader().load()
                                        .subscribeOn(PrefManager.getInstance().getSettings().getPrimary())
                                        .observeOn(io.reactivex.schedulers.Schedulers.from(ListingExecutors.executor))
                                        .flatMap(new io.reactivex.functions.Function<net.dean.jraw.RedditClient, io.reactivex.SingleSource<String>>() {
                                            @Override
                                            public io.reactivex.SingleSource<String> apply(final net.dean.jraw.RedditClient redditClient) throws Exception {
                                                return io.reactivex.Single.fromCallable(new Callable<String>() {
                                                    @Override
                                                    public String call() throws Exception {
                                                        if (dataSource instanceof SubmissionListFragment) {
                                                            String subredditName = ((SubmissionListFragment) dataSource).getSubredditName();
                                                            new AccountManager(redditClient);
                                                            task.perform(redditClient, subredditName);
                                                        }
                                                        // The returned user name only signals success;
                                                        // onSuccess ignores it and reloads.
                                                        return redditClient.getAuthenticatedUser();
                                                    }
                                                });
                                            }
                                        })
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new io.reactivex.SingleObserver<String>() {
                                            @Override
                                            public void onSubscribe(io.reactivex.disposables.Disposable d) {
                                            }

                                            @Override
                                            public void onSuccess(String s) {
                                                dataSource.reload(true);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                UiHelper.showShortToast(type.toString(), 1);
                                            }
                                        });
                            }
                        };
                    } else {
                        r = new Runnable() {
                            @Override
                            public void run() {
                                dataSource.reload(true);
                            }
                        };
                    }
                    recycler.setLayoutManager(new LinearLayoutManagerWrapper(recycler.getContext()));
                    // A SubredditTask error is passed to StatusAdapter as the error itself, other
                    // errors only as their classified type.
                    if (error instanceof SubredditTask) {
                        recycler.setAdapter(new StatusAdapter(error, r));
                    } else {
                        recycler.setAdapter(new StatusAdapter(type, r));
                    }
                }
            }
        });
    }

    @Override
    public void onThemeChanged(boolean isLight) {
        // Drops the cached theme so getRecyclerStyle resolves it again, invalidates each loaded
        // submission's formatted text, and discards preloaded holders so later post rows are
        // inflated afresh.
        resolvedTheme = null;
        if (dataSource != null) {
            for (int i = 0; i < dataSource.size(); i++) {
                if (dataSource.get(i) instanceof Submission) {
                    SubmissionTextFormatter.getInstance().invalidate((Submission) dataSource.get(i));
                }
            }
        }
        if (recycledHolders != null) {
            recycledHolders.clear();
        }
    }

    /**
     * Undoes the constructor's registrations and the listing listener, discards preloaded holders,
     * and sets invalidated so a running PreloadTask schedules no successor. Every post holder
     * still reachable through the weak list is then released.
     */
    public void release() {
        ThemeManager.getInstance().removeListener(this);
        EventBusHelper.unregisterSafely(this);
        if (recycledHolders != null) {
            recycledHolders.clear();
        }
        if (dataSource != null) {
            dataSource.removeListener(this);
        }
        loaded = false;
        invalidated = true;
        peekDialog = null;
        refreshHolders(holders);
    }

    /**
     * Applies to every ad holder created so far, including ones currently off screen.
     */
    public void resumeAds() {
        setAdsPaused(false);
    }

    public void pauseAds() {
        setAdsPaused(true);
    }

    /**
     * Only changes the empty-state title that onEmpty shows.
     */
    public void enableLiveAmaNotice() {
        liveAmaNoticeEnabled = true;
    }

    /**
     * Runs on the main thread, directly if already there and otherwise posted. After a full
     * refresh the current submissions are dispatched to the task queue; any exception is sent to
     * Crashlytics in sanitized form instead of being thrown.
     */
    @Override
    public void onCleared() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    notifyDataSetChanged();
                    dispatchSubmissions();
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
                }
            }
        };
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    /**
     * Listing callbacks may arrive on any thread, while RecyclerView notify calls belong on the
     * main thread; this runs directly when already there and is posted otherwise, without
     * dispatching submissions.
     */
    @Override
    public void onItemInserted(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemInserted(position);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                }
            });
        }
    }

    /**
     * One row per contribution plus a footer, as long as a listing exists and is either still
     * loading or has items. Example: a loaded listing with 10 items gives 11; a loaded empty
     * listing gives 0; a listing not yet loaded with no items gives 1, just the footer.
     */
    @Override
    public int getItemCount() {
        if (dataSource != null && (!dataSource.isLoaded() || !dataSource.isEmpty())) {
            return dataSource.size() + 1;
        }
        return 0;
    }

    /**
     * Contribution rows get an id from idGenerator keyed on the contribution and its creation
     * time. The footer, and any call while the count is 0, gets an id claimed from the current
     * nano time instead.
     */
    @Override
    public long getItemId(int position) {
        if (getItemCount() == 0) {
            return idGenerator.claimId(System.nanoTime());
        }
        if (position >= getItemCount() - 1) {
            return idGenerator.claimId(System.nanoTime());
        }
        return idGenerator.idOf(dataSource.get(position), dataSource.get(position).getCreated().getTime());
    }

    /**
     * At the footer position (equal to size) this gives 4 for the end marker when nothing more can
     * load, 5 for the error row when more could load but an error occurred, else 3 for the loading
     * spinner; hasMore is checked first, so an error with nothing more still shows the end marker.
     * Rows map Comment to 1, Submission to 2, Message to 6, ad wrapper to 7, tutorial wrapper to
     * 8, and anything else to 4.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == dataSource.size()) {
            // the last position is the footer item
            if (!dataSource.hasMore()) {
                return 4;
            }
            if (dataSource.hasError()) {
                return 5;
            }
            return 3;
        } else {
            Contribution contribution = dataSource.get(position);
            if (contribution instanceof Comment) {
                return 1;
            } else if (contribution instanceof Message) {
                return 6;
            } else if (contribution instanceof Submission) {
                return 2;
            } else if (contribution instanceof AdContributionWrapper) {
                return 7;
            } else if (contribution instanceof TutorialContributionWrapper) {
                return 8;
            }
        }
        return 4;
    }

    /**
     * This undoes what onError and onEmpty may have done. It restores a staggered or grid layout
     * manager, reattaches this adapter if a StatusAdapter replaced it, and refreshes the footer
     * row.
     */
    @Override
    public void onDataChanged() {
        recycler.post(new Runnable() {
            @Override
            public void run() {
                // A layout manager that fails the StaggeredGridLayoutManager check is replaced: by
                // GridLayoutHelper's manager when gridLayout is set, otherwise by a one-column
                // vertical staggered wrapper.
                if (!(recycler.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
                    if (gridLayout) {
                        recycler.setLayoutManager(GridLayoutHelper.createLayoutManager());

                    } else {
                        recycler.setLayoutManager(new StaggeredGridLayoutManagerWrapper(1, StaggeredGridLayoutManagerWrapper.VERTICAL));
                    }
                }
                if (recycler.getAdapter() != FeedAdapter.this) {
                    recycler.setAdapter(FeedAdapter.this);
                }
                // Refreshes the footer so its view type is computed again against the listing's
                // new state.
                if (getItemCount() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        });
    }

    /**
     * Same main-thread routing as onItemInserted, with no submission dispatch.
     */
    @Override
    public void onItemRemoved(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemRemoved(position);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            });
        }

    }

    /**
     * False only while the list is settling after a fling; PostPresenter receives this adapter as
     * its HideCheck.
     */
    @Override
    public boolean isAllowed() {
        return scrollState != RecyclerView.SCROLL_STATE_SETTLING;
    }

    /**
     * Installs a StatusAdapter whose retry forces a reload, titled for live AMAs when
     * enableLiveAmaNotice was called. If a StatusAdapter is already attached it is kept and the
     * new one discarded, so repeated empty callbacks leave the status view alone.
     */
    @Override
    public void onEmpty() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                dataSource.reload(true);
            }
        };
        StatusAdapter adapter = new StatusAdapter(r);
        if (liveAmaNoticeEnabled) {
            adapter.setTitle(activity.getString(R.string.info_no_live_ama));
        }
        if (!(recycler.getAdapter() instanceof StatusAdapter)) {
            recycler.setLayoutManager(new LinearLayoutManagerWrapper(recycler.getContext()));
            recycler.setAdapter(adapter);
        }
    }
    /**
     * Each task inflates at most one post holder in the background, pushes it onto
     * recycledHolders, waits 10 ms, and on completion starts the next task with remaining one
     * lower unless invalidated is set. A task starting with remaining at 0 or below cancels
     * itself, ending the chain. Example: on a phone remaining runs 15, 14, ..., 1, so up to 15
     * holders are preloaded before the task with 0 cancels.
     */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {
        int remaining;
        ViewGroup parent;

        public PreloadTask(ViewGroup parent, int numberToPreload) {
            this.parent = parent;
            this.remaining = numberToPreload;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (remaining > 0) {
                    View view = SubmissionLayouts.createSubmissionViewDefault(parent, feedType);
                    recycledHolders.push(new PostHolder(view, feedType));
                }
            } catch (Throwable e) {
                // A failed inflation stops further preloading; the 10 ms pause still follows.
                invalidated = true;
            }
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(invalidated){
                return;
            }
            new PreloadTask(parent, --remaining).executeOnExecutor(ThreadHelper.taskExecutor);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (remaining <= 0) {
                cancel(true);
            }
        }
    }

    /**
     * Maps each view type from getItemViewType to its holder; types it does not recognise get a
     * placeholder view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (5 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(view);
        } else if (1 == viewType) {
            View infoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userprofile_comment, parent, false);
            return new UserCommentViewHolder(infoView);
        } else if (2 == viewType) {
            PostHolder postHolder;
            // A preloaded holder is used only when the parent is this adapter's recycler, the
            // parent PreloadTask inflated it against; every post holder gets the fragment and is
            // tracked weakly for release().
            if (!recycledHolders.isEmpty() && parent == recycler) {
                postHolder = recycledHolders.pop();
            } else {
                View view = SubmissionLayouts.createSubmissionViewDefault(parent, feedType);
                postHolder = new PostHolder(view, feedType);
            }
            postHolder.setFragment(fragment);
            holders.add(new WeakReference(postHolder));
            return postHolder;
        } else if (7 == viewType) {
            View view = NativeAdLayouts.inflate(parent, feedType);
            NativeAdViewHolder nativeAdViewHolder = new NativeAdViewHolder(view, feedType);
            // Tracked so pause, resume and refresh reach this ad holder.
            adHolders.add(nativeAdViewHolder);
            return nativeAdViewHolder;
        } else if (8 == viewType) {
            return TutorialBinder.createViewHolder(parent, feedType, activity, null);
        } else if (3 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
            ProgressBar bar = view.findViewById(R.id.progressBar);
            ThemeTinter.tintProgressBar(bar);
            return new LoadingViewHolder(view);
        } else if (4 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.theend, parent, false);
            return new EndViewHolder(view) {};
        } else if (6 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_card, parent, false);
            return new MessageViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test, parent, false);
        return new PlaceholderViewHolder(view);
    }

    /**
     * Events for other activities are ignored; an enabled flag pauses every ad holder, and a
     * disabled one resumes them subject to the NSFW check in setAdsPaused.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ActivityFlagHolder holder) {
        if (fragment == null) {
            return;
        }
        if (fragment.getActivity() == holder.getActivity()) {
            setAdsPaused(holder.getEnabled());
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HolderEvent holderEvent) {
        try {
            if (recycler != holderEvent.getRecyclerView()) {
                return;
            }
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(holderEvent.getPosition());
            if (holder instanceof FragmentVisibilityTracker.TrackedFragmentListener) {
                ((FragmentVisibilityTracker.TrackedFragmentListener) holder).reset();
            }
            if (DataUsagePrefs.getInstance().isPreloadPreviewAllowed()) {
                try {
                    int nextPos = holderEvent.getNextPosition();
                    if (nextPos >= 0) {
                        RecyclerView.ViewHolder nextHolder = recycler.findViewHolderForAdapterPosition(nextPos);
                        Stack<Submission> submissions = new Stack<>();
                        while (nextHolder != null) {
                            try {
                                if (nextHolder instanceof PostHolder) {
                                    submissions.push(((PostHolder) nextHolder).getSubmission());
                                }
                                nextPos++;
                                nextHolder = recycler.findViewHolderForAdapterPosition(nextPos);
                            } catch (Throwable e) {
                                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
                            }
                        }
                        while (!submissions.isEmpty()) {
                            PrecacheManager.getInstance().removeSubmission(submissions.pop());
                        }
                    }
                } catch (Throwable e) {
                    FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
                }
            }
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubmissionArrayHolder submissionArrayHolder) {
        Submission[] submissions = submissionArrayHolder.getSubmissions();
        if (submissions == null || submissions.length == 0) {
            return;
        }
        for (Submission submission : submissions) {
            RecyclerView.ViewHolder viewHolder = holderSubmissions.inverse().get(submission);
            if (viewHolder != null) {
                viewHolder.itemView.setTag("HATPUBLIC");
            }
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FirstScrollEvent event) {
        invalidated = true;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
        if (adHolders == null) {
            return;
        }
        for (NativeAdViewHolder holder : adHolders) {
            holder.refreshAdView();
        }
    }

    Activity activity;
    /**
     * May be null, which stops ads from resuming and makes the ActivityFlagHolder handler return
     * early.
     */
    private androidx.fragment.app.VisibleFragment fragment;
    /**
     * The listing this adapter mirrors; row i is dataSource.get(i) and the footer sits at
     * dataSource.size().
     */
    ContributionListing dataSource;

    RecyclerView recycler;
    AppBarLayout appBar;
    Boolean sortedFlag;
    SubmissionContext feedType;
    /**
     * Chooses the layout manager onDataChanged restores: GridLayoutHelper's when true, a
     * single-column staggered one when false.
     */
    boolean gridLayout;
    /**
     * Source of the stable ids returned by getItemId.
     */
    ObjectIdCache idGenerator;

    /**
     * Holder for the footer's loading row; binding it asks the listing to load more.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fallback holder for view types onCreateViewHolder does not recognise.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // With autoplay allowed and the last scroll not downward, a post row entering the window
        // is preloaded, provided SubmissionCache.saveSubmission returns true and the holder has
        // not preloaded already.
        if (DataUsagePrefs.getInstance().isAutoplayEnabled() && isAtTop() && holder instanceof PostHolder) {
            PostHolder postHolder = ((PostHolder) holder);
            if (SubmissionCache.getInstance().saveSubmission(postHolder.getSubmission(), false) && !postHolder.isPreloaded()) {
                postHolder.preload();
            }
        }
    }

    @Override
    public void onItemUpdated(final int position, InstanceHolder update) {
        // Refreshes the changed row and dispatches the current submissions again, on the main
        // thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemChanged(position);
            dispatchSubmissions();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                    dispatchSubmissions();
                }
            });
        }
    }

    @Override
    public void onItemMoved(final int from, final int to) {
        // Routed to the main thread like the other listing callbacks, then submissions are
        // dispatched again.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemRangeInserted(from, to);
            dispatchSubmissions();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRangeInserted(from, to);
                    dispatchSubmissions();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseHolder, int position) {
        // Clears any marker tag first, since views are reused across rows, then binds by holder
        // class.
        baseHolder.itemView.setTag(null);
        if (baseHolder instanceof PostHolder) {
            PostHolder holder = (PostHolder) baseHolder;
            Submission submission = (Submission) dataSource.get(position);
            holder.setSubmission(submission);
            // forcePut replaces any older pairing for either the holder or the submission, keeping
            // the map one-to-one as holders are recycled.
            holderSubmissions.forcePut(baseHolder, submission);
            ContributionListing listingManager = null;
            if (isSpecialFeed()) {
                listingManager = dataSource;
            }
            // A new presenter is built at every bind, with the cached theme, the shared peek
            // layer, and the listing only for special feeds.
            PostPresenter presenter = new PostPresenter(holder, submission, activity, appBar, feedType, null, this, getRecyclerStyle(), peekDialog, listingManager);
            presenter.bind(false);
        } else if (baseHolder instanceof NativeAdViewHolder) {
            NativeAdViewHolder adViewHolder = (NativeAdViewHolder) baseHolder;
            AdContributionWrapper wrapper = (AdContributionWrapper) dataSource.get(position);
            NativeAd ad = wrapper.getAd();
            // For a declared NativeAd this test fails only on null, so a present ad is bound and a
            // missing one may take the adblock message path.
            if (ad instanceof NativeAd) {
                adViewHolder.setWrapper(wrapper);
                bindNativeAd(ad, adViewHolder.getAdView(), adViewHolder);
            } else if (ad == null && AdManager.getInstance().isAdLoaded()) {
                // the ad failed to load, show a house ad message instead
                adViewHolder.setWrapper(null);
                if (AdManager.getInstance().shouldShowAdblockMessage()) {
                    if (ThumbnailLayout.isCompact(feedType)) {
                        adViewHolder.messageText.setText(AdManager.getInstance().buildAdblockMessage(6));
                    } else {
                        adViewHolder.messageText.setText((AdManager.getInstance().buildAdblockMessage(12)));
                    }
                } else {
                    adViewHolder.messageText.setText(R.string.placeholder_adblock_message);
                }
                // In non-compact layouts, when a message with a non-empty first part exists and
                // both the remote flag isSsgitabu and AdBlockMessages are enabled, an
                // AdBlockInlineTask is posted to replace this ad row with a tutorial message at
                // the holder's position when it runs.
                final Pair<String, String> msg = AdBlockMessages.getMessage();
                if (!ThumbnailLayout.isCompact(feedType) && msg != null && !StringUtils.isEmpty(msg.first) && RemoteConfig.getInstance().isSsgitabu() && AdBlockMessages.isEnabled()) {
                    recycler.post(new AdBlockInlineTask(this, adViewHolder, msg, position));
                }
            }
        } else if (baseHolder instanceof TutorialViewHolder) {
            TutorialBinder.bindTutorial(activity, (TutorialViewHolder) baseHolder, (TutorialContributionWrapper) dataSource.get(position));
        } else if (baseHolder instanceof MessageViewHolder) {
            MessageViewHolder holder = (MessageViewHolder) baseHolder;
            Message message = (Message) dataSource.get(position);
            String originSubreddit = "";
            // Only a MessageListLoader listing supplies a subreddit name; other listings pass an
            // empty one.
            if (dataSource instanceof MessageListLoader) {
                originSubreddit = ((MessageListLoader) dataSource).getSubredditName();
            }
            MessageMenuBuilder presenter = new MessageMenuBuilder(holder, message, activity, appBar, originSubreddit);
            presenter.bind();
        } else if (baseHolder instanceof UserCommentViewHolder) {
            final UserCommentViewHolder holder = (UserCommentViewHolder) baseHolder;
            final Comment comment = (Comment) dataSource.get(position);
            String subredditTitle = ContributionSpans.subredditTitle(comment);
            if (StringUtils.isBlank(subredditTitle)) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(subredditTitle);
                holder.title.setTypeface(FontPrefs.getInstance().getTitleTypeface().getTypeface());
            }
            // The info line is an optional prefix and newline, the author, separator and
            // timestamp, then separator plus post title and separator plus edited text, each only
            // when non-empty.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableStringBuilder time = ContributionSpans.prefixSpan(comment, baseHolder.itemView);
            if (time.length() > 0) {
                ssb.append(time);
                ssb.append("\n");
            }
            ssb.append(ContributionSpans.authorSpan(comment, activity));
            String delimiter = ContributionSpans.separator();
            String timestamp = ContributionSpans.timestamp(comment);
            ssb.append(delimiter);
            ssb.append(timestamp);
            SpannableStringBuilder postTitle = ContributionSpans.postTitleSpan(comment, baseHolder.itemView);
            if (postTitle.length() > 0) {
                ssb.append(delimiter);
                ssb.append(postTitle);
            }
            String edited = ContributionSpans.editedText(comment);
            if (!StringUtils.isBlank(edited)) {
                ssb.append(delimiter);
                ssb.append(edited);
            }
            holder.commentInfo.setText(ssb);
            // The comment body is rendered from the raw body_html field of the contribution's data
            // node.
            holder.htmlDisplay.setTextHtml(comment.getDataNode().get("body_html").asText(), HtmlDispaly.CommentType.Comment_Type_Normal);
            holder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    LinkOpener.openLink(activity, comment.getSubredditName(), comment.getSubmissionId(), comment.getId(), 20, false);
                }
            });
            // Taps and long presses on the container are forwarded to the item view so the whole
            // card responds the same way.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.itemView.performClick();
                }
            });
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return holder.itemView.performLongClick();
                }
            });
        } else if (baseHolder instanceof ErrorViewHolder) {
            ErrorStateBinder.bindError((ErrorViewHolder) baseHolder, dataSource);
        } else if (baseHolder instanceof LoadingViewHolder) {
            // Binding the loading footer is what asks the listing for more, through reload(false).
            if (dataSource != null) {
                dataSource.reload(false);
            }
        }
    }

}
