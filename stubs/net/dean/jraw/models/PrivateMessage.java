// Stand-in for JRAW's PrivateMessage: a message of kind t4.
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class PrivateMessage extends Message {
    public PrivateMessage(JsonNode dataNode) {
        super(dataNode);
    }
}
