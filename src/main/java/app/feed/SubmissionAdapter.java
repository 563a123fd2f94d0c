/*
 * Turns each item of a ContributionFeedFragment into one of the eight view types: links drawn
 * through PostPresenter, comments and messages bound inline, native ads or an adblock message,
 * tutorials, and the footer, whose binding asks for the next page. Link holders may come from a
 * stack that a chain of PreloadTask runs fills before the first scroll. Source changes become
 * RecyclerView notifications, and several of them also pass every loaded Submission to queued
 * background tasks. An empty list, or a failure while no items are loaded, switches the
 * RecyclerView to an ErrorAdapter, which onDataChanged undoes. Event bus handlers control ad
 * playback, prune precached submissions and tag bound views.
 */
package app.feed;

import app.comments2.InstanceHolder;
import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.comments2.EndViewHolder;
import app.comments2.ContributionFeedFragment;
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
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.VisibleFragment;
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

import app.holder.FirstScrollEvent;
import app.holder.HolderEvent;
import app.holder.RefreshEvent;
import app.holder.SubmissionArrayHolder;
import app.holder.ActivityFlagHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Callable;

import net.dean.jraw.managers.AccountManager;
import net.dean.jraw.models.Comment;
import net.dean.jraw.models.Message;
import net.dean.jraw.models.Submission;

import o.o.joey.Ad.AdContributionWrapper;
import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.CustomViews.LinearLayoutManagerWrapper;
import o.o.joey.R;
import o.o.joey.Tutorial.TutorialContributionWrapper;
import app.joey.Tutorial.TutorialBinder;
import app.joey.Tutorial.TutorialViewHolder;

import org.greenrobot.eventbus.ThreadMode;

import app.accounts.AccountManager2;
import app.prefs.ViewPrefs;
import app.prefs.DataUsagePrefs;
import app.ads4.AdGate;
import app.ads4.NativeAdLayouts;
import app.ads4.NativeAdViewHolder;
import app.ads3.AdManager;
import app.adblock.AdBlockMessages;
import app.ui.FragmentVisibilityTracker;
import app.api.ApiAuthError;
import api.ApiError;
import app.util5.ColorUtils;
import app.util5.CrashLog;
import app.core.DialogUtils;
import app.core.DialogUtils2;
import app.util5.DisplayUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorMessageSanitizer;
import app.util5.EventBusHelper;
import app.util5.GridLayoutHelper;
import app.core.PostTextBuilder;
import app.util5.RemoteConfig;
import app.util5.ThreadHelper;
import app.theme.FontPrefs;
import app.cache2.SubmissionCache;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.http.ApiResponse;
import app.ui3.ClickListener;
import app.filter4.LinkClassifier;
import app.message.MessageMenuBuilder;
import app.message.MessageViewHolder;
import app.message.MessageListLoader;
import app.link.LinkOpener;
import app.network.NetworkClients;
import app.network.RequestBuilder;
import app.visual.VisualLayer;
import cache.ActivityViewCache;
import app.peek.PeekActionHandler;
import app.presenter.SubmissionLayouts;
import app.presenter.SubmissionContext;
import app.post.PostPresenter;
import app.display.PostFlags;
import submissions.SubmissionTextFormatter;
import app.prefetch.MediaPrefetcher;
import fragments.SubmissionListFragment;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.functions.Function;
import app.rxandroid.MainThreadScheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.comments2.ContentListing;
import app.profile.UserCommentViewHolder;
import app.cache.PrecacheManager;
import app.task.TaskQueue;
import app.task.Task2;
import theme.ThemeManager;
import theme.ResolvedTheme;
import theme.ThemeCache;
import app.settings.AppSettings;
import styling.ViewStyler;
import app.core.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import videolength.VideoLengthFetcher;
import app.comments.CommentPresenter;

/**
 * Adapter over a ContributionFeedFragment plus one trailing footer row (loading, error or end). It
 * registers with the source, the event bus and ThemeManager in the constructor, and release() undoes
 * all three. Source callbacks may arrive off the main thread, so each one reaches RecyclerView on
 * the main thread.
 */
public class SubmissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ContentListing.ListingListener, PostPresenter.HideCheck, ThemeManager.ThemeListener {

    /**
     * Both sizes are converted from dp once, when the class is first loaded.
     */
    private static final int spacing = DisplayUtils.dpToPx(1);
    private static final int adPadding = DisplayUtils.dpToPx(4);

    Activity activity;
    RecyclerView recyclerView;
    SubmissionContext listType;
    /**
     * Read by onDataChanged to pick which layout manager to install when the current one is not a
     * StaggeredGridLayoutManager.
     */
    boolean staggered;
    /**
     * Source of the stable ids returned by getItemId. Each adapter gets its own registry, created
     * in the constructor.
     */
    IdRegistry idGenerator;

    /**
     * The per-activity peek layer, passed to every PostPresenter. It is null when media peek is
     * off or after release().
     */
    private VisualLayer peekController;
    /**
     * Filled lazily by getColorHelper. Null means it must be resolved again from the RecyclerView.
     */
    private ResolvedTheme colorInfo;
    /**
     * The last value from onScrollStateChanged. isAllowed reads it.
     */
    int scrollState;
    /**
     * Once true it stays true, and the PreloadTask chain ends at its next onPostExecute. It is set
     * by release(), by a FirstScrollEvent or by a failed inflation.
     */
    private boolean detached;

    /**
     * Pushed from PreloadTask's background thread and popped on the main thread in
     * onCreateViewHolder. java.util.Stack synchronizes push and pop. It is cleared on a theme
     * change and by release().
     */
    private Stack<SubmissionViewHolder> recycledHolders;
    /**
     * Weak references, so holders that RecyclerView drops can be collected, while release() still
     * recycles the ones that are reachable. This class only adds entries.
     */
    List<WeakReference<SubmissionViewHolder>> liveHolders;

    /**
     * True after any scroll with dy <= 0, including a zero-dy callback. onViewAttachedToWindow
     * reads it.
     */
    private boolean scrolledUp = false;
    AppBarLayout appBar;
    ContributionFeedFragment contributions;
    Boolean headerVisible;

