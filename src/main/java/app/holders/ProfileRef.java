/*
 * Wraps one CommentBlock, stored by the constructor and returned unchanged by getProfile.
 */
package app.holders;

import comment.ui.CommentBlock;

public class ProfileRef {

    CommentBlock profile;

    public ProfileRef(CommentBlock profile) {
        this.profile = profile;
    }

    public CommentBlock getProfile() {
        return profile;
    }
}
