// Stand-in for JRAW's Submission: a post (kind t3), with its comment tree when read from a comments page.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Submission extends PublicContribution {
    private CommentNode comments;

    public Submission(JsonNode dataNode) {
        super(dataNode);
    }

    public Submission(JsonNode dataNode, CommentNode comments) {
        super(dataNode);
        this.comments = comments;
    }

    public enum ThumbnailType {
        NSFW,
        SELF,
        DEFAULT,
        SPOILER,
        IMAGE,
        NONE,
        URL
    }

    public String getTitle() {
        return data("title");
    }

    public String getUrl() {
        return data("url");
    }

    public String getSelftext() {
        return data("selftext");
    }

    public String getDomain() {
        return data("domain");
    }

    public String getPostHint() {
        return data("post_hint");
    }

    public String getThumbnail() {
        return data("thumbnail");
    }

    /**
     * What the thumbnail field holds: one of Reddit's keywords, empty (NONE), or a URL.
     */
    public ThumbnailType getThumbnailType() {
        String t = getThumbnail();
        if (t == null || t.isEmpty()) {
            return ThumbnailType.NONE;
        }
        switch (t) {
            case "nsfw":
                return ThumbnailType.NSFW;
            case "self":
                return ThumbnailType.SELF;
            case "default":
                return ThumbnailType.DEFAULT;
            case "spoiler":
                return ThumbnailType.SPOILER;
            case "image":
                return ThumbnailType.IMAGE;
            default:
                return ThumbnailType.URL;
        }
    }

    /**
     * The preview images, or null when the post has none.
     */
    public Thumbnails getThumbnails() {
        JsonNode images = getDataNode().path("preview").path("images");
        if (!images.isArray() || images.size() == 0) {
            return null;
        }
        return new Thumbnails(images.get(0));
    }

    public Integer getCommentCount() {
        return data("num_comments", Integer.class);
    }

    public Double getUpvoteRatio() {
        return data("upvote_ratio", Double.class);
    }

    public Boolean isNsfw() {
        return data("over_18", Boolean.class);
    }

    public Boolean isSpoiler() {
        return data("spoiler", Boolean.class);
    }

    public Boolean isSelfPost() {
        return data("is_self", Boolean.class);
    }

    public Boolean isHidden() {
        return data("hidden", Boolean.class);
    }

    public FlairTemplate getSubmissionFlair() {
        ObjectNode n = JsonNodeFactory.instance.objectNode();
        n.put("id", data("link_flair_template_id"));
        n.put("text", data("link_flair_text"));
        n.put("css_class", data("link_flair_css_class"));
        n.put("background_color", data("link_flair_background_color"));
        n.put("text_color", data("link_flair_text_color"));
        return new FlairTemplate(n);
    }

    /**
     * The comment tree, or null when this post was read from a listing.
     */
    public CommentNode getComments() {
        return comments;
    }
}
