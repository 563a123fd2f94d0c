/*
 * Tracks scrolling of a feed RecyclerView and drives three kinds of work from it. attach installs
 * a scroll listener that, when the list goes idle or is dragged (throttled to one post per 250
 * ms), posts a runnable on a main-looper handler; the runnable reads column 0's visible positions
 * and posts a HolderEvent on the default EventBus. Downward scrolls call markSeenAndLoadMore,
 * which saves visible submissions to SubmissionCache and calls reload(false) near the end of the
 * list. Upward scrolls call markSeenAndNotify, which saves uncached submissions and refreshes
 * their rows. The handler, lastScrollTime, the position arrays and the Rects are instance state
 * shared by the listener and runnable; scrollPage and getFirstVisibleIndex are static and use none
 * of it.
 */
package app.photoviewer;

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

import app.holder.HolderEvent;
import app.presenter.SubmissionContext;
import app.prefs.ViewPrefs;
import app.prefs.DataUsagePrefs;
import app.cache2.SubmissionEntry;
import app.cache2.SubmissionCache;
import app.display.PostFlags;
import submissions.SubmissionTextFormatter;
import app.comments2.ContributionFeedFragment;
import app.comments2.ContentListing;
import app.feed.SubmissionViewHolder;
import app.settings.AppSettings;
import app.core.DialogUtils;
import app.util5.ErrorMessageSanitizer;
import app.util5.GridLayoutHelper;

/**
 * Posts a HolderEvent for the visible range of a vertical staggered feed, marks rows seen as they
 * scroll and asks the list to load more near the end. All handler work runs on the main looper.
 */
public class FeedScrollHelper {
    /**
     * Starts undefined so that the first onConfigurationChanged call reporting a real orientation
     * counts as a change and restores the scroll position.
     */
    int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Owned by this helper only, so removeCallbacksAndMessages(null) clears just its own pending
     * setTarget posts.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public FeedScrollHelper() {
    }

