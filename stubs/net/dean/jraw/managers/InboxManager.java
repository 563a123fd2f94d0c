// Stand-in for JRAW's InboxManager: private messages (compose, mark read).
package net.dean.jraw.managers;

import app.reddit.model.Captcha;
import net.dean.jraw.RedditClient;
import net.dean.jraw.models.Message;

public class InboxManager extends AbstractManager {
    public InboxManager(RedditClient client) {
        super(client);
    }

    public void compose(String to, String subject, String body) {
        compose(to, subject, body, null, null);
    }

    public void compose(String to, String subject, String body, Captcha captcha, String captchaAttempt) {
        client.postJson("/api/compose", args("api_type", "json", "to", to, "subject", subject, "text", body,
                "iden", captcha == null ? null : captcha.getId(), "captcha", captcha == null ? null : captchaAttempt));
    }

    public void setRead(boolean read, Message message) {
        setRead(read, message.getFullName());
    }

    public void setRead(boolean read, String... fullnames) {
        client.postJson(read ? "/api/read_message" : "/api/unread_message", args("id", String.join(",", fullnames)));
    }

    public void setAllRead() {
        client.postJson("/api/read_all_messages", null);
    }
}
