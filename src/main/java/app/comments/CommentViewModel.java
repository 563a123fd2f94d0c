package app.comments;

import net.dean.jraw.models.Comment;
import net.dean.jraw.models.CommentNode;

import app.commentstate.ActiveStateFactory;
import app.commentstate.CommentState;
import app.commentstate.HiddenStateFactory;
import app.commentstate.NoneStateFactory;
import app.filter4.SubmissionFilter;
import app.prefs.CommentPrefs;
import app.util5.PostUtils;

public class CommentViewModel extends CommentTreeNode {

    public CommentViewModel(CommentNode comment) {
        super();
        this.comment = comment;
    }

    boolean collapsed2 = false;

    boolean expanded, ready, loaded;

    boolean hidden2, saved, focused;
    private boolean isNew;

    public boolean isCollapsed2() {
        return collapsed2;
    }

    public boolean isActionsShown() {
        return isSelected();
    }

    /**
     * The row with its actions shown is the selected one; the change redraws the row.
     */
    public void setActionsShown(boolean actionsShown) {
        setSelected(actionsShown);
        setCollapsed(isCollapsed());
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isDeleted() {
        return saved;
    }

    public boolean isAuthorFiltered() {
        return focused;
    }

    public boolean isHidden2() {
        return hidden2;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Setting expanded also marks the model ready, so setState computes expanded only once.
        setReady(true);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The parameter becomes the saved flag; collapsed2 is always set true, so the collapsible
     * branch in setState runs once per instance.
     */
    public void setCollapsed2(boolean isSaved) {
        this.saved = isSaved;
        this.collapsed2 = true;
    }

    public void setFocused(boolean isSaved) {
        this.focused = isSaved;
    }

    public void setLoaded(boolean isSaved) {
        this.loaded = isSaved;
    }

    @Override
    public String getId() {
        // A null comment gives a null id; root comments use v() instead of getId().
        if (comment == null) {
            return null;
        } else if (comment.getComment() instanceof CommentNode.RootComment) {
            return comment.getComment().getFullName();
        } else {
            return comment.getComment().getId();
        }
    }

    /**
     * Collapses the row and its replies, or expands them again when already collapsed.
     */
    public void collapse() {
        boolean collapse = !isCollapsed();
        setState(collapse ? CommentNavigation.currentSortMode() : NoneStateFactory.instance());
        setCollapsed(collapse);
    }

    /**
     * Closes the action row before the list moves to show the comment's parent.
     */
    public void showParent() {
        setActionsShown(false);
    }

    public boolean isAuthorBlocked() {
        return expanded;
    }

    public boolean isReadyFlag() {
        return ready;
    }

    @Override
    public void setState(CommentState containerState) {
        // saved becomes true only when both M() and N() equal "[deleted]".
        if (containerState.isCollapsible() && !isCollapsed2()) {
            Comment c = getCommentNode().getComment();
            if ("[deleted]".equals(c.getAuthor())
                    && "[deleted]".equals(c.getBody())) {
                setCollapsed2(true);
            } else {
                setCollapsed2(false);
            }
        }

        if (!isReadyFlag()) {
            setExpanded(PostUtils.isAuthorBlockedComment(getCommentNode()));
        }
        // The filter check runs on every call while hidden2 is false.
        if (!isHidden2()) {
            setFocused(SubmissionFilter.isFilteredComment(getCommentNode().getComment()));
        }
        // Applies only when no state is set yet. In the non-collapsible case the preference state
        // is applied and then replaced by containerState below.
        if ((isAuthorBlocked() || isAuthorFiltered()) && state == null) {
            if (containerState.isCollapsible()) {
                containerState = createPreferences();
            } else {
                super.setState(createPreferences());
            }
        }

        super.setState(containerState);
    }

    public static CommentState createPreferences() {
        if (CommentPrefs.getInstance().isHideBlockedUserComments()) {
            return HiddenStateFactory.instance();
        }

        return ActiveStateFactory.instance();
    }
}
