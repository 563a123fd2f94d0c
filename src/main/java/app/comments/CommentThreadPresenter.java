/*
 * Manages a threaded comment list for one submission: loads it off the main thread, keeps it as a
 * tree, and exposes it to a view as a flat list of visible rows. RefreshTask fetches the comments
 * JSON, builds a TreeNode tree of CommentViewModel and MoreChildrenNode items, marks new and
 * focused comments, and installs the tree on the main thread. Items report changes back through
 * the TreeListener callbacks, and each callback maps the item to its visible row and notifies the
 * CommentListener. Reads use a flat list that is rebuilt lazily, and every notification marks it
 * stale. FetchCommentTask inserts a posted reply, and LoadChildrenTask expands a "more comments"
 * node, both splicing new nodes into the live tree.
 */
package app.comments;

import android.os.Looper;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.material.snackbar.Snackbar;

import app.account.AccountCache;
import app.account.NetworkChecks;
import app.accounts.AccountManager2;
import app.cache2.SubmissionCache;
import app.cache2.SubmissionEntry;
import app.elmevel.ElmeVelManager;
import app.comments.CommentNavigation.DiffKind;
import app.comments.CommentNavigation.NavigationType;
import app.comments.MoreChildrenNode.LoadState;
import app.comments2.ContributionFeedFragment;
import app.comments2.ErrorHandler;
import app.holder.ClientHolder;
import app.holder.ClientTimeHolder;
import app.holder.ErrorHolder;
import app.holder.NetworkHolder;
import app.holder.SessionHolder;
import app.holder.SourceHolder;
import app.holder.ThemeRefHolder;
import app.prefs.CommentPrefs;
import app.prefs.DataUsagePrefs;
import app.prefs.ViewPrefs;
import app.presenter.SubmissionContext;
import app.reddit.model.SortType;
import app.registry.ThreadRegistry;
import app.commentstate.ActiveStateFactory;
import app.commentstate.CommentState;
import app.commentstate.HiddenStateFactory;
import app.commentstate.LoadedStateFactory;
import app.commentstate.NoneStateFactory;
import api.ApiError;
import app.text.StringUtils2;
import app.elmevel.ElmeVelManager;
import app.tree.CommentTree;
import app.tree.TraversalOrder;
import app.tree.TreeNode;
import app.ui3.ClickListener;
import app.util5.AppUtils;
import app.util5.ErrorClassifier;
import app.util5.ErrorClassifier.ErrorType;
import app.util5.PostUtils;
import app.util5.RetryableAsyncTask;
import app.util5.SubmissionCache2;
import app.util5.TimeUtils;
import app.util5.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;
import net.dean.jraw.models.meta.SubmissionSerializer;

import o.o.joey.Activities.ReplyActivity;
import o.o.joey.R;
import joey.jacksonModels.SubmissionMonitor;

/**
 * Presenter implementation for comment tree management.
 * Handles comment loading, navigation, state management, and user interactions.
 */
public class CommentThreadPresenter extends CommentCallbacks implements CommentTreeNode.TreeListener, ReplyActivity.ReplyListener, ErrorHandler, ThreadRegistry.ThreadRegistryListener {
    /**
     * Told onPrimary when a load starts and onSecondary when it finishes; may be null, so each use
     * reads it into a local and checks first.
     */
    CommentCallbacks.ActionListener loadListener;
    /**
     * Receives data-changed, per-row, refresh and load-error notifications; every notify method
     * tolerates it being null.
     */
    CommentListener viewCallbacks;
    /**
     * Used as the request id in RefreshTask and as the key under which attach registers this
     * presenter with ThreadRegistry.
     */
    private String threadId;
    SubmissionContext submissionContext;
    /**
     * Set only through applySubmission, either from setSubmission or from the deserialized server
     * response; the comment root, the OP filter and new-comment marking all read it.
     */
    private Submission currentSubmission;
    /**
     * Only consulted in applySubmission, where it decides whether the current submission is also
     * added to SubmissionCache2.
     */
    private Submission contextSubmission;
    /**
     * True from startLoading (RefreshTask.onPreExecute) until notifyLoadFinished; a non-user
     * reload returns early while it is set.
     */
    private boolean loading;
    /**
     * When non-blank, the request carries this focus and the depth field, the matching comment is
     * flagged new, and default-level collapsing is skipped.
     */
    private String focusCommentId;
    private SortType sortType = SortType.CONFIDENCE;
    /**
     * The refresh in flight; resetState cancels and clears it, while attach and cancelRefresh only
     * cancel it.
     */
    private RefreshTask refreshTask;
    /**
     * Kept by onCollapsed so that at most one item is marked selected at a time.
     */
    CommentTreeNode selectedItem;
    CommentTree<CommentTreeNode> commentTree = new CommentTree<>();
    /**
     * Maps each row item to its tree node. Every put goes through NodeMap.put, which also makes
     * this presenter the item's listener, so an item that never passes through here sends no
     * callbacks. Lookups for unknown items give null, which indexOfVisible turns into -10.
     */
    NodeMap nodeMap = new NodeMap();

    /**
     * NO_EXCEPTION means no error; hasLoadError compares against it.
     */
    ErrorType loadError = ErrorType.NO_EXCEPTION;
    private boolean autoRefresh = true;
    /**
     * True means flatItems and visibleByIndex are current: rebuildFlatList sets it and returns at
     * once while it stays set. clearRefreshing, called by every notify method and by resetState,
     * clears it so the next read rebuilds.
     */
    private boolean refreshing = false;
    /**
     * Visible row position to item, with keys running 0, 1, 2… in pre-order over visible items
     * only.
     */
    HashMap<Integer, CommentTreeNode> visibleByIndex = new HashMap<>();
    /**
     * Every item that is not removed, visible or not, in pre-order; navigation scans this list and
     * maps hits back to visible rows.
     */
    List<CommentTreeNode> flatItems = new ArrayList<>();
    /**
     * Sent as the request depth only when focusCommentId is set.
     */
    int depth = 1;
    /**
     * When non-null, its clamped value becomes the request limit, overriding every other limit set
     * in RefreshTask.
     */
    Integer nthLevel = null;;

    /**
     * Initializes a new CommentThreadPresenter with the given context.
     * 
     */
    public CommentThreadPresenter(SubmissionContext submissionContext) {
        super();
        this.submissionContext = submissionContext;
    }


    /**
     * Wraps the comment subtree in tree nodes, depth first. When root has more comments, a
     * MoreChildrenNode is added as the last child, after the real ones. A null root gives null.
     */
    public static TreeNode<CommentTreeNode> buildCommentTree(CommentNode root) {
        if (root == null) {
            return null;
        }
        TreeNode<CommentTreeNode> item =
                new TreeNode<>(new CommentViewModel(root));
        ((CommentViewModel) item.getData()).setLoaded(true);
        // Recursion follows the server's child order, so the built tree keeps the same sibling
        // order as the CommentNode tree.
        for (CommentNode child : root.getChildren()) {
            TreeNode<CommentTreeNode> childItem = buildCommentTree(child);
            item.addChild(childItem);
        }
        if (root.hasMoreComments()) {
            TreeNode<CommentTreeNode> moreItem =
                    new TreeNode<>(new MoreChildrenNode(root, root.getMoreChildren()));
            item.addChild(moreItem);
        }
        return item;
    }

