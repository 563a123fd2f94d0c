/*
 * Turns a comment list into RecyclerView rows: an optional submission header, comment rows,
 * more-children rows, tutorial rows and one trailing footer row that shows loading, end-of-list or
 * error state. It also drives text-to-speech reading through the TextReader singleton. It keeps
 * the current holder, the current item and a play state, and after each spoken item it moves to
 * the next comment with findNext and selectComment. Parsed HTML documents are cached by content id
 * and served to HtmlDispaly body views. List-change callbacks may arrive off the main thread, so
 * notify calls are posted to the RecyclerView. EventBus events arrive only between resumeListening
 * and pauseListening.
 */
package app.comments;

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

import app.holder.KeyHolder;
import app.holder.ObjectTagHolder;
import app.holder.RecyclerViewHolder;
import app.holder.ResetEvent;
import app.holder.SourceHolder;
import app.holder.StopSpeechEvent;
import app.holder.ThreadHolder;

import app.peek.PeekActionHandler;
import app.post.PostPresenter;
import app.presenter.SubmissionContext;
import app.presenter.SubmissionLayouts;
import app.tuple.Pair;
import app.visual.VisualLayer;

import app.joey.Tutorial.TutorialBinder;
import o.o.joey.Tutorial.TutorialContributionWrapper;
import app.joey.Tutorial.TutorialViewHolder;

import app.comments2.ErrorStateBinder;
import app.comments2.ErrorViewHolder;
import app.comments2.FeedAdapter;
import app.comments2.ObjectIdCache;
import app.comments2.PostHolder;
import app.comments2.StatusAdapter;

import app.ui.FragmentVisibilityTracker;
import app.util5.ErrorClassifier;
import app.util5.EventBusHelper;
import app.util5.UiHelper;
import app.theme.ThemeTinter;
import app.prefs.ViewPrefs;
import cache.ActivityViewCache;
import theme.ThemeCache;
import theme.ResolvedTheme;
import theme.ThemeManager;
import speech.BackwardState;
import speech.IdleState;
import speech.PlayingState;
import speech.ReaderControls;
import speech.ReaderState;
import speech.TextReader;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.lang.ref.WeakReference;

import net.dean.jraw.models.Submission;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.R;