    /**
     * Marks the visible submissions seen and refreshes their rows.
     */
    private static <T> void markSeenAndNotify(RecyclerView rec, ContentListing<T> list) {
        if(rec == null)
            return;

        if(list == null)
            return;

        if(!AppSettings.storeHistoryOnScroll)
            return;

        if ((rec.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            // A null array makes the manager allocate one entry per span, so the loop visits the
            // last visible position of every column.
            int[]pos = ( (StaggeredGridLayoutManager)rec.getLayoutManager()).findLastVisibleItemPositions( (int[]) null );

            if(pos != null && pos.length > 0) {
                for (int position : pos) {
                    // Adapter position p maps to list item p - 1, so position 0 has no list item
                    // and is skipped; for example, adapter position 5 reads item 4.
                    if(position <= 0)
                        continue;

                    if ((list.getItem(position - 1)) instanceof Submission) {
                        try {
                            Submission s = (Submission) list.getItem(position - 1);
                            // Only submissions without a cache entry are saved and refreshed, so
                            // scrolling back over rows already seen queues no further updates.
                            if (!SubmissionCache.getInstance().hasEntryFor(s)) {
                                SubmissionCache.getInstance().saveSubmission(s, false);

                                // The notify is posted rather than called directly because
                                // RecyclerView throws if the adapter is notified while it is
                                // scrolling or computing a layout.
                                rec.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Notify update has occured at the specified index
                                        try {
                                            rec.getAdapter().notifyItemChanged(position - 1);
                                        } catch (Exception e) {
                                        } // Fail silently (possible corner case where the RecyclerView has no adapter)
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            // Caught inside the loop, so a failure on one position is recorded and
                            // the remaining columns are still processed.
                            FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
                        }
                    }
                } // End for loop
            }
        }
    }

    /**
     * Uptime in milliseconds of the last throttled post, idle post or setTarget run; postThrottled
     * measures its 250 ms window from it.
     */
    long lastScrollTime = 0;

    private void postThrottled(Runnable r) {
        final int MAX_FREQUENCY = 250;
        // Example: with lastScrollTime at 1000, a call at 1200 is dropped, while a call at 1251
        // clears pending posts, posts r and moves lastScrollTime to 1251.
        if (SystemClock.uptimeMillis() - lastScrollTime > MAX_FREQUENCY) {
            lastScrollTime = SystemClock.uptimeMillis();
            handler.removeCallbacksAndMessages(null);
            handler.post(r);
        }
    }


    /**
     * Reused by setTarget for getGlobalVisibleRect so that each scroll event allocates no new
     * Rect.
     */
    Rect firstRect = new Rect();
    Rect secondRect = new Rect();
    
    /**
     * The three position arrays are grown to the span count in setTarget because the
     * find...Positions(int[]) calls reject an array shorter than the span count; they are never
     * shrunk, and only index 0 is read.
     */
    private int[] firstItemPositions = new int[1];
    private int[] lastItemPositions = new int[10];
    private int[] firstCompletePositions = new int[1];
    
    /**
     * Determine the first visible position on the recyclerview
     */
    private static int getFirstVisiblePosition(RecyclerView rec) {
        if(rec == null)
            return -1;

        androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = rec.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Only column 0 is consulted: its first visible position is preferred and its last
            // visible position is the fallback when the column has no first position.
            int[] firstVisibleItemPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions((int[]) null);
            int[] lastItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions((int[]) null);

            if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                if (firstVisibleItemPositions[0] >= 0)
                    return firstVisibleItemPositions[0];
            }

            if (lastItemPositions != null && lastItemPositions.length > 0) {
                if (lastItemPositions[0] >= 0)
                    return lastItemPositions[0];
            }

            return -1;
        } else if (layoutManager instanceof LinearLayoutManager) {
            // Use the complete position first
            int pos = ((LinearLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();

            if(pos >= 0)
                return pos;

            return ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }

        // Layout managers other than these two yield -1.
        return -1;
    }

    /**
     * Gets the first visible index from a recycler view
     */
    public static int getFirstVisibleIndex(RecyclerView rec, ContributionFeedFragment adp) {
        if(rec == null) {
            return -1;
        }

        if(adp == null) {
            return -1;
        }

        int r1  = getFirstVisiblePosition(rec);
        // Converts an adapter position into a content index by subtracting the ads placed before
        // it; for example, position 7 with 2 ads before it gives index 5.
        int r2 = r1 - adp.countAdsBefore(r1);

        // Any negative result, including one derived from a -1 position, is returned as -1.
        if(r2 >= 0)
            return r2;

        return -1;
    }

    private static void scrollToClamped(StaggeredGridLayoutManager layout, androidx.recyclerview.widget.RecyclerView.Adapter adp, int tgt) {
        if(tgt < 0)
            tgt = 0;

        // Example: a target of -1 becomes 0, and a target of 50 in a 20-item adapter becomes 19;
        // with an empty adapter the target drops to -1 and nothing is scrolled.
        if(tgt >= adp.getItemCount())
            tgt = adp.getItemCount() - 1;

        if(tgt < 0)
            return;

        // An offset of 0 places the target row's top at the top edge of the list.
        layout.scrollToPositionWithOffset(tgt, 0);
    }

    /**
     * Marks all visible items seen and initiates load more
     * depending on how many items are available
     */
    public static<T> void markSeenAndLoadMore(RecyclerView rec, ContentListing<T> upUntil) {
        if(rec == null)
            return;

        if(upUntil == null)
            return;
        
        // Counts the children currently attached to the layout, including partly visible ones.
        int visibleItems = rec.getLayoutManager().getChildCount();
        int totalItems = rec.getLayoutManager().getItemCount();
        int firstVisibleItem = 0;
        
        if(rec.getLayoutManager() instanceof LinearLayoutManager) {
            firstVisibleItem = ((LinearLayoutManager)rec.getLayoutManager()).findFirstVisibleItemPosition();
        } else if(rec.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            int[] positions = ( (StaggeredGridLayoutManager)rec.getLayoutManager()).findLastVisibleItemPositions( (int[]) null );

            if(positions != null && positions.length > 0) {
                // For a staggered layout this is the last visible position of the final column,
                // not a first position, so the load-more check below is measured from the lower
                // part of the screen.
                firstVisibleItem = positions[positions.length - 1];

                if(AppSettings.storeHistoryOnScroll) {
                    for (int position : positions) {
                        if(position <= 0)
                            continue;

                        if ((upUntil.getItem(position - 1)) instanceof Submission) {
                            Submission submission = (Submission) upUntil.getItem(position - 1);


                            // The prefetch applies only when the normal sub view flag is set and
                            // new comment counts are shown.
                            if (PostFlags.isSet(SubmissionContext.NORMAL_SUB_VIEW) && ViewPrefs.getInstance().isShowNewCommentCount()) {
                                SubmissionEntry e = SubmissionCache.getInstance().getEntryFor(submission);

                                // Prefetches only when the cache has no entry for this submission
                                // or holds a different comment count.
                                if(e == null || e.getCurrentScore() == null || !e.getCurrentScore().equals(submission.getCommentCount())) {
                                    // SubmissionSaveTask formats the submission's text in
                                    // doInBackground and discards the result.
                                    DialogUtils.execute(new SubmissionSaveTask(submission));
                                }
                            }

                            // Unlike markSeenAndNotify, this saves every visible submission even
                            // when it is already cached, and it refreshes no rows.
                            SubmissionCache.getInstance().saveSubmission(submission, false);
                        }
                    } // End for loop
                }
            }
        }

        // Example: first item 40, 8 visible and 54 in total gives 54 >= 54, so a reload starts;
        // with 60 in total it does not. This check runs even when history storing is off.
        if ((firstVisibleItem + visibleItems + 6) >= totalItems) {
            upUntil.reload(false);
        }
    }
    
    /**
     * Scrolls one page up when forward is set, otherwise one page down.
     */
    public static<T> void scrollPage(RecyclerView rec, androidx.recyclerview.widget.RecyclerView.Adapter adp, ContentListing<T> upUntil, boolean forward) {
        if(rec == null)
            return;

        if(adp == null)
            return;
        
        if(rec.getLayoutManager() == null) {
            return;
        }

        // Stop if we are unable to scroll the direction
        if(!rec.canScrollVertically(forward ? -1 : 1)) {
            return;
        }
        
        if(rec.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)rec.getLayoutManager();
            
            int[] pos;
            
            if(forward) {
                pos = layoutManager.findFirstVisibleItemPositions((int[]) null);
            
                int[] pos2 = layoutManager.findFirstCompletelyVisibleItemPositions((int[]) null);
                int[] pos3 = layoutManager.findLastVisibleItemPositions((int[]) null);

                // For each column, a missing first visible position falls back to the first
                // completely visible position and then to the last visible position.
                for(int i = 0; i < pos.length; i++) {
                    if(pos[i] < 0) {
                        pos[i] = pos2[i];
                    }

                    if(pos[i] < 0) {
                        pos[i] = pos3[i];
                    }
                }

            } else {
                pos = layoutManager.findLastVisibleItemPositions((int[]) null);
            }

            int lowestOrHighest;

            if(forward) {
                lowestOrHighest = adp.getItemCount() - 1; // Should be hit first
            } else {
                lowestOrHighest = 0;
            }

            // Going forward takes the smallest position across columns, starting from the last
            // adapter index; going backward takes the largest, starting from 0. A column still at
            // -1 makes the minimum -1, and the clamp then scrolls to position 0.
            for(int i = 0; i < pos.length; i++) {
                if(forward) {
                    lowestOrHighest = Math.min(lowestOrHighest, pos[i]);
                }else {
                    lowestOrHighest = Math.max(lowestOrHighest, pos[i]);
                }
            }

            int target = 0;

            if(forward) {
                // Example: going forward with a lowest visible position of 12 targets 11; going
                // backward with a highest position of 30 targets 31, which is then placed at the
                // top.
                target = lowestOrHighest - 1;
            } else {
                target = lowestOrHighest + 1;
            }

            scrollToClamped(layoutManager, adp, target);


            if (isSubViewEnabled() && SubmissionViewHolder.isAutoplayNetworkOk()) {
                // 1 and 0 are the values of SCROLL_STATE_DRAGGING and SCROLL_STATE_IDLE, which are
                // set on the list one after the other.
                int count = 1;

                new androidx.recyclerview.widget.ScrollStateSetter().setScrollState(rec, count).setScrollState(rec, 0);
            }

            // Both branches check this setting again internally, but gating here also stops the
            // load-more check in markSeenAndLoadMore during paging.
            if (AppSettings.storeHistoryOnScroll) {
                if (forward) {
                    markSeenAndNotify(rec, upUntil);
                } else {
                    markSeenAndLoadMore(rec, upUntil);
                }
            }
        }
    
    }

    /**
    * Whether the sub view is enabled
    */
    public static boolean isSubViewEnabled() {
        return PostFlags.isEnabled(SubmissionContext.NORMAL_SUB_VIEW);
    }

    /**
    * Initializes scroll logic for a recyclerview
    */
    public <T> void attach(RecyclerView rec, ContentListing<T> upUntil) {
        // When either argument is null no listener is installed, so neither the HolderEvents nor
        // the load-more calls will happen for this list.
        if(rec == null)
            return;

        if(upUntil == null)
            return;

        final Runnable setTarget = new Runnable() {
            @Override
            public void run() {

                try {
                    // Resetting the time when the runnable runs makes the throttle window start
                    // from the last computed event and not from the last post.
                    lastScrollTime = SystemClock.uptimeMillis();

                    if (rec.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) rec.getLayoutManager();

                        int spanCount = layoutManager.getSpanCount();
                        if (firstItemPositions.length < spanCount) firstItemPositions = new int[spanCount];
                        if (lastItemPositions.length < spanCount) lastItemPositions = new int[spanCount];
                        if (firstCompletePositions.length < spanCount) firstCompletePositions = new int[spanCount];

                        if (layoutManager.getOrientation() == StaggeredGridLayoutManager.VERTICAL) {
                            layoutManager.findFirstVisibleItemPositions(firstItemPositions);
                            layoutManager.findLastVisibleItemPositions(lastItemPositions);

                            // Only column 0 is read, so lastPos is the last visible row of the
                            // first column.
                            int lastPos = lastItemPositions[0];

                            int firstIndex = firstItemPositions[0];

                            // A negative first position means column 0 reports no first visible
                            // row, so a replacement is chosen from the two other measurements.
                            if(firstIndex < 0) {
                                // Try to use the full view position
                                layoutManager.findFirstCompletelyVisibleItemPositions(firstCompletePositions);

                                // See which is larger. When they're the same. Use the full position
                                if(lastItemPositions[0] == firstCompletePositions[0] && lastItemPositions[0] >= 0) {
                                    firstIndex = lastItemPositions[0];
                                } else if(lastItemPositions[0] >= 0 && firstCompletePositions[0] >= 0){
                                    // Compare the surface of both to determine priority
                                    View firstView = layoutManager.findViewByPosition(lastItemPositions[0]);
                                    View topView = layoutManager.findViewByPosition(firstCompletePositions[0]);

                                    if(firstView != null && topView != null) {
                                        firstView.getGlobalVisibleRect(firstRect);
                                        topView.getGlobalVisibleRect(secondRect);

                                        // The taller visible area wins. For example, a
                                        // last-visible view showing 300 px beats a completely
                                        // visible view showing 250 px, and a tie picks the
                                        // completely visible one. If either view is missing,
                                        // firstIndex stays negative.
                                        if(firstRect.height() > secondRect.height()) {
                                            firstIndex = lastItemPositions[0];
                                        } else {
                                            firstIndex = firstCompletePositions[0];
                                        }
                                    }

                                }
                            }

                            // Posted on the main looper, so subscribers receive the list together
                            // with the first and last positions, and the first position may be -1.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new HolderEvent(rec, firstIndex, lastPos));

                        } else {
                            // Horizontal layouts post an event only when linked image preloading
                            // is allowed, and they always report -1 as the first position.
                            if (DataUsagePrefs.getInstance().isPreloadLinkedImageAllowed()) {
                                layoutManager.findLastVisibleItemPositions(lastItemPositions);

                                int firstPos = -1;
                                int lastPos = lastItemPositions[0];

                                org.greenrobot.eventbus.EventBus.getDefault().post(new HolderEvent(rec, firstPos, lastPos));
                            }
                        }
                    }
                } catch(Throwable e) {
                    // Just incase this throws a runtime exception
                    FirebaseCrashlytics.getInstance().recordException(ErrorMessageSanitizer.sanitize(e));
                }
            }
        };

        RecyclerView.OnScrollListener listener = new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            // Holds the most recent state given to onScrollStateChanged; onScrolled reads it to
            // tell drags and flings apart. It starts at 0, which is SCROLL_STATE_IDLE.
            int scrollState;

            @Override
            public void onScrollStateChanged(RecyclerView r, int state) {
                super.onScrollStateChanged(r, state);

                scrollState = state;

                if(isSubViewEnabled() || DataUsagePrefs.getInstance().isPreloadLinkedImageAllowed()) {
                    if(scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        
                      // On idle the throttle is bypassed: pending posts are cleared and setTarget
                      // is posted at once, and resetting the time means drag events in the next
                      // 250 ms are dropped.
                      lastScrollTime = SystemClock.uptimeMillis();
                      handler.removeCallbacksAndMessages(null);
                      handler.post(setTarget);
                    } else if (RecyclerView.SCROLL_STATE_DRAGGING == scrollState) {
                        // Settling states post nothing, so a fling yields an event only once it
                        // comes to rest.
                        postThrottled(setTarget);
                    }
                }
            }

            @Override 
            public void onScrolled(RecyclerView rec, int dx, int dy) {
                super.onScrolled(rec, dx, dy);

                // yScroll > 0 = down
                // yScroll < 0 = up
                int yScroll = dy;

                // Down ...
                if (yScroll > 0) {
                    // Load more only when the list has more to load and no load is in flight, so
                    // repeated scroll events don't stack requests.
                    if(upUntil.hasMore() && !upUntil.isLoading()) {
                        FeedScrollHelper.markSeenAndLoadMore(rec, upUntil);
                    }
                }

                // Up ...
                if(dy < 0) {
                    // Upward scrolls during a fling are skipped, so rows are marked only while the
                    // user drags or for programmatic scrolls.
                    if(scrollState != RecyclerView.SCROLL_STATE_SETTLING) {
                        FeedScrollHelper.markSeenAndNotify(rec, upUntil);
                    }
                }


                if (RecyclerView.SCROLL_STATE_DRAGGING == scrollState) {
                    // Both the state change and each scroll event while dragging feed the same
                    // throttle, so at most one post leaves in any 250 ms window.
                    postThrottled(setTarget);
                }
            }
        };

