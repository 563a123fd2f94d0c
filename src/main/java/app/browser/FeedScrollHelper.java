/*
 * Watches a feed RecyclerView as it scrolls so that it can load more pages, cache the submissions
 * the user has seen, and report the visible range to item holders. attachScrollListener installs a
 * listener whose onScrolled calls maybeLoadMore when scrolling down and notifyChangedSubmissions
 * when scrolling up. Drag and idle states post a runnable on the main-thread handler; it works out
 * the first and last visible positions and posts a HolderEvent on the EventBus. postThrottled and
 * that listener share lastPostTime and the handler, so drag updates are posted at most once per
 * 250 ms, while an idle state clears the queue and posts at once. scrollToNeighbor steps through
 * the grid one item past the visible range and then runs the same caching or paging logic.
 */
package app.browser;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManagerWrapper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.dean.jraw.models.Submission;

import app.presenter.SubmissionContext;
import app.prefs.DataUsagePrefs;
import app.prefs.ViewPrefs;
import app.cache2.SubmissionCache;
import app.cache2.SubmissionEntry;
import app.comments2.ContentListing;
import app.comments2.ContributionFeedFragment;
import app.comments2.PostHolder;
import app.holder.HolderEvent;
import org.greenrobot.eventbus.EventBus;
import app.util5.ErrorMessageSanitizer;
import app.settings.AppSettings;
import app.util5.GridLayoutHelper;
import app.util5.UiHelper;
import submissions.SubmissionTextFormatter;
import submissions.ThumbnailLayout;

/**
 * Handles common scroll listener, layout manager wiring, and scroll position bookkeeping for feed fragments.
 */
public class FeedScrollHelper {
    /**
     * Last orientation seen by onConfigurationChanged; it starts undefined, so the first real
     * orientation always counts as a change.
     */
    int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Main-thread handler shared by the throttled and idle posts; removeCallbacksAndMessages(null)
     * clears everything queued on it, so at most one scroll runnable is pending at a time.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reused on each scroll run to compare how much of two item views is on screen, with no new
     * allocation per tick.
     */
    Rect firstRect = new Rect();
    Rect secondRect = new Rect();

    /**
     * The scroll runnable replaces these with the arrays the layout manager returns, one entry per
     * span; only entry 0 is read.
     */
    private int[] firstVisiblePositions = new int[1];
    private int[] lastVisiblePositions = new int[10];
    private int[] firstCompletelyVisiblePositions = new int[1];
    /**
     * Uptime in ms of the last post or run; postThrottled compares against it.
     */
    long lastPostTime = 0;

    /**
     * Posts only when more than 250 ms have passed since lastPostTime. For example, with the last
     * post at 1000, a call at 1200 is dropped, while a call at 1251 clears the queue and posts.
     */
    private void postThrottled(Runnable runnable) {
        if (SystemClock.uptimeMillis() - lastPostTime > 250) {
            lastPostTime = SystemClock.uptimeMillis();
            handler.removeCallbacksAndMessages(null);
            handler.post(runnable);
        }
    }

    /**
     * Resolves the first visible adapter position, or -1 if there is none.
     */
    private static int findFirstVisiblePosition(RecyclerView listView) {
        if (listView == null) {
            return -1;
        }
        RecyclerView.LayoutManager layoutManager = listView.getLayoutManager();
        // For a staggered grid, only span 0 is consulted: its first visible item if it has one,
        // otherwise its last visible item.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) layoutManager;
            int[] firstColumnPositions = manager.findFirstVisibleItemPositions(null);
            int[] lastColumnPositions = manager.findLastVisibleItemPositions(null);
            if (firstColumnPositions != null && firstColumnPositions.length > 0 && firstColumnPositions[0] >= 0) {
                return firstColumnPositions[0];
            }
            if (lastColumnPositions != null && lastColumnPositions.length > 0 && lastColumnPositions[0] >= 0) {
                return lastColumnPositions[0];
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // A fully visible item is preferred over a partly visible one. If item 3 is cut off
            // and item 4 is fully shown, the result is 4; the partly visible fallback is used only
            // when no item is fully visible.
            int completelyVisible = manager.findFirstCompletelyVisibleItemPosition();
            if (completelyVisible >= 0) {
                return completelyVisible;
            }
            return manager.findFirstVisibleItemPosition();
        }
        return -1;
    }

