// Stand-in for JRAW's CaptchaHelper: whether the user must answer a captcha, and a new one.
package net.dean.jraw.managers;

import app.reddit.model.Captcha;
import net.dean.jraw.RedditClient;

public class CaptchaHelper extends AbstractManager {
    public CaptchaHelper(RedditClient client) {
        super(client);
    }

    public boolean isNecessary() {
        return client.getJson("/api/needs_captcha", null).asBoolean();
    }

    public Captcha getNew() {
        return new Captcha(client.postJson("/api/new_captcha", args("api_type", "json"))
                .path("json").path("data").path("iden").asText());
    }
}
