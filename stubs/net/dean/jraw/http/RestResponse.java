// Stand-in for JRAW's RestResponse: the status and parsed JSON body of one API answer.
package net.dean.jraw.http;

import com.fasterxml.jackson.databind.JsonNode;

public class RestResponse {
    private final int code;
    private final String raw;
    private final JsonNode json;

    public RestResponse(int code, String raw, JsonNode json) {
        this.code = code;
        this.raw = raw;
        this.json = json;
    }

    public int getStatusCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String getRaw() {
        return raw;
    }

    public JsonNode getJson() {
        return json;
    }
}
