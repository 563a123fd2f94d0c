// Stand-in for JRAW's UserRecord: a user in a relationship list such as friends ({name, id, date}).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class UserRecord extends Thing {
    public UserRecord(JsonNode dataNode) {
        super(dataNode);
    }
}
