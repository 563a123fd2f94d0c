package app.holders;

import app.media.InlinePlayer;

/**
 * The expand button of an inline player was pressed.
 */
public class ExpandToggleEvent {
    private final InlinePlayer player;

    public ExpandToggleEvent(InlinePlayer player) {
        this.player = player;
    }
}