    /**
     * One-to-one map between a bound link holder and its submission, kept current in
     * onBindViewHolder. Only link holders are put here.
     */
    private BiMap<RecyclerView.ViewHolder, Submission> holderBySubmission = HashBiMap.create();

    /**
     * Only changes the empty-list message in onEmpty.
     */
    boolean liveAma;
    private VisibleFragment fragment;

    /**
     * Every ad holder that onCreateViewHolder creates is held strongly here, so pause, resume and
     * RefreshEvent reach all of them. Entries are never removed here.
     */
    List<NativeAdViewHolder> adViewHolders = new ArrayList<>();

    /**
     * Dropping the cached theme makes the next getColorHelper call resolve colours again. Each
     * submission's formatted text is invalidated so it is rebuilt, and preloaded holders are
     * thrown away so later link rows are inflated fresh. No notify call is made here.
     */
    @Override
    public void onThemeChanged(boolean isRefresh) {
        colorInfo = null;

        if (contributions != null) {
            for (int i = 0; i < contributions.size2(); i++) {
                if (contributions.getItem(i) instanceof Submission) {
                    SubmissionTextFormatter.getInstance().invalidate((Submission) contributions.getItem(i));
                }
            }
        }

        if (recycledHolders != null) {
            recycledHolders.clear();
        }

    }

    /**
     * Undoes the constructor's registrations. Setting detached stops a running preload chain at
     * its next step. Link holders still reachable through liveHolders are recycled last. The
     * adapter stays attached to the RecyclerView.
     */
    public void release() {
        ThemeManager.getInstance().removeListener(this);
        EventBusHelper.unregisterSafely(this);

        if (recycledHolders != null) {
            recycledHolders.clear();
        }

        if (contributions != null) {
            contributions.removeListener(this);
        }

        loading = false;
        detached = true;
        peekController = null;

        refreshHolders(liveHolders);
    }


    public void pauseAds() {
        setAdPlayback(false);
    }


    public void resumeAds() {
        setAdPlayback(true);
    }


    public void setLiveAma() {
        this.liveAma = true;
    }

    private void setAdPlayback(boolean resume) {
        // Resuming always runs. Pausing is skipped when there is no fragment or fragment.isSeenByUser()
        // returns true.
        for (NativeAdViewHolder holder : adViewHolders) {
            if (resume) {
                holder.resume();
            } else {
                if (fragment != null && !fragment.isSeenByUser()) {
                    holder.pause();
                }
            }
        }
    }

    /**
     * Answers PostPresenter.HideCheck: false during the settling phase of a fling, true while idle
     * or dragging.
     */
    @Override
    public boolean isAllowed() {
        return scrollState != RecyclerView.SCROLL_STATE_SETTLING;
    }

    private boolean isScrolledUp() {
        return scrolledUp;
    }