import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.nodes.Document;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CommentCallbacks.CommentListener,
        HtmlDispaly.DocumentProvider, TextReader.Callback, ReaderControls, HtmlDispaly.SpannableProvider,
        ThemeManager.ThemeListener {

    /**
     * Maps a content id to its parsed document and a block-content flag. The flag is computed once
     * in cacheDocument and read back through getCachedDocument and shouldBlock.
     */
    ConcurrentHashMap<String, Pair<Document, Boolean>> documentCache = new ConcurrentHashMap<>();
    /**
     * Spannable bodies keyed by content id, returned by toSpannable.
     */
    ConcurrentHashMap<String, SpannableStringBuilder> spannedCache = new ConcurrentHashMap<>();

    /**
     * Receives scroll requests and play-state changes. It may be null, and every use checks for
     * that first.
     */
    ListController listener;
    private boolean streaming;
    boolean compact;
    private boolean destroyed = false;
    ObjectIdCache idGenerator;
    /**
     * Holds the footer row id. It is claimed on the footer's first getItemId call and reused
     * afterwards, so the footer keeps one id across refreshes.
     */
    private long footerId = RecyclerView.NO_ID;

    /**
     * onCreateViewHolder pops from these stacks before inflating a new view, and destroy empties
     * them.
     */
    private Stack<CommentViewHolder> recycledNodeViews = new Stack<>();
    private Stack<MoreChildrenViewHolder> recycledMoreViews = new Stack<>();
    /**
     * Two-way link between a bound holder and the tree node it shows. forcePut drops any older
     * pairing on either side, so each holder and each node appears at most once, and events can
     * find the holder now showing a node.
     */
    private BiMap<RecyclerView.ViewHolder, CommentTreeNode> holderToComment = HashBiMap.create();
    private boolean initialized = false;

    /**
     * Weak references to every submission holder created here. They are handed to
     * FeedAdapter.refreshHolders in destroy.
     */
    List<WeakReference<PostHolder>> submissionHolders = new ArrayList<>();
    /**
     * Resolved lazily by getResolvedTheme and set back to null in onThemeChanged, so the next bind
     * resolves it again.
     */
    ResolvedTheme resolvedTheme;

    /**
     * Holders created by this adapter. An ObjectTagHolder event that names any other holder is
     * ignored.
     */
    private Set<TtsHighlightable> activeHolders = new HashSet<>();
    /**
     * Maps each holder to the item it last showed. The inverse lets selectComment find the
     * on-screen holder for an item.
     */
    BiMap<TtsHighlightable, Object> holderToItem = HashBiMap.create();
    private TtsHighlightable currentHolder;
    private Object currentItem;
    /**
     * Holds one of the Idle, Playing or Backward singletons. Every check compares them by
     * identity.
     */
    private ReaderState playState;

    private final CommentPresenter.CommentCallback viewActions;
    private final androidx.fragment.app.VisibleFragment fragmentManager;
    Activity activity;
    CommentListAdapter commentList;
    AppBarLayout appBar;
    RecyclerView recyclerView;
    SubmissionContext contentHandler;

    public CommentAdapter(ListController listener, Activity activity, androidx.fragment.app.VisibleFragment fragmentManager,
                          CommentListAdapter comments, RecyclerView recyclerView, AppBarLayout appBar,
                          boolean compact, SubmissionContext postLoader, CommentPresenter.CommentCallback callback) {
        viewActions = callback;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        this.commentList = comments;
        this.appBar = appBar;
        this.recyclerView = recyclerView;
        // Comment rows (type 1) and more-children rows (type 2) each get a recycle pool of up to
        // 40 views.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        this.recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 40);

        // Lets the comment list call back into onDataChanged, onItemInserted, onItemRemoved and
        // the other list callbacks.
        comments.setCommentListener(this);
        this.listener = listener;
        this.idGenerator = new ObjectIdCache();
        // Stable ids require getItemId to return the same value for the same item across calls.
        // Null rows cannot do this, because they claim a fresh id from System.nanoTime on every
        // call.
        setHasStableIds(true);
        this.compact = compact;
        this.contentHandler = postLoader;
        // Registered so that onThemeChanged can drop the cached theme. destroy removes the
        // registration.
        ThemeManager.getInstance().addListener(this);
    }

    /**
     * Acts only while TextReader reports this adapter as its listener. It points the reader at the
     * current holder's body view, so currentHolder must be set before the call, as
     * onBindViewHolder does.
     */
    private void highlightCurrent() {
        if (TextReader.getInstance().isListener(this)) {
            TextReader.getInstance().updateView(currentHolder.getHtmlView());
        }
    }

    /**
     * Acts only while this adapter is the reader's listener. It runs when the holder that showed
     * the item being read is rebound to a different item.
     */
    private void stopPlayback() {
        if (TextReader.getInstance().isListener(this)) {
            TextReader.getInstance().cloneTextViews();
        }
    }

    /**
     * Returns null when media peek is off. Otherwise it reuses the peek view cached for this
     * activity, or builds and caches one on first use, so all submission binds in one activity
     * share it. The cast requires the activity to be a FragmentActivity.
     */
    private VisualLayer getBlankPeekView() {
        VisualLayer peekView = null;
        if (ViewPrefs.getInstance().isMediaPeek()) {
            peekView = ActivityViewCache.getView(activity);

            if (peekView == null) {
                VisualLayer.Builder peekViewBuilder = new VisualLayer.Builder(activity);
                peekView = peekViewBuilder.setLayout(R.layout.blank_peek_layout)
                        .setCancelable(false)
                        .build();
                peekView.setActionHandler(new PeekActionHandler(peekView, (FragmentActivity) activity));
                ActivityViewCache.setView(activity, peekView);
            }
        }
        return peekView;
    }

    private ResolvedTheme getResolvedTheme() {
        if (resolvedTheme == null) {
            resolvedTheme = ThemeCache.getThemeForView(recyclerView);
        }
        return resolvedTheme;
    }

    /**
     * Position of the item being read: -1 when there is none, 0 for a Submission (the header is
     * assumed to be the first row), and otherwise the node's index in the comment list.
     */
    private int getCurrentPosition() {
        if (currentItem == null) {
            return -1;
        } else if (currentItem instanceof Submission) {
            return 0;
        } else {
            return commentList.indexOf((CommentTreeNode) currentItem);
        }
    }

    private void notifyStateListener() {
        if (listener != null) {
            listener.onPlayStateChanged(playState);
        }
    }

    private void clearHeaders() {
    }

    private void clearFooters() {
    }

    /**
     * Called from stop() while in Backward state. The reader resumes only if it still listens to
     * this adapter; otherwise the state drops to Idle.
     */
    private void resumeTts() {
        if (TextReader.getInstance().isListener(this)) {
            setPlayState(PlayingState.getInstance());
            TextReader.getInstance().resume();
        } else {
            setPlayState(IdleState.getInstance());
        }
    }

    /**
     * Moves to Backward and rewinds the reader. While in Backward, onSpeakingChanged ends
     * continuous reading instead of advancing, and play and replay do nothing.
     */
    private void pauseTts() {
        if (TextReader.getInstance().isListener(this)) {
            setPlayState(BackwardState.getInstance());
            TextReader.getInstance().rewind();
        } else {
            setPlayState(IdleState.getInstance());
        }
    }

    /**
     * Every state change goes through here, so the listener always hears the new state.
     */
    private void setPlayState(ReaderState state) {
        playState = state;
        notifyStateListener();
    }

    private void onItemsInserted(int start, int count) {
    }

    /**
     * Scrolls to the row, records its item as current, then looks for a bound holder showing that
     * item. It returns false when there is no listener, when the node is hidden or in self state,
     * or when no holder shows the item. currentItem is already set even when it fails. Example:
     * findNext gives 7, row 7 has no bound holder yet, so it returns false and the caller stops
     * continuous reading.
     */
    private boolean selectComment(int position, final boolean scrollTo) {
        if (listener == null) {
            return false;
        }
        listener.scrollToItem(position);
        currentItem = commentList.getItem(position);
        if (currentItem instanceof CommentTreeNode) {
            CommentTreeNode node = (CommentTreeNode) currentItem;
            if (!node.isVisible() || node.isSelfState()) {
                return false;
            }
        }
        TtsHighlightable holder = holderToItem.inverse().get(currentItem);
        if (holder != null) {
            setPlayState(PlayingState.getInstance());
            holder.setHighlighted(scrollTo);
            setCurrent(holder, currentItem);
            return true;
        } else {
            return false;
        }
    }

    private void setCurrent(TtsHighlightable holder, Object item) {
        currentHolder = holder;
        currentItem = item;
    }

    /**
     * If notifyItemChanged throws for any reason, the same call is posted to the RecyclerView's
     * queue to run later.
     */
    @Override
    public void onItemChanged(int position) {
        try {
            notifyItemChanged(position);
        } catch (Exception ignored) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

    }

    /**
     * Reader callback after an item is spoken. In Backward state it only stops reading. Otherwise
     * it goes Idle, asks findNext for the row after the current position (passing the speaking
     * flag), clears the current pair and selects that row. If selection fails, continuous reading
     * ends. Example: reading row 3, findNext returns 5, and row 5 is highlighted with the state
     * back at Playing.
     */
    @Override
    public void onSpeakingChanged(boolean speaking) {
        if (playState == BackwardState.getInstance()) {
            setContinuous(false);
            return;
        }
        setPlayState(IdleState.getInstance());
        int currentPosition = getCurrentPosition();
        if (currentPosition < 0) {
            setCurrent(null, null);
            return;
        }

        int next = commentList.findNext(
                CommentNavigation.NavigationType.ALL_COMMENTS, currentPosition, speaking, false, null,
                null
        );

        setCurrent(null, null);
        boolean result = selectComment(next, speaking);

        if (!result) {
            setContinuous(false);
        }
    }

    @Override
    public void onThemeChanged(boolean isLightTheme) {
        // Forces the next getResolvedTheme call to resolve the theme again from the RecyclerView.
        resolvedTheme = null;
    }

    /**
     * Detaches from the reader and the theme manager, empties the reuse stacks and marks the
     * adapter destroyed. EventBus registration is handled separately by pauseListening.
     */
    public void destroy() {
        TextReader.getInstance().removeListener(this);
        if (recycledNodeViews != null) {
            recycledNodeViews.clear();
        }

        if (recycledMoreViews != null) {
            recycledMoreViews.clear();
        }
        this.initialized = false;
        this.destroyed = true;
        FeedAdapter.refreshHolders(this.submissionHolders);
        ThemeManager.getInstance().removeListener(this);
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Linear scan over the visible rows that compares comment ids null-safely. Only
     * CommentViewModel rows can match, and it returns -1 when nothing matches or the list is null.
     */
    public int findPositionById(String id) {
        if (commentList != null) {
            for (int i = 0; i < commentList.getVisibleCount(); i++) {
                if (commentList.getItem(i) instanceof CommentViewModel
                        && StringUtils.equals(((CommentViewModel)commentList.getItem(i)).getCommentNode().getComment().getId(), id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void pauseListening() {
        EventBusHelper.unregisterSafely(this);
    }

    public void resumeListening() {
        EventBusHelper.registerSafely(this);
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    /**
     * A full refresh runs directly on the main thread and is posted from any other thread.
     */
    @Override
    public void onDataChanged() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            clearHeaders();
            clearFooters();
            notifyDataSetChanged();
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    clearHeaders();
                    clearFooters();
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * From Backward it resumes speech. From Idle it only reports the state again, and while
     * Playing it does nothing.
     */
    @Override
    public void stop() {
        if (playState == BackwardState.getInstance()) {
            resumeTts();
        } else if (playState != PlayingState.getInstance()) {
            notifyStateListener();
        }
    }

    /**
     * RecyclerView notify calls must run on the main thread, so calls from other threads are
     * posted.
     */
    @Override
    public void onItemInserted(int position) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            notifyItemInserted(position);
            onItemsInserted(position, 1);
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemInserted(position);
                    onItemsInserted(position, 1);
                }
            });
        }
    }

    /**
     * Always goes Idle first, then stops and resets the reader only if the reader still listens to
     * this adapter, so it never resets another adapter's reading.
     */
    @Override
    public void setContinuous(boolean continuous) {
        setPlayState(IdleState.getInstance());
        if (TextReader.getInstance().isListener(this)) {
            TextReader.getInstance().stopAndReset(continuous);
        }
    }

    @Override
    public void onCleared() {
        setPlayState(IdleState.getInstance());
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows, so no footer is shown. Otherwise one footer row follows
        // the visible rows; for example 10 visible rows give 11, with the footer at position 10.
        if (commentList == null || commentList.isEmpty()) {
            return 0;
        }
        int extraItems = 1; // footer row
        return commentList.getVisibleCount() + extraItems;
    }

    /**
     * Comments and the submission get ids from idGenerator keyed by their creation time in
     * milliseconds, other items by hashCode, and the footer gets the shared footerId.
     */
    @Override
    public long getItemId(int position) {
        // With no rows, any position gets a freshly claimed id.
        if (getItemCount() == 0) {
            return idGenerator.claimId(System.nanoTime());
        }

        // Any position at or past the footer shares one id, claimed on first use.
        if (position >= getItemCount() - 1) {
            if (footerId == RecyclerView.NO_ID) {
                footerId = idGenerator.claimId(System.nanoTime());
            }
            return footerId;
        }

        // Only positions before the footer reach this point, so getItem is called with a row
        // index.
        Object item = commentList.getItem(position);
        if (item instanceof CommentViewModel) {
            CommentViewModel commentNode = (CommentViewModel) item;
            return idGenerator.idOf(item, commentNode.getCommentNode().getComment().getCreated().getTime());
        } else if (item instanceof Submission) {
            Submission submission = (Submission) item;
            return idGenerator.idOf(item, submission.getCreated().getTime());
        } else if (item != null) {
            return idGenerator.idOf(item, item.hashCode());
        } else {
            return idGenerator.claimId(System.nanoTime());
        }
    }

    /**
     * The footer position equals the visible count. It shows an error (15), end of list (14) or a
     * loading spinner (13), and onCreateViewHolder inflates the error view, a blank view or a
     * tinted spinner for those. In compact mode, more-children, submission and tutorial rows
     * return 16. Type 16 and the unknown type 1000 have no branch in onCreateViewHolder, so those
     * rows get the empty placeholder.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == commentList.getVisibleCount()) {
            if (commentList.hasLoadError()) {
                //error
                return 15;
            } else if (!commentList.isAnyLoading()) {
                //end of list
                return 14;
            } else {
                return 13;
            }
        } else if (commentList.getItem(position) instanceof CommentViewModel) {
            //a comment
            return 1;
        } else if (commentList.getItem(position) instanceof MoreChildrenNode) {
            if (compact) {
                return 16;
            } else {
                return 2;
            }
        } else if (commentList.getItem(position) instanceof Submission) {
            if (compact) {
                return 16;
            } else {
                return 3;
            }
        } else if (commentList.getItem(position) instanceof TutorialContributionWrapper) {
            if (compact) {
                return 16;
            } else {
                return 4;
            }
        } else {
            return 1000;
        }


    }

    /**
     * Puts this adapter back on the RecyclerView if another adapter, such as the StatusAdapter set
     * by onLoadError, replaced it. It then rebinds the footer so it shows the current loading or
     * error state.
     */
    @Override
    public void onRefresh() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (recyclerView.getAdapter() != this) {
                recyclerView.setAdapter(this);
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

    @Override
    public void onItemRemoved(int position) {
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

    @Override
    public SpannableStringBuilder toSpannable(String id) {
        // A null id has no cache entry and yields null.
        if (id == null) {
            return null;
        }
        return spannedCache.get(id);
    }

    /**
     * With visible rows, only the footer rebinds, and getItemViewType then gives it the error type
     * when the list reports a load error. With no rows, the whole list is swapped for a
     * StatusAdapter whose action reloads the comments; onRefresh later restores this adapter.
     */
    @Override
    public void onLoadError(ErrorClassifier.ErrorType error) {
        if (commentList.getVisibleCount() > 0) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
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
            Runnable reload = new Runnable() {
                @Override
                public void run() {
                    commentList.reload(true);
                }
            };
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                recyclerView.setAdapter(new StatusAdapter(error, reload));
            } else {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(new StatusAdapter(error, reload));
                    }
                });
            }
        }
    }

    @Override
    public void next() {
        // Ignored while Idle. If another component now owns the reader, continuous reading is
        // stopped instead.
        if (playState == IdleState.getInstance()) {
            return;
        }
        if (TextReader.getInstance().isListener(this)) {
            TextReader.getInstance().play();
        } else {
            setContinuous(false);
        }
    }

    /**
     * Returns the cached block-content flag. It returns null, not false, when the id is null or
     * not cached, so callers can tell "unknown" apart from "no".
     */
    @Override
    public Boolean shouldBlock(String id) {
        if (id == null) {
            return null;
        }
        Pair<Document, Boolean> maybeDocResult = documentCache.get(id);
        if (maybeDocResult == null) return null;
        return maybeDocResult.getSecond();
    }


    @Override

    public void onBindViewHolder( RecyclerView.ViewHolder holder,  int position) {
        // Holders are reused, so any tag from an earlier SourceHolder event is cleared before the
        // row is rebound.
        holder.itemView.setTag(null);
        if (holder instanceof CommentViewHolder) {
            // The cast is valid because view type 1 is only given to CommentViewModel items.
            CommentViewModel comment = (CommentViewModel) commentList.getItem(position);
            CommentViewHolder commentHolder = (CommentViewHolder) holder;
            holderToComment.forcePut(holder, comment);

            // A new presenter is built for every bind and attached to the holder, so the holder's
            // callbacks reach the presenter for the item it now shows.
            CommentPresenter presenter = new CommentPresenter(
                    viewActions,
                    commentHolder,
                    comment,
                    activity,
                    appBar,
                    commentList.getSubmission(),
                    commentList,
                    getResolvedTheme(),
                    recyclerView,
                    position
            );


            commentHolder.setAdapterListener(presenter);
            presenter.bind();

            // Records the item for speech lookups. forcePut replaces whatever this holder showed
            // before.
            holderToItem.forcePut((TtsHighlightable) holder, comment);
        } else if (holder instanceof MoreChildrenViewHolder) {
            MoreChildrenNode moreChildrenNode = (MoreChildrenNode) commentList.getItem(position);
            holderToComment.forcePut(holder, moreChildrenNode);

            MoreChildrenViewHolder moreChildrenViewHolder = (MoreChildrenViewHolder) holder;
            MoreChildrenBinder binder = new MoreChildrenBinder(
                    moreChildrenViewHolder,
                    moreChildrenNode,
                    activity,
                    commentList.getSubmission()
            );

            moreChildrenViewHolder.setBinder(binder);
            binder.bind();
        } else if (holder instanceof PostHolder) {
            PostHolder postHolder = (PostHolder) holder;
            Submission submission = (Submission) commentList.getItem(position);
            postHolder.setSubmission(submission);


            // getBlankPeekView returns null when media peek is off.
            PostPresenter postPresenter = new PostPresenter(
                    postHolder,
                    submission,
                    activity,
                    appBar,
                    contentHandler,
                    commentList.getPresenter(),
                    null,
                    getResolvedTheme(),
                    getBlankPeekView(),
                    null
            );

            postPresenter.bind(streaming);

            holderToItem.forcePut((TtsHighlightable) holder, submission);
        } else if (holder instanceof ErrorViewHolder) {
            ErrorStateBinder.bindError(
                    (ErrorViewHolder) holder,
                    this.commentList
            );
        } else if (holder instanceof TutorialViewHolder) {
            TutorialBinder.bindTutorial(
                    activity,
                    (TutorialViewHolder) holder,
                    ((TutorialContributionWrapper) commentList.getItem(position))
            );
        }

        // Reconciles speech after a rebind. If the holder that was reading now shows another item,
        // reading stops and the holder is forgotten. If this holder now shows the current item, it
        // becomes the current holder and is highlighted again. Example: the comment being read
        // scrolls off and its holder is reused for another row, so playback stops; when the
        // comment scrolls back, the new holder takes the highlight.
        if (playState != IdleState.getInstance() && holder instanceof TtsHighlightable) {
            if (holder == currentHolder && currentItem != commentList.getItem(position)) {
                stopPlayback();
                currentHolder = null;
            } else if (currentItem == commentList.getItem(position)) {
                currentHolder = (TtsHighlightable) holder;
                highlightCurrent();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Set on the first creation in non-compact mode and cleared by destroy.
        if (!initialized && !compact) {
            this.initialized = true;
        }

        if (viewType == 1) {

            CommentViewHolder holder;
            if (recycledNodeViews.isEmpty()) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.commentnode, parent, false);
                holder = new CommentViewHolder(v);
            } else {
                //use recycled view
                holder = recycledNodeViews.pop();
            }
            // Comment bodies fetch cached documents and spannables from this adapter.
            holder.bodyView.setDocumentProvider(this);
            holder.bodyView.setStringSpannnableProvider(this);
            // Registers the holder so that a speech start event from it is accepted.
            activeHolders.add(holder);
            return holder;
        }
        if (viewType == 2) {

            MoreChildrenViewHolder holder;
            if (recycledMoreViews.isEmpty()) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.morechildren, parent, false);
                holder = new MoreChildrenViewHolder(v);
            } else {
                //use recycled view
                holder = recycledMoreViews.pop();
            }
            return holder;
        }
        if (viewType == 3) {
            View card = SubmissionLayouts.createSubmissionView(parent, SubmissionLayouts.LayoutStyle.LIST, contentHandler);
            PostHolder holder = new PostHolder(card, contentHandler);
            activeHolders.add(holder);
            holder.setFragment(fragmentManager);
            // Held weakly so the list does not keep discarded holders alive.
            this.submissionHolders.add(new WeakReference<>(holder));
            return holder;
        }

        if (viewType == 4) {
            return TutorialBinder.createViewHolder(
                    parent,
                    contentHandler,
                    activity,
                    SubmissionLayouts.LayoutStyle.LIST
            );
        }

        if (viewType == 14) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        if (viewType == 15) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.error_itemview, parent, false);
            return new ErrorViewHolder(view);
        }

        if (viewType == 13) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_spinner, parent, false);
            ProgressBar pbar = view.findViewById(R.id.progressBar);
            ThemeTinter.tintProgressBar(pbar);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        // Types 16, 1000 and any other unmatched type fall through to an empty placeholder row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty, parent, false);
        return new FeedAdapter.PlaceholderViewHolder(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SourceHolder holder) {
        CommentTreeNode comment = holder.getSource();
        RecyclerView.ViewHolder holder1 = holderToComment.inverse().get(comment);
        if (holder1 != null) {
            holder1.itemView.setTag("HATPUBLIC");
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecyclerViewHolder holder) {
        if (holder.getRecyclerView() != recyclerView) {
            return;
        }
        RecyclerView.ViewHolder firstHolder = recyclerView.findViewHolderForAdapterPosition(0);
        if (firstHolder instanceof FragmentVisibilityTracker.TrackedFragmentListener) {
            if (commentList != null && commentList.getPresenter() != null && !commentList.getPresenter().isLoading()) {
                ((FragmentVisibilityTracker.TrackedFragmentListener) firstHolder).reset();
            }
        }
    }

    @Subscribe
    public void onEvent(ObjectTagHolder event) {
        if (isStreaming()) {
            UiHelper.showShortToastRes(R.string.tts_unavailable_during_stream, 2);
            return;
        }
        TtsHighlightable holder = event.getKey();
        Object object = event.getValue();
        if (activeHolders.contains(holder)) {
            if (commentList == null || commentList.getPresenter().isAnyLoading() || commentList.getPresenter().isLoading()) {
                UiHelper.showShortToastRes(R.string.wait_comment_load, 4);
            } else {
                TextReader.getInstance().setListener(this);
                setPlayState(PlayingState.getInstance());
                holder.setHighlighted(true);
                setCurrent(holder, object);
            }

        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(KeyHolder holder) {
        if (!fragmentManager.isShownPage()) return;
        EventBus.getDefault().removeStickyEvent(holder);
        String key = holder.getKey();

        for (int i = 0; i < getItemCount() - 1; i++) {
            Object item = commentList.getItem(i);
            if (item instanceof CommentTreeNode) {
                CommentTreeNode commentNode = (CommentTreeNode) item;
                if (StringUtils.equals(commentNode.getCommentNode().getComment().getFullName(), key)) {
                    commentNode.setCollapsed(true);
                    if (listener != null) {
                        listener.scrollToItem(i);
                    }
                    break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetEvent event) {
        // Only marks the adapter destroyed; registrations with the reader, theme manager and
        // EventBus stay in place.
        destroyed = true;
    }

    @Subscribe
    public void onEvent(StopSpeechEvent event) {
        setContinuous(false);
    }

    @Subscribe
    public void onEvent(ThreadHolder holder) {
        // Stops reading only when the event's node is the very item being read (identity
        // comparison).
        CommentTreeNode node = holder.getSource();
        if (currentItem == node) {
            setContinuous(false);
        }
    }

    @Override
    public void pause() {
        if (playState == PlayingState.getInstance()) {
            pauseTts();
        } else if (playState != BackwardState.getInstance() && playState == IdleState.getInstance()) {
            notifyStateListener();
        }
    }

    @Override
    public void previous() {
        if (playState == IdleState.getInstance()) {
            return;
        }
        if (TextReader.getInstance().isListener(this)) {
            TextReader.getInstance().skipBack();
        } else {
            setContinuous(false);
        }
    }

    @Override
    public ReaderState getState() {
        return playState;
    }

    @Override
    public void play() {
        if (playState == IdleState.getInstance()
                || playState == BackwardState.getInstance()) {
            return;
        }
        if (TextReader.getInstance().isListener(this)) {
            setPlayState(IdleState.getInstance());

            int currentPosition = getCurrentPosition();
            if (currentPosition < 0) {
                setCurrent(null, null);
                return;
            }

            int next = commentList.findNext(
                    CommentNavigation.NavigationType.ALL_COMMENTS, currentPosition, true, false, null,
                    null
            );

            setCurrent(null, null);
            boolean result = selectComment(next, true);
            if (!result) {
                setContinuous(false);
            }
        } else {
            setContinuous(false);
        }
    }

    @Override
    public void replay() {
        if (playState == IdleState.getInstance()
                || playState == BackwardState.getInstance()) {
            return;
        }
        if (TextReader.getInstance().isListener(this)) {
            setPlayState(IdleState.getInstance());
            int currentPosition = getCurrentPosition();
            if (currentPosition < 0) {
                setCurrent(null, null);
                return;
            }
            int next = commentList.findNext(
                    CommentNavigation.NavigationType.ALL_COMMENTS, currentPosition, false, false, null,
                    null
            );
            setCurrent(null, null);
            boolean result = selectComment(next, true);
            if (!result) {
                setContinuous(false);
            }
        } else {
            setContinuous(false);
        }
    }

    @Override
    public void cacheDocument(String id,  Document doc) {
        if (id == null) {
            return;
        }
        documentCache.putIfAbsent(id, Pair.of(doc, HtmlDispaly.hasBlockContent(doc.body())));
    }

    @Override
    public Document getCachedDocument(String id) {
        if (id == null) {
            return null;
        }
        Pair<Document, Boolean> maybeDocResult = documentCache.get(id);
        if (maybeDocResult == null) return null;
        return maybeDocResult.getFirst();
    }

    /**
     * Implemented by the host to scroll the list and to receive every play-state change.
     */
    public interface ListController {
        void scrollToItem(int position);

        void onPlayStateChanged(ReaderState state);
    }

    /**
     * Rows that can be read aloud. getHtmlView supplies the view the reader updates while
     * highlighting.
     */
    public interface TtsHighlightable {
        public void setHighlighted(boolean highlighted);

        HtmlDispaly getHtmlView();
    }
}
