/*
 * Immutable wrapper around the stats line built by HeaderViewModel.buildMemberSummary.
 */
package app.feed3;

public class SubredditInfo {
    private String text;

    public SubredditInfo(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