    /**
     * Resolves the first visible position minus the fragment's offset for it, or -1.
     */
    public static int getFirstVisibleDataPosition(RecyclerView recyclerView, ContributionFeedFragment fragment) {
        if (recyclerView == null || fragment == null) {
            return -1;
        }
        int firstVisiblePosition = findFirstVisiblePosition(recyclerView);
        // Converts an adapter position to a data position by removing the ads placed before it. If
        // the first visible position is 10 with 2 ads before it, the result is 8. Any negative
        // result, including one from a missing position, becomes -1.
        int firstVisibleDataPosition = firstVisiblePosition - fragment.countAdsBefore(firstVisiblePosition);
        return firstVisibleDataPosition >= 0 ? firstVisibleDataPosition : -1;
    }

    /**
     * Clamps the position to the item range before scrolling to it.
     */
    private static void scrollToClampedPosition(StaggeredGridLayoutManager manager, RecyclerView.Adapter state, int position) {
        // Clamps into 0..itemCount-1. With 5 items, 7 becomes 4 and -1 becomes 0. With an empty
        // adapter the clamp gives -1, and the second check returns without scrolling.
        if (position < 0) {
            position = 0;
        }
        if (position >= state.getItemCount()) {
            position = state.getItemCount() - 1;
        }
        if (position < 0) {
            return;
        }
        manager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Loads more content when the visible range gets close to the end of the list.
     */
    public static <T> void maybeLoadMore(RecyclerView recyclerView, ContentListing<T> posts) {
        if (recyclerView == null || posts == null) {
            return;
        }

        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int firstVisibleItem = 0;

        // A linear manager anchors on the first visible item. A staggered grid instead uses the
        // last visible item of its final span, so the threshold below is reached sooner there.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        } else if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
            if (lastVisibleItemPositions != null && lastVisibleItemPositions.length > 0) {
                firstVisibleItem = lastVisibleItemPositions[lastVisibleItemPositions.length - 1];
                // Adapter position x maps to posts index x-1, so position 0 is skipped. Each
                // visible submission is cached. When blurred thumbnails and new-comment counts are
                // both on, its formatted text is also invalidated in the background if the cached
                // score differs or no score is cached yet.
                if (AppSettings.storeHistoryOnScroll) {
                    for (int x: lastVisibleItemPositions) {
                        if (x > 0) {
                            if (posts.getItem(x - 1) instanceof Submission) {
                                Submission child = (Submission) posts.getItem(x - 1);
                                if (ThumbnailLayout.showsBlurredThumbnail(SubmissionContext.NORMAL_SUB_VIEW) && ViewPrefs.getInstance().isShowNewCommentCount()) {
                                    SubmissionEntry subEntry = SubmissionCache.getInstance().getEntryFor(child);
                                    if (subEntry != null && subEntry.getCurrentScore() != null) {
                                        if (!subEntry.getCurrentScore().equals(child.getScore())) {
                                            UiHelper.executeOnThreadPool(new SaveSubmissionTask(child));
                                        }
                                    } else {
                                        UiHelper.executeOnThreadPool(new SaveSubmissionTask(child));
                                    }
                                }
                                SubmissionCache.getInstance().saveSubmission(child, false);
                            }
                        }
                    }
                }
            }
        }

        // Requests the next page when fewer than about six items remain past the visible window.
        // For example, 4 visible + first 20 + 6 = 30 ≥ 30 total, so reload(false) runs.
        if ((visibleItemCount + firstVisibleItem + 6) >= totalItemCount) {
            posts.reload(false);
        }
    }

