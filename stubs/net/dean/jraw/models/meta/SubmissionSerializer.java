// Stand-in for JRAW's SubmissionSerializer: reads a /comments/{id} answer into a Submission with its comment tree.
package net.dean.jraw.models.meta;

import com.fasterxml.jackson.databind.JsonNode;

import app.reddit.model.SortType;
import net.dean.jraw.models.CommentNode;
import net.dean.jraw.models.Submission;

public final class SubmissionSerializer {
    private SubmissionSerializer() {
    }

    /**
     * The answer is an array of two Listings: the post, then its comments.
     */
    public static Submission deserialize(JsonNode response, SortType sort) {
        JsonNode post = response.get(0).path("data").path("children").get(0).get("data");
        return new Submission(post, CommentNode.fromListing(post, response.get(1), sort));
    }
}
