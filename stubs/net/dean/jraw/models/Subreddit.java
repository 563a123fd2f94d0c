// Stand-in for JRAW's Subreddit: a community (kind t5, /r/{name}/about).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class Subreddit extends Thing {
    public Subreddit(JsonNode dataNode) {
        super(dataNode);
    }

    public String getDisplayName() {
        return data("display_name");
    }

    public String getTitle() {
        return data("title");
    }

    public String getPublicDescription() {
        return data("public_description");
    }

    public String getKeyColor() {
        return data("key_color");
    }

    public String getIconImage() {
        return data("icon_img");
    }

    public Long getSubscriberCount() {
        return data("subscribers", Long.class);
    }

    public Integer getAccountsActive() {
        return data("accounts_active", Integer.class);
    }

    public Boolean isNsfw() {
        return data("over18", Boolean.class);
    }

    public Boolean isUserFavorite() {
        return data("user_has_favorited", Boolean.class);
    }
}
