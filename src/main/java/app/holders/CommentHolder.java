/*
 * The constructor stores the InlinePlayer as given, null included, and getPlayer returns that same
 * reference.
 */
package app.holders;

import app.media.InlinePlayer;

/**
 * Holds one InlinePlayer.
 */
public class CommentHolder {

    InlinePlayer player;

    public CommentHolder(InlinePlayer player) {
        this.player = player;
    }

    public InlinePlayer getPlayer() {
        return player;
    }
}