    /**
     * Sets the submission for comment tree display and updates context.
     * 
     * @param currentSubmission The submission to display
     */
    private void applySubmission(Submission currentSubmission) {
        // ElmeVelManager is told about every submission applied here, including the ones coming
        // from the background refresh thread.
        this.currentSubmission = currentSubmission;
        ElmeVelManager.getInstance().updateComment(currentSubmission);
        // The new submission goes into SubmissionCache2 only when the context submission is
        // already held there.
        if (SubmissionCache2.getInstance().contains(contextSubmission)) {
            SubmissionCache2.getInstance().add(this.currentSubmission);
        }

    }

    /**
     * After rebuilding the flat list, gives each visible item written by "automoderator" (any
     * case) the ActiveStateFactory state; hidden items are left alone.
     */
    private void collapseAutoModerator() {
        rebuildFlatList();
        for(CommentTreeNode item : flatItems) {
            if (isAutoModerator(item)) {
                if(item.isVisible()) {
                    item.setState(ActiveStateFactory.instance());
                }

            }
        }
    }

    /**
     * True only when both trees hold the same number of nodes, their second pre-order nodes share
     * an id, no id is null, and every id in the other tree is also in this one. For example, mine
     * [root, a, b] against other [root, a, b] gives true; other [root, b, a] gives false because
     * the second nodes differ. Without a current submission it is always false.
     */
    private boolean isSameTreeAs(TreeNode<CommentTreeNode> other) {
        if(currentSubmission == null) {
            return false;
        }
        CommentTree<CommentTreeNode> newTree = new CommentTree<>();
        List<TreeNode<CommentTreeNode>> otherNodes;
        newTree.setRoot(other);
        otherNodes = newTree.getNodes(TraversalOrder.PRE_ORDER);
        if(otherNodes == null) {
            return false;
        }
        Set<String> idSet = new HashSet<>();
        List<TreeNode<CommentTreeNode>> myNodes  = this.commentTree.getNodes(TraversalOrder.PRE_ORDER);
        if(myNodes == null) {
            return false;
        }
        if(otherNodes.size() != myNodes.size()) {
            return false;
        }

        // Index 1 is the first node after the root in pre-order, so this compares the first child
        // of both roots before the full id sets.
        if (otherNodes.size() >= 2) {
            String firstChildId = otherNodes.get(1).getData().getId();
            String secondChildId = myNodes.get(1).getData().getId();
            if (!org.apache.commons.lang3.StringUtils.equals(firstChildId, secondChildId)) {
                return false;
            }
        }

        for (TreeNode<CommentTreeNode> node : myNodes) {
            String id = node.getData().getId();
            if(id == null) {
                return false;
            }
            idSet.add(id);
        }
        for(TreeNode<CommentTreeNode> node : otherNodes) {
            String id = node.getData().getId();
            if(id == null) {
                return false;
            }
            if(!idSet.contains(id)) {
                return false;
            }
        }
        return true;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
    public void setNthLevel(int nthLevel) {
        this.nthLevel = nthLevel;
    }
    public void disableAutoRefresh() {
        this.autoRefresh = false;
    }
    /**
     * Only cancels the task; the field keeps its reference until resetState replaces it.
     */
    public void cancelRefresh() {
        UiHelper.cancelTask(refreshTask);
    }
    /**
     * Clearing the "new" flags refreshes the view only when some flag actually changed; the
     * presenter is unregistered either way.
     */
    public void detach(boolean clearNewFlags) {
        if (clearNewFlags && clearNewFlags()) {
            notifyTreeChanged();
        }
        ThreadRegistry.getInstance().unregister(this);
    }

    /**
     * Counts rows the view should show; the map is rebuilt first when the cached list is stale.
     */
    public int getVisibleCount() {
        if(!isRefreshing()) {
            rebuildFlatList();
        }
        return visibleByIndex.size();
    }

    /**
     * Returns null for an index outside 0 to count minus one, since the lookup is a plain HashMap
     * get.
     */
    public CommentTreeNode getVisibleNode(int index) {
        if(!isRefreshing()) {
            rebuildFlatList();
        }
        return visibleByIndex.get(index);
    }

    /**
     * A null filter counts nothing; otherwise each non-removed item, visible or not, is tested.
     */
    public int countMatching(NavigationType filter, Integer nthLevel, String searchTerm) {
        if(filter == null) {
            return 0;
        }
        rebuildFlatList();
        int matches = 0;
        for(CommentTreeNode item : flatItems) {
            if(matchesFilter(filter, item, nthLevel, searchTerm)) {
                matches = matches + 1;
            }
        }
        return matches;
    }

    /**
     * Decides whether one item fits a navigation filter. nthLevel and searchTerm are used only by
     * the filters that need them. Any exception while reading comment data is caught, and the item
     * then counts as no match.
     */
    private boolean matchesFilter(NavigationType filter, CommentTreeNode item, Integer nthLevel, String searchTerm) {
        if (item == null) {
            return false;
        }
        if(filter == null) {
            return false;
        }
        try {
            // A comment whose JSON data has no non-null body_html never matches any filter, not
            // even ALL_COMMENTS.
            if(item instanceof CommentViewModel) {
                if(!AppUtils.hasNonNullAtPath(
                        ((CommentViewModel) item).getCommentNode().getComment().getDataNode(),
                        "body_html")
                ) {
                    return false;
                }
            }

            switch (filter) {
                case TOP_LEVEL_COMMENTS: {
                    if(item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if(item.getCommentNode() == null) {
                        return false;
                    }
                    return item.getCommentNode().isTopLevel();
                }
                case ALL_COMMENTS: {
                    return item instanceof CommentViewModel;
                }
                case ONE_TO_N_LEVEL_COMMENTS: {
                    if(item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if(item.getCommentNode() == null || nthLevel == null) {
                        return false;
                    }
                    // Depth is compared inclusively, so with nthLevel 2 both depth-1 and depth-2
                    // comments match.
                    return item.getCommentNode().getDepth() <= nthLevel;
                }
                case SEARCH_TEXT: {
                    if(item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if(item.getCommentNode() == null) {
                        return false;
                    }
                    return CommentNavigation.commentBodyContains(item.getCommentNode().getComment(), searchTerm);
                }
                // Always false when no account is logged in; otherwise the author is compared to
                // the account name, ignoring case.
                case YOU: {
                    if(!AccountManager2.getInstance().isLoggedIn()) {
                        return false;
                    }
                    if(item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if (item.getCommentNode() == null) {
                        return false;
                    }
                    Comment comment = item.getCommentNode().getComment();
                    if(comment == null) {
                        return false;
                    }
                    return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(
                            comment.getAuthor(),
                            AccountManager2.getInstance().getUsername());
                }
                case SEARCH_AUTHOR: {
                    if(item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if (item.getCommentNode() == null) {
                        return false;
                    }
                    return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(
                            item.getCommentNode().getComment().getAuthor(),
                            searchTerm);
                }
                case TIME: {
                    if(item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if(item.getCommentNode() == null || nthLevel == null) {
                        return false;
                    }
                    // Age is whole minutes by integer division, compared to nthLevel. For example,
                    // 150000 ms since creation gives 2 minutes, which matches for nthLevel 2 but
                    // not for nthLevel 1.
                    return TimeUtils.millisSince(item.getCommentNode().getComment().getCreated().getTime()) / 60000 <= nthLevel;
                }
                case OP: {
                    if (item instanceof MoreChildrenNode) {
                        return false;
                    }
                    Submission submission = this.currentSubmission;
                    if(submission == null) {
                        return false;
                    }
                    String author = submission.getAuthor();
                    // An OP with a blank author name, or a name containing "[deleted]" or
                    // "[removed]", matches nothing, so those comments are never reported as OP
                    // comments.
                    if(org.apache.commons.lang3.StringUtils.isBlank(author)) {
                        return false;
                    }
                    if(org.apache.commons.lang3.StringUtils.containsAny(author.toLowerCase(), "[deleted]", "[removed]")) {
                        return false;
                    }
                    if(item.getCommentNode() == null) {
                        return false;
                    }
                    Comment comment = item.getCommentNode().getComment();
                    if(comment == null) {
                        return false;
                    }


                    return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(comment.getAuthor(), author);
                }
                case GILDED: {
                    if (item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if(item.getCommentNode() == null) {
                        return false;
                    }
                    return item.getCommentNode().getComment().getTimesGilded() > 0;
                }
                case LINK: {
                    if(item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if(item.getCommentNode() == null) {
                        return false;
                    }
                    // Matches the escaped closing anchor tag inside the comment's body HTML, so
                    // only comments that contain a link match.
                    String pattern = "&lt;/a&gt;";
                    return org.apache.commons.lang3.StringUtils.contains(PostUtils.getCommentBodyHtml(item.getCommentNode().getComment()), pattern);
                }
                case NEW: {
                    if(item instanceof CommentViewModel) {
                        return ((CommentViewModel) item).isNew();
                    }
                    return false;
                }
                case NTH_LEVEL_COMMENTS: {
                    if (item instanceof MoreChildrenNode) {
                        return false;
                    }
                    if (item.getCommentNode() == null) {
                        return false;
                    }
                    // An explicit level is used first; without one the level comes from the
                    // nth-level navigation preference.
                    if (nthLevel != null) {
                        return item.getCommentNode().getDepth() == nthLevel;
                    }
                    Integer currentNthLevel = CommentPrefs.getInstance().getNthLevelNav();
                    return item.getCommentNode().getDepth() == currentNthLevel;
                }
                default:
                    return false;
            }

        } catch (Throwable err) {
            return false;
        }
    }
    /**
     * Finds the next item matching the filter and returns its visible row index, or -1. Items that
     * match but are hidden or collapsed are skipped unless expand is true; expandToIndex then
     * opens their ancestors and returns the resulting row.
     */
    public int findNextMatching(
            NavigationType filter,
            int startIndex,
            boolean forward,
            boolean expand,
            Integer nthLevel,
            String searchTerm) {

        // search from beginning
        if(startIndex < 0) {
            if (forward) {
                for (int i = 0; i < flatItems.size(); i++) {
                    CommentTreeNode item = flatItems.get(i);
                    if (matchesFilter(filter, item, nthLevel, searchTerm)) {
                        if (item.isVisible() && !item.isCollapsed()) {
                            // already shown in the list
                            TreeNode<CommentTreeNode> node = nodeMap.get(item);
                            // -10 means the item's node is not in the tree, so the scan moves on
                            // to the next match.
                            int result = indexOfVisible(node);
                            if (result != -10) {
                                return result;
                            }
                        } else if (expand) {
                            return expandToIndex(item);
                        }
                    }
                }
            }
        }

        // search nearby

        if(startIndex >= getVisibleCount() || startIndex < 0) {
            return -1;
        }
        CommentTreeNode startItem = getVisibleNode(startIndex);
        if(!isRefreshing()) {
            rebuildFlatList();
        }
        // Converts the visible row into a position in flatItems so the scan can also pass over
        // hidden items between rows.
        int startRawIndex = flatItems.indexOf(startItem);
        if(startRawIndex < 0) {
            return -1;
        }

        if (forward) {
            for (int i = startRawIndex + 1; i < flatItems.size(); i++) {
                CommentTreeNode item = flatItems.get(i);
                if (matchesFilter(filter, item, nthLevel, searchTerm)) {
                    if (item.isVisible() && !item.isCollapsed()) {
                        // already shown in the list
                        TreeNode<CommentTreeNode> node = nodeMap.get(item);
                        int result = indexOfVisible(node);
                        if (result != -10) {
                            return result;
                        }
                    } else if (expand) {
                        return expandToIndex(item);
                    }

                }
            }

        } else {
            for (int i = startRawIndex - 1; i >= 0; i --) {
                CommentTreeNode item = flatItems.get(i);
                if (matchesFilter(filter, item, nthLevel, searchTerm)) {
                    if (item.isVisible() && !item.isCollapsed()) {
                        // already shown in the list
                        TreeNode<CommentTreeNode> node = nodeMap.get(item);
                        int result = indexOfVisible(node);
                        if (result != -10) {
                            return result;
                        }
                    } else if (expand) {
                        return expandToIndex(item);
                    }

                }
            }
        }
        return -1;
    }

    /**
     * Maps the internal not-found value -10 to -1 for callers; a hidden item gives the row of the
     * visible item before it.
     */
    public int indexOfItem(CommentTreeNode node) {
        int index = indexOfVisible(nodeMap.get(node));
        if (index == -10) {
            return -1;
        }
        return index;
    }
    /**
     * rebuildFlatList assigns a new list rather than filling the old one, so a list returned here
     * does not follow later rebuilds.
     */
    public List<CommentTreeNode> getFlatItems() {
        rebuildFlatList();
        return flatItems;
    }
    /**
     * Every top-level comment gets the state from CommentNavigation.currentSortMode(), whether or
     * not it is visible.
     */
    public void collapseTopLevel() {
        rebuildFlatList();
        for(CommentTreeNode item : flatItems) {
            if (matchesFilter(NavigationType.TOP_LEVEL_COMMENTS, item, null, null)) {
                item.setState(CommentNavigation.currentSortMode());
            }
        }
    }
    /**
     * Passes a null level, so matchesFilter uses the nth-level preference; only visible items are
     * changed.
     */
    public void collapseDefaultLevel() {
        rebuildFlatList();
        for(CommentTreeNode item : flatItems) {
            if (matchesFilter(NavigationType.NTH_LEVEL_COMMENTS, item, null, null)) {
                if(item.isVisible()) {
                    item.setState(CommentNavigation.currentSortMode());
                }
            }
        }
    }
    /**
     * A null level falls back to the nth-level preference, the same as collapseDefaultLevel.
     */
    public void collapseLevel(Integer nthLevel) {
        rebuildFlatList();
        for(CommentTreeNode item : flatItems) {
            if (matchesFilter(NavigationType.NTH_LEVEL_COMMENTS, item, nthLevel, null)) {
                if(item.isVisible()) {
                    item.setState(CommentNavigation.currentSortMode());
                }
            }
        }
    }
    /**
     * Gathers the submission, its crosspost parent and every comment under the extra nodes, and
     * hands them to AccountCache for prefetching. Nothing is gathered when
     * AccountCache.isEnabled() returns true. The submission pair is added only when NetworkChecks
     * allows a download, and any exception is swallowed.
     */
    public static void reportContributions(Submission submission, CommentNode ...extraNodes){
        try {
            if (AccountCache.isEnabled()) {
                return;
            }
            List<PublicContribution> contributions = new ArrayList<>();
            if (submission != null && NetworkChecks.isConnectedForDownload()) {
                contributions.add(submission);
                Submission parent = PostUtils.getCrosspostParent(submission);
                if (parent != null) contributions.add(parent);
            }
            List<PublicContribution> cons = collectContributions(extraNodes);
            if (cons != null) {
                contributions.addAll(cons);
            }
            AccountCache acc = AccountCache.getInstance();
            acc.prefetchForContributions(contributions);
        } catch (Throwable err) {

        }
    }

    /**
     * Returns null, not an empty list, when AccountCache.isEnabled() is true, when the network
     * check fails, or when there are no nodes or only one null node. Null entries in the array and
     * in each walk are skipped, and an exception also gives null.
     */
    public static List<PublicContribution> collectContributions(CommentNode ... nodes) {
        try {
            if (AccountCache.isEnabled() || !NetworkChecks.isConnectedAndTyped() || nodes == null || nodes.length == 0 ||
                    (nodes.length == 1 && nodes[0] == null)) {
                return null;
            }
            List<PublicContribution> contributions = new ArrayList<>();

            for (CommentNode node : nodes) {
                if (node == null) {
                    continue;
                }
                Iterator<CommentNode> descendants = node.walkTree().toList().iterator();
                while (descendants.hasNext()) {
                    CommentNode descendant = descendants.next();
                    if (descendant == null) continue;
                    contributions.add(descendant.getComment());
                }

            }
            return contributions;

        } catch (Throwable err) {

        }
        return null;
    }
    /**
     * Like the other setters that change what is fetched, this resets the whole tree first, then
     * stores the value and returns this for chaining.
     */
    public CommentThreadPresenter setFocusCommentId(String id) {
        resetState();
        this.focusCommentId = id;
        return this;
    }

    public CommentThreadPresenter setThreadId(String id) {
        resetState();
        this.threadId = id;
        return this;
    }

    /**
     * Counts visible nodes in pre-order up to and including the target. For example, in [A
     * visible, B hidden, C visible], A gives 0, C gives 1, and hidden B gives 0, the row of the
     * visible node before it. -10 means a null node or one not in the tree.
     */
    private int indexOfVisible(TreeNode<CommentTreeNode> node) {
        if(node == null) {
            return -10;
        }
        CommentTreeNode item = node.getData();
        int index = -1;
        List<TreeNode<CommentTreeNode>> nodes = commentTree.getNodes(TraversalOrder.PRE_ORDER);
        if(nodes == null) {
            return -10;
        }
        for (TreeNode<CommentTreeNode> n : nodes) {
            if (n.getData().isVisible()) {
                index = index + 1;
            }
            if (n.getData() == item) {
                return index;
            }
        }
        return -10;
    }
    /**
     * Builds the /comments/{id} query by hand. A focus is sent only when it has at least 3
     * characters and fails the StringUtils2.isPlaceholder check. The limit defaults to 200 when
     * unset. The sort defaults to CONFIDENCE and is lowercased with an English locale, so
     * CONFIDENCE is sent as "confidence". always_show_media is always sent.
     */
    public static JsonNode fetchCommentsJson(net.dean.jraw.RedditClient redditClient, net.dean.jraw.http.SubmissionRequest request) {
        Map<String,String> args = new HashMap<>();
        if (request.getContext() != null) args.put("context", Integer.toString(request.getContext()));
        if (request.getFocus() != null && request.getFocus().length() >= 3 && !StringUtils2.isPlaceholder(request.getFocus())) args.put("comment", request.getFocus());
        if (request.getDepth() != null) args.put("depth", Integer.toString(request.getDepth()));
        if (request.getLimit() != null) args.put("limit", Integer.toString(request.getLimit()));
        else args.put("limit", Integer.toString(200));
        SortType sort = request.getSort();
        if (sort == null) sort = SortType.CONFIDENCE;
        args.put("sort", sort.name().toLowerCase(Locale.ENGLISH));

        if (request.isSrDetail()) args.put("sr_detail", "true");
        if (request.isProfileImg()) args.put("profile_img", "true");
        args.put("always_show_media", "true");

        return redditClient.execute(redditClient.request().path("/comments/{resource}",request.getId()).query(args).build()).getJson();
    }



    /**
     * Matches by object identity with the CommentNode, not by comment id, so an equal but separate
     * CommentNode is not found.
     */
    private TreeNode<CommentTreeNode> findTreeNode(CommentNode comment) {
        List<TreeNode<CommentTreeNode>> nodes = commentTree.getNodes(TraversalOrder.PRE_ORDER);
        if(nodes == null) {
            return null;
        }
        for(TreeNode<CommentTreeNode> node : nodes) {
            if(node.getData().getCommentNode() == comment) {
                return node;
            }
        }
        return null;
    }

    /**
     * Also compares by identity, here between the node's Comment and the given contribution.
     */
    private TreeNode<CommentTreeNode> findTreeNodeByContribution(Contribution contribution) {
        List<TreeNode<CommentTreeNode>> nodes = commentTree.getNodes(TraversalOrder.PRE_ORDER);
        if(nodes == null) {
            return null;
        }
        for(TreeNode<CommentTreeNode> node : nodes) {
            if(node.getData().getCommentNode().getComment() == contribution) {
                return node;
            }
        }
        return null;
    }

    /**
     * Flags the comment whose id equals focusCommentId as new; items that are not
     * CommentViewModel, such as MoreChildrenNode, are skipped.
     */
    private void markFocusedComment(TreeNode<CommentTreeNode> newTree) {
        if(newTree == null || org.apache.commons.lang3.StringUtils.isBlank(focusCommentId)) {
            return;
        }
        CommentTree<CommentTreeNode> myTree = new CommentTree<>();
        myTree.setRoot(newTree);
        List<TreeNode<CommentTreeNode>> nodes = myTree.getNodes(TraversalOrder.PRE_ORDER);
        if(nodes == null) {
            return;
        }
        for(TreeNode<CommentTreeNode> node : nodes) {
            if (!(node.getData() instanceof CommentViewModel)) {
                continue;
            }
            CommentNode comment = ((CommentViewModel) node.getData()).getCommentNode();
            Contribution contribution = comment.getComment();
            if(org.apache.commons.lang3.StringUtils.equals(contribution.getId(), focusCommentId)) {
                ((CommentViewModel) node.getData()).setNew(true);
            }
        }
    }
    /**
     * Marks the cached flat list stale, so the next read rebuilds it.
     */
    private void clearRefreshing() {
        setRefreshing(false);
    }
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
    public boolean isRefreshing() {
        return refreshing;
    }
    /**
     * Only a parentless node, the root, is changed: it gets the hidden state.
     */
    private void ensureNodeState(TreeNode<CommentTreeNode> item) {
        if(item == null) {
            return;
        }
        if(item.getParent() == null) {
            item.getData().setState(HiddenStateFactory.instance());
        }
    }

    /**
     * Returns the visible row for item after opening every collapsed ancestor, or -1 when the item
     * is not in the tree. An already visible item returns its row unchanged. Ancestors get
     * NoneStateFactory; the loop tries up to 50 times before returning whatever row indexOfVisible
     * reports.
     */
    private int expandToIndex(CommentTreeNode item) {
        TreeNode<CommentTreeNode> expandNode;
        expandNode = nodeMap.get(item);
        int index = indexOfVisible(expandNode);
        if (index == -10) {
            return -1;
        }

        if (item.isVisible()) {
            return index;
        }

        // expand collapsed ancestors until the item becomes visible
        int count = 50;
        int i = 0;
        while(i < count) {
            i = i + 1;
            TreeNode<CommentTreeNode> parent = expandNode.getParent();
            while (parent != null) {
                if (parent.getData().isCollapsed()) {
                    parent.getData().setState(NoneStateFactory.instance());
                }
                parent = parent.getParent();
            }
            if (!item.isVisible()) {
                continue;
            }
            return indexOfVisible(expandNode);
        }
        return indexOfVisible(expandNode);
    }
    /**
     * Clears the new flag and refreshes only that row; an item not in the tree is updated without
     * any notification.
     */
    public void markAsRead(CommentViewModel comment) {
        comment.setNew(false);
        TreeNode<CommentTreeNode> node = nodeMap.get(comment);
        int index = indexOfVisible(node);
        if(index == -10) {
            return;
        }
        notifyItemChanged(index);
    }

    /**
     * Compares the author to "automoderator" ignoring case.
     */
    private boolean isAutoModerator(CommentTreeNode node) {
        if(node == null) {
            return false;
        }
        return org.apache.commons.lang3.StringUtils.equalsIgnoreCase(
                node.getCommentNode().getComment().getAuthor(),
                "automoderator");
    }
    /**
     * Like the other notify methods, this first marks the flat list stale so the view reads
     * rebuilt rows.
     */
    private void notifyTreeChanged() {
        clearRefreshing();
        CommentListener view = this.viewCallbacks;
        if (view != null) {
            view.onDataChanged();
        }
    }
    /**
     * Ends the loading period that startLoading began.
     */
    private void notifyLoadFinished() {
        clearRefreshing();
        this.loading = false;
        CommentCallbacks.ActionListener lis = this.loadListener;
        if (lis != null) {
            lis.onSecondary();
        }
    }
    /**
     * Stores the error so that hasLoadError and getErrorType report it, then tells the view.
     */
    private void notifyLoadError(ErrorType type) {
        clearRefreshing();
        loadError = type;
        CommentListener view = this.viewCallbacks;
        if (view != null) {
            view.onLoadError(type);
        }
    }

    /**
     * Registers the child first, which also sets its listener, then places it first or last among
     * parent's children. The child copies the parent's current state. Cached data is cleared on
     * parent and each ancestor above it, up to and including the first node whose depth is below
     * 1, or up to the top.
     */
    private void insertNode(
            TreeNode<CommentTreeNode> parent,
            TreeNode<CommentTreeNode> child,
            boolean atTop) {

        nodeMap.put(child.getData(), child);

        if (atTop) {
            parent.insertChild(0, child);
        } else {
            parent.addChild(child);
        }

        CommentState state = parent.getData().getState().copy();
        child.getData().setState(state);

        // The loop checks the depth read from the node handled on the previous pass, so the node
        // that first shows a depth below 1 is still cleared before the loop stops.
        int depth = parent.getData().getCommentNode().getDepth();
        while (depth >= 1 && parent != null) {
            if (parent.getData().getCache() != null) {
                parent.getData().setCache(null);
            }
            depth = parent.getData().getCommentNode().getDepth();
            parent = parent.getParent();
        }
    }

    /**
     * Sets loading and tells the load listener; RefreshTask.onPreExecute calls it.
     */
    private void startLoading() {
        clearRefreshing();
        this.loading = true;
        CommentCallbacks.ActionListener lis = this.loadListener;
        if (lis != null) {
            lis.onPrimary();
        }
    }

    /**
     * Registers any children not yet in nodeMap, which also sets their listener, and applies the
     * parent's state to each child.
     */
    private void registerChildren(TreeNode<CommentTreeNode> item) {
        if (item.getChildren() == null) {
            return;
        }

        CommentState state = item.getData().getState();

        for (TreeNode<CommentTreeNode> child : item.getChildren()) {
            if (!nodeMap.containsKey(child.getData())) {
                nodeMap.put(child.getData(), child);
            }
            child.getData().applyState(state);
        }
    }

    private void notifyLoadStarted() {
        clearRefreshing();
        CommentListener cb = this.viewCallbacks;
        if (cb != null) {
            cb.onRefresh();
        }
    }

    /**
     * Rebuilds both views of the tree in one pre-order pass unless they are still current. For
     * example, [root hidden, A visible, B hidden, C visible] with nothing removed gives flatItems
     * [root, A, B, C] and visibleByIndex {0: A, 1: C}. Setting the flag at the end keeps later
     * reads on this snapshot until a notification clears it.
     */
    private void rebuildFlatList() {
        if (isRefreshing()) {
            return;
        }

        visibleByIndex = new HashMap<>();
        flatItems = new ArrayList<>();
        List<TreeNode<CommentTreeNode>> nodes =
                commentTree.getNodes(TraversalOrder.PRE_ORDER);

        if (nodes != null) {
            int index = 0;
            for (TreeNode<CommentTreeNode> node : nodes) {
                if (!node.getData().isRemoved()) {
                    flatItems.add(node.getData());
                }
                if (node.getData().isVisible()) {
                    visibleByIndex.put(index, node.getData());
                    index = index + 1;
                }
            }
        }
        setRefreshing(true);
    }

    /**
     * Cancels any refresh in flight and registers under the current thread id, so threadId should
     * be set before this call.
     */
    public void attach() {
        UiHelper.cancelTask(refreshTask);
        ThreadRegistry.getInstance().register(this.threadId, this);
    }
    /**
     * Each per-row notification uses visible row positions as computed by indexOfVisible.
     */
    private void notifyItemChanged(int index) {
        clearRefreshing();
        CommentListener cb = this.viewCallbacks;
        if (cb != null) {
            cb.onItemChanged(index);
        }
    }

    private void notifyItemInserted(int index) {
        clearRefreshing();
        CommentListener cb = this.viewCallbacks;
        if (cb != null) {
            cb.onItemInserted(index);
        }
    }
    /**
     * Marks the deleted comment removed and hides its row.
     */
    public void onCommentDeleted(CommentViewModel item) {
        // The item stays in the tree but leaves flatItems on the next rebuild; the hidden state
        // takes it out of the visible rows.
        item.setRemoved(true);
        item.setState(HiddenStateFactory.instance());
    }

    private void notifyItemRemoved(int index) {
        clearRefreshing();
        CommentListener cb = this.viewCallbacks;
        if (cb != null) {
            cb.onItemRemoved(index);
        }
    }
    /**
     * Flags comments created after a reference date as new, but only when the new-comment count is
     * shown for this context. In a tracking list the date is the monitor's last visit; otherwise
     * it is the cache entry's current score time. With no entry or no date nothing is marked.
     */
    private void markNewComments(TreeNode<CommentTreeNode> item) {
        if (!ViewPrefs.getInstance().isNewCommentCountVisible(submissionContext)) {
            return;
        }

        Date date = null;
        if (SubmissionContext.isTrackingList(submissionContext)) {
            SubmissionMonitor monitor =
                    ElmeVelManager.getInstance()
                            .findComment(currentSubmission.getFullName());
            if (monitor != null) {
                date = monitor.getLastVisitDate();
            }
        } else {
            SubmissionEntry entry =
                    SubmissionCache.getInstance().getEntryFor(currentSubmission);
            if (entry == null) {
                return;
            }
            date = entry.getCurrentScoreTime();
        }

        if (date == null) {
            return;
        }
        CommentTree<CommentTreeNode> newTree = new CommentTree<>();
        newTree.setRoot(item);
        List<TreeNode<CommentTreeNode>> nodes =
                newTree.getNodes(TraversalOrder.PRE_ORDER);
        if (nodes == null) {
            return;
        }
        for (TreeNode<CommentTreeNode> node : nodes) {
            if(!(node.getData() instanceof CommentViewModel)) {
                continue;
            }
            CommentNode node1 =
                    ((CommentViewModel) node.getData()).getCommentNode();
            Comment comment = node1.getComment();

            // Strictly later only: a comment created exactly at the reference time is not flagged.
            if (date.before(comment.getCreated())) {
                ((CommentViewModel) node.getData()).setNew(true);
            }
        }
    }

    /**
     * Returns whether any flag was cleared; it also returns true when the tree yields no node
     * list.
     */
    private boolean clearNewFlags() {
        List<TreeNode<CommentTreeNode>> nodes =
                commentTree.getNodes(TraversalOrder.PRE_ORDER);
        if (nodes == null) {
            return true;
        }
        boolean modified = false;
        for (TreeNode<CommentTreeNode> node : nodes) {
            if(!(node.getData() instanceof CommentViewModel)) {
                continue;
            }
            if(((CommentViewModel) node.getData()).isNew()) {
                ((CommentViewModel) node.getData()).setNew(false);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Discards the tree and node map, notifies the view of the empty data, cancels the pending
     * refresh, then clears the error, which also tells the view a refresh started.
     */
    private void resetState() {
        nodeMap = new NodeMap();
        commentTree = new CommentTree<>();
        clearRefreshing();
        notifyTreeChanged();
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
        this.resetErrorState();
    }

    /**
     * Clears the stored error and calls onRefresh on the view.
     */
    private void resetErrorState() {
        loadError = ErrorType.NO_EXCEPTION;
        notifyLoadStarted();
    }

    /**
     * Unlike the other setters, this does not reset the tree.
     */
    public CommentThreadPresenter setSubmission(Submission newSubmission) {
        applySubmission(newSubmission);
        return this;
    }
    /**
     * Resets first, so the current tree is discarded before the context changes.
     */
    public CommentThreadPresenter setContextSubmission(Submission newSubmission) {
        resetState();
        this.contextSubmission = newSubmission;
        return this;
    }
    public Submission getContextSubmission() {
        return contextSubmission;
    }
    public Submission getCurrentSubmission() {
        return currentSubmission;
    }
    @Override
    public ErrorType getErrorType() {
        return loadError;
    }

    public CommentCallbacks setLoadListener(CommentCallbacks.ActionListener listener) {
        this.loadListener = listener;
        return this;
    }
    public CommentCallbacks setViewCallbacks(CommentListener viewCallbacks) {
        this.viewCallbacks = viewCallbacks;
        return this;
    }


    /**
     * Reports only this presenter's own loading flag.
     */
    public boolean isAnyLoading() {
        return isLoading();
    }
    public boolean isRegistered() {
        return ThreadRegistry.getInstance().isRegistered(this);
    }
    public boolean hasLoadError() {
        return loadError != ErrorType.NO_EXCEPTION;
    }

    public boolean isLoading() {
        return loading;
    }


    /**
     * User actions are forwarded as EventBus events carrying this presenter instead of being
     * handled here.
     */
    @Override
    public void onRefreshRequested() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new SessionHolder(this));
    }

    @Override
    public void onTimeRangeChanged(long range) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ClientTimeHolder(this, range));
    }

    /**
     * Adds the posted reply under its parent's node. When the parent is not in the tree and is a
     * Submission, the reply goes under the root; a reply to any other unknown parent is dropped.
     */
    @Override
    public void onReplySubmitted(Contribution parent, String id) {
        TreeNode<CommentTreeNode> node = findTreeNodeByContribution(parent);
        if(node == null) {
            if(parent instanceof Submission) {
                FetchCommentTask tsk = new FetchCommentTask(commentTree.getRoot(), id);
                tsk.start();
            }
            return;
        }
        FetchCommentTask tsk = new FetchCommentTask(node, id);
        tsk.start();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
    /**
     * Resets and stores the sort; a new fetch starts only with a later reload.
     */
    public CommentThreadPresenter setSortType(SortType sortType) {
        resetState();
        this.sortType = sortType;
        return this;
    }

    /**
     * A user request always resets and refetches. Otherwise nothing happens while loading, and a
     * fetch starts only when the last load failed and no rows are visible.
     */
    @Override
    public void reload(boolean userRequest) {
        // Must run on the main thread because it touches the tree, the view and the task field.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }

        if (userRequest) {
            resetState();
        } else {
            if (isLoading()) {
                return;
            }
        }

        if (userRequest) {
            refreshTask = new RefreshTask();
            refreshTask.startOn(ContributionFeedFragment.executor);
        } else if (this.hasLoadError() && this.getVisibleCount() == 0) {
            refreshTask = new RefreshTask();
            refreshTask.startOn(ContributionFeedFragment.executor);
        }
    }

    /**
     * Refreshes the row, then starts fetching the hidden comments when the node has switched to
     * LOADING.
     */
    @Override
    public void onMoreChildrenChanged(MoreChildrenNode item) {
        TreeNode<CommentTreeNode> itemNode = nodeMap.get(item);
        int index = indexOfVisible(itemNode);
        if(index == -10) {
            return;
        }
        notifyItemChanged(index);
        if (item.getLoadState() == LoadState.LOADING) {
            LoadChildrenTask tsk = new LoadChildrenTask(item);
            tsk.start();
        }
    }

    /**
     * Gives every sibling before the refreshed node the active state, then notifies the parent
     * item; a node without a parent or not visible changes nothing.
     */
    @Override
    public void onRefreshed(CommentTreeNode item) {
        TreeNode<CommentTreeNode> node = nodeMap.get(item);
        int index = indexOfVisible(node);
        if(index == -10) {
            return;
        }

        TreeNode<CommentTreeNode> parentNode = node.getParent();
        if(parentNode == null) {
            return;
        }
        List<TreeNode<CommentTreeNode>> children = parentNode.getChildren();
        if(children == null || children.isEmpty()) {
            return;
        }
        for(TreeNode<CommentTreeNode> child : children) {
            if(node.equals(child)) {
                break;
            }
            child.getData().setState(ActiveStateFactory.instance());

        }
        parentNode.getData().notifyChanged();
    }

    /**
     * Forwards the error as an EventBus event rather than storing it in loadError.
     */
    @Override
    public void onError(ErrorType errorType) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new ErrorHolder(this, errorType));
    }

    /**
     * Keeps one selected item: a newly selected node clears the previous one, and a node that lost
     * selection is forgotten.
     */
    @Override
    public void onCollapsed(CommentTreeNode node) {
        int index = indexOfVisible(nodeMap.get(node));
        if(index == -10) {
            return;
        }
        notifyItemChanged(index);
        if (node.isSelected()) {
            if (this.selectedItem != null && this.selectedItem != node) {
                this.selectedItem.setSelected(false);
            }
            this.selectedItem = node;

        } else if (this.selectedItem == node) {
            this.selectedItem = null;
        }
    }



    /**
     * Installs a tree loaded elsewhere. When the new tree holds the same comment ids, the current
     * tree and its states are kept and only the submission and "new" flags change. Otherwise
     * everything is reset and the new root is installed.
     */
    @Override
    public void onLoadComplete(TreeNode<CommentTreeNode> root, Submission original) {
        if(root == null) {
            return;
        }
        // The matching-ids path keeps the current nodes, so collapse states survive the reload.
        if(isSameTreeAs(root)) {
            applySubmission(original);
            clearNewFlags();
            notifyTreeChanged();
            org.greenrobot.eventbus.EventBus.getDefault().post(new ClientHolder(this));
            notifyLoadFinished();
            return;
        }

        // resetState runs first so that the new submission and root are not discarded by it.
        resetState();
        applySubmission(original);
        if(!nodeMap.containsKey(root.getData())) {
            nodeMap.put(root.getData(), root);
        }
        commentTree.setRoot(root);
        notifyTreeChanged();
        ensureNodeState(root);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ClientHolder(this));
        notifyLoadFinished();
    }

    /**
     * Turns the item's state change into a row notification by comparing its previous and current
     * states, then passes the new state down to its children.
     */
    @Override
    public void onStateChanged(CommentTreeNode item) {
        TreeNode<CommentTreeNode> node = nodeMap.get(item);
        int index = indexOfVisible(node);
        if(index == -10) {
            return;
        }

        DiffKind kind = CommentNavigation.compareStates(item.getPreviousState(), item.getState());
        switch(kind) {
            case REMOVAL: {
                org.greenrobot.eventbus.EventBus.getDefault().post(new SourceHolder(item));
                if(item.isSelected()) {
                    item.setSelected(false);
                }
                // The removed row is reported one position after the item's own row.
                notifyItemRemoved(index + 1);
                break;
            }
            case CHANGE:{
                notifyItemChanged(index);
                break;
            }
            case INSERTION: {
                notifyItemInserted(index);
                break;
            }
            default:
                break;
        }
        // Children get the parent's new state so that collapsing or expanding reaches them too.
        if(node != null) {
            registerChildren(node);
        }
    }

    @Override
    public void onInserted(CommentTreeNode item) {
        // Only items whose node is in the tree are handled, so node is non-null when the walk
        // below starts.
        TreeNode<CommentTreeNode> node = nodeMap.get(item);
        if(indexOfVisible(node) == -10) {
            return;
        }
        // Walks up to the ancestor of depth 1 and applies the current sort mode state to
        // it. If no such ancestor is found, nothing changes.
        int depth = node.getData().getCommentNode().getDepth();
        while(depth != 1) {
            if(node == null) {
                break;
            }
            node = node.getParent();
            if(node != null) {
                depth = node.getData().getCommentNode().getDepth();
            }
        }
        if (node == null || depth != 1) {
            return;
        }
        node.getData().setState(CommentNavigation.currentSortMode());
        org.greenrobot.eventbus.EventBus.getDefault().post(new NetworkHolder(node.getData()));
    }

    /**
     * Finds the row by CommentNode identity and refreshes just that row.
     */
    @Override
    public void onCommentEdited(CommentNode comment) {
        TreeNode<CommentTreeNode> node = findTreeNode(comment);
        int index = indexOfVisible(node);
        if(index == -10) {
            return;
        }
        notifyItemChanged(index);
    }









    /**
     * Every put also makes this presenter the item's listener, so items registered here report
     * their changes back through the TreeListener methods.
     */
    class NodeMap extends HashMap<CommentTreeNode, TreeNode<CommentTreeNode>> {
        @Override
        public app.tree.TreeNode<CommentTreeNode> put(CommentTreeNode item, app.tree.TreeNode<CommentTreeNode> node) {
            if(item != null) {
                item.setListener(CommentThreadPresenter.this);
            }
            return super.put(item, node);
        }
    }

    /**
     * Fetches and builds the whole comment tree in the background, then installs it on the main
     * thread.
     */
    private class RefreshTask extends RetryableAsyncTask<Void, TreeNode<CommentTreeNode>> {
        @Override
        protected TreeNode<CommentTreeNode> doInBackground(Void ...voids) {
            net.dean.jraw.RedditClient client = AccountManager2.getInstance().getRedditClient();
            // Loops only to retry after an error that calls for re-authentication; every other
            // outcome returns.
            while(true) {
                // A previous error that needs re-authentication is cleared and re-authentication
                // is allowed before the next attempt.
                if (shouldReauth(errorType)) {
                    errorType = null;
                    setReauthAllowed(true);
                }
                    net.dean.jraw.http.SubmissionRequest.Builder builder;
                // Without a focus, neither focus nor depth is sent; with one, both are.
                if(org.apache.commons.lang3.StringUtils.isBlank(focusCommentId)) {
                    builder = new net.dean.jraw.http.SubmissionRequest.Builder(CommentThreadPresenter.this.threadId)
                            .sort(CommentThreadPresenter.this.sortType)
                            .profileImg(CommentPrefs.getInstance().isCommentProfilePic());
                } else {
                    builder = new net.dean.jraw.http.SubmissionRequest.Builder(CommentThreadPresenter.this.threadId)
                            .sort(CommentThreadPresenter.this.sortType)
                            .focus(CommentThreadPresenter.this.focusCommentId)
                            .profileImg(CommentPrefs.getInstance().isCommentProfilePic())
                            .depth(depth);
                }
                // Each limit() call overrides the one before it, so order sets precedence: 100 by
                // default, then the data-usage limit, then 500 for a comment alert, and finally
                // nthLevel when it is set.
                builder.limit(100);
                if(DataUsagePrefs.getInstance().isLimitEnabled()) {
                    builder.limit(CommentNavigation.clampLimit(DataUsagePrefs.getInstance().getLowerCommentCount()));
                }
                if(SubmissionContext.isTrackingList(submissionContext)) {
                    builder.limit(500);
                }
                Integer nth = CommentThreadPresenter.this.nthLevel;
                if(nth != null) {
                    builder.limit(CommentNavigation.clampLimit(nth));
                }
                
                try {
                    JsonNode jsonNode = fetchCommentsJson(client, builder.build());
                    // A task cancelled during the network call drops its result before anything is
                    // applied.
                    if (isCancelled()) {
                        return null;
                    }
                    // The submission is applied from this background thread, before the tree
                    // reaches the main thread.
                    applySubmission(SubmissionSerializer.deserialize(jsonNode, sortType));
                    CommentNode root = currentSubmission.getComments();

                    // collect contributions for prefetching
                    reportContributions(
                            getCurrentSubmission(),
                            root
                    );
                    // The tree is built and its new and focused flags are set here, so
                    // onPostExecute only has to install it.
                    TreeNode<CommentTreeNode> tree = buildCommentTree(root);
                    markNewComments(tree);
                    markFocusedComment(tree);
                    return tree;
                    
                } catch (Exception err) {
                    // Errors that don't need re-authentication end the task with a null result and
                    // errorType set.
                    errorType = ErrorClassifier.classify(err);
                    if (!shouldReauth(errorType)) {
                        return null;
                    }
                    if (!shouldReauth(errorType)) {
                        return null;
                    }
                }
            }
        }




        @Override
        protected void onPostExecute(TreeNode<CommentTreeNode> result) {
            if (isCancelled()) {
                return;
            }
            if (errorType != null) {
                onError(null, errorType);
                return;
            }
            if (result == null) {
                notifyLoadError(ErrorType.NO_EXCEPTION);
            } else {
                // The root is registered so it gets this presenter as its listener before becoming
                // the tree's root.
                if (!nodeMap.containsKey(result.getData())) {
                    nodeMap.put(result.getData(), result);
                }
                commentTree.setRoot(result);
                notifyTreeChanged();
                ensureNodeState(result);
                // Default-level collapsing is skipped when a focused comment was requested.
                if(CommentPrefs.getInstance().isCollapseLevelNByDefault() && org.apache.commons.lang3.StringUtils.isBlank(focusCommentId)) {
                    collapseDefaultLevel();
                }

                if(CommentPrefs.getInstance().isAutomodAutoCollapse()) {
                    collapseAutoModerator();
                }

            }
            notifyLoadFinished();
        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            notifyLoadError(errorType);
            notifyLoadFinished();
        }



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            resetErrorState();
            startLoading();
        }
    }

    /**
     * Inserts one newly posted comment, found by id, under a given tree node and adds it to that
     * node's children at the top.
     */
    public class FetchCommentTask extends RetryableAsyncTask<Void, Void> {
        TreeNode<CommentTreeNode> treeItem;
        CommentNode node;
        String commentId;
        CommentNode foundNode = null;
        ErrorType loadError;

        /**
         * With a null tree node, no fields are set.
         */
        public FetchCommentTask(TreeNode<CommentTreeNode> treeItem, String commentId) {
            if(treeItem == null) {
                return;
            }
            this.treeItem = treeItem;
            this.commentId = commentId;
            this.node = treeItem.getData().getCommentNode();
        }

        @Override
        protected Void doInBackground(Void ...voids) {
            net.dean.jraw.RedditClient client = AccountManager2.getInstance().getRedditClient();
            try {
                // The server call inserts the reply into the node's children, which are then
                // searched.
                node.insertComment(client, commentId, CommentPrefs.getInstance().isCommentProfilePic());

                // The first child whose full name contains the id is taken as the new reply.
                for (CommentNode commentNode : node.getChildren()) {
                    if (commentNode.getComment().getFullName().contains(commentId)) {
                        foundNode = commentNode;
                        break;
                    }
                }
                if (foundNode == null) {
                    return null;
                }
                // Only a found reply is prefetched; when none is found the task ends with no error
                // and inserts nothing.
                reportContributions(getCurrentSubmission(), this.foundNode);
            } catch (Exception err) {
                // An error is stored for onPostExecute rather than thrown.
                loadError = ErrorClassifier.classify(err);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            if(loadError != null) {
                onError(null, loadError);
                return;
            }
            CommentNode newFoundNode = foundNode;
            if(newFoundNode != null) {
                TreeNode<CommentTreeNode> insertNode =
                        new TreeNode<>(new CommentViewModel(newFoundNode));
                if(insertNode.getData() instanceof CommentViewModel) {
                    // Uses the same rule as markNewComments for the non-tracking case: new when
                    // created strictly after the cache entry's score time.
                    if(ViewPrefs.getInstance().isNewCommentCountVisible(submissionContext)) {
                        CommentViewModel item = (CommentViewModel) insertNode.getData();
                        SubmissionEntry entry =
                                SubmissionCache.getInstance().getEntryFor(currentSubmission);
                        if(entry != null) {
                            Date date = entry.getCurrentScoreTime();
                            if(date != null) {
                                Comment comment = item.getCommentNode().getComment();
                                if(date.before(comment.getCreated())) {
                                    item.setNew(true);
                                }
                            }
                        }
                    }
                }
                // Inserted first among the parent's children, copying the parent's state.
                insertNode(treeItem, insertNode, true);
            }
        }

        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            Snackbar b = UiHelper.showSnackbarRes(
                    R.string.reply_load_fail,
                    Snackbar.LENGTH_INDEFINITE);
            if(b == null) {
                return;
            }
            // Retry starts a fresh task with the same node and id.
            b.setAction(R.string.retry, new ClickListener() {
                @Override
                public void onClicked(View v) {
                    FetchCommentTask tsk = new FetchCommentTask(
                            treeItem,
                            commentId);
                    tsk.start();
                }
            });
            b.show();
        }
    }

    /**
     * Fetches the comments behind a MoreChildrenNode and adds them as siblings after it.
     */
    public class LoadChildrenTask extends RetryableAsyncTask<Void, List<CommentNode>> {
        MoreChildrenNode parentItem;
        ErrorType loadError = null;
        CommentNode node;
        TreeNode<CommentTreeNode> parentTreeNode;

        /**
         * The item must already be in nodeMap, since its tree parent is looked up here.
         */
        LoadChildrenTask(MoreChildrenNode pItem) {
            this.parentItem = pItem;
            this.node = pItem.getCommentNode();
            parentTreeNode = nodeMap.get(pItem).getParent();
        }



        @Override
        protected void onError(ApiError apiError, ErrorType errorType) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ThemeRefHolder(CommentThreadPresenter.this, errorType));
        }


        @Override
        protected List<CommentNode> doInBackground(Void ...voids) {
            net.dean.jraw.RedditClient client = AccountManager2.getInstance().getRedditClient();
            try {
                List<CommentNode> nodes = node.loadMoreComments(client,  CommentPrefs.getInstance().isCommentProfilePic());
                if(nodes != null) {
                    reportContributions(
                            getCurrentSubmission(),
                            nodes.toArray(new CommentNode[0])
                    );
                }
                return nodes;
            } catch (Exception err) {
                loadError = ErrorClassifier.classify(err);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CommentNode> nodes) {
            super.onPostExecute(nodes);
            // The node leaves LOADING before the error check, so it is reset even when the fetch
            // fails.
            parentItem.setLoadState(LoadState.NOTLOADING);

            if(loadError != null) {
                onError(null, loadError);
                return;
            }
            if (nodes != null) {
                // The placeholder is marked as loaded, and the fetched comments are appended after
                // it. A new placeholder is added at the end when the node still has more comments.
                parentItem.setState(LoadedStateFactory.instance());
                for (CommentNode commentNode : nodes) {
                    TreeNode<CommentTreeNode> insertNode =
                            buildCommentTree(commentNode);
                    markNewComments(insertNode);
                    insertNode(parentTreeNode, insertNode, false);
                }

                if (node.hasMoreComments()) {
                    TreeNode<CommentTreeNode> treeNode =
                            new TreeNode<>(new MoreChildrenNode(
                                    node, node.getMoreChildren()));
                    insertNode(parentTreeNode, treeNode, false);
                }
            }
        }
    }




}