        // Each call adds another listener, and all of them share this helper's handler and
        // lastScrollTime.
        rec.addOnScrollListener(listener);
    }

    /**
     * Restores the scroll position when the orientation changes.
     */
    public void onConfigurationChanged(RecyclerView rec, Configuration newConfig) {
        if(rec == null)
            return;

        // Restores the position only when the orientation really differs, and then records it so
        // that repeated calls with the same orientation do nothing.
        if(orientation != newConfig.orientation) {
            GridLayoutHelper.restoreScrollPosition(rec);

            orientation = newConfig.orientation;
        }
    }

    public void setGridLayout(RecyclerView rec, boolean staggered) {
        if(rec == null)
            return;

        if(staggered) {
            rec.setLayoutManager(GridLayoutHelper.createLayoutManager());

            if(GridLayoutHelper.isStaggeredEnabled()) {
                // The decoration is added on each staggered call while staggered is enabled; this
                // method removes none of the existing ones.
                rec.addItemDecoration( GridLayoutHelper.createItemDecoration() );
            }
        } else {
            // The non-grid mode is still a staggered manager with one column, so attach and
            // scrollPage keep using their staggered branches.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManagerWrapper(1, StaggeredGridLayoutManager.VERTICAL);

            rec.setLayoutManager(layoutManager);
        }
    }

    private static class SubmissionSaveTask extends AsyncTask<Void, Void, Void> {
        Submission s;

        public SubmissionSaveTask(Submission s) {
            this.s = s;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SubmissionTextFormatter.getInstance().getSpannedText(s);
            return null;
        }
    }
}
