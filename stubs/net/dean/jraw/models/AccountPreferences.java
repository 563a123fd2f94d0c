// Stand-in for JRAW's AccountPreferences: the signed-in user's settings (/api/v1/me/prefs).
package net.dean.jraw.models;

import com.fasterxml.jackson.databind.JsonNode;

public class AccountPreferences extends JsonModel {
    public AccountPreferences(JsonNode dataNode) {
        super(dataNode);
    }
}
