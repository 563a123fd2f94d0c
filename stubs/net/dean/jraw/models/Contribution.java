// Stand-in for JRAW's Contribution: a thing a user made (post, comment, message), with its dates.
package net.dean.jraw.models;

import java.util.Date;

import com.fasterxml.jackson.databind.JsonNode;

public class Contribution extends Thing {
    public Contribution(JsonNode dataNode) {
        super(dataNode);
    }

    public Date getCreated() {
        Date d = date("created_utc");
        return d != null ? d : date("created");
    }

    /**
     * When it was last edited, or null when it never was.
     */
    public Date getEdited() {
        return date("edited");
    }
}
