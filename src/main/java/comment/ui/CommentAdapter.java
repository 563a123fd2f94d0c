/*
 * Adapts a CommentListAdapter's visible items (a submission header, comments, "more children" rows
 * and tutorial rows) into RecyclerView rows, always adding one trailing row that shows a spinner,
 * a blank or an error. The list reports changes through the on* callbacks, which are replayed on
 * the main thread as notify calls. onBindViewHolder builds a binder per row and records
 * holder-item pairs in two bimaps, which event-bus handlers and the playback code use to find the
 * holder now showing a given item. Playback moves from one selected comment to the next through
 * the PlayController singleton and reports each state to the host listener. Callers pair the
 * constructor with release() and registerBus() with unregisterBus().
 */
package comment.ui;

import android.app.Activity;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import app.holders.ContentRef;
import app.holder.KeyHolder;
import app.holders.ProfileHolder;
import app.holder.ResetEvent;
import app.holder.StopSpeechEvent;
import app.holders.TypedValue2;
import app.holder.RecyclerViewHolder;

import app.feed.ErrorAdapter;
import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.feed.IdRegistry;
import app.feed.SubmissionAdapter;
import app.feed.SubmissionViewHolder;

import app.core.DialogUtils;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;

import app.presenter.SubmissionLayouts;
import app.presenter.SubmissionContext;
import app.post.PostPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;
import app.joey.Tutorial.TutorialBinder;
import o.o.joey.Tutorial.TutorialContributionWrapper;
import app.joey.Tutorial.TutorialViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.FragmentVisibilityTracker;

import app.playback.PlayController;
import app.playback.PlayControls;
import app.playback.PlayState;
import app.playback.PausedState;
import app.playback.PlayingState;
import app.playback.StoppedState;

import theme.ThemeManager;
import theme.ResolvedTheme;
import theme.ThemeCache;

import app.visual.VisualLayer;
import cache.ActivityViewCache;
import app.peek.PeekActionHandler;

import app.prefs.ViewPrefs;
import styling.ViewStyler;
import org.apache.commons.lang3.StringUtils;
import app.tuple.Pair;
import app.comments.CommentCallbacks;
import app.comments.CommentListAdapter;
import app.comments.CommentNavigation;
import app.comments.CommentTreeNode;
import app.comments.CommentViewModel;
import app.comments.MoreChildrenNode;
import app.comments.CommentViewHolder;
import app.comments.MoreChildrenBinder;
import app.comments.MoreChildrenViewHolder;