    /**
     * Scrolls up or down through the staggered grid using the nearest visible portion as the anchor.
     */
    public static <T> void scrollToNeighbor(RecyclerView recyclerView, RecyclerView.Adapter state, ContentListing<T> posts, boolean up) {
        if (recyclerView == null || state == null || recyclerView.getLayoutManager() == null) {
            return;
        }
        int direction = up ? -1 : 1;
        // At the top or bottom edge there is nowhere to step, so nothing changes.
        if (!recyclerView.canScrollVertically(direction)) {
            return;
        }
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            int[] lastVisible;
            // Going up starts from each span's first visible item. When a span reports -1, it
            // falls back to that span's first completely visible item and then to its last visible
            // item.
            if (up) {
                lastVisible = manager.findFirstVisibleItemPositions(null);
                int[] lastVisibleItemPositions = manager.findFirstCompletelyVisibleItemPositions(null);
                int[] firstVisibleItemPositions = manager.findLastVisibleItemPositions(null);
                for (int i = 0; i < lastVisible.length; i++) {
                    if (lastVisible[i] < 0) {
                        lastVisible[i] = lastVisibleItemPositions[i];
                    }
                    if (lastVisible[i] < 0) {
                        lastVisible[i] = firstVisibleItemPositions[i];
                    }
                }
            } else {
                lastVisible = manager.findLastVisibleItemPositions(null);
            }
            // Folds the spans into one anchor: the minimum going up (starting from the last index)
            // and the maximum going down (starting from 0). For spans at 7 and 9 going down, the
            // anchor is 9 and the target is 10; for spans at 4 and 6 going up, the target is 3.
            int lastVisibleItem = up ? state.getItemCount() - 1 : 0;
            for (int i = 0; i < lastVisible.length; i++) {
                if (up) {
                    lastVisibleItem = Math.min(lastVisibleItem, lastVisible[i]);
                } else {
                    lastVisibleItem = Math.max(lastVisibleItem, lastVisible[i]);
                }
            }
            scrollToClampedPosition(manager, state, lastVisibleItem + (up ? -1 : 1));
            if (isNormalSubViewEnabled() && PostHolder.isEnabled()) {
                // Moves the recycler's scroll state to dragging and then idle. A listener that
                // reacts to idle, such as the one from attachScrollListener, then reports the
                // visible range after this programmatic jump.
                new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(recyclerView, RecyclerView.SCROLL_STATE_DRAGGING).setScrollState(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
            }
            if (AppSettings.storeHistoryOnScroll) {
                // After the jump, stepping up caches the newly shown submissions and stepping down
                // checks whether to page.
                if (up) {
                    notifyChangedSubmissions(recyclerView, posts);
                } else {
                    maybeLoadMore(recyclerView, posts);
                }
            }
        }
    }

