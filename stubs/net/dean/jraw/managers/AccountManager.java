// Stand-in for JRAW's AccountManager: what the signed-in user does (vote, save, hide, submit, reply, edit, report, friends, prefs).
package net.dean.jraw.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import app.reddit.model.Captcha;
import app.reddit.model.Vote;
import net.dean.jraw.RedditClient;
import net.dean.jraw.http.RestResponse;
import net.dean.jraw.models.AccountPreferences;
import net.dean.jraw.models.Contribution;
import net.dean.jraw.models.FlairTemplate;
import net.dean.jraw.models.PublicContribution;
import net.dean.jraw.models.Submission;

public class AccountManager extends AbstractManager {
    public AccountManager(RedditClient client) {
        super(client);
    }

    /**
     * The kind of a new post (/api/submit's kind).
     */
    public enum Kind {
        link,
        self,
        image,
        video,
        videogif,
        crosspost
    }

    /**
     * The fields of a new post.
     */
    public static class SubmissionBuilder {
        private final Kind kind;
        private final String subreddit;
        private final String title;
        private String url;
        private String selfText;
        private String crosspostFullname;
        private String imageAlt;
        private boolean sendReplies = true;
        private boolean nsfw;
        private boolean spoiler;
        private boolean resubmit;
        private String flairId;
        private String flairText;

        public SubmissionBuilder(Kind kind, String subreddit, String title) {
            this.kind = kind;
            this.subreddit = subreddit;
            this.title = title;
        }

        public SubmissionBuilder url(String url) {
            this.url = url;
            return this;
        }

        public SubmissionBuilder selfText(String selfText) {
            this.selfText = selfText;
            return this;
        }

        public SubmissionBuilder crosspostFullname(String fullname) {
            this.crosspostFullname = fullname;
            return this;
        }

        public SubmissionBuilder imageAlt(String imageAlt) {
            this.imageAlt = imageAlt;
            return this;
        }

        public SubmissionBuilder sendRepliesToInbox(boolean sendReplies) {
            this.sendReplies = sendReplies;
            return this;
        }

        public SubmissionBuilder spoiler(boolean spoiler) {
            this.spoiler = spoiler;
            return this;
        }

        public SubmissionBuilder nsfw(boolean nsfw) {
            this.nsfw = nsfw;
            return this;
        }

        public SubmissionBuilder resubmit(boolean resubmit) {
            this.resubmit = resubmit;
            return this;
        }

        public SubmissionBuilder flair(String flairId, String flairText) {
            this.flairId = flairId;
            this.flairText = flairText;
            return this;
        }

        Map<String, String> toArgs() {
            Map<String, String> args = args("api_type", "json", "sr", subreddit, "kind", kind.name(),
                    "title", title, "url", url, "text", selfText, "crosspost_fullname", crosspostFullname,
                    "image_alt", imageAlt, "flair_id", flairId, "flair_text", flairText);
            args.put("sendreplies", Boolean.toString(sendReplies));
            args.put("nsfw", Boolean.toString(nsfw));
            args.put("spoiler", Boolean.toString(spoiler));
            args.put("resubmit", Boolean.toString(resubmit));
            return args;
        }
    }

    public Submission submit(SubmissionBuilder b) {
        return submit(b, null, null);
    }

    public Submission submit(SubmissionBuilder b, Captcha captcha, String captchaAttempt) {
        JsonNode data = submitRaw(b, captcha, captchaAttempt).getJson().path("json").path("data");
        return client.getSubmission(data.path("id").asText());
    }

    /**
     * Sends the post and returns the server's answer (json.data with id, url, or websocket_url).
     */
    public RestResponse submitRaw(SubmissionBuilder b, Captcha captcha, String captchaAttempt) {
        Map<String, String> args = b.toArgs();
        if (captcha != null) {
            args.put("iden", captcha.getId());
            args.put("captcha", captchaAttempt);
        }
        return client.execute(client.request().path("/api/submit").post(args).build());
    }

    /**
     * Asks for an upload lease for a media file (/api/media/asset.json).
     */
    public RestResponse requestMediaUpload(String fileName, String mimeType) {
        return client.execute(client.request().path("/api/media/asset.json")
                .post(args("filepath", fileName, "mimetype", mimeType)).build());
    }

    public void vote(PublicContribution thing, Vote vote) {
        client.postJson("/api/vote", args("id", thing.getFullName(), "dir", Integer.toString(vote.getValue())));
    }

    public void save(PublicContribution thing) {
        client.postJson("/api/save", args("id", thing.getFullName()));
    }

    public void unsave(PublicContribution thing) {
        client.postJson("/api/unsave", args("id", thing.getFullName()));
    }

    /**
     * Saves or unsaves the posts in one call.
     */
    public void setSaved(boolean save, Submission first, Submission... others) {
        StringBuilder ids = new StringBuilder(first.getFullName());
        for (Submission s : others) {
            ids.append(',').append(s.getFullName());
        }
        client.postJson(save ? "/api/save" : "/api/unsave", args("id", ids.toString()));
    }

    public void sendRepliesToInbox(PublicContribution thing, boolean send) {
        client.postJson("/api/sendreplies", args("id", thing.getFullName(), "state", Boolean.toString(send)));
    }

    public void report(Contribution thing, String reason) {
        client.postJson("/api/report", args("api_type", "json", "thing_id", thing.getFullName(), "reason", reason));
    }

    /**
     * Replies to a post, comment or message and returns the new comment's id.
     */
    public String reply(Contribution parent, String text) {
        JsonNode things = client.postJson("/api/comment", args("api_type", "json", "thing_id", parent.getFullName(),
                "text", text)).path("json").path("data").path("things");
        return things.size() == 0 ? null : things.get(0).path("data").path("id").asText();
    }

    public void updateContribution(PublicContribution thing, String text) {
        client.postJson("/api/editusertext", args("api_type", "json", "thing_id", thing.getFullName(), "text", text));
    }

    public void friend(String user) {
        client.postJson("/api/friend", args("api_type", "json", "name", user, "type", "friend"));
    }

    public void unfriend(String user) {
        client.postJson("/api/unfriend", args("name", user, "type", "friend"));
    }

    public List<FlairTemplate> getFlairChoices(String subreddit) {
        List<FlairTemplate> flairs = new ArrayList<>();
        for (JsonNode f : client.getJson("/r/" + subreddit + "/api/link_flair_v2", null)) {
            flairs.add(new FlairTemplate(f));
        }
        return flairs;
    }

    public AccountPreferences getPreferences(String... names) {
        return new AccountPreferences(client.getJson("/api/v1/me/prefs",
                names.length == 0 ? null : args("fields", String.join(",", names))));
    }

    /**
     * Sends the changed settings and returns the settings as the server has them after.
     */
    public AccountPreferences updatePreferences(AccountPreferencesEditor editor) {
        return new AccountPreferences(client.postJson("/api/v1/me/prefs", editor.getArgs()));
    }
}