/**
 * Serves as the list adapter, the HTML cache provider for comment bodies, the playback control
 * surface and a theme listener, all backed by the fields below.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommentCallbacks.CommentListener,
        HtmlDispaly.DocumentProvider, PlayController.PlayListener, PlayControls,
        HtmlDispaly.SpannableProvider, ThemeManager.ThemeListener {

    /**
     * The holder whose HTML view playback targets; it changes together with selectedItem in
     * setCurrent and is cleared when its holder is rebound to another item.
     */
    private SelectableHolder currentHolder;
    /**
     * Either the Submission or a comment node; getSelectedPosition turns it back into a list
     * position, so it is compared by identity with list items.
     */
    private Object selectedItem;
    /**
     * Holds one of the PlayingState, PausedState or StoppedState instances, compared by identity
     * with their get() values; it is null until the first setPlayState.
     */
    private PlayState playState;
    /**
     * When true, TypedValue2 events show a toast instead of starting playback, and the flag is
     * passed on to PostPresenter.bind.
     */
    private boolean streaming;

    /**
     * Host callbacks: each playback state change and each position that playback selects.
     */
    public interface CommentListener {

        void onPlayStateChanged(final PlayState playState);

        void onItemSelected(int position);

    }

    /**
     * setHasStableIds must be set here, before the adapter is attached, because RecyclerView
     * rejects changing it while observers are registered; getItemId then has to return consistent
     * ids.
     */
    public CommentAdapter(final CommentListener commentListener, final Activity activity, final androidx.fragment.app.VisibleFragment fragmentManager,
            final CommentListAdapter commentList, final RecyclerView recyclerView, final AppBarLayout appBar,
              boolean compact, final SubmissionContext mediaHandler, final CommentBinder.Callbacks viewSettings) {
        this.viewSettings = viewSettings;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.commentList = commentList;
        this.appBar = appBar;
        this.recyclerView = recyclerView;
        // Larger recycle pools for the two most frequent row types, which reduces inflation when
        // scrolling through long threads.
        this.recyclerView.getRecycledViewPool().setMaxRecycledViews(TYPE_COMMENT, DEFAULT_RECYCLED_VIEWS);
        this.recyclerView.getRecycledViewPool().setMaxRecycledViews(TYPE_MORE_CHILD, DEFAULT_RECYCLED_VIEWS);
        // From here on, the list reports its changes back through onDataChanged, onItemInserted,
        // onItemRemoved, onItemChanged, onLoadError and onRefresh.
        this.commentList.setCommentListener(this);
        this.listener = commentListener;
        this.idGenerator = new IdRegistry();
        this.setHasStableIds(true);
        this.compact = compact;
        this.mediaHandler = mediaHandler;
        // The listener is removed again in release().
        ThemeManager.getInstance().addListener(this);
    }

    /**
     * Maps a key to its parsed jsoup document and a flag computed from hasBlockContent when the
     * entry was first stored; getCachedDocument and shouldBlock read it.
     */
    ConcurrentHashMap<String, Pair<org.jsoup.nodes.Document, Boolean>> docCaches = new ConcurrentHashMap<>();
    /**
     * Read by toSpannable; a missing key yields null.
     */
    ConcurrentHashMap<String, SpannableStringBuilder> documentCachesSpannable = new ConcurrentHashMap<>();
    private static final int DEFAULT_RECYCLED_VIEWS = 40;
    private boolean released = false;
    /**
     * onCreateViewHolder pops from this stack before inflating a new comment row; release()
     * empties it.
     */
    private Stack<CommentViewHolder> recycledCommentHolders = new Stack<>();
    private Stack<MoreChildrenViewHolder> recycledMoreHolders = new Stack<>();
    /**
     * forcePut keeps the map one-to-one, so rebinding a holder or an item removes its old pairing;
     * ProfileHolder events use the inverse to go from a node to its holder.
     */
    private BiMap<RecyclerView.ViewHolder, CommentTreeNode> holderByComment = HashBiMap.create();

    private boolean initialized = false;
    /**
     * Resolved lazily by getCommentLoader and reset to null on a theme change.
     */
    ResolvedTheme commentLoader;
    IdRegistry idGenerator;
    /**
     * Stays NO_ID until the trailing row is first asked for an id, then stays fixed.
     */
    private long footerId = RecyclerView.NO_ID;

    /**
     * Only the controller's active client may start playback; the caller sets currentHolder just
     * before, so it is non-null here.
     */
    private void startPlayingCurrent() {
        if (PlayController.getInstance().isActive(this)) {
            PlayController.getInstance().speak(currentHolder.getHtmlView());
        }
    }

    private void stopPlayingCurrent() {
        if (PlayController.getInstance().isActive(this)) {
            PlayController.getInstance().stopCurrent();
        }
    }

    /**
     * Returns null when media peek is turned off; otherwise one view per activity is built on
     * first use and reused through ActivityViewCache. The cast requires the activity to be a
     * FragmentActivity.
     */
    private VisualLayer getBlankPeekView() {
        VisualLayer blankPeekView = null;
        if (ViewPrefs.getInstance().isMediaPeek()) {
            blankPeekView = ActivityViewCache.getView(activity);
            if(blankPeekView == null) {
                blankPeekView = new VisualLayer.Builder(activity)
                        .setLayout(R.layout.blank_peek_layout)
                        .setCancelable(false)
                        .build();
                blankPeekView.setActionHandler(new PeekActionHandler(blankPeekView, (FragmentActivity)activity));
                ActivityViewCache.setView(activity, blankPeekView);
            }
        }
        return blankPeekView;
    }

    private ResolvedTheme getCommentLoader() {
        if (commentLoader == null) {
            commentLoader = ThemeCache.getThemeForView(recyclerView);
        }
        return commentLoader;
    }

    /**
     * Weak references let recycled submission holders be garbage-collected; release() passes the
     * list to SubmissionAdapter.refreshHolders.
     */
    List<WeakReference<SubmissionViewHolder>> submissionHolders = new ArrayList<>();
    /**
     * Holders created by this adapter for submission and comment rows; TypedValue2 events carrying
     * any other holder are ignored.
     */
    private Set<SelectableHolder> boundHolders = new HashSet<>();

    /**
     * Returns -1 when nothing is selected and 0 for the submission, which is taken to be the first
     * row; anything else is looked up in the list.
     */
    private int getSelectedPosition() {
        if (selectedItem == null) {
            return -1;
        } else {
            if (selectedItem instanceof Submission) {
                return 0;
            } else {
                return commentList.indexOf((CommentTreeNode) selectedItem);
            }
        }
    }

    private void notifyStateChanged() {
        if (listener != null) {
            listener.onPlayStateChanged(playState);
        }
    }

    /**
     * If this adapter is not the controller's active client, nothing is running to pause, so the
     * state falls to Stopped.
     */
    private void pausePlayback() {
        if (PlayController.getInstance().isActive(this)) {
            setPlayState(PausedState.get());
            PlayController.getInstance().pause();
        } else {
            setPlayState(StoppedState.get());
        }
    }

    private void clearCaches() {}

    private void clearHeaders() {}

    private void resumePlayback() {
        if (PlayController.getInstance().isActive(this)) {
            setPlayState(PlayingState.get());
            PlayController.getInstance().resume();
        } else {
            setPlayState(StoppedState.get());
        }
    }

    /**
     * Every state change goes through here, so the host listener hears about each one.
     */
    private void setPlayState(PlayState playState) {
        this.playState = playState;
        notifyStateChanged();
    }

    /**
     * Selectable holder paired with its bound item (a comment or the submission), filled in
     * onBindViewHolder; the inverse finds the on-screen holder for an item.
     */
    BiMap<SelectableHolder, Object> holderItems = HashBiMap.create();

    /**
     * Reports the position to the host before checking it, so the host hears of it even when false
     * is returned. Fails for a node in self state, a hidden node, or an item with no bound holder;
     * on success the state becomes Playing and the holder becomes current.
     */
    private boolean selectItem(int position, boolean forward) {
        if (listener == null) {
            return false;
        }
        listener.onItemSelected(position);
        selectedItem = commentList.getItem(position);

        if (selectedItem instanceof CommentTreeNode) {
            CommentTreeNode temp = (CommentTreeNode) selectedItem;
            if (temp.isSelfState() || temp.isHidden()) {
                return false;
            }
        }

        // Returns a holder only while the item is bound; once its holder is rebound to another
        // item, forcePut has removed this entry.
        SelectableHolder holder = holderItems.inverse().get(selectedItem);

        if (holder != null) {
            setPlayState(PlayingState.get());
            holder.setSelected(forward);
            setCurrent(holder, selectedItem);
            return true;
        }
        return false;
    }

    private void setCurrent(SelectableHolder current, Object newSelected) {
        currentHolder = current;
        selectedItem = newSelected;
    }

    private void markRangeInserted(int positionStart, int itemCount) {}

    /**
     * Returns null for a null key and for a key that has not been cached.
     */
    @Override
    public org.jsoup.nodes.Document getCachedDocument(final String key) {
        if (key == null) {
            return null;
        } else {
            Pair<org.jsoup.nodes.Document, Boolean> result = docCaches.get(key);
            if (result == null) {
                return null;
            } else {
                return result.getFirst();
            }
        }
    }

    @Override
    public SpannableStringBuilder toSpannable(String key) {
        if (key == null) {
            return null;
        } else {
            return documentCachesSpannable.get(key);
        }
    }

    /**
     * Returns a Boolean so that null (not cached, or null key) stays distinct from a cached false.
     */
    @Override
    public Boolean shouldBlock(String key) {
        if (key == null) {
            return null;
        } else {
            Pair<org.jsoup.nodes.Document, Boolean> result = docCaches.get(key);
            if (result == null) {
                return null;
            } else {
                return result.getSecond();
            }
        }
    }

    /**
     * putIfAbsent keeps the first document stored for a key and ignores later ones;
     * hasBlockContent still runs on every call because arguments are evaluated before the put. A
     * null key is ignored.
     */
    @Override
    public void cacheDocument(String key, org.jsoup.nodes.Document document) {
        if (key == null) {
            return;
        }
        docCaches.putIfAbsent(key, Pair.of(document, HtmlDispaly.hasBlockContent(document.body())));
    }

    /**
     * RecyclerView throws if notified while it computes layout or scrolls; in that case the same
     * notification is posted to run after the current frame.
     */
    @Override
    public void onItemChanged(final int position) {
        try {
            notifyItemChanged(position);
        } catch (final Exception e) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }

    SubmissionContext mediaHandler;

    /**
     * In compact mode, "more children", submission and tutorial rows use TYPE_COMPACT, but comment
     * rows keep TYPE_COMMENT.
     */
    boolean compact;

    /**
     * Advances playback to the next comment in the given direction: it stops outright when paused,
     * otherwise it stops, finds the next comment from the selected position and selects it, and
     * stops again if that selection fails.
     */
    @Override
    public void reloadComments(boolean forward) {
        if (playState == PausedState.get()) {
            stopPlaying(false);
            return;
        }

        setPlayState(StoppedState.get());

        int currentPos = getSelectedPosition();
        if (currentPos < 0) {
            setCurrent(null, null);
            return;
        }
        int nextPosition = commentList.findNext(CommentNavigation.NavigationType.ALL_COMMENTS, currentPos, forward, false, null, null);
        // Cleared before selecting so that a failed selectItem leaves no stale holder as current.
        setCurrent(null, null);

        if (!selectItem(nextPosition, forward)) {
            stopPlaying(false);
        }
    }

    /**
     * Forces getCommentLoader to resolve the theme again for the RecyclerView on next use.
     */
    @Override
    public void onThemeChanged(boolean loggedIn) {
        commentLoader = null;
    }

    /**
     * Detaches from the controller, empties the holder pools and removes the theme listener; the
     * event-bus subscription is separate and is undone by unregisterBus.
     */
    public void release() {
        PlayController.getInstance().detach(this);
        if (recycledCommentHolders != null) {
            recycledCommentHolders.clear();
        }
        if (recycledMoreHolders != null) {
            recycledMoreHolders.clear();
        }
        initialized = false;
        this.released = true;
        SubmissionAdapter.refreshHolders(this.submissionHolders);
        ThemeManager.getInstance().removeListener(this);
    }

    public boolean getStreaming() {
        return streaming;
    }

    /**
     * Linear scan over visible rows for the first comment whose submission id matches;
     * StringUtils.equals treats two nulls as equal. Returns -1 if nothing matches or the list is
     * null.
     */
    public int findPositionById(String submissionId) {
        if (commentList != null) {
            for (int i = 0; i < commentList.getVisibleCount(); i++) {
                if (commentList.getItem(i) instanceof CommentViewModel) {
                    if (StringUtils.equals(((CommentViewModel) commentList.getItem(i)).getCommentNode().getComment().getSubmissionId(), submissionId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public void registerBus() {
        EventBusHelper.registerSafely(this);
    }

    public void unregisterBus() {
        EventBusHelper.unregisterSafely(this);
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    /**
     * RecyclerView notify calls must run on the main thread; calls from other threads are posted
     * to the view and run later in the order they were posted.
     */
    @Override
    public void onDataChanged() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            clearCaches();
            clearHeaders();
            notifyDataSetChanged();
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    clearCaches();
                    clearHeaders();
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onItemInserted(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemInserted(position);
            markRangeInserted(position, 1);
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                    markRangeInserted(position, 1);
                }
            });
        }
    }

    @Override
    public void onItemRemoved(final int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemRemoved(position);
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(position);
                }
            });
        }
    }

    /**
     * With rows visible, only the trailing row is refreshed, and getItemViewType turns it into
     * TYPE_ERROR because the list reports a load error. With nothing visible, an ErrorAdapter
     * replaces this adapter, and its retry reloads the list; onRefresh attaches this adapter
     * again.
     */
    @Override
    public void onLoadError(ErrorClassifier.ErrorType error) {
        if (commentList.getVisibleCount() > 0) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                // The last position is the trailing row; with 4 visible items it is position 4.
                notifyItemChanged(getItemCount() - 1);
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(getItemCount() - 1);
                    }
                });
            }
        } else {
            Runnable retry = new Runnable() {
                @Override
                public void run() {
                    commentList.reload(true);
                }
            };
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                recyclerView.setAdapter(new ErrorAdapter(error, retry));
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(new ErrorAdapter(error, retry));
                    }
                });
            }
        }
    }

    /**
     * A stop arriving while paused resumes playback (or falls to Stopped if this adapter is not
     * active); while playing nothing happens; in any other state the current state is sent to the
     * host again.
     */
    @Override
    public void onPlaybackStopped() {
        if (playState == PausedState.get()) {
            resumePlayback();
        } else if (playState != PlayingState.get()) {
            notifyStateChanged();
        }
    }

    @Override
    public void onPlayReset() {
        setPlayState(StoppedState.get());
    }

    /**
     * Attaches this adapter again if an ErrorAdapter had replaced it, then refreshes the trailing
     * row so it can change between spinner, blank and error.
     */
    @Override
    public void onRefresh() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (recyclerView.getAdapter() != CommentAdapter.this) {
                recyclerView.setAdapter(CommentAdapter.this);
            }

            if (getItemCount() > 0) {
                notifyItemChanged(getItemCount() - 1);
            }
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (recyclerView.getAdapter() != CommentAdapter.this) {
                        recyclerView.setAdapter(CommentAdapter.this);
                    }

                    if (getItemCount() > 0) {
                        notifyItemChanged(getItemCount() - 1);
                    }
                }
            });
        }
    }

    /**
     * Counts the visible items plus the trailing row, so 5 visible items give 6; an empty or null
     * list gives 0, with no trailing row.
     */
    @Override
    public int getItemCount() {
        if (commentList == null || commentList.isEmpty()) {
            return 0;
        }
        return commentList.getVisibleCount() + 1;
    }

    /**
     * Stable ids are required by setHasStableIds(true). The trailing row, and any position past
     * the list, shares one id, claimed on first use.
     */
    @Override
    public long getItemId(final int position) {
        // With no rows, each call claims a fresh id from the current nanosecond time.
        if (getItemCount() == 0) {
            return idGenerator.claimId(System.nanoTime());
        } else if (position >= getItemCount() - 1) {
            if (footerId == RecyclerView.NO_ID) {
                footerId = idGenerator.claimId(System.nanoTime());
            }
            return footerId;
        } else {
            // Comments and the submission pass their creation time to assignId, other items pass
            // their hashCode, and a null item gets a freshly claimed id.
            final Object content = commentList.getItem(position);
            if (content instanceof CommentViewModel) {
                return idGenerator.assignId(content, ((CommentViewModel) content).getCommentNode().getComment().getCreated().getTime());
            } else if (content instanceof Submission) {
                return idGenerator.assignId(content, ((Submission) content).getCreated().getTime());
            } else if (content != null) {
                return idGenerator.assignId(content, content.hashCode());
            }

            return idGenerator.claimId(System.nanoTime());
        }
    }

    /**
     * The position equal to the visible count is the trailing row: an error if loading failed, a
     * blank once nothing is loading, otherwise a spinner. For example, with 3 visible items,
     * position 3 is this row.
     */
    @Override
    public int getItemViewType(final int position) {
        if (position == commentList.getVisibleCount()) {
            if (commentList.hasLoadError()) {
                return TYPE_ERROR;
            } else if (!commentList.isAnyLoading()) {
                return TYPE_BLANK;
            } else {
                return TYPE_FOOTER;
            }
        }
        // Comment holder
        if (commentList.getItem(position) instanceof CommentViewModel) {
            return TYPE_COMMENT;
        }
        // More children holder
        if (commentList.getItem(position) instanceof MoreChildrenNode) {
            if (compact) {
                return TYPE_COMPACT;
            }
            return TYPE_MORE_CHILD;
        }
        // Submission holder
        if (commentList.getItem(position) instanceof Submission) {
            if (compact) {
                return TYPE_COMPACT;
            }
            return TYPE_SUBMISSION;
        }

        if (commentList.getItem(position) instanceof TutorialContributionWrapper) {
            if (compact) {
                return TYPE_COMPACT;
            }
            return TYPE_TUTORIAL;
        }

        // Default holder
        return 1000;
    }

    /**
     * Trailing-row types are 13 to 15 and content types 1 to 4; TYPE_COMPACT and the default 1000
     * have no case in onCreateViewHolder and get the placeholder view.
     */
    static final int TYPE_BLANK = 14;
    static final int TYPE_FOOTER = 13;
    static final int TYPE_ERROR = 15;
    static final int TYPE_COMPACT = 16;
    static final int TYPE_COMMENT = 1;
    static final int TYPE_MORE_CHILD = 2;
    static final int TYPE_SUBMISSION = 3;
    static final int TYPE_TUTORIAL = 4;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Clears any tag set by a ProfileHolder event so it does not carry over to the new item
        // when a holder is reused.
        holder.itemView.setTag(null);
        if (holder instanceof CommentViewHolder) {
            CommentViewModel item = (CommentViewModel) commentList.getItem(position);
            // forcePut drops whatever pairing this holder or item had before, so the map describes
            // only the current bindings.
            holderByComment.forcePut(holder, item);
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            CommentBinder binder = new CommentBinder(viewSettings, commentHolder, item, activity, appBar,
                    commentList.getSubmission(), commentList, getCommentLoader(), recyclerView, position);
            commentHolder.setBinder(binder);
            binder.bind();
            // CommentViewHolder must implement SelectableHolder for this cast to succeed.
            holderItems.forcePut((SelectableHolder) holder, item);
        } else if (holder instanceof MoreChildrenViewHolder) {
            MoreChildrenNode item = (MoreChildrenNode) commentList.getItem(position);
            holderByComment.forcePut(holder, item);
            MoreChildrenViewHolder moreHolder = (MoreChildrenViewHolder) holder;
            MoreChildrenBinder binder = new MoreChildrenBinder(moreHolder, item, activity, commentList.getSubmission());
            moreHolder.setBinder(binder);
            binder.bind();
        } else if (holder instanceof SubmissionViewHolder) {
            SubmissionViewHolder submissionHolder = (SubmissionViewHolder) holder;
            Submission submission = (Submission) commentList.getItem(position);
            submissionHolder.bind(submission);
            new PostPresenter(submissionHolder, submission, activity, appBar, mediaHandler, commentList.getPresenter(),
                    null, getCommentLoader(), getBlankPeekView(), null).bind(streaming);
            holderItems.forcePut((SelectableHolder) holder, submission);
        } else if (holder instanceof ErrorViewHolder) {
            ErrorStateBinder.bindError((ErrorViewHolder) holder, commentList);
        } else if (holder instanceof TutorialViewHolder) {
            TutorialBinder.bindTutorial(activity, (TutorialViewHolder) holder,
                    (TutorialContributionWrapper) commentList.getItem(position));
        }
        // Keep the playing holder in sync with the item it is bound to
        if (playState != StoppedState.get() && holder instanceof SelectableHolder) {
            // If the current holder has been rebound to a different item, playback on its view
            // stops and the holder is dropped; if this holder now shows the selected item, it
            // becomes current and playback starts on its view. Scrolling the selected comment out
            // and back in therefore moves playback to the new holder.
            if (holder == currentHolder && selectedItem != commentList.getItem(position)) {
                stopPlayingCurrent();
                currentHolder = null;
            } else if (selectedItem == commentList.getItem(position)) {
                currentHolder = (SelectableHolder) holder;
                startPlayingCurrent();
            }
        }
    }

    /**
     * Comment and "more children" rows reuse holders from the stacks before inflating new ones;
     * the other types are always created fresh.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (!initialized && !compact) {
            initialized = true;
        }
        switch (viewType) {
            case TYPE_ERROR:
                View errorView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.error_itemview, parent, false);
                return new ErrorViewHolder(errorView);
            case TYPE_SUBMISSION:
                final View submissionContent = SubmissionLayouts.createSubmissionView(parent,
                        SubmissionLayouts.LayoutStyle.LIST, mediaHandler);
                SubmissionViewHolder submissionHolder = new SubmissionViewHolder(submissionContent, mediaHandler);
                boundHolders.add(submissionHolder);
                submissionHolder.setFragmentManager(fragmentManager);
                submissionHolders.add(new WeakReference<>(submissionHolder));
                return submissionHolder;
            case TYPE_BLANK:
                final View blankView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.blank, parent, false);
                return new RecyclerView.ViewHolder(blankView) {};
            case TYPE_FOOTER:
                final View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.loading_spinner, parent, false);
                ProgressBar errorProgressBar = footerView.findViewById(R.id.progressBar);
                ViewStyler.styleProgressBar(errorProgressBar);
                return new RecyclerView.ViewHolder(footerView) {};
            case TYPE_TUTORIAL:
                return TutorialBinder.createViewHolder(parent, mediaHandler, activity, SubmissionLayouts.LayoutStyle.LIST);
            case TYPE_COMMENT:
                CommentViewHolder holder;
                if (recycledCommentHolders.isEmpty()) {
                    View commentContent = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.commentnode, parent, false);
                    holder = new CommentViewHolder(commentContent);
                } else {
                    holder = recycledCommentHolders.pop();
                }
                // Set on both the new and the reused path, so each comment body reads parsed HTML
                // from this adapter's caches.
                holder.bodyView.setDocumentProvider(this);
                holder.bodyView.setStringSpannnableProvider(this);
                boundHolders.add(holder);
                return holder;
            case TYPE_MORE_CHILD:
                MoreChildrenViewHolder moreHolder;
                if (recycledMoreHolders.isEmpty()) {
                    View moreContent = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.morechildren, parent, false);
                    moreHolder = new MoreChildrenViewHolder(moreContent);
                } else {
                    moreHolder = recycledMoreHolders.pop();
                }
                return moreHolder;
        }
        // Any type without a case above, such as TYPE_COMPACT or 1000, gets an empty placeholder.
        final View emptyView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.empty, parent, false);
        return new SubmissionAdapter.PlaceholderHolder(emptyView);
    }

    private final CommentBinder.Callbacks viewSettings;
    Activity activity;

    /**
     * Tags the view of the holder bound to the profile's node; the next bind of that holder clears
     * the tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ProfileHolder profile) {
        CommentTreeNode temp = profile.getProfile();
        RecyclerView.ViewHolder holder = holderByComment.inverse().get(temp);
        if (holder != null) {
            holder.itemView.setTag("HATPUBLIC");
        }
    }

    /**
     * Only acts on events for this RecyclerView, and resets the first row's tracker only when the
     * presenter is not loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecyclerViewHolder viewEvent) {
        if (viewEvent.getRecyclerView() != recyclerView) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder instanceof FragmentVisibilityTracker.TrackedFragmentListener) {
            if (commentList != null && commentList.getPresenter() != null && !commentList.getPresenter().isLoading()) {
                ((FragmentVisibilityTracker.TrackedFragmentListener) holder).reset();
            }
        }
    }

    /**
     * Has no threadMode, so it runs on the thread that posts the event. It starts playback on the
     * given holder, but only for holders created here, not while streaming, and not while comments
     * are still loading or refreshing.
     */
    @Subscribe
    public void onEvent(TypedValue2 typedValue) {
        if (getStreaming()) {
            DialogUtils.showToast(R.string.tts_unavailable_during_stream, 2);
            return;
        }
        SelectableHolder holder = typedValue.getType();
        Object content = typedValue.getValue();
        if (boundHolders.contains(holder)) {
            if (this.commentList == null || this.commentList.getPresenter().isRefreshing() || this.commentList.getPresenter().isLoading()) {
                DialogUtils.showToast(R.string.wait_comment_load, 4);
            } else {
                // Attaching makes the isActive(this) checks elsewhere in this adapter pass, which
                // lets them drive the controller.
                PlayController.getInstance().attach(CommentAdapter.this);
                setPlayState(PlayingState.get());
                holder.setSelected(true);
                setCurrent(holder, content);
            }
        }
    }

    private final androidx.fragment.app.VisibleFragment fragmentManager;
    CommentListener listener;
    CommentListAdapter commentList;
    AppBarLayout appBar;
    RecyclerView recyclerView;

    /**
     * Only marks the adapter as released; nothing is detached or cleared here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetEvent reloadEvent) {
        this.released = true;
    }

    /**
     * The sticky event is removed first so it is handled once rather than delivered again to later
     * subscribers. The loop stops before the trailing row, and with an empty list its bound is -1,
     * so it does not run. Only the first node with a matching full name is collapsed and reported.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(KeyHolder linkEvent) {
        EventBus.getDefault().removeStickyEvent(linkEvent);
        String name = linkEvent.getKey();
        for (int i = 0; i < getItemCount() - 1; i++) {
            Object object = commentList.getItem(i);
            if (object instanceof CommentTreeNode) {
                CommentTreeNode commentNode = (CommentTreeNode) object;
                if (StringUtils.equals(commentNode.getCommentNode().getComment().getFullName(), name)) {
                    commentNode.setCollapsed(true);
                    if (listener != null) {
                        listener.onItemSelected(i);
                    }
                    return;
                }
            }
        }
    }

    @Subscribe
    public void onEvent(StopSpeechEvent resetEvent) {
        stopPlaying(false);
    }

    /**
     * Stops playback only when the referenced node is, by identity, the selected item.
     */
    @Subscribe
    public void onEvent(ContentRef contentRef) {
        CommentTreeNode commentNode = contentRef.getContent();
        if (selectedItem == commentNode) {
            stopPlaying(false);
        }
    }

    /**
     * Pausing while playing goes through pausePlayback; pausing while paused does nothing; pausing
     * while stopped just sends the state to the host again.
     */
    @Override
    public void pause() {
        if (playState == PlayingState.get()) {
            pausePlayback();
        } else if (playState == PausedState.get()) {
        } else if (playState == StoppedState.get()) {
            notifyStateChanged();
        }
    }

    /**
     * Moves within the controller's current content, whereas nextComment moves to another list
     * item; it is ignored while stopped and stops playback if this adapter is not active.
     */
    @Override
    public void next() {
        if (playState == StoppedState.get()) {
            return;
        }

        if (PlayController.getInstance().isActive(this)) {
            PlayController.getInstance().next();
        } else {
            stopPlaying(false);
        }
    }

    @Override
    public void previous() {
        if (playState == StoppedState.get()) {
            return;
        }

        if (PlayController.getInstance().isActive(this)) {
            PlayController.getInstance().previous();
        } else {
            stopPlaying(false);
        }
    }

    @Override
    public PlayState getPlayState() {
        return playState;
    }

    /**
     * The state is set before checking the controller, so the host sees Stopped even when this
     * adapter is not active; restart is passed through to the controller.
     */
    @Override
    public void stopPlaying(boolean restart) {
        setPlayState(StoppedState.get());
        if (PlayController.getInstance().isActive(this)) {
            PlayController.getInstance().stop(restart);
        }
    }

    /**
     * Ignored while stopped or paused; the state drops to Stopped during the search, and
     * selectItem sets it back to Playing on success.
     */
    @Override
    public void nextComment() {
        if (playState == StoppedState.get() || playState == PausedState.get()) {
            return;
        }

        if (PlayController.getInstance().isActive(this)) {
            setPlayState(StoppedState.get());
            int currentPos = getSelectedPosition();
            if (currentPos < 0) {
                setCurrent(null, null);
                return;
            }
            int nextPosition = commentList.findNext(CommentNavigation.NavigationType.ALL_COMMENTS, currentPos, true, false, null, null);
            setCurrent(null, null);

            if (!selectItem(nextPosition, true)) {
                stopPlaying(false);
            }
        } else {
            stopPlaying(false);
        }
    }

    @Override
    public void previousComment() {
        if (playState == StoppedState.get() || playState == PausedState.get()) {
            return;
        }

        if (PlayController.getInstance().isActive(this)) {
            setPlayState(StoppedState.get());
            int currentPos = getSelectedPosition();
            if (currentPos < 0) {
                setCurrent(null, null);
                return;
            }
            // Searches backward, but selectItem still passes true to setSelected.
            int nextPosition = commentList.findNext(CommentNavigation.NavigationType.ALL_COMMENTS, currentPos, false, false, null, null);
            setCurrent(null, null);

            if (!selectItem(nextPosition, true)) {
                stopPlaying(false);
            }
        } else {
            stopPlaying(false);
        }
    }

    /**
     * Implemented by rows that playback can select; getHtmlView supplies the view passed to the
     * controller.
     */
    public interface SelectableHolder {
        void setSelected(boolean selected);

        HtmlDispaly getHtmlView();
    }
}
