// Stand-in for JRAW's LoggedInAccount: the signed-in user (/api/v1/me).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class LoggedInAccount extends Account {
    public LoggedInAccount(JsonNode dataNode) {
        super(dataNode);
    }

    public Integer getInboxCount() {
        return data("inbox_count", Integer.class);
    }

    public boolean isPremium() {
        return flag("is_gold");
    }
}