    /**
     * Caches visible submissions that are not cached yet and refreshes their rows.
     */
    private static <T> void notifyChangedSubmissions(final RecyclerView recyclerView, ContentListing<T> posts) {
        if (recyclerView == null || posts == null || !AppSettings.storeHistoryOnScroll) {
            return;
        }
        // Only staggered grids are handled. For each span's last visible position x > 0, the
        // submission at posts index x-1 is cached if it is not cached yet, and adapter row x-1 is
        // re-bound.
        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            int[] lastVisible = manager.findLastVisibleItemPositions(null);
            if (lastVisible != null && lastVisible.length > 0) {
                for (int x: lastVisible) {
                    if (x > 0) {
                        if (posts.getItem(x - 1) instanceof Submission) {
                            // Failures are reported per item, so one bad item does not stop the
                            // loop over the other spans.
                            try {
                                final Submission child = (Submission) posts.getItem(x - 1);
                                final int position = x;
                                if (!SubmissionCache.getInstance().hasEntryFor(child)) {
                                    SubmissionCache.getInstance().saveSubmission(child, false);
                                    // Deferred with post because RecyclerView rejects adapter
                                    // change notifications while it is scrolling or computing
                                    // layout, and this runs from a scroll callback.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                recyclerView.getAdapter().notifyItemChanged(position - 1);
                                            } catch (Exception e) {
                                                //do nothing
                                            }
                                        }
                                    });
                                }
                            } catch (Throwable t) {
                                FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(t));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the normal submission view uses large thumbnails. This gates the state toggle in
     * scrollToNeighbor and the state-driven posts in the scroll listener.
     */
    public static boolean isNormalSubViewEnabled() {
        return ThumbnailLayout.usesLargeThumbnail(SubmissionContext.NORMAL_SUB_VIEW);
    }

    /**
     * Installs the shared feed scroll listener used by normal submissions and comment feeds.
     */
    public <T> void attachScrollListener(final RecyclerView recyclerView, final ContentListing<T> posts) {
        if (recyclerView == null || posts == null) {
            return;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Resets the throttle clock at run time, so the 250 ms window counts from the
                    // last actual run as well as the last post.
                    lastPostTime = SystemClock.uptimeMillis();
                    int firstVisibleItem = -1;
                    if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                        // Only for a vertical layout are the first and last positions computed.
                        // Otherwise only the last position is sent, and only if linked-image
                        // preload is allowed.
                        if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                            firstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null);
                            lastVisiblePositions = layoutManager.findLastVisibleItemPositions(null);
                            // Only span 0 is reported. When its first visible position is -1, the
                            // code picks between its last visible item and its first completely
                            // visible item: if they are the same, that one; otherwise whichever
                            // shows the taller on-screen rectangle. For example, 300 px against
                            // 200 px picks the last visible item.
                            int lastVisibleItem = lastVisiblePositions[0];
                            firstVisibleItem = firstVisiblePositions[0];
                            if (firstVisibleItem < 0) {
                                firstCompletelyVisiblePositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
                                if (lastVisiblePositions[0] == firstCompletelyVisiblePositions[0] && lastVisiblePositions[0] >= 0) {
                                    firstVisibleItem = lastVisiblePositions[0];
                                } else if (lastVisiblePositions[0] >= 0 && firstCompletelyVisiblePositions[0] >= 0) {
                                    View firstCompletelyVisibleView = layoutManager.findViewByPosition(lastVisiblePositions[0]);
                                    View lastCompletelyVisibleView = layoutManager.findViewByPosition(firstCompletelyVisiblePositions[0]);
                                    if (firstCompletelyVisibleView != null && lastCompletelyVisibleView != null) {
                                        firstCompletelyVisibleView.getGlobalVisibleRect(firstRect);
                                        lastCompletelyVisibleView.getGlobalVisibleRect(secondRect);
                                        if (firstRect.height() > secondRect.height()) {
                                            firstVisibleItem = lastVisiblePositions[0];
                                        } else {
                                            firstVisibleItem = firstCompletelyVisiblePositions[0];
                                        }
                                    }
                                }
                            }
                            // The first position may still be -1 here when span 0 had no usable
                            // candidates.
                            EventBus.getDefault().post(new HolderEvent(recyclerView, firstVisibleItem, lastVisibleItem));
                        } else if (DataUsagePrefs.getInstance().isPreloadLinkedImageAllowed()) {
                            lastVisiblePositions = layoutManager.findLastVisibleItemPositions(null);
                            int lastVisibleItem = lastVisiblePositions[0];
                            EventBus.getDefault().post(new HolderEvent(recyclerView, -1, lastVisibleItem));
                        }
                    }
                } catch (Throwable t) {
                    FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(t));
                }
            }
        };

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Latest scroll state, kept so onScrolled can tell dragging and settling apart.
            int scrollState;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // Idle bypasses the throttle: it clears the queue and posts at once, so the
                // resting position is always reported. Dragging goes through postThrottled.
                if (isNormalSubViewEnabled() || DataUsagePrefs.getInstance().isPreloadLinkedImageAllowed()) {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        lastPostTime = SystemClock.uptimeMillis();
                        handler.removeCallbacksAndMessages(null);
                        handler.post(runnable);
                    } else if (RecyclerView.SCROLL_STATE_DRAGGING == scrollState) {
                        postThrottled(runnable);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pages only on downward movement, when more items exist and no load is in flight.
                if (dy > 0 && posts.hasMore() && !posts.isLoading()) {
                    maybeLoadMore(recyclerView, posts);
                }
                // Upward scrolls cache submissions, except while settling after a fling.
                if (dy < 0 && scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                    notifyChangedSubmissions(recyclerView, posts);
                }
                // Unlike onScrollStateChanged, this drag-time post is not gated by the view or
                // preload settings.
                if (RecyclerView.SCROLL_STATE_DRAGGING == scrollState) {
                    postThrottled(runnable);
                }
            }
        });
    }

    public void onConfigurationChanged(RecyclerView recyclerView, Configuration newConfig) {
        if (recyclerView == null) {
            return;
        }
        // The scroll position is restored only when the orientation actually differs from the last
        // one seen.
        if (orientation != newConfig.orientation) {
            GridLayoutHelper.restoreScrollPosition(recyclerView);
            orientation = newConfig.orientation;
        }
    }

    public void setGridLayout(RecyclerView recyclerView, boolean useGrid) {
        if (recyclerView == null) {
            return;
        }
        // Grid mode takes its manager from GridLayoutHelper and adds a decoration only for
        // staggered grids. List mode is a one-span vertical staggered grid, so the staggered
        // branches above apply in both modes.
        if (useGrid) {
            recyclerView.setLayoutManager(GridLayoutHelper.createLayoutManager());
            if (GridLayoutHelper.isStaggeredEnabled()) {
                recyclerView.addItemDecoration(GridLayoutHelper.createItemDecoration());
            }
        } else {
            recyclerView.setLayoutManager(new StaggeredGridLayoutManagerWrapper(1, StaggeredGridLayoutManager.VERTICAL));
        }
    }

    /**
     * Invalidates a submission's formatted text on a worker thread; maybeLoadMore starts it
     * through UiHelper.executeOnThreadPool.
     */
    private static class SaveSubmissionTask extends AsyncTask<Void, Void, Void> {
        Submission submission;

        public SaveSubmissionTask(Submission submission) {
            this.submission = submission;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SubmissionTextFormatter.getInstance().invalidate(submission);
            return null;
        }
    }
}
