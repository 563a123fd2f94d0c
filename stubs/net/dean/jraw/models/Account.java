// Stand-in for JRAW's Account: a user (kind t2, /user/{name}/about).
package net.dean.jraw.models;

import java.util.Date;

import com.fasterxml.jackson.databind.JsonNode;

public class Account extends Thing {
    public Account(JsonNode dataNode) {
        super(dataNode);
    }

    public Integer getLinkKarma() {
        return data("link_karma", Integer.class);
    }

    public Integer getCommentKarma() {
        return data("comment_karma", Integer.class);
    }

    public Date getCreated() {
        return date("created_utc");
    }
}
