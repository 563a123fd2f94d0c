// Stand-in for JRAW's PublicContribution: a post or comment, with author, score, vote, flair and awards.
package net.dean.jraw.models;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import app.reddit.model.UserRole;
import app.reddit.model.Vote;

public class PublicContribution extends Contribution {
    public PublicContribution(JsonNode dataNode) {
        super(dataNode);
    }

    public String getAuthor() {
        return data("author");
    }

    public String getSubredditName() {
        return data("subreddit");
    }

    public String getSubredditId() {
        return data("subreddit_id");
    }

    public String getPermalink() {
        return data("permalink");
    }

    public Integer getScore() {
        return data("score", Integer.class);
    }

    /**
     * How many times it was given gold (gilded).
     */
    public Integer getTimesGilded() {
        return data("gilded", Integer.class);
    }

    public Vote getVote() {
        JsonNode likes = getDataNode().get("likes");
        if (likes == null || likes.isNull()) {
            return Vote.NO_VOTE;
        }
        return likes.asBoolean() ? Vote.UPVOTE : Vote.DOWNVOTE;
    }

    public Boolean isSaved() {
        return data("saved", Boolean.class);
    }

    public Boolean isArchived() {
        return data("archived", Boolean.class);
    }

    public Boolean isLocked() {
        return data("locked", Boolean.class);
    }

    public Boolean isStickied() {
        return data("stickied", Boolean.class);
    }

    public UserRole getDistinguishedStatus() {
        return UserRole.fromLabel(data("distinguished"));
    }

    /**
     * The author's flair in this subreddit, read from the author_flair_* fields.
     */
    public FlairTemplate getAuthorFlair() {
        ObjectNode n = JsonNodeFactory.instance.objectNode();
        n.put("id", data("author_flair_template_id"));
        n.put("text", data("author_flair_text"));
        n.put("css_class", data("author_flair_css_class"));
        n.put("background_color", data("author_flair_background_color"));
        n.put("text_color", data("author_flair_text_color"));
        return new FlairTemplate(n);
    }

    public List<Awards.Award> getAwards() {
        List<Awards.Award> awards = new ArrayList<>();
        JsonNode all = getDataNode().get("all_awardings");
        if (all != null) {
            for (JsonNode a : all) {
                awards.add(new Awards.Award(a));
            }
        }
        return awards;
    }
}
