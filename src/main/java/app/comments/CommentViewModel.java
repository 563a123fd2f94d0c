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

    boolean deletedChecked = false;

    boolean authorBlocked, authorBlockChecked, loaded;

    boolean hidden2, deleted, authorFiltered;
    private boolean isNew;

    public boolean isDeletedChecked() {
        return deletedChecked;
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
        return deleted;
    }

    public boolean isAuthorFiltered() {
        return authorFiltered;
    }

    public boolean isHidden2() {
        return hidden2;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setAuthorBlocked(boolean authorBlocked) {
        this.authorBlocked = authorBlocked;
        // Setting authorBlocked also marks it checked, so setState computes it only once.
        setAuthorBlockChecked(true);
    }

    public void setAuthorBlockChecked(boolean authorBlockChecked) {
        this.authorBlockChecked = authorBlockChecked;
    }

    /**
     * The parameter becomes the deleted flag; deletedChecked is always set true, so the collapsible
     * branch in setState runs once per instance.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
        this.deletedChecked = true;
    }

    public void setAuthorFiltered(boolean authorFiltered) {
        this.authorFiltered = authorFiltered;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public String getId() {
        // A null comment gives a null id; root comments use the full name instead of the id.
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
        return authorBlocked;
    }

    public boolean isAuthorBlockChecked() {
        return authorBlockChecked;
    }

    @Override
    public void setState(CommentState containerState) {
        // deleted becomes true only when both the author and the body equal "[deleted]".
        if (containerState.isCollapsible() && !isDeletedChecked()) {
            Comment c = getCommentNode().getComment();
            if ("[deleted]".equals(c.getAuthor())
                    && "[deleted]".equals(c.getBody())) {
                setDeleted(true);
            } else {
                setDeleted(false);
            }
        }

        if (!isAuthorBlockChecked()) {
            setAuthorBlocked(PostUtils.isAuthorBlockedComment(getCommentNode()));
        }
        // The filter check runs on every call while hidden2 is false.
        if (!isHidden2()) {
            setAuthorFiltered(SubmissionFilter.isFilteredComment(getCommentNode().getComment()));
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
