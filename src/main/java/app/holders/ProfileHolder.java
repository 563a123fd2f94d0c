package app.holders;

import comment.ui.CommentBlock;

/**
 * Holds a single CommentBlock, returned by getProfile.
 */
public class ProfileHolder {

    CommentBlock profile;

    public ProfileHolder(CommentBlock profile) {
        this.profile = profile;
    }

    public CommentBlock getProfile() {
        return profile;
    }
}
