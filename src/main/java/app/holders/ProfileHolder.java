package app.holders;

import app.comments.CommentTreeNode;

/**
 * Holds a single CommentTreeNode, returned by getProfile.
 */
public class ProfileHolder {

    CommentTreeNode profile;

    public ProfileHolder(CommentTreeNode profile) {
        this.profile = profile;
    }

    public CommentTreeNode getProfile() {
        return profile;
    }
}
