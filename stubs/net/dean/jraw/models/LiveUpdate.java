// Stand-in for JRAW's LiveUpdate: one update of a live thread (kind LiveUpdate).
package net.dean.jraw.models;

import java.util.Date;

import com.fasterxml.jackson.databind.JsonNode;

public class LiveUpdate extends Thing {
    public LiveUpdate(JsonNode dataNode) {
        super(dataNode);
    }

    public Date getCreated() {
        return date("created_utc");
    }
}