    /**
     * Whole-list reset from the source. It runs at once when already on the main thread and is
     * posted there otherwise. After the full refresh, the remaining submissions are dispatched to
     * the background tasks. Failures are sent to Crashlytics after sanitizing rather than thrown.
     */
    @Override
    public void onCleared() {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    notifyDataSetChanged();
                    dispatchSubmissions();
                } catch(Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(t));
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
     * A call already on the main thread notifies synchronously, which keeps RecyclerView in step
     * with the source. Calls from other threads are posted. Unlike onItemUpdated, no dispatch
     * follows.
     */
    @Override
    public void onItemInserted(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) { // If we are on main thread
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
     * Mirrors onItemInserted for a single removal.
     */
    @Override
    public void onItemRemoved(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) { // If we are on main thread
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
     * Always posted, even from the main thread, so it runs after work already queued on the
     * RecyclerView. It puts this adapter back after onEmpty or onError swapped in an ErrorAdapter
     * and another layout manager. It then rebinds only the footer, so the footer can switch
     * between loading, error and end.
     */
    @Override
    public void onDataChanged() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Any StaggeredGridLayoutManager is left in place. Otherwise the staggered flag
                // picks between the grid helper's manager and a one-column staggered grid.
                if(!(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
                    if(staggered) {
                        recyclerView.setLayoutManager(GridLayoutHelper.createLayoutManager());
                    } else {
                        recyclerView.setLayoutManager(new StaggeredGridLayoutManagerWrapper(1, StaggeredGridLayoutManager.VERTICAL));
                    }
                }

                if (recyclerView.getAdapter() != SubmissionAdapter.this) {
                    recyclerView.setAdapter(SubmissionAdapter.this);
                }

                // Refresh the trailing footer item
                if (getItemCount() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                }
            }
        });
    }

    /**
     * Example: 10 loaded items give 11, with the footer at position 10. An empty source that is
     * still loading gives 1, just the footer. An empty source that has finished loading gives 0,
     * so no footer shows.
     */
    @Override
    public int getItemCount() {
        if (contributions == null || (contributions.isEmpty() && contributions.isLoaded())) {
            return 0;
        } else {
            // Make place for the loading indicator
            return contributions.size2() + 1;
        }
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are on. The footer and the empty case are not tied to any item and pass the
        // current System.nanoTime() to claimId. Real items get an id assigned from the
        // contribution and its getCreated().getTime().
        if (getItemCount() == 0) {
            return idGenerator.claimId(System.nanoTime());
        }

        // Footer item
        if (position >= getItemCount() - 1) {
            return idGenerator.claimId(System.nanoTime());
        }

        // The key is the contribution together with its creation time in milliseconds from
        // getCreated().
        long derivedLong = idGenerator.assignId(contributions.getItem(position),
                contributions.getItem(position).getCreated().getTime());

        return derivedLong;
    }

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. Link,
     * comment and message each get a recycled pool of 40 in the constructor.
     */
    static final int VIEW_TYPE_COMMENT = 1;
    static final int VIEW_TYPE_LINK = 2;
    static final int VIEW_TYPE_LOADING = 3;
    static final int VIEW_TYPE_END = 4;
    static final int VIEW_TYPE_ERROR = 5;
    static final int VIEW_TYPE_MESSAGE = 6;
    static final int VIEW_TYPE_AD = 7;
    static final int VIEW_TYPE_TUTORIAL = 8;

    /**
     * Position size2() is the footer. hasMore is checked before hasError, so a source with no more
     * pages shows the end row even when it holds an error. Example: size2() = 5, hasMore true and
     * hasError false give VIEW_TYPE_LOADING at position 5, while hasError true gives
     * VIEW_TYPE_ERROR.
     */
    @Override
    public int getItemViewType(int i) {
        if (i == contributions.size2()) {
            // Last item
            if (!contributions.hasMore()) {
                return VIEW_TYPE_END;
            } else {
                if (contributions.hasError()) {
                    return VIEW_TYPE_ERROR;
                } else {
                    return VIEW_TYPE_LOADING;
                }
            }

        } else {
            Object contrib = contributions.getItem(i);
            if (contrib instanceof Comment) {
                return VIEW_TYPE_COMMENT;
            } else if (contrib instanceof Message) {
                return VIEW_TYPE_MESSAGE;
            } else if (contrib instanceof Submission) {
                return VIEW_TYPE_LINK;
            } else if (contrib instanceof AdContributionWrapper) {
                return VIEW_TYPE_AD;
            } else if (contrib instanceof TutorialContributionWrapper) {
                return VIEW_TYPE_TUTORIAL;
            }
        }

        // Items of any other class fall through to the end row.
        return VIEW_TYPE_END;
    }

    /**
     * Five list contexts count as live. For these, onBindViewHolder passes the source to
     * PostPresenter; for all others it passes null. A null listType is not live.
     */
    private boolean isLiveListType() {
        if (listType == null) {
            return false;
        }

        switch(listType) {
            case LIVE_AMA:
            case SEARCHSCREEN:
            case BBC:
            case NORMAL_SUB_VIEW:
            case MULTI_VIEW:
                return true;
            default:
                return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_ERROR == viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(v);

        } else if (VIEW_TYPE_COMMENT == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userprofile_comment, parent, false);
            return new UserCommentViewHolder(view);

        } else if (VIEW_TYPE_LINK == viewType) {
            SubmissionViewHolder submissionHolder;

            // A preloaded holder is taken only when inflating for this adapter's own RecyclerView,
            // the parent PreloadTask used. Any other parent, or an empty stack, inflates a new
            // view.
            if (recycledHolders.isEmpty() || parent != recyclerView) {
                submissionHolder = new SubmissionViewHolder(SubmissionLayouts.createSubmissionViewDefault(parent, listType), listType);
            } else {
                submissionHolder = recycledHolders.pop();
            }

            // Set on new and reused holders alike, and each one is then tracked weakly for
            // release().
            submissionHolder.setFragmentManager(fragment);
            liveHolders.add(new WeakReference<SubmissionViewHolder>(submissionHolder));
            return submissionHolder;
        } else if(VIEW_TYPE_AD == viewType) {
            // Ad holders never come from the preload stack. Each is recorded in adViewHolders for
            // playback control.
            NativeAdViewHolder ah = new NativeAdViewHolder(NativeAdLayouts.inflate(parent, listType), listType);
            adViewHolders.add(ah);
            return ah;
        } else if(VIEW_TYPE_TUTORIAL == viewType) {
            return TutorialBinder.createViewHolder(parent, listType, activity, null);
        } else if (VIEW_TYPE_LOADING == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
            ProgressBar progressBar = view.findViewById(R.id.progressBar);
            ViewStyler.styleProgressBar(progressBar);

            // Binding this footer in onBindViewHolder asks the source for the next page.
            return new LoadingHolder(view) {
            };
        } else if (VIEW_TYPE_END == viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.theend, parent, false);
            return new EndViewHolder(v) {
            };
        } else if(VIEW_TYPE_MESSAGE == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_card, parent, false);
            return new MessageViewHolder(view);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.test, parent, false);
            return new PlaceholderHolder(v);
        }
    }

    /**
     * headerVisible defaults to false.
     */
    public SubmissionAdapter(Activity activity, VisibleFragment fragment, ContributionFeedFragment contributions, RecyclerView recyclerView, AppBarLayout appBar, SubmissionContext listType, boolean staggered) {
        this(activity, fragment, contributions, recyclerView, appBar, listType, false, staggered);
    }

    /**
     * setHasStableIds must be called before any observer is registered, which RecyclerView does
     * when the adapter is attached, so it belongs in the constructor. The source listener is added
     * before the RecyclerView is configured.
     */
    public SubmissionAdapter(Activity activity, VisibleFragment fragment, final ContributionFeedFragment contributions, RecyclerView recyclerView, AppBarLayout appBar, SubmissionContext listType, Boolean headerVisible, boolean staggered) {
        this.activity = activity;
        recycledHolders = new Stack<>();
        liveHolders = new ArrayList<>();
        this.fragment = fragment;
        this.contributions = contributions;
        this.recyclerView = recyclerView;
        this.appBar = appBar;
        this.headerVisible = headerVisible;
        contributions.addListener(this);
        this.listType = listType;
        this.staggered = staggered;

        // Fixed size tells RecyclerView that item changes never resize the RecyclerView itself.
        // Each of the three listed view types keeps up to 40 spare views in the pool.
        recyclerView.setHasFixedSize(true);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(VIEW_TYPE_LINK, 40);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(VIEW_TYPE_COMMENT, 40);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(VIEW_TYPE_MESSAGE, 40);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        idGenerator = new IdRegistry();
        setHasStableIds(true);

        // Pairs with EventBusHelper.unregisterSafely in release().
        EventBusHelper.registerSafely(this);

        // Tracks scroll state for isAllowed and scroll direction for onViewAttachedToWindow. This
        // listener is never removed here.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0) {
                    scrolledUp = false;
                } else {
                    scrolledUp = true;
                }
            }
        });

        initPeekView();

        // loading is false here, because field initializers run before the constructor body. So
        // each new adapter starts one first-scroll watcher and one preload chain. On phones
        // getPreloadCount gives 15, so tasks run with counts 15 down to 1, each pushing one
        // holder, unless the first scroll, release() or a failure stops them.
        if (!loading) {
            loading = true;
            watchFirstScroll();

            new PreloadTask(recyclerView, getPreloadCount()).executeOnExecutor(CommentPresenter.executor, new Void[0]);
        }

        // Registered last; release() removes it first.
        ThemeManager.getInstance().addListener(this);
    }


    /**
     * Fires once, on the first non-zero vertical scroll, and then removes itself. The FirstScrollEvent
     * is posted only when real items exist beyond the footer. A FirstScrollEvent handled by this class
     * sets detached, which ends preloading.
     */
    private void watchFirstScroll() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (Math.abs(dy) > 0) {
                    if (getItemCount() > 1) {
                        EventBus.getDefault().post(new FirstScrollEvent());
                    }

                    SubmissionAdapter.this.recyclerView.removeOnScrollListener(this);
                }

                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    /**
     * Pre-inflates link holders one per task on CommentPresenter.executor and pushes each onto
     * recycledHolders. onPostExecute then starts the next task with the count lowered by one. With
     * a count of 20 this pushes up to 20 holders. The task started with 0 cancels itself in
     * onPreExecute, and a cancelled AsyncTask never reaches onPostExecute, so the chain ends
     * there.
     */
    private class PreloadTask extends AsyncTask<Void, Void, Void> {

        ViewGroup parent;
        int preloadCount;

        public PreloadTask(ViewGroup parent, int preloadCount) {
            this.parent = parent;
            this.preloadCount = preloadCount;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                if (preloadCount > 0) {
                    // Inflated on the executor thread against the RecyclerView passed in, which
                    // lets onCreateViewHolder reuse it.
                    SubmissionViewHolder holder = new SubmissionViewHolder(SubmissionLayouts.createSubmissionViewDefault(parent, listType), listType);
                    recycledHolders.push(holder);
                }
            } catch (Throwable t) {
                // An inflation failure stops the chain through detached, the same way release()
                // and FirstScrollEvent do.
                detached = true;
            }
            try {
                // Sleeps 10 ms after each step, whether or not a holder was made. An interruption
                // is ignored.
                Thread.sleep(10);
            } catch (Exception ignore) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // detached is checked only here, so a task that is already running still finishes its
            // one holder before the chain stops.
            if (detached) {
                return;
            }

            // Example: a task built with 3 starts the next with 2. The task with 1 starts one with
            // 0, which cancels in onPreExecute.
            preloadCount--;
            new PreloadTask(parent, preloadCount).executeOnExecutor(CommentPresenter.executor, new Void[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!(preloadCount > 0)) {
                cancel(true);
            }
        }
    }


    /**
     * Tablets preload 20 link holders, other devices 15.
     */
    private int getPreloadCount() {
        if (DisplayUtils.isTablet()) {
            return 20;
        } else {
            return 15;
        }
    }


    /**
     * Lazily cached; onThemeChanged resets it.
     */
    private ResolvedTheme getColorHelper() {
        if (colorInfo == null) {
            colorInfo = ThemeCache.getThemeForView(recyclerView);
        }

        return colorInfo;
    }

    /**
     * Only guards the preload start in the constructor; release() resets it.
     */
    private boolean loading = false;

    /**
     * Shows a full-screen ErrorAdapter whose retry reloads the source with true. If an
     * ErrorAdapter is already attached, nothing is swapped, so repeated empties keep the existing
     * one and its layout manager. onDataChanged later puts this adapter back.
     */
    @Override
    public void onEmpty() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                contributions.reload(true);
            }
        };


        ErrorAdapter errorAdapter = new ErrorAdapter(r);

        if (liveAma) {
            errorAdapter.setMessage(activity.getString(R.string.info_no_live_ama));
        }

        if (!(recyclerView.getAdapter() instanceof ErrorAdapter)) {
            recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
            recyclerView.setAdapter(errorAdapter);
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder baseViewHolder, int position) {
        // Cleared on every bind so a tag set by onEvent(SubmissionArrayHolder) for an earlier item does
        // not stay on a reused view.
        baseViewHolder.itemView.setTag(null);

        // Each branch casts the item at the position to the class that getItemViewType chose for
        // it, so holder kind and item kind must stay in step with the source.
        if (baseViewHolder instanceof SubmissionViewHolder) {
            SubmissionViewHolder holder = (SubmissionViewHolder) baseViewHolder;
            Submission submission = (Submission) contributions.getItem(position);
            // The holder is bound before it is mapped. The forcePut that follows removes any older
            // entry for this holder or this submission, so a reused holder never leaves a
            // duplicate. A plain put would throw when the submission is already mapped.
            holder.bind(submission);

            // holderBySubmission is read back through inverse() in onEvent(SubmissionArrayHolder).
            holderBySubmission.forcePut(baseViewHolder, submission);
            ContributionFeedFragment src = null;
            if (isLiveListType()) {
                src = contributions;
            }

            // A new PostPresenter is built on every bind, with this adapter as its HideCheck, the
            // cached theme and the shared peek layer, and then bound with false.
            new PostPresenter(holder, submission, activity, appBar,
                    listType, null, this, getColorHelper(), peekController, src)
                    .bind(false);

        } else if (baseViewHolder instanceof NativeAdViewHolder) {
            final NativeAdViewHolder holder = (NativeAdViewHolder) baseViewHolder;
            AdContributionWrapper adWrapper = (AdContributionWrapper) contributions.getItem(position);
            Object ad = adWrapper.getAd();

            // A loaded NativeAd is drawn normally. A null ad while AdManager reports an ad loaded
            // gets the adblock text instead. Any other case leaves the holder's views as earlier
            // binds left them.
            if(ad instanceof NativeAd) {
                holder.setWrapper(adWrapper);
                bindNativeAd((NativeAd)ad, holder.getAdView(), holder);

            } else if(ad == null && AdManager.getInstance().isAdLoaded()) {
                // Cleared so the holder no longer refers to an ad wrapper while it shows text.
                holder.setWrapper(null);

                if(AdManager.getInstance().shouldShowAdblockMessage()) {
                    // Compact lists build the message with 6, others with 12.
                    if (PostFlags.isCompact(listType)) {
                        holder.messageText.setText(AdManager.getInstance().buildAdblockMessage(6));
                    } else {
                        holder.messageText.setText(AdManager.getInstance().buildAdblockMessage(12));
                    }
                } else {
                    holder.messageText.setText(R.string.placeholder_adblock_message);
                }

                // An inline message row is queued only for non-compact lists, and only when the
                // template's first value is not blank, the RemoteConfig flag is on and
                // AdBlockMessages is enabled. The runnable reads the position again when it runs.
                final Pair msgTpl = AdBlockMessages.getMessage();
                if(!PostFlags.isCompact(listType)
                        && msgTpl != null
                        && !StringUtils.isBlank((CharSequence) msgTpl.first)
                        && RemoteConfig.getInstance().isSsgitabu()
                        && AdBlockMessages.isEnabled()) {
                    recyclerView.post(new AdBlockRefreshRunnable(this, holder, msgTpl, position));
                }
            }
        } else if (baseViewHolder instanceof TutorialViewHolder) {
            TutorialBinder.bindTutorial(activity, (TutorialViewHolder) baseViewHolder, (TutorialContributionWrapper) contributions.getItem(position));

        } else if (baseViewHolder instanceof MessageViewHolder) {
            MessageViewHolder holder = (MessageViewHolder) baseViewHolder;
            Message message = (Message) contributions.getItem(position);
            // Stays empty unless the source is a MessageListLoader.
            String messageTag = "";
            if(contributions instanceof MessageListLoader) {
                messageTag = ((MessageListLoader)contributions).getSubredditName();
            }

            new MessageMenuBuilder(holder, message, activity, appBar, messageTag).bind();

        } else if (baseViewHolder instanceof UserCommentViewHolder) {
            UserCommentViewHolder commentHolder = (UserCommentViewHolder) baseViewHolder;
            final Comment comment = (Comment) contributions.getItem(position);

            // An empty title hides the title view. A non-empty title gets the user's title
            // typeface.
            String title = PostTextBuilder.getTitle(comment);

            if(StringUtils.isEmpty(title)) {
                commentHolder.title.setVisibility(View.GONE);
            } else {
                commentHolder.title.setText(title);
                commentHolder.title.setTypeface(FontPrefs.getInstance().getTitleTypeface().getTypeface());
            }

            // The info line is built as: an optional flair line and newline, then author,
            // separator and time. Badges and score follow, each after another separator, only when
            // they are non-empty.
            SpannableStringBuilder sp = new SpannableStringBuilder();
            SpannableStringBuilder flairSb = PostTextBuilder.buildFlairLine(comment, baseViewHolder.itemView);

            if(flairSb.length() > 0) {
                sp.append(flairSb);
                sp.append("\n");
            }

            SpannableStringBuilder authorSb = PostTextBuilder.buildAuthorLine(comment, activity);

            CharSequence separatorText = PostTextBuilder.getSeparator();
            CharSequence posttime = PostTextBuilder.getTimeText(comment);

            sp.append(authorSb);
            sp.append(separatorText);
            sp.append(posttime);

            SpannableStringBuilder b = PostTextBuilder.buildBadgeLine(comment, baseViewHolder.itemView);
            if(b.length() > 0) {
                sp.append(separatorText);
                sp.append(b);
            }

            CharSequence scoreText = PostTextBuilder.getScoreText(comment);
            if (!StringUtils.isEmpty(scoreText)) {
                sp.append(separatorText);
                sp.append(scoreText);
            }

            commentHolder.commentInfo.setText(sp);

            // The body comes from the raw body_html field of the comment's JSON data.
            commentHolder.htmlDisplay.setTextHtml(comment.getDataNode().get("body_html").asText(), HtmlDispaly.CommentType.Comment_Type_Normal);


            // Tapping the card opens the comment in its thread, found by subreddit, submission id
            // and comment id.
            commentHolder.itemView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(final View v) {
                    LinkOpener.openLink(activity, comment.getSubredditName(), comment.getSubmissionId(), comment
                            .getId(), 20, false);
                }
            });

            // Taps and long presses on the inner container are forwarded to the item view, so the
            // whole card acts as one target.
            commentHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentHolder.itemView.performClick();
                }
            });

            commentHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return commentHolder.itemView.performLongClick();
                }
            });

        } else if (baseViewHolder instanceof ErrorViewHolder) {
            ErrorViewHolder holder = (ErrorViewHolder) baseViewHolder;
            ErrorStateBinder.bindError(holder, contributions);

        } else if (baseViewHolder instanceof LoadingHolder) {
            // Load more if we can when we reach the end of list
            if (contributions != null) {
                // Binding the spinner footer means the end of the list is in view, so
                // reload(false) fetches the next page. The error and end rows do not trigger this.
                contributions.reload(false);
            }
        }
    }

    /**
     * Puts one listener on the ad's media, icon, headline and body views, and on the
     * call-to-action view only when withCoverClick is true. Passing the listener already recorded
     * on the holder returns early, so null after null, or the same object twice, does nothing. The
     * media and call-to-action views are null-checked; the icon, headline and body views must
     * exist.
     */
    public static void setAdClickListener(final NativeAdViewHolder holder, final View.OnClickListener myClickListener, boolean withCoverClick) {
        if(holder == null) {
            return;
        }

        if(holder.getClickListener() == myClickListener) {
            return;
        }

        NativeAdView nativeAdView = holder.getAdView();

        if (nativeAdView == null) {
            return;
        }


        if (nativeAdView.getMediaView() != null) {
            nativeAdView.getMediaView().setOnClickListener(myClickListener);
        }
        nativeAdView.getIconView().setOnClickListener(myClickListener);
        nativeAdView.getHeadlineView().setOnClickListener(myClickListener);
        nativeAdView.getBodyView().setOnClickListener(myClickListener);

        if(withCoverClick && nativeAdView.getCallToActionView() != null) {
            nativeAdView.getCallToActionView().setOnClickListener(myClickListener);
        }

        // Recorded for the identity check above.
        holder.setClickListener(myClickListener);
    }

    private void bindNativeAd(final NativeAd nativeAd, final NativeAdView nativeAdView, final NativeAdViewHolder holder) {
        if(nativeAdView == null || nativeAd == null) {
            return;
        }

        // Record the ad's sources as crash keys off the main thread
        ThreadHelper.taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The crash keys are written on the task executor. Any failure while reading the
                // ad there is dropped.
                try {
                    if (nativeAd.getResponseInfo() != null) {
                        CrashLog.logKeyValue("NA-MAC", nativeAd.getResponseInfo().getMediationAdapterClassName());
                    }
                    CrashLog.logKeyValue("NA-A", nativeAd.getAdvertiser());
                    if (!CollectionUtils.isEmpty(nativeAd.getImages())) {
                        for (int i = 0; i < nativeAd.getImages().size(); i++) {
                            CrashLog.logKeyValue("NA-I" + i, nativeAd.getImages().get(i).getUri());
                        }
                    }
                    if (nativeAd.getIcon() != null) {
                        CrashLog.logKeyValue("NA-IC", nativeAd.getIcon().getUri());
                    }
                } catch (Throwable ignored) {
                }
            }
        });

        boolean callToActionIconsOnly = false;

        // Ads that AdGate classes as Facebook get the advertiser layout. If AdGate then says not
        // to show ads, the method returns before making the view visible, so the view keeps its
        // earlier visibility.
        if(AdGate.isFacebookAd(nativeAd)) {
            callToActionIconsOnly = true;

            if(!AdGate.shouldShowAd()) {
                return;
            }
        }


        nativeAdView.setVisibility(View.VISIBLE);

        ResolvedTheme tp = ThemeCache.getThemeForView(nativeAdView);

        // The restyling and constraint changes run only when the holder's current layout kind
        // differs from the one needed. setFacebookStyled records the new kind, so rebinding the
        // same kind skips all of it. The advertiser layout uses the alternate colour, the default
        // typeface and double padding: dp(8) instead of dp(4).
        if(callToActionIconsOnly != holder.isFacebookStyled()) {
            int color = tp.getCanvasColor();
            int padding = adPadding;
            Typeface typeface = FontPrefs.getInstance().getTitleTypeface().getTypeface();
            if(callToActionIconsOnly) {
                color = tp.getHighlightColor();
                typeface = null;
                padding *= 2;
            }

            holder.messageText.setTypeface(typeface);
            holder.cardView.setPadding(padding, padding, padding, padding);
            holder.cardView.setBackgroundColor(color);

            final ConstraintLayout root = holder.contentLayout;

            ConstraintSet cs = new ConstraintSet();
            cs.clone(root);

            if(callToActionIconsOnly) {
                cs.setHorizontalBias(R.id.native_ad_body_view_container, 1);
                cs.setHorizontalBias(R.id.thumbnail, 1);
                if (shouldShowCallToAction()) {
                    cs.setHorizontalBias(R.id.native_ad_call_to_action_button, 0);
                }

            } else {
                cs.setHorizontalBias(R.id.native_ad_body_view_container, 0);
                cs.setHorizontalBias(R.id.thumbnail, 0);
                if (shouldShowCallToAction()) {
                    cs.setHorizontalBias(R.id.native_ad_call_to_action_button, 1);
                }
            }

            cs.applyTo(root);
            holder.setFacebookStyled(callToActionIconsOnly);
        }

        // Falls back to the accent colour when the canvas colour fails the ColorUtils check.
        if(holder.backgroundView != null
                && !ColorUtils.isValidColor(tp.getCanvasColor())) {
            holder.backgroundView.setBackgroundColor(tp.getAccentColor());
        }

        // Headline
        ((TextView) nativeAdView.getHeadlineView())
                .setText(nativeAd.getHeadline());


        String bodyText = nativeAd.getBody();

        // The advertiser layout shows the advertiser name in the body view in place of the body
        // text.
        if(callToActionIconsOnly) {
            bodyText = nativeAd.getAdvertiser();
        }

        ((TextView) nativeAdView.getBodyView()).setText(bodyText);

        // Call to action
        nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
        ((Button) nativeAdView.getCallToActionView())
                .setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();

        // Without an icon, lists that do not show media keep the icon's space with INVISIBLE, and
        // lists that do show media remove it with GONE.
        if (icon == null) {
            if (!PostFlags.showsMedia(listType)) {
                nativeAdView.getIconView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getIconView().setVisibility(View.GONE);
            }
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        // Media lists size the media container from the ad view's width. Other lists hide the
        // container.
        if(PostFlags.showsMedia(listType)) {
            holder.mediaContainer.setVisibility(View.VISIBLE);
            final MediaContent m = nativeAd.getMediaContent();
            final List<NativeAd.Image> images = nativeAd.getImages();
            final ViewGroup.LayoutParams containerLayoutParams = holder.mediaContainer.getLayoutParams();

            // Size the media container once the ad view has been laid out
            nativeAdView.post(new Runnable() {
                @Override
                public void run() {
                    // Posted, so getWidth() reflects layout. The first image's drawable ratio is
                    // tried first. Example: a view width of 1080 and a drawable of 1200 by 600
                    // give a ratio of 2.0 and a height of 540. -1 marks no usable size.
                    int imageHeight = -1;
                    NativeAd.Image image;
                    if(!CollectionUtils.isEmpty(images)) {
                        image =  images.get(0);

                        if(image == null || image.getDrawable() == null) {
                            imageHeight = -1;
                        } else {
                            Drawable drawable = image.getDrawable();

                            float iw = drawable.getIntrinsicWidth();
                            float ih = drawable.getIntrinsicHeight();

                            if(iw <= 0 || ih <= 0) {
                                imageHeight = -1;
                            } else {
                                float ratio = iw / ih;

                                if(ratio > 0) {
                                    imageHeight = (int) (nativeAdView.getWidth() / (ratio));
                                }
                            }
                        }
                    }


                    // Fall back to the media content's aspect ratio
                    if(imageHeight <= 0 && m != null) {

                        // A ratio of 0 or less is ignored here as well.
                        float ratio = m.getAspectRatio();

                        if(ratio > 0) {
                            imageHeight = (int) (nativeAdView.getWidth() / (ratio));
                        }
                    }


                    // Without a positive height, the container wraps its content. The LayoutParams
                    // object read before the post is changed and set back.
                    if (imageHeight > 0) {
                        containerLayoutParams.height = imageHeight;
                    } else {
                        containerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }

                    holder.mediaContainer.setLayoutParams(containerLayoutParams);
                }
            });

        } else {
            holder.mediaContainer.setVisibility(View.GONE);
        }

        // The standard layout clears any listener left by an earlier advertiser-styled bind of
        // this recycled holder, passing null with the call-to-action view included.
        if(!callToActionIconsOnly) {
            setAdClickListener(holder, null, true);
        }

        // The NativeAdView receives the ad only after its child views are filled.
        nativeAdView.setNativeAd(nativeAd);

        // Advertiser-styled ads get custom listeners after setNativeAd. When both remote flags are
        // on, the second call replaces the toast listener with an empty one that also covers the
        // call-to-action button, because setAdClickListener overwrites the listener on each view.
        if(callToActionIconsOnly) {
            if(RemoteConfig.getInstance().isAfncd()) {
                setAdClickListener(holder, new ClickListener() {
                    @Override
                    public void onClicked(View v) {
                        DialogUtils.showToast(DialogUtils2.formatString(R.string.click_callto_action, nativeAd.getCallToAction()), Toast.LENGTH_SHORT);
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
     * Only gates the call-to-action bias change in bindNativeAd: true for a signed-in account or
     * when the remote flag is on.
     */
    private boolean shouldShowCallToAction() {
        return  AccountManager2.getInstance().isLoggedIn()
                || RemoteConfig.getInstance().isSsfctl();
    }

    /**
     * Calls recycle() on every holder still reachable and skips cleared references. The list
     * itself is not changed.
     */
    public static void refreshHolders(List<WeakReference<SubmissionViewHolder>> holders) {
        for (WeakReference<SubmissionViewHolder> wh : holders) {
            if (wh.get() != null) {
                wh.get().recycle();
            }
        }
    }

    /**
     * Peeks are only built for signed-in users. One VisualLayer per activity is kept in ActivityViewCache and
     * shared by every adapter of that activity.
     */
    private void initPeekView() {
        // No peeks when not logged in
        if (!ViewPrefs.getInstance().isMediaPeek()) {
            return;
        }

        // Reuses the layer cached for this activity. Otherwise it builds one with a blank layout
        // that is not cancelable, and caches it. The activity must be a FragmentActivity for the
        // action handler's cast.
        peekController = ActivityViewCache.getView(activity);
        if (peekController == null) {
            peekController = new VisualLayer.Builder(activity)
                    .setLayout(R.layout.blank_peek_layout)
                    .setCancelable(false)
                    .build();

            PeekActionHandler listener = new PeekActionHandler(peekController, (FragmentActivity) activity);
            peekController.setActionHandler(listener);
            ActivityViewCache.setView(activity, peekController);
        }
    }

    /**
     * Static, so all adapters share this one queue, and tasks go in in call order.
     */
    private static TaskQueue taskQueue = new TaskQueue("pf", 1);

    /**
     * Copies only Submission items into a new list, skipping ads, tutorials, comments and
     * messages. That list goes to four queued tasks: cache entry loading, classification, text
     * formatting and media prefetch. Video lengths are prefetched only for a signed-in account
     * with YouTube configured. A null source does nothing.
     */
    private void dispatchSubmissions() {
        if(contributions == null){
            return;
        }

        List<Submission> subsList = new ArrayList<>();
        for (int i = 0; i < contributions.size2(); i++) {
            if (contributions.getItem(i) instanceof Submission) {
                subsList.add((Submission) contributions.getItem(i));
            }
        }

        cacheSubmissions(subsList);
        markSeen(subsList);
        filterSubmissions(subsList);
        logSubmissions(subsList);

        if (AccountManager2.getInstance().isLoggedIn()) {
            if (VideoLengthFetcher.getInstance().isYoutubeConfigured()) {
                VideoLengthFetcher.getInstance().prefetch(subsList);
            }

        }

    }


    /**
     * Runs LinkClassifier on each submission inside one queued task.
     */
    private void markSeen(final List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                for(Submission submission: submissions) {
                    LinkClassifier.classifySubmission(submission);
                }
            }
        });
    }


    /**
     * Loads the SubmissionCache entry of each submission inside one queued task.
     */
    private void cacheSubmissions(final List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                for(Submission submission: submissions) {
                    SubmissionCache.getInstance().loadEntry(submission);

                }
            }
        });
    }


    /**
     * Prepares post text for each submission. onThemeChanged releases what is prepared here.
     */
    private void filterSubmissions(final List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                for(Submission submission: submissions) {
                    SubmissionTextFormatter.getInstance().getSpannedText(submission);
                }
            }
        });
    }


    /**
     * Starts a media prefetch for each submission inside one queued task.
     */
    private void logSubmissions(final List<Submission> submissions) {
        taskQueue.enqueue(new Task2() {
            @Override
            public void execute() {
                for(Submission submission: submissions) {
                    MediaPrefetcher.prefetch(submission);
                }
            }
        });
    }


    /**
     * Marker type for the spinner footer, which onBindViewHolder recognises in order to load the
     * next page.
     */
    public static class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holder for the fallback layout used when a view type is not one of the eight.
     */
    public static class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reacts only to events for this fragment's activity. Enabled resumes all ad holders; disabled
     * pauses them under setAdPlayback's visibility rule. Without a fragment it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ActivityFlagHolder event) {
        if (fragment == null) {
            return;
        }

        if (fragment.getActivity() == event.getActivity()) {
            setAdPlayback(event.getEnabled());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final HolderEvent event) {
        try {
            // Events for other RecyclerViews are ignored. The holder at the event's position is
            // reset when it tracks fragment visibility.
            if (recyclerView != event.getRecyclerView()) {
                return;
            }

            final RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(event.getPosition());

            if (holder instanceof FragmentVisibilityTracker.TrackedFragmentListener) {
                ((FragmentVisibilityTracker.TrackedFragmentListener) holder).reset();
            }

            // With preview preloading allowed, it walks forward from nextPosition through
            // consecutive positions that have a holder, stopping at the first one without. It then
            // removes their submissions from PrecacheManager. Example: holders at 4, 5 and 6, and
            // none at 7, remove three submissions, in the order 6, 5, 4. A negative start skips
            // this.
            if (DataUsagePrefs.getInstance().isPreloadPreviewAllowed()) {
                try {
                    int firstVislblePosition = event.getNextPosition();
                    if (firstVislblePosition < 0) {
                        return;
                    }


                    RecyclerView.ViewHolder startVh = recyclerView.findViewHolderForAdapterPosition(firstVislblePosition);
                    Stack<Submission> readStack = new Stack<>();

                    while (startVh != null) {
                        try {
                            if (startVh instanceof SubmissionViewHolder) {
                                readStack.push(((SubmissionViewHolder) startVh).getSubmission());
                            }
                            startVh = recyclerView.findViewHolderForAdapterPosition(++firstVislblePosition);
                        } catch (Throwable t) {
                            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(t));
                        }
                    }

                    while (!readStack.isEmpty()) {
                        PrecacheManager.getInstance().removeSubmission(readStack.pop());
                    }
                } catch (Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(t));
                }
            }
        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(t));
        }
    }

    /**
     * Marks the view of each currently bound submission with a fixed tag. Submissions without a
     * bound holder are skipped, and onBindViewHolder clears the tag on a rebind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SubmissionArrayHolder event) {
        Submission[] subsList = event.getSubmissions();

        if (subsList == null || subsList.length == 0) {
            return;
        }

        for (Submission submission : subsList) {
            RecyclerView.ViewHolder vh = holderBySubmission.inverse().get(submission);
            if (vh != null) {
                vh.itemView.setTag("HATPUBLIC");
            }
        }
    }


    /**
     * Stops the preload chain once scrolling starts. Nothing resets it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FirstScrollEvent event) {
        detached = true;
    }

    /**
     * Asks every ad holder this adapter has created to refresh its ad view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshEvent event) {
        if(adViewHolders == null) {
            return;
        }

        for(NativeAdViewHolder holder: adViewHolders) {
            holder.refreshAdView();
        }
    }


    /**
     * Acts only while autoplay is on and the last scroll was upward or zero. Then, if
     * SubmissionCache.saveSubmission(submission, false) returns true and the holder is not zoomed,
     * the holder is told to stop.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (DataUsagePrefs.getInstance().isAutoplayEnabled() && isScrolledUp() && holder instanceof SubmissionViewHolder) {
            SubmissionViewHolder subHolder = (SubmissionViewHolder) holder;
            if (SubmissionCache.getInstance().saveSubmission(subHolder.getSubmission(), false) && !subHolder.isZoomed()) {
                subHolder.notifyStop();
            }
        }
    }


    /**
     * Rebinds the one item and dispatches all submissions again, on the main thread as in
     * onItemInserted.
     */
    @Override
    public void onItemUpdated(final int position, InstanceHolder itemUpdate) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) { // If we are on main thread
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

    /**
     * Follows the same main-thread rule and dispatches submissions again afterwards.
     */
    @Override
    public void onItemMoved(final int from, final int to) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) { // If we are on main thread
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

    /**
     * Always posted to the main thread. With items present, only the footer is rebound, and
     * getItemViewType shows it as the error row while more pages remain. With no items, the
     * RecyclerView switches to a linear layout and an ErrorAdapter whose retry depends on the kind
     * of error.
     */
    @Override
    public void onError(final ApiError error, final ErrorClassifier.ErrorType type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (contributions.size2() > 0) {
                    notifyItemChanged(getItemCount() - 1);
                } else {
                    Runnable retryRunnable;
                    // Auth errors retry with a new request. When the source is a
                    // SubmissionListFragment, the error's retry is called with the response and
                    // the subreddit name. The source is then reloaded, and a failure shows the
                    // error type as a long toast.
                    if (error instanceof ApiAuthError) {
                        retryRunnable = new Runnable() {
                            @Override
                            public void run() {
                                final ApiAuthError authError = (ApiAuthError) error;
                                DialogUtils.showToast(R.string.please_wait_dialog);

                                RequestBuilder builder = new RequestBuilder();
                                builder.build()
                                        .withClient(NetworkClients.instance().service().client())
                                        .observeOn(Schedulers.from(ContributionFeedFragment.executor))
                                        .flatMap(new Function<ApiResponse, Single<String>>() {
                                            @Override
                                            public Single<String> apply(final ApiResponse t) throws Exception {
                                                return Single.fromCallable(new Callable<String>() {
                                                    @Override
                                                    public String call() throws Exception {
                                                        if (contributions instanceof SubmissionListFragment) {
                                                            String subredditName = ((SubmissionListFragment) contributions).getSubredditName();
                                                            AccountManager accountManager = new AccountManager(t.getClient());
                                                            authError.retry(t, subredditName);
                                                        }

                                                        return t.getBody();
                                                    }
                                                });
                                            }
                                        }).observeOn(MainThreadScheduler.get())
                                        .subscribe(new SingleObserver<String>() {
                                            @Override
                                            public void onSuccess(String result) {
                                                contributions.reload(true);
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                DialogUtils.showToast(type.toString(), Toast.LENGTH_LONG);
                                            }

                                            @Override
                                            public void onSubscribe(Disposable d) {

                                            }
                                        });
                            }
                        };
                    } else {
                        // Other errors retry by reloading the source with true.
                        retryRunnable = new Runnable() {
                            @Override
                            public void run() {
                                contributions.reload(true);
                            }
                        };
                    }

                    recyclerView.setLayoutManager(new LinearLayoutManagerWrapper(recyclerView.getContext()));
                    // Auth errors pass the error itself to ErrorAdapter; others pass only the
                    // classified type.
                    if (error instanceof ApiAuthError) {
                        recyclerView.setAdapter(new ErrorAdapter(error, retryRunnable));
                    } else {
                        recyclerView.setAdapter(new ErrorAdapter(type, retryRunnable));
                    }
                }
            }
        });

    }

}
