// Stand-in for JRAW's DuplicatesPaginator: other posts of the same link (/duplicates/{id}).
package net.dean.jraw.paginators;

import com.fasterxml.jackson.databind.JsonNode;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Listing;
import net.dean.jraw.models.Submission;

public class DuplicatesPaginator extends Paginator<Submission> {
    private final Submission submission;

    public DuplicatesPaginator(RedditClient client, Submission submission) {
        super(client);
        this.submission = submission;
    }

    @Override
    protected String getPath() {
        return "/duplicates/" + submission.getId();
    }

    /**
     * The answer is [the post's Listing, the duplicates' Listing].
     */
    @Override
    protected Listing<Submission> parse(JsonNode node) {
        return Listing.parse(node.isArray() ? node.get(1) : node);
    }
}
