// Stand-in for JRAW's CommentNode: one comment of a post's comment tree, with its replies and "more" stub.
package net.dean.jraw.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.common.collect.FluentIterable;

import app.reddit.model.SortType;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.HttpRequest;

public class CommentNode {
    private final String submissionName;
    private Comment comment;
    private final int depth;
    private final CommentNode parent;
    private final SortType sort;
    private final List<CommentNode> children = new ArrayList<>();
    private MoreChildren moreChildren;

    /**
     * The comment at the top of a tree: it stands for the post, dated as the post, and holds the
     * top-level comments.
     */
    public static class RootComment extends Comment {
        public RootComment(JsonNode post) {
            super(JsonNodeFactory.instance.objectNode().set("created_utc", post.path("created_utc")));
        }
    }

    public CommentNode(String submissionName, Comment comment, int depth, CommentNode parent, SortType sort) {
        this.submissionName = submissionName;
        this.comment = comment;
        this.depth = depth;
        this.parent = parent;
        this.sort = sort;
    }

    /**
     * The root of the tree of one post, from the comment Listing of its /comments page.
     */
    public static CommentNode fromListing(JsonNode post, JsonNode listing, SortType sort) {
        CommentNode root = new CommentNode(post.path("name").asText(), new RootComment(post), 0, null, sort);
        root.addReplies(listing);
        return root;
    }

    private void addReplies(JsonNode listing) {
        if (listing == null || !listing.isObject()) {
            return;
        }
        for (JsonNode child : listing.path("data").path("children")) {
            addChild(child);
        }
    }

    private void addChild(JsonNode child) {
        Object thing = Listing.toThing(child);
        if (thing instanceof Comment) {
            CommentNode node = new CommentNode(submissionName, (Comment) thing, depth + 1, this, sort);
            children.add(node);
            node.addReplies(child.path("data").get("replies"));
        } else if (thing instanceof MoreChildren) {
            moreChildren = (MoreChildren) thing;
        }
    }

    public Comment getComment() {
        return comment;
    }

    /**
     * 0 for the root, 1 for top-level comments.
     */
    public int getDepth() {
        return depth;
    }

    public CommentNode getParent() {
        return parent;
    }

    public boolean isTopLevel() {
        return depth == 1;
    }

    public List<CommentNode> getChildren() {
        return children;
    }

    public CommentNode get(int index) {
        return children.get(index);
    }

    public int getImmediateSize() {
        return children.size();
    }

    public boolean hasMoreComments() {
        return moreChildren != null;
    }

    public MoreChildren getMoreChildren() {
        return moreChildren;
    }

    /**
     * Every node below this one, depth first, this node excluded.
     */
    public FluentIterable<CommentNode> walkTree() {
        List<CommentNode> all = new ArrayList<>();
        collect(all);
        return FluentIterable.from(all);
    }

    private void collect(List<CommentNode> out) {
        for (CommentNode c : children) {
            out.add(c);
            c.collect(out);
        }
    }

    /**
     * Fetches the comments behind this node's "more" stub (/api/morechildren), adds them to the
     * tree where their parent_id says, and returns the new nodes of this level.
     */
    public List<CommentNode> loadMoreComments(RedditClient client, boolean profileImg) {
        List<CommentNode> added = new ArrayList<>();
        if (moreChildren == null) {
            return added;
        }
        MoreChildren more = moreChildren;
        moreChildren = null;
        Map<String, String> args = new HashMap<>();
        args.put("api_type", "json");
        args.put("link_id", submissionName);
        args.put("children", String.join(",", more.getChildrenIds()));
        if (sort != null) {
            args.put("sort", sort.name().toLowerCase());
        }
        if (profileImg) {
            args.put("profile_img", "true");
        }
        JsonNode things = client.execute(client.request().path("/api/morechildren").query(args).build())
                .getJson().path("json").path("data").path("things");
        Map<String, CommentNode> byName = new HashMap<>();
        byName.put(comment.getFullName() == null ? more.getParentId() : comment.getFullName(), this);
        for (CommentNode n : walkTree()) {
            byName.put(n.getComment().getFullName(), n);
        }
        for (JsonNode thing : things) {
            String parentId = thing.path("data").path("parent_id").asText();
            CommentNode owner = byName.get(parentId);
            if (owner == null) {
                owner = this;
            }
            int before = owner.children.size();
            owner.addChild(thing);
            if (owner.children.size() > before) {
                CommentNode node = owner.children.get(before);
                byName.put(node.getComment().getFullName(), node);
                if (owner == this) {
                    added.add(node);
                }
            }
        }
        return added;
    }

    /**
     * Reads one new comment (a reply to this node's comment) by fullname or id (/api/info) and
     * adds it to this node's children.
     */
    public CommentNode insertComment(RedditClient client, String commentId, boolean profileImg) {
        String fullname = commentId.startsWith("t1_") ? commentId : "t1_" + commentId;
        HttpRequest.Builder r = client.request().path("/api/info").query("id", fullname);
        if (profileImg) {
            r.query("profile_img", "true");
        }
        JsonNode children = client.execute(r.build()).getJson().path("data").path("children");
        if (children.size() == 0) {
            return null;
        }
        CommentNode node = new CommentNode(submissionName, new Comment(children.get(0).get("data")), depth + 1, this, sort);
        this.children.add(0, node);
        return node;
    }

    /**
     * Reads this node's comment again from the server (/api/info), after it was edited.
     */
    public void notifyCommentChanged(RedditClient client) {
        JsonNode children = client.execute(client.request().path("/api/info")
                .query("id", comment.getFullName()).build()).getJson().path("data").path("children");
        if (children.size() > 0) {
            comment = new Comment(children.get(0).get("data"));
        }
    }
}
