// Stand-in for JRAW's ModerationManager: delete, flair and NSFW marking of one's own or moderated posts.
package net.dean.jraw.managers;

import net.dean.jraw.RedditClient;
import net.dean.jraw.models.FlairTemplate;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

public class ModerationManager extends AbstractManager {
    public ModerationManager(RedditClient client) {
        super(client);
    }

    public void delete(PublicContribution thing) {
        client.postJson("/api/del", args("id", thing.getFullName()));
    }

    public void setNsfw(Submission submission, boolean nsfw) {
        client.postJson(nsfw ? "/api/marknsfw" : "/api/unmarknsfw", args("id", submission.getFullName()));
    }

    public void setFlair(String subreddit, FlairTemplate template, String text, Submission submission) {
        client.postJson("/r/" + subreddit + "/api/selectflair", args("api_type", "json", "link", submission.getFullName(),
                "flair_template_id", template == null ? null : template.getId(), "text", text));
    }
}
